/*
 * A persisted record pairing a virtual data store's name with its DeployStatus. It is registered
 * with the platform persistence API as a node named VirtualDataStoreDeploymentStatus. The name is
 * the entity id, so there is at most one status per store name.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployStatus;

/**
 * Deployment status of a virtual data store, keyed by the store's name
 */
@NodeEntity(name = "VirtualDataStoreDeploymentStatus")
public class VirtualDataStoreDeploymentStatusEntity {

    @Id
    @Property
    private String name;

    @Property
    private DeployStatus status;

    /**
     * No-argument constructor, so the persistence layer can build an instance before filling its
     * fields.
     */
    public VirtualDataStoreDeploymentStatusEntity() {
    }

    public VirtualDataStoreDeploymentStatusEntity(String name, DeployStatus status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DeployStatus getStatus() {
        return status;
    }

    public void setStatus(DeployStatus status) {
        this.status = status;
    }
}
