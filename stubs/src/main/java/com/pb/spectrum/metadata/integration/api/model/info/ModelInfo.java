// Stands in for the metadata integration module's ModelInfo: a reference to a model by name, typed by its kind.
package com.pb.spectrum.metadata.integration.api.model.info;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(value = PhysicalModelInfo.class, name = "Physical"),
        @JsonSubTypes.Type(value = LogicalModelInfo.class, name = "Logical"),
        @JsonSubTypes.Type(value = DiscoveryInfo.class, name = "Discovery")})
public abstract class ModelInfo {

    private String name;

    protected ModelInfo() {
    }

    protected ModelInfo(String name) {
        this.name = name;
    }

    public abstract ModelType getType();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
