/*
 * Holds a base view's name together with the data source it reads from; DvConfigToRestConvertor
 * fills it from a BaseViewConfiguration so lineage can be returned without the full configuration.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;

public class BaseViewLineageInfo {

	private String baseViewName;
	private DataSourceInfo sourceInfo;

	public String getBaseViewName() {

		return baseViewName;
	}

	public void setBaseViewName(String baseViewName) {

		this.baseViewName = baseViewName;
	}

	public DataSourceInfo getSourceInfo() {

		return sourceInfo;
	}

	public void setSourceInfo(DataSourceInfo sourceInfo) {

		this.sourceInfo = sourceInfo;
	}
}
