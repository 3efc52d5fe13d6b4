/*
 * Mapping info for a union that combines several model mappings, which it identifies only by their
 * names, plus the union type.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.UnionType;

import java.util.List;

public class ModelMappingUnionInfo extends ModelMappingInfo {
    private UnionType unionType;
    private List<String> mappingNames;

	public ModelMappingUnionInfo() {
	}

	public ModelMappingUnionInfo(String modelMappingName, String mappedModelName) {
		super(modelMappingName, mappedModelName);
	}

	/**
	 * Copies the template's mapped model, union type and mapping name list under a new name; the
	 * list is shared, not copied, and the primary flag and modification time start at their
	 * defaults.
	 */
	public ModelMappingUnionInfo(String newModelMappingName, ModelMappingUnionInfo templateUnionInfo) {
		super(newModelMappingName, templateUnionInfo.getMappedModelName());
		this.unionType = templateUnionInfo.unionType;
		this.mappingNames = templateUnionInfo.mappingNames;
	}

	public List<String> getMappingNames() {
        return mappingNames;
    }

    public void setMappingNames(List<String> mappingNames) {
        this.mappingNames = mappingNames;
    }

	public UnionType getUnionType() {
		return unionType;
	}

	public void setUnionType(UnionType unionType) {
		this.unionType = unionType;
	}
}
