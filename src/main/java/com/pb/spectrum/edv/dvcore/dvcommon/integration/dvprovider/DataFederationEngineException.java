/*
 * Gives errors reported by the data federation engine their own subtype, so callers can tell
 * engine failures apart from other federation configuration errors; each constructor passes its
 * arguments unchanged to the parent.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider;

import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;

/**
 * Error reported by the data federation engine
 */
public class DataFederationEngineException extends DataFederationConfigException {

    public DataFederationEngineException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public DataFederationEngineException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public DataFederationEngineException(String errorCode, String message) {
        super(errorCode, message);
    }
}
