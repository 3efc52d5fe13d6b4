package com.pb.spectrum.edv.dvcore.dvcommon.datastore;

/**
 * Kinds of virtual data store
 */
public enum VirtualDataStoreType {
    simple,
    internalDataStore
}
