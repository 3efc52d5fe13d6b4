/*
 * Holds table metadata keyed by table name in a HashMap. Lookups use the exact name, and iteration
 * order is unspecified. The getter returns the stored map itself, which BaseView reads for single
 * tables and shares with the configuration it builds.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.view.baseview;

import com.pb.spectrum.edv.dvcore.dvcommon.entity.EntityMetadataContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Metadata of a base view: its tables, by table name
 */
public class BaseViewMetadata {

    private Map<String, EntityMetadataContainer> tableMetadata = new HashMap<>();

    public Map<String, EntityMetadataContainer> getTableMetadata() {
        return tableMetadata;
    }

    public void setTableMetadata(Map<String, EntityMetadataContainer> tableMetadata) {
        this.tableMetadata = tableMetadata;
    }
}
