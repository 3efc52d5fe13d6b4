/*
 * Gives model store configuration errors their own subtype; VirtualDataStore and
 * SimpleVirtualDataStore throw it with METADATA_JSON_ERROR when metadata cannot be written to or
 * read from JSON, and each constructor passes its arguments unchanged to the parent.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore;

import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;

/**
 * Error in the configuration of a virtual data store (model store)
 */
public class VirtualDataStoreException extends DataFederationConfigException {

    public VirtualDataStoreException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public VirtualDataStoreException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public VirtualDataStoreException(String errorCode, String message) {
        super(errorCode, message);
    }
}
