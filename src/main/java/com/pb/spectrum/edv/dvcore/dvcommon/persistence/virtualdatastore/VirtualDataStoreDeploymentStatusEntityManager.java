package com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore;

/**
 * Keeps the deployment status of the virtual data stores
 */
public interface VirtualDataStoreDeploymentStatusEntityManager {

    /**
     * @param vdsName name of the virtual data store
     * @return its deployment status, or null when it has none
     */
    VirtualDataStoreDeploymentStatusEntity getDeploymentStatus(String vdsName);

    /**
     * Forgets the deployment status of a virtual data store
     *
     * @param vdsName name of the virtual data store
     */
    void removeDeploymentStatus(String vdsName);
}
