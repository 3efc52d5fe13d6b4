/*
 * Describes a virtual data store by name, type and the models it exposes, as filled by
 * DvConfigToRestConvertor.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.List;

public class VirtualDataStoreConfiguration {

	private String name;
	private VirtualDataStoreType type;

	/**
	 * The field itself is hidden from JSON; the accessors below publish the same list under the
	 * property name viewsList, for both reading and writing.
	 */
	@JsonIgnore
	private List<ModelInfo> modelInfoList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public VirtualDataStoreType getType() {
		return type;
	}

	public void setType(VirtualDataStoreType type) {
		this.type = type;
	}


	@JsonProperty("viewsList")
	public List<ModelInfo> getViewsList() {
		return modelInfoList;
	}

	@JsonProperty("viewsList")
	public void setViewsList(List<ModelInfo> modelInfoList) {
		this.modelInfoList = modelInfoList;
	}
}
