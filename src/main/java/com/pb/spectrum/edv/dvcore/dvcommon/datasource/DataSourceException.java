/*
 * Gives errors met while reading a data source their own subtype, so callers can catch them apart
 * from other federation configuration errors; each constructor hands its arguments unchanged to
 * the parent.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.datasource;

import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;

/**
 * Error while reading a data source
 */
public class DataSourceException extends DataFederationConfigException {

    public DataSourceException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public DataSourceException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public DataSourceException(String errorCode, String message) {
        super(errorCode, message);
    }
}
