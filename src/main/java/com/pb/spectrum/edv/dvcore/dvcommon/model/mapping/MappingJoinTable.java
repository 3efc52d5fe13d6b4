/*
 * Describes how one logical-model link is filled in a mapping: the link's key, marked @Id for
 * persistence, the key of the relationship it maps to, a name and the select transformation that
 * produces its rows.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;

/**
 * The table of a mapping that gives the rows of a link of the logical model
 */
public class MappingJoinTable {

    @Id
    private String modelLinkKey;

    private String mappedRelationshipKey;

    private String name;

    /**
     * Starts as a new TransformationMetadata rather than null; ModelMappingSimpleView calls
     * getFrom on it for every join table, so setting null here would make listing source models
     * fail.
     */
    private TransformationMetadata selectTransform = new TransformationMetadata();

    public String getModelLinkKey() {
        return modelLinkKey;
    }

    public void setModelLinkKey(String modelLinkKey) {
        this.modelLinkKey = modelLinkKey;
    }

    public String getMappedRelationshipKey() {
        return mappedRelationshipKey;
    }

    public void setMappedRelationshipKey(String mappedRelationshipKey) {
        this.mappedRelationshipKey = mappedRelationshipKey;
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
