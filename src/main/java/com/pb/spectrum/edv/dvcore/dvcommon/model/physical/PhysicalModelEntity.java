/*
 * Describes one table of a physical model as a mutable bean. It holds its names, owning model,
 * flags, two string property maps and its columns. Every collection field starts empty, so a new
 * instance can be filled through its getters. The getters return the stored collections themselves
 * rather than copies.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.physical;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of a physical model
 */
public class PhysicalModelEntity {

    /**
     * name and nameInSource are stored separately, so the table's name in the model can differ
     * from its name in the source.
     */
    private String name;
    private String nameInSource;
    private String modelName;
    /**
     * A primitive, so it is false unless set; it cannot be absent.
     */
    private boolean systemGenerated;
    /**
     * HashMaps: lookups are by exact key and iteration order is unspecified. Both maps can be
     * replaced, with null too, through their setters.
     */
    private Map<String, String> entitySchemaProperties = new HashMap<>();
    private Map<String, String> tableProperties = new HashMap<>();
    /**
     * A Boolean, unlike systemGenerated, so it has three states: true, false or null when never
     * set.
     */
    private Boolean supportsUpdate;
    /**
     * Empty ArrayList by default. The order columns are added in is the order they are listed.
     */
    private List<PhysicalModelEntityColumn> columns = new ArrayList<>();

    /**
     * No-argument constructor, so an instance can be built empty and filled field by field through
     * setters.
     */
    public PhysicalModelEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameInSource() {
        return nameInSource;
    }

    public void setNameInSource(String nameInSource) {
        this.nameInSource = nameInSource;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public boolean isSystemGenerated() {
        return systemGenerated;
    }

    public void setSystemGenerated(boolean systemGenerated) {
        this.systemGenerated = systemGenerated;
    }

    /**
     * @return the properties of the table in its source schema
     */
    public Map<String, String> getEntitySchemaProperties() {
        return entitySchemaProperties;
    }

    public void setEntitySchemaProperties(Map<String, String> entitySchemaProperties) {
        this.entitySchemaProperties = entitySchemaProperties;
    }

    /**
     * @return the translator properties of the table
     */
    public Map<String, String> getTableProperties() {
        return tableProperties;
    }

    public void setTableProperties(Map<String, String> tableProperties) {
        this.tableProperties = tableProperties;
    }

    public Boolean getSupportsUpdate() {
        return supportsUpdate;
    }

    public void setSupportsUpdate(Boolean supportsUpdate) {
        this.supportsUpdate = supportsUpdate;
    }

    public List<PhysicalModelEntityColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<PhysicalModelEntityColumn> columns) {
        this.columns = columns;
    }
}
