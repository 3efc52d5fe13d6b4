/*
 * Describes how one logical-model entity is filled in a mapping: the entity's key, marked @Id for
 * persistence, the key of the entity it maps to, a name and the select transformation that
 * produces its rows.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;

/**
 * The table of a mapping that gives the rows of an entity of the logical model
 */
public class MappingEntityTable {

    @Id
    private String modelEntityKey;

    private String mappedEntityKey;

    private String name;

    /**
     * Starts as a new TransformationMetadata rather than null; ModelMappingSimpleView calls
     * getFrom on it for every entity table, so setting null here would make listing source models
     * fail.
     */
    private TransformationMetadata selectTransform = new TransformationMetadata();

    public String getModelEntityKey() {
        return modelEntityKey;
    }

    public void setModelEntityKey(String modelEntityKey) {
        this.modelEntityKey = modelEntityKey;
    }

    public String getMappedEntityKey() {
        return mappedEntityKey;
    }

    public void setMappedEntityKey(String mappedEntityKey) {
        this.mappedEntityKey = mappedEntityKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TransformationMetadata getSelectTransform() {
        return selectTransform;
    }

    public void setSelectTransform(TransformationMetadata selectTransform) {
        this.selectTransform = selectTransform;
    }
}
