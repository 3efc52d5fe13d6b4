// Stands in for the licensing library's LicenseException: a failed licence check.
package com.g1.dcg.license;

public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }
}
