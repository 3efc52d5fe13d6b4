package com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a query run by the data virtualization engine: column names and rows
 */
public class VirtualDataStoreResults {

    private List<String> columnNames = new ArrayList<>();
    private List<List<Object>> rows = new ArrayList<>();

    public List<String> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    public List<List<Object>> getRows() {
        return rows;
    }

    public void setRows(List<List<Object>> rows) {
        this.rows = rows;
    }
}
