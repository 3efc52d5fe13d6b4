/*
 * Mapping info for a single model mapping, listing by name the source models and the source
 * connections it draws on. Both lists stay null until their setters are called.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import java.util.List;

public class SingleModelMappingInfo extends ModelMappingInfo {
    private List<String> sourceModels;
    private List<String> sourceConnections;

	public SingleModelMappingInfo() {
	}

	public SingleModelMappingInfo(String modelMappingName, String mappedModelName) {
		super(modelMappingName, mappedModelName);
	}

	public List<String> getSourceModels() {
		return sourceModels;
	}

	public void setSourceModels(List<String> sourceModels) {
		this.sourceModels = sourceModels;
	}

	public List<String> getSourceConnections() {
		return sourceConnections;
	}

	public void setSourceConnections(List<String> sourceConnections) {
		this.sourceConnections = sourceConnections;
	}
}
