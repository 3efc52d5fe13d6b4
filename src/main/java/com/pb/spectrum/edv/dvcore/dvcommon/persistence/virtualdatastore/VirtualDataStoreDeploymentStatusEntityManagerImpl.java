/*
 * Reads and deletes deployment-status records by store name through an injected EntityManager.
 * Calls must come in order: setEntityManager first, then initialize, then any lookup or removal.
 * Until the manager is set, every method fails on a null field.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore;

import com.pb.spectrum.api.persistence.EntityManager;

/**
 * Reads the deployment status that the runtime writes for a virtual data store, through the entity manager
 */
public class VirtualDataStoreDeploymentStatusEntityManagerImpl implements VirtualDataStoreDeploymentStatusEntityManager {

    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Registers the entity class with the manager. It must run before getDeploymentStatus or
     * removeDeploymentStatus, so the manager knows the type they look up.
     */
    public void initialize() {
        entityManager.registerEntity(VirtualDataStoreDeploymentStatusEntity.class);
    }

    @Override
    public VirtualDataStoreDeploymentStatusEntity getDeploymentStatus(String vdsName) {
        // The store name is passed as the id, matching the @Id name field of the entity.
        return entityManager.find(VirtualDataStoreDeploymentStatusEntity.class, vdsName);
    }

    @Override
    public void removeDeploymentStatus(String vdsName) {
        // Removes by id without reading the record first.
        entityManager.remove(VirtualDataStoreDeploymentStatusEntity.class, vdsName);
    }
}
