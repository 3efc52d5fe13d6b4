// Stands in for the suggestions module's ConsolidationException: the checked failure of discovery and suggestion look-ups.
package com.pb.spectrum.metadata.federation.suggestions.common;

public class ConsolidationException extends Exception {

    public ConsolidationException(String message) {
        super(message);
    }

    public ConsolidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
