package com.pb.spectrum.edv.dvcore.dvcommon;

/**
 * Error in the configuration of a model (physical model, mapping)
 */
public class ModelConfigurationException extends DataFederationConfigException {

    public ModelConfigurationException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public ModelConfigurationException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public ModelConfigurationException(String errorCode, String message) {
        super(errorCode, message);
    }

    /**
     * @return the message of the cause when there is one, else the message of this exception
     */
    public String getDetailedCause() {
        Throwable cause = getCause();
        if (cause != null && cause.getMessage() != null) {
            return cause.getMessage();
        }
        return getMessage();
    }
}
