// Stands in for the host platform's ProductSecurityAccessDeniedException: the signed-in user lacks a permission.
package com.pb.spectrum.api.security;

public class ProductSecurityAccessDeniedException extends Exception {

    public ProductSecurityAccessDeniedException(String message) {
        super(message);
    }
}
