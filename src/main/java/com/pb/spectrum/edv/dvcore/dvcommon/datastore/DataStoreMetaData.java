package com.pb.spectrum.edv.dvcore.dvcommon.datastore;

import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.List;

/**
 * Metadata of a data store: the models it exposes
 */
public interface DataStoreMetaData {

    List<ModelInfo> getModelsInfo();
}
