// Stands in for the host platform's EntityInfo: a table of a data source, by name, with its properties.
package com.pb.spectrum.api.metadata.model;

import java.util.Map;

public class EntityInfo {

    private String entityName;
    private Map<String, String> entityProperties;

    public EntityInfo() {
    }

    public EntityInfo(String entityName, Map<String, String> entityProperties) {
        this.entityName = entityName;
        this.entityProperties = entityProperties;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Map<String, String> getEntityProperties() {
        return entityProperties;
    }

    public void setEntityProperties(Map<String, String> entityProperties) {
        this.entityProperties = entityProperties;
    }
}
