/*
 * Acts as the common parent of the data federation configuration errors, adding nothing to
 * MetadataException beyond three constructors that pass an error code with a cause, a message, or
 * both straight through.
 */
package com.pb.spectrum.edv.dvcore.dvcommon;

import com.pb.spectrum.api.metadata.MetadataException;

/**
 * Base of the configuration errors of data federation
 */
public class DataFederationConfigException extends MetadataException {

    public DataFederationConfigException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public DataFederationConfigException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public DataFederationConfigException(String errorCode, String message) {
        super(errorCode, message);
    }
}
