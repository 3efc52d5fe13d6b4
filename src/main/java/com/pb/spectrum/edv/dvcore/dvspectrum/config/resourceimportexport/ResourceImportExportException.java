/*
 * Signals import and export failures as a config exception that carries an error code. Each
 * constructor passes the code, and an optional message and cause, straight to the parent.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport;

import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;

public class ResourceImportExportException extends DataFederationConfigException {

    public ResourceImportExportException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public ResourceImportExportException(String errorCode, String message, Throwable throwable) {
        super(errorCode, message, throwable);
    }

    public ResourceImportExportException(String errorCode, String message) {
        super(errorCode, message);
    }
}
