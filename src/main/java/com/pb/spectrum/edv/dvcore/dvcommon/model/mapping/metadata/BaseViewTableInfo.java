/*
 * Holds the names and id that identify one source table, as a mutable bean compared by value.
 * Equality and hashing both use all five fields, so two instances match only when every field
 * matches, nulls included. That lets join descriptions compare whole trees of conditions that
 * refer to tables.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata;

import java.util.Objects;

/**
 * A source table: a table of a physical model (base view), or a discovered table (with its id)
 */
public class BaseViewTableInfo {

    private String tableId;

    private String baseViewName;

    private String dataSourceConnectionName;

    private String tableName;

    private String fullTableName;

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getBaseViewName() {
        return baseViewName;
    }

    public void setBaseViewName(String baseViewName) {
        this.baseViewName = baseViewName;
    }

    public String getDataSourceConnectionName() {
        return dataSourceConnectionName;
    }

    public void setDataSourceConnectionName(String dataSourceConnectionName) {
        this.dataSourceConnectionName = dataSourceConnectionName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFullTableName() {
        return fullTableName;
    }

    public void setFullTableName(String fullTableName) {
        this.fullTableName = fullTableName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseViewTableInfo)) {
            return false;
        }
        BaseViewTableInfo that = (BaseViewTableInfo) o;
        // Objects.equals treats two nulls as equal, so two new instances with nothing set are
        // equal. A table given only a tableId is not equal to the same table with its names also
        // filled in.
        return Objects.equals(tableId, that.tableId) && Objects.equals(baseViewName, that.baseViewName)
                && Objects.equals(dataSourceConnectionName, that.dataSourceConnectionName)
                && Objects.equals(tableName, that.tableName) && Objects.equals(fullTableName, that.fullTableName);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal instances hash alike. Changing a field
        // after the instance is a hash key changes its hash, and the entry can then no longer be
        // found.
        return Objects.hash(tableId, baseViewName, dataSourceConnectionName, tableName, fullTableName);
    }
}
