package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.ArrayList;
import java.util.List;

/**
 * A union of mappings of the same logical model
 */
@JsonTypeName("MappingUnion")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "mappingType",
        visible = true, defaultImpl = ModelMappingUnion.class)
public class ModelMappingUnion extends ModelMapping {

    private UnionType unionType;

    private List<ModelMapping> modelMappings = new ArrayList<>();

    public ModelMappingUnion() {
        super(ModelType.MappingUnion);
    }

    /**
     * Copies the source union (its union type, its primary flag and its member mappings, each moved to the
     * given model under its own name) under the given model and name
     */
    public ModelMappingUnion(ModelMappingUnion source, String mappedModelName, String name) {
        super(source, mappedModelName, name);
        this.unionType = source.getUnionType();
        for (ModelMapping mapping : source.getModelMappings()) {
            if (mapping instanceof ModelMappingSimple) {
                modelMappings.add(new ModelMappingSimple((ModelMappingSimple) mapping, mappedModelName, mapping.getName()));
            } else if (mapping instanceof ModelMappingUnion) {
                modelMappings.add(new ModelMappingUnion((ModelMappingUnion) mapping, mappedModelName, mapping.getName()));
            }
        }
    }

    public UnionType getUnionType() {
        return unionType;
    }

    public void setUnionType(UnionType unionType) {
        this.unionType = unionType;
    }

    public List<ModelMapping> getModelMappings() {
        return modelMappings;
    }

    public void setModelMappings(List<ModelMapping> modelMappings) {
        this.modelMappings = modelMappings;
    }
}
