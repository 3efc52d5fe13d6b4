// Stands in for the host platform's PersistenceException: an unchecked failure of the store.
package com.pb.spectrum.api.persistence;

public class PersistenceException extends RuntimeException {

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
