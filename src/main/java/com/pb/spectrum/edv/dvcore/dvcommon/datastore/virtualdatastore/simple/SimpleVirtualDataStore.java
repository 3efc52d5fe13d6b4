/*
 * Keeps a store's list of models as a SimpleVirtualDataStoreMetaData fixed at construction. The
 * store is built either from that object or from JSON text, which readMetaData turns back into
 * metadata with Jackson, so text from getMetaDataAsJSON comes back through the String constructor.
 * The protected constructor lets a subclass choose a store type other than simple.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.simple;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStoreException;

import java.io.IOException;

/**
 * A virtual data store exposing a list of physical and logical models
 */
public class SimpleVirtualDataStore extends VirtualDataStore {

    private final SimpleVirtualDataStoreMetaData metaData;

    public SimpleVirtualDataStore(String name, SimpleVirtualDataStoreMetaData metaData) {
        this(name, VirtualDataStoreType.simple, metaData);
    }

    /**
     * Builds the store from its metadata in JSON, as written by {@link #getMetaDataAsJSON()}
     */
    public SimpleVirtualDataStore(String name, String metaDataAsJSON) throws VirtualDataStoreException {
        // The JSON is parsed before the object exists, so a malformed string throws and no store
        // is built.
        this(name, VirtualDataStoreType.simple, readMetaData(metaDataAsJSON));
    }

    protected SimpleVirtualDataStore(String name, VirtualDataStoreType type, SimpleVirtualDataStoreMetaData metaData) {
        super(name, type);
        this.metaData = metaData;
    }

    @Override
    public SimpleVirtualDataStoreMetaData getMetaData() {
        return metaData;
    }

    /**
     * Uses a fresh ObjectMapper on each call; any IOException from Jackson, such as malformed text
     * or a field the metadata class lacks, is rethrown as a VirtualDataStoreException with
     * METADATA_JSON_ERROR and the parser's message, keeping the original as its cause.
     */
    protected static SimpleVirtualDataStoreMetaData readMetaData(String metaDataAsJSON) throws VirtualDataStoreException {
        try {
            return new ObjectMapper().readValue(metaDataAsJSON, SimpleVirtualDataStoreMetaData.class);
        } catch (IOException e) {
            throw new VirtualDataStoreException(METADATA_JSON_ERROR, e.getMessage(), e);
        }
    }
}
