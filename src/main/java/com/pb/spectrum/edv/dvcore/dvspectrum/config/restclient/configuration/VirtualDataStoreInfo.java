/*
 * Mutable bean describing a virtual data store by name, its VirtualDataStoreType and last-modified
 * time.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;

import java.util.Date;

public class VirtualDataStoreInfo {

	private String virtualDataStoreName;
	/**
	 * An enum here, unlike the String type in BaseViewInfo, so only defined VirtualDataStoreType
	 * constants can be set.
	 */
	private VirtualDataStoreType type;
	private Date lastModifiedDateTime;

	public String getVirtualDataStoreName() {
		return virtualDataStoreName;
	}

	public void setVirtualDataStoreName(String virtualDataStoreName) {
		this.virtualDataStoreName = virtualDataStoreName;
	}

	public VirtualDataStoreType getType() {
		return type;
	}

	public void setType(VirtualDataStoreType type) {
		this.type = type;
	}

	public Date getLastModifiedDateTime() {
		return lastModifiedDateTime;
	}

	public void setLastModifiedDateTime(Date lastModifiedDateTime) {
		this.lastModifiedDateTime = lastModifiedDateTime;
	}
}
