package com.pb.spectrum.edv.dvcore.api.model.logical;

/**
 * An error of the configuration of logical models, with its error code
 */
public class LogicalModelConfigurationException extends Exception {

    private final String errorCode;

    public LogicalModelConfigurationException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
