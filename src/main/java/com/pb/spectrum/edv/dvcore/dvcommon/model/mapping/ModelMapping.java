/*
 * Forms the base of the two mapping kinds, a simple mapping and a union, holding what they share:
 * a persistence key, a name, the logical model mapped, a primary flag, a modification time and the
 * mapping type. Jackson reads the existing mappingType property to choose the subclass, so a JSON
 * value of MappingSimple builds a ModelMappingSimple and MappingUnion builds a ModelMappingUnion.
 * Each subclass fixes the type in its no-argument constructor, and its copy constructor goes
 * through the protected copy constructor here.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.Date;

/**
 * A mapping of a logical model onto its sources: a simple mapping or a union of mappings.
 * The JSON type id is the mapping type.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "mappingType",
        visible = true)
@JsonSubTypes({@JsonSubTypes.Type(value = ModelMappingSimple.class, name = "MappingSimple"),
        @JsonSubTypes.Type(value = ModelMappingUnion.class, name = "MappingUnion")})
public abstract class ModelMapping {

    @Id
    private String modelMappingKey;

    private String name;

    private String mappedModelName;

    private boolean isPrimaryMapping;

    private Date lastModifiedDateTime;

    // Because visible is true in the type info, Jackson also sets this field from the JSON, so it
    // matches the subtype chosen.
    private ModelType mappingType;

    protected ModelMapping(ModelType mappingType) {
        this.mappingType = mappingType;
    }

    /**
     * Copies the primary flag and the type of the source under the given model and name
     */
    protected ModelMapping(ModelMapping source, String mappedModelName, String name) {
        // Copies neither the key nor the modification time, so the copy has neither until a caller
        // sets them.
        this.mappingType = source.getMappingType();
        this.isPrimaryMapping = source.isPrimaryMapping();
        this.mappedModelName = mappedModelName;
        this.name = name;
    }

    public String getModelMappingKey() {
        return modelMappingKey;
    }

    public void setModelMappingKey(String modelMappingKey) {
        this.modelMappingKey = modelMappingKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMappedModelName() {
        return mappedModelName;
    }

    public void setMappedModelName(String mappedModelName) {
        this.mappedModelName = mappedModelName;
    }

    public boolean isPrimaryMapping() {
        return isPrimaryMapping;
    }

    public void setPrimaryMapping(boolean primaryMapping) {
        this.isPrimaryMapping = primaryMapping;
    }

    public Date getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(Date lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public ModelType getMappingType() {
        return mappingType;
    }

    public void setMappingType(ModelType mappingType) {
        this.mappingType = mappingType;
    }

    /**
     * @return the mapping's name qualified by its model: "model.mapping"
     */
    @JsonIgnore
    public String getFullyQualifiedName() {
        // Joins the two parts with no null check: model Sales and name M1 give "Sales.M1", and a
        // missing model name gives "null.M1". @JsonIgnore keeps this derived value out of the
        // JSON.
        return mappedModelName + "." + name;
    }
}
