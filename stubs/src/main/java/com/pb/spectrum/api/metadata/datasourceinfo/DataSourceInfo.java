// Stands in for the host platform's DataSourceInfo: a named data source (connection) and its type.
package com.pb.spectrum.api.metadata.datasourceinfo;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class DataSourceInfo {

    private String dataSourceName;
    private String dataSourceType;

    public DataSourceInfo() {
    }

    public DataSourceInfo(String name, String type) {
        this.dataSourceName = name;
        this.dataSourceType = type;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    @JsonIgnore
    public String getUniqueID() {
        return dataSourceType + ":" + dataSourceName;
    }
}
