// Stands in for the host platform's ProductSecurityPermission: what a user may do with a secured entity.
package com.pb.spectrum.api.security;

public enum ProductSecurityPermission {
    CREATE,
    DELETE,
    READ,
    WRITE,
    EXECUTE
}
