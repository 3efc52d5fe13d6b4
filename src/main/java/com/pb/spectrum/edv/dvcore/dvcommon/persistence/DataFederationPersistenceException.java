/*
 * Adds no state of its own. Each of the three constructors passes its error code, message and
 * cause unchanged to DataFederationConfigException. Callers can therefore catch it as that type
 * and read the same error code.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.persistence;

import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;

/**
 * Error while persisting data federation resources
 */
public class DataFederationPersistenceException extends DataFederationConfigException {

    public DataFederationPersistenceException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public DataFederationPersistenceException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public DataFederationPersistenceException(String errorCode, String message) {
        super(errorCode, message);
    }
}
