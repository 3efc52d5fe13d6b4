/*
 * Models a simple mapping as two lists, one MappingEntityTable per mapped entity and one
 * MappingJoinTable per mapped link, with the type fixed to MappingSimple. Its copy constructor
 * rebuilds both lists by passing each table through a shared Jackson ObjectMapper with
 * convertValue.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.ArrayList;
import java.util.List;

/**
 * A mapping of the entities and links of a logical model onto source tables
 */
@JsonTypeName("MappingSimple")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "mappingType",
        visible = true, defaultImpl = ModelMappingSimple.class)
public class ModelMappingSimple extends ModelMapping {

    /**
     * Shared by all copies; an ObjectMapper may be used from several threads once configured, and
     * this private one is never reconfigured.
     */
    private static final ObjectMapper COPIER = new ObjectMapper();

    private List<MappingEntityTable> entityTables = new ArrayList<>();

    private List<MappingJoinTable> joinTables = new ArrayList<>();

    public ModelMappingSimple() {
        super(ModelType.MappingSimple);
    }

    /**
     * Copies the source mapping (its tables as new objects and its primary flag) under the given model and name
     */
    public ModelMappingSimple(ModelMappingSimple source, String mappedModelName, String name) {
        super(source, mappedModelName, name);
        // Converts the tables in source order, so the copy keeps the same order; an empty source
        // gives empty lists, and a table Jackson cannot convert throws IllegalArgumentException
        // partway through the copy.
        for (MappingEntityTable entityTable : source.getEntityTables()) {
            entityTables.add(COPIER.convertValue(entityTable, MappingEntityTable.class));
        }
        for (MappingJoinTable joinTable : source.getJoinTables()) {
            joinTables.add(COPIER.convertValue(joinTable, MappingJoinTable.class));
        }
    }

    public List<MappingEntityTable> getEntityTables() {
        return entityTables;
    }

    public void setEntityTables(List<MappingEntityTable> entityTables) {
        this.entityTables = entityTables;
    }

    public List<MappingJoinTable> getJoinTables() {
        return joinTables;
    }

    public void setJoinTables(List<MappingJoinTable> joinTables) {
        this.joinTables = joinTables;
    }
}
