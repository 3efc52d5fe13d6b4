/*
 * Mutable bean holding a base view's name, a free-text type and its last-modified time; every
 * field starts null.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import java.util.Date;

public class BaseViewInfo {

	private String baseViewName;
	/**
	 * A plain String, unlike the enum type in VirtualDataStoreInfo, so any value is accepted.
	 */
	private String type;
	private Date lastModifiedDateTime;

	public String getBaseViewName() {
		return baseViewName;
	}

	public void setBaseViewName(String baseViewName) {
		this.baseViewName = baseViewName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getLastModifiedDateTime() {
		return lastModifiedDateTime;
	}

	public void setLastModifiedDateTime(Date lastModifiedDateTime) {
		this.lastModifiedDateTime = lastModifiedDateTime;
	}
}
