/*
 * Describes one source column by where it comes from (base view, table id, connection, table name)
 * and what it is (column name, native and runtime types), as a mutable bean with value equality.
 * equals and hashCode use all seven fields with null-safe checks, so two instances built
 * separately for the same column match in sets and maps.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata;

import java.util.Objects;

/**
 * A source column: a column of a table of a physical model (base view) or of a discovered table
 */
public class BaseViewColumnInfo {

    /**
     * Any of the seven fields may be null; equality treats two nulls as equal, so two columns with
     * no base view still match if the rest agree.
     */
    private String baseViewName;

    private String tableId;

    private String dataSourceConnectionName;

    private String tableName;

    private String columnName;

    private String nativeType;

    private String runtimeType;

    public String getBaseViewName() {
        return baseViewName;
    }

    public void setBaseViewName(String baseViewName) {
        this.baseViewName = baseViewName;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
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

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getNativeType() {
        return nativeType;
    }

    public void setNativeType(String nativeType) {
        this.nativeType = nativeType;
    }

    public String getRuntimeType() {
        return runtimeType;
    }

    public void setRuntimeType(String runtimeType) {
        this.runtimeType = runtimeType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof admits subclasses, and a null argument fails the check and returns false.
        if (!(o instanceof BaseViewColumnInfo)) {
            return false;
        }
        BaseViewColumnInfo that = (BaseViewColumnInfo) o;
        // All seven fields must match; columns that differ only in runtimeType, say, are not
        // equal.
        return Objects.equals(baseViewName, that.baseViewName) && Objects.equals(tableId, that.tableId)
                && Objects.equals(dataSourceConnectionName, that.dataSourceConnectionName)
                && Objects.equals(tableName, that.tableName) && Objects.equals(columnName, that.columnName)
                && Objects.equals(nativeType, that.nativeType) && Objects.equals(runtimeType, that.runtimeType);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal objects always have equal
        // hashes; since every field is mutable, changing one after the object is put in a HashSet
        // or used as a map key leaves it filed under its old hash.
        return Objects.hash(baseViewName, tableId, dataSourceConnectionName, tableName, columnName, nativeType,
                runtimeType);
    }
}
