package com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStoreException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.VirtualDataStoreConfiguration;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.VirtualDataStoreInfo;

import java.util.List;

/**
 * Remote manager called point-to-point on configuration nodes with async set to false.
 */
@RemoteManager(beanName = "EDV.VirtualDataStoreConfigurationManager", nodeType = NodeFilter.Configuration, destinationType = MessageType.PointToPoint, async = false)
public interface VirtualDataStoreConfigurationManager {

    /**
     * Add a new virtual data store
     * @param vdsConfiguration
     * @throws VirtualDataStoreException
     */
    void addVirtualDataStore(VirtualDataStoreConfiguration vdsConfiguration) throws VirtualDataStoreException;

    /**
     * Modify an existing virtual data store in DV
     * @param vdsConfiguration
     * @throws VirtualDataStoreException
     */
    void modifyVirtualDataStore(VirtualDataStoreConfiguration vdsConfiguration) throws VirtualDataStoreException;

    /**
     * With forceModify true, the deployed-state check is skipped and a deployed store can be
     * changed. With false, this behaves like the one-argument form.
     */
    void modifyVirtualDataStore(VirtualDataStoreConfiguration vdsConfiguration, boolean forceModify) throws VirtualDataStoreException;

    /**
     * Get virtual data store
     * @param vdsName
     * @return
     * @throws VirtualDataStoreException
     */
    VirtualDataStore getVirtualDataStore(String vdsName) throws VirtualDataStoreException;

    /**
     * Delete a virtual data store
     * @param vdsName
     * @throws VirtualDataStoreException
     */
    void deleteVirtualDataStore(String vdsName) throws VirtualDataStoreException;

    /**
     * Retrieve all virtual data stores
     * @return
     * @throws VirtualDataStoreException
     */
    List<VirtualDataStoreInfo> listAllVirtualDataStores() throws VirtualDataStoreException;

    /**
     * Returns names only, filtered to those the caller may read.
     */
    List<String> listAllVirtualDataStoreNames() throws VirtualDataStoreException;

    /**
     * Throws when the caller lacks the given permission on the named store.
     */
    void checkPermissions(String vdsName, ProductSecurityPermission permission) throws VirtualDataStoreException;

    /**
     * True when a store with this name is persisted. No permission check is made.
     */
    boolean findVirtualDataStore(String vdsName) throws VirtualDataStoreException;

    /**
     * Registers the security entity for a store that is already persisted, and fails if it is not.
     */
    void createControlledEntity(VirtualDataStore vds) throws VirtualDataStoreException;

}
