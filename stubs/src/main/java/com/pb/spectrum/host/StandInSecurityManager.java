// Stands in for the host platform's ProductSecurityManager: one signed-in user holding every permission except those a test denies.
package com.pb.spectrum.host;

import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StandInSecurityManager implements ProductSecurityManager {

    /** The signed-in user. */
    public static final String USER = "admin";

    private final Set<String> controlledEntities = ConcurrentHashMap.newKeySet();
    private final Set<String> denied = ConcurrentHashMap.newKeySet();

    /** Test hook: takes the permission on the entity away from the user. */
    public void deny(String entityType, String entityId, ProductSecurityPermission permission) {
        denied.add(deniedKey(entityType, entityId, permission));
    }

    /** Test hook: gives every permission back. */
    public void allowAll() {
        denied.clear();
    }

    /** Test hook: the controlled entities created and not deleted, as "type/id". */
    public Set<String> getControlledEntities() {
        return new LinkedHashSet<>(controlledEntities);
    }

    @Override
    public void registerControlledEntityType(String entityType, ProductSecurityPermission... permissions) {
        // every type is controlled alike: the user holds all its permissions unless a test denies one
    }

    @Override
    public void checkPermission(String id, String entityType, ProductSecurityPermission permission) throws ProductSecurityAccessDeniedException {
        if (!hasPermission(id, entityType, permission)) {
            throw new ProductSecurityAccessDeniedException(String.format("User '%s' has no %s permission on %s '%s'",
                    USER, permission, entityType, id));
        }
    }

    @Override
    public boolean hasPermission(String id, String entityType, ProductSecurityPermission permission) {
        return !denied.contains(deniedKey(entityType, id, permission));
    }

    @Override
    public void createControlledEntity(String entityType, String id) {
        controlledEntities.add(entityType + "/" + id);
    }

    @Override
    public void deleteControlledEntity(String entityType, String id) {
        controlledEntities.remove(entityType + "/" + id);
    }

    @Override
    public void filterCollection(Collection<?> items, String entityType, ProductSecurityPermission permission, IdRetrievalStrategy strategy) {
        items.removeIf(item -> !hasPermission(String.valueOf(strategy.getId(item)), entityType, permission));
    }

    private static String deniedKey(String entityType, String entityId, ProductSecurityPermission permission) {
        return entityType + "/" + entityId + "/" + permission;
    }
}
