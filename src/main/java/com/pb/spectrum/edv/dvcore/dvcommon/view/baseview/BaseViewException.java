/*
 * Adds no state of its own. Each of the three constructors passes its error code, message and
 * cause unchanged to DataFederationConfigException, so it can be caught as that type.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.view.baseview;

import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;

/**
 * Error in the configuration of a base view
 */
public class BaseViewException extends DataFederationConfigException {

    public BaseViewException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public BaseViewException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public BaseViewException(String errorCode, String message) {
        super(errorCode, message);
    }
}
