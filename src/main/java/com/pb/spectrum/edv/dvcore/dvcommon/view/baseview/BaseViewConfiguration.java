package com.pb.spectrum.edv.dvcore.dvcommon.view.baseview;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.entity.EntityMetadataContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of a base view: its name, its data source and its tables, by table name.
 * It is the JSON a base view is created, modified and read with.
 */
public class BaseViewConfiguration {

    private String baseViewName;
    private DataSourceInfo dataSourceInfo;
    private Map<String, EntityMetadataContainer> tableMetadata = new HashMap<>();

    public BaseViewConfiguration() {
    }

    public BaseViewConfiguration(String baseViewName, DataSourceInfo dataSourceInfo,
            Map<String, EntityMetadataContainer> tableMetadata) {
        this.baseViewName = baseViewName;
        this.dataSourceInfo = dataSourceInfo;
        this.tableMetadata = tableMetadata;
    }

    public String getBaseViewName() {
        return baseViewName;
    }

    public void setBaseViewName(String baseViewName) {
        this.baseViewName = baseViewName;
    }

    public DataSourceInfo getDataSourceInfo() {
        return dataSourceInfo;
    }

    public void setDataSourceInfo(DataSourceInfo dataSourceInfo) {
        this.dataSourceInfo = dataSourceInfo;
    }

    public Map<String, EntityMetadataContainer> getTableMetadata() {
        return tableMetadata;
    }

    public void setTableMetadata(Map<String, EntityMetadataContainer> tableMetadata) {
        this.tableMetadata = tableMetadata;
    }
}
