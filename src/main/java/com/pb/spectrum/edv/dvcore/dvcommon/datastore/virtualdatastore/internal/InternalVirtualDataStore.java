package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.internal;

import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStoreException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.simple.SimpleVirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.simple.SimpleVirtualDataStoreMetaData;

/**
 * The product's internal virtual data store, kept in step with the internal base views
 */
public class InternalVirtualDataStore extends SimpleVirtualDataStore {

    public InternalVirtualDataStore(String name, SimpleVirtualDataStoreMetaData metaData) {
        super(name, VirtualDataStoreType.internalDataStore, metaData);
    }

    /**
     * Builds the store from its metadata in JSON, as written by {@link #getMetaDataAsJSON()}
     */
    public InternalVirtualDataStore(String name, String metaDataAsJSON) throws VirtualDataStoreException {
        super(name, VirtualDataStoreType.internalDataStore, readMetaData(metaDataAsJSON));
    }
}
