// Stands in for the host platform's MetadataException: the checked base of the metadata errors, with an error code.
package com.pb.spectrum.api.metadata;

public class MetadataException extends Exception {

    private final String errorCode;

    public MetadataException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public MetadataException(String errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public MetadataException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
