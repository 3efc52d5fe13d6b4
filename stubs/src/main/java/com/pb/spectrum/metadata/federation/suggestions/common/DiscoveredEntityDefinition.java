// Stands in for the suggestions module's DiscoveredEntityDefinition: a discovered table (or view) with its columns.
package com.pb.spectrum.metadata.federation.suggestions.common;

import com.pb.spectrum.discovery.common.configuration.Entity;

import java.util.ArrayList;
import java.util.List;

public class DiscoveredEntityDefinition {

    private Entity tableEntity;
    private List<Entity> columnList = new ArrayList<>();

    public DiscoveredEntityDefinition() {
    }

    public DiscoveredEntityDefinition(Entity tableEntity, List<Entity> columnList) {
        this.tableEntity = tableEntity;
        this.columnList = columnList;
    }

    public Entity getTableEntity() {
        return tableEntity;
    }

    public void setTableEntity(Entity tableEntity) {
        this.tableEntity = tableEntity;
    }

    public List<Entity> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<Entity> columnList) {
        this.columnList = columnList;
    }
}
