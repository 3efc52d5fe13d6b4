// Stands in for the discovery module's TableProperty: the schema, source connection and foreign keys of a discovered table.
package com.pb.spectrum.discovery.common.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableProperty extends EntityProperties {

    private String schema;
    private String sourceConnectionName;
    private List<DiscoveredRelationship> relationshipObjectList = new ArrayList<>();
    private Map<String, String> entityTranslatorPropertiesMap;
    private Map<String, String> entitySchemaPropertiesMap;

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getSourceConnectionName() {
        return sourceConnectionName;
    }

    public void setSourceConnectionName(String sourceConnectionName) {
        this.sourceConnectionName = sourceConnectionName;
    }

    public List<DiscoveredRelationship> getRelationshipObjectList() {
        return relationshipObjectList;
    }

    public void setRelationshipObjectList(List<DiscoveredRelationship> relationshipObjectList) {
        this.relationshipObjectList = relationshipObjectList;
    }

    public Map<String, String> getEntityTranslatorPropertiesMap() {
        return entityTranslatorPropertiesMap;
    }

    public void setEntityTranslatorPropertiesMap(Map<String, String> entityTranslatorPropertiesMap) {
        this.entityTranslatorPropertiesMap = entityTranslatorPropertiesMap;
    }

    public Map<String, String> getEntitySchemaPropertiesMap() {
        return entitySchemaPropertiesMap;
    }

    public void setEntitySchemaPropertiesMap(Map<String, String> entitySchemaPropertiesMap) {
        this.entitySchemaPropertiesMap = entitySchemaPropertiesMap;
    }
}
