package com.pb.spectrum.edv.dvcore.dvcommon.entity;

import com.pb.spectrum.api.metadata.model.EntityItemMetadata;

import java.util.Map;

/**
 * A table of a base view: its metadata (name, columns, translator properties) and its schema properties
 */
public class EntityMetadataContainer {

    private Map<String, String> entityProperties;
    private EntityItemMetadata entityItemMetadata;

    public Map<String, String> getEntityProperties() {
        return entityProperties;
    }

    public void setEntityProperties(Map<String, String> entityProperties) {
        this.entityProperties = entityProperties;
    }

    public EntityItemMetadata getEntityItemMetadata() {
        return entityItemMetadata;
    }

    public void setEntityItemMetadata(EntityItemMetadata entityItemMetadata) {
        this.entityItemMetadata = entityItemMetadata;
    }
}
