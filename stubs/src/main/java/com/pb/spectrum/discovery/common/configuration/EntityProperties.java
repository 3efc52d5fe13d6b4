// Stands in for the discovery module's common entity properties: the connection an entity was discovered on, its tags and source.
package com.pb.spectrum.discovery.common.configuration;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "propertyType")
@JsonSubTypes({@JsonSubTypes.Type(value = TableProperty.class, name = "table"),
        @JsonSubTypes.Type(value = ViewProperty.class, name = "view"),
        @JsonSubTypes.Type(value = ColumnProperty.class, name = "column")})
public abstract class EntityProperties {

    private String dataSourceConnectionName;
    private String dataSourceConnectionType;
    private List<String> tags = new ArrayList<>();
    private String sourceId;

    public String getDataSourceConnectionName() {
        return dataSourceConnectionName;
    }

    public void setDataSourceConnectionName(String dataSourceConnectionName) {
        this.dataSourceConnectionName = dataSourceConnectionName;
    }

    public String getDataSourceConnectionType() {
        return dataSourceConnectionType;
    }

    public void setDataSourceConnectionType(String dataSourceConnectionType) {
        this.dataSourceConnectionType = dataSourceConnectionType;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
