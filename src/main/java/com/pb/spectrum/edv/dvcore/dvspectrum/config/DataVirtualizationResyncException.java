/*
 * A resync-specific MetadataException that carries an error code plus a detail, message or cause;
 * each constructor passes its arguments unchanged to the matching superclass constructor.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.pb.spectrum.api.metadata.MetadataException;

public class DataVirtualizationResyncException extends MetadataException {

    public DataVirtualizationResyncException( String errorCode, String detail, Throwable cause ) {
        super(errorCode, detail, cause);
    }

    public DataVirtualizationResyncException( String errorCode, Throwable cause ) {
        super(errorCode, cause);
    }

    public DataVirtualizationResyncException( String errorCode, String message ) {
        super(errorCode, message);
    }
}
