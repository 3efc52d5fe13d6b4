/*
 * Keeps the store's models under the viewsInfo property, and getModelsInfo returns that same list.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.simple;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.DataStoreMetaData;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Metadata of a simple virtual data store: the list of the models (views) it exposes
 */
public class SimpleVirtualDataStoreMetaData implements DataStoreMetaData {

    private List<ModelInfo> viewsInfo = new ArrayList<>();

    public List<ModelInfo> getViewsInfo() {
        return viewsInfo;
    }

    public void setViewsInfo(List<ModelInfo> viewsInfo) {
        this.viewsInfo = viewsInfo;
    }

    @Override
    @JsonIgnore
    public List<ModelInfo> getModelsInfo() {
        return viewsInfo;
    }
}
