// Stands in for the host platform's EntityItemMetadata: a table of a base view, with its columns and translator properties.
package com.pb.spectrum.api.metadata.model;

import com.pb.spectrum.api.metadata.model.entity.EntityItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityItemMetadata implements EntityItem {

    private String name;
    private String nameInSource;
    private Boolean supportsUpdate;
    private List<EntityItemColumnMetadata> entityColumns = new ArrayList<>();
    private Map<String, String> tableProperties = new HashMap<>();

    public EntityItemMetadata() {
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

    public Boolean getSupportsUpdate() {
        return supportsUpdate;
    }

    public void setSupportsUpdate(Boolean supportsUpdate) {
        this.supportsUpdate = supportsUpdate;
    }

    public List<EntityItemColumnMetadata> getEntityColumns() {
        return entityColumns;
    }

    public void setEntityColumns(List<EntityItemColumnMetadata> entityColumns) {
        this.entityColumns = entityColumns;
    }

    public Map<String, String> getTableProperties() {
        return tableProperties;
    }

    public void setTableProperties(Map<String, String> tableProperties) {
        this.tableProperties = tableProperties;
    }

    public void addTableProperty(String key, String value) {
        tableProperties.put(key, value);
    }
}
