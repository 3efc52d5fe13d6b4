// Stands in for the host platform's ProductSecurityManager: the signed-in user's permissions on secured entities.
package com.pb.spectrum.api.security;

import java.util.Collection;

public interface ProductSecurityManager {

    void registerControlledEntityType(String entityType, ProductSecurityPermission... permissions);

    void checkPermission(String id, String entityType, ProductSecurityPermission permission) throws ProductSecurityAccessDeniedException;

    boolean hasPermission(String id, String entityType, ProductSecurityPermission permission);

    void createControlledEntity(String entityType, String id);

    void deleteControlledEntity(String entityType, String id);

    /** Removes from the collection the items whose id the user lacks the permission on. */
    void filterCollection(Collection<?> items, String entityType, ProductSecurityPermission permission, IdRetrievalStrategy strategy);
}
