/*
 * Manages the lifecycle of virtual data stores for remote callers. Add, get, modify and delete
 * first check a permission on the store name with the product security manager, using one
 * controlled-entity type. Add and modify then validate the configuration and confirm that every
 * referenced model exists. Modify and delete consult the deployment status and refuse to touch a
 * deployed store unless forced. Changes are written through the persistent manager, and the
 * security manager's controlled entities are kept in step with the stored records. Persistence and
 * access-denied failures are rewrapped as VirtualDataStoreException with an error code specific to
 * the operation.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore;

import com.pb.spectrum.api.metadata.MetadataException;
import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployStatus;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStoreException;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.DataFederationPersistenceException;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore.VirtualDataStoreDeploymentStatusEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore.VirtualDataStoreDeploymentStatusEntityManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.logical.LogicalModelConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.PhysicalModelConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DvConfigToRestConvertor;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.VirtualDataStoreConfiguration;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.VirtualDataStoreInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.VirtualDataStorePersistentManager;
import com.pb.spectrum.metadata.integration.api.model.ModelType;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.io.Serializable;
import java.util.List;

public class VirtualDataStoreConfigurationManagerImpl implements VirtualDataStoreConfigurationManager {

    /**
     * All collaborators are injected through setters and there is no constructor. Each must be set
     * before the methods that use it run, and productSecurityManager must be set before
     * initialize.
     */
    private VirtualDataStorePersistentManager vdsPersistentManager;
    private PhysicalModelConfigurationManager physicalModelConfigurationManager;
    private LogicalModelConfigurationManager logicalModelConfigurationManager;
    private ProductSecurityManager productSecurityManager;
    private VirtualDataStoreDeploymentStatusEntityManager vdsDeploymentStatusEntityManager;

    /**
     * Store names are registered, checked and filtered under this one entity type in every
     * security-manager call in this class, so changing it affects all of them together.
     */
    private static final String entityType = "Metadata Insights.Model Store";

    public void setVdsDeploymentStatusEntityManager(VirtualDataStoreDeploymentStatusEntityManager vdsDeploymentStatusEntityManager) {
        this.vdsDeploymentStatusEntityManager = vdsDeploymentStatusEntityManager;
    }

    /**
     * Registers the entity type with the five permissions this class uses. Add checks CREATE, get
     * and the listings use READ, modify checks WRITE and delete checks DELETE. EXECUTE is reached
     * only through checkPermissions.
     */
    public void initialize() {
        ProductSecurityPermission[] supportedPermissions = new ProductSecurityPermission[]
                {ProductSecurityPermission.CREATE, ProductSecurityPermission.DELETE,
                        ProductSecurityPermission.READ, ProductSecurityPermission.WRITE, ProductSecurityPermission.EXECUTE};
        this.productSecurityManager.registerControlledEntityType(entityType, supportedPermissions);
    }

    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    public void setPhysicalModelConfigurationManager(PhysicalModelConfigurationManager physicalModelConfigurationManager) {
        this.physicalModelConfigurationManager = physicalModelConfigurationManager;
    }

    public void setVdsPersistentManager(VirtualDataStorePersistentManager vdsPersistentManager) {
        this.vdsPersistentManager = vdsPersistentManager;
    }

    public void setLogicalModelConfigurationManager(LogicalModelConfigurationManager logicalModelConfigurationManager) {
        this.logicalModelConfigurationManager = logicalModelConfigurationManager;
    }

    @Override
    public void addVirtualDataStore(VirtualDataStoreConfiguration vdsConfiguration) throws VirtualDataStoreException {
        try {
            productSecurityManager.checkPermission(vdsConfiguration.getName(), entityType, ProductSecurityPermission.CREATE);
            validateVirtualDataStoreConfiguration(vdsConfiguration);
            checkViewExistence(vdsConfiguration);
            VirtualDataStore virtualDataStore = VirtualDataSourceFactory.createVirtualDataStore(vdsConfiguration);
            vdsPersistentManager.add(virtualDataStore);
            productSecurityManager.createControlledEntity(entityType, vdsConfiguration.getName());
        } catch (DataFederationPersistenceException | ProductSecurityAccessDeniedException e) {
            throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_ADD_ERROR.name(),
                    String.format(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_ADD_ERROR.getDetail(), vdsConfiguration.getName()), e);
        }
    }

    @Override
    public VirtualDataStore getVirtualDataStore(String vdsName) throws VirtualDataStoreException {
        try {
            productSecurityManager.checkPermission(vdsName, entityType, ProductSecurityPermission.READ);
            VirtualDataStore vds = vdsPersistentManager.getVirtualDataStore(vdsName);
            return vds;
        } catch (DataFederationPersistenceException | ProductSecurityAccessDeniedException e) {
            throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_NOT_FOUND.name(),
                    String.format(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_NOT_FOUND.getDetail(), vdsName), e);
        }
    }

    @Override
    public void modifyVirtualDataStore(VirtualDataStoreConfiguration vdsConfiguration) throws VirtualDataStoreException {
        try {
            productSecurityManager.checkPermission(vdsConfiguration.getName(), entityType, ProductSecurityPermission.WRITE);
            validateVirtualDataStoreConfiguration(vdsConfiguration);
            checkViewExistence(vdsConfiguration);

            VirtualDataStoreDeploymentStatusEntity statusEntity = vdsDeploymentStatusEntityManager.getDeploymentStatus(vdsConfiguration.getName());
            // A missing status entity counts as not deployed, so a store that has never been
            // deployed can be modified.
            if(statusEntity != null && statusEntity.getStatus() == DeployStatus.Deployed) {
            	throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_CANNOT_MODIFY_DEPLOYED.name(),
                        String.format(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_CANNOT_MODIFY_DEPLOYED.getDetail(), vdsConfiguration.getName()));
            }

            // A fresh store is built from the full configuration and handed to the persistent
            // manager, rather than the existing record being patched.
            VirtualDataStore virtualDataStore = VirtualDataSourceFactory.createVirtualDataStore(vdsConfiguration);
            vdsPersistentManager.modify(virtualDataStore);
        } catch (DataFederationPersistenceException | ProductSecurityAccessDeniedException e) {
            throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_MODIFY_ERROR.name(),
                    String.format(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_MODIFY_ERROR.getDetail(), vdsConfiguration.getName()), e);
        }
    }

    @Override
    public void modifyVirtualDataStore(VirtualDataStoreConfiguration vdsConfiguration, boolean forceModify) throws VirtualDataStoreException {
        try {
            productSecurityManager.checkPermission(vdsConfiguration.getName(), entityType, ProductSecurityPermission.WRITE);
            validateVirtualDataStoreConfiguration(vdsConfiguration);
            checkViewExistence(vdsConfiguration);

            if(!forceModify) {
                VirtualDataStoreDeploymentStatusEntity statusEntity = vdsDeploymentStatusEntityManager.getDeploymentStatus(vdsConfiguration.getName());
                if(statusEntity != null && statusEntity.getStatus() == DeployStatus.Deployed) {
                    throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_CANNOT_MODIFY_DEPLOYED.name(),
                            String.format(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_CANNOT_MODIFY_DEPLOYED.getDetail(), vdsConfiguration.getName()));
                }
            }

            VirtualDataStore virtualDataStore = VirtualDataSourceFactory.createVirtualDataStore(vdsConfiguration);
            vdsPersistentManager.modify(virtualDataStore);
        } catch (DataFederationPersistenceException | ProductSecurityAccessDeniedException e) {
            throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_MODIFY_ERROR.name(),
                    String.format(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_MODIFY_ERROR.getDetail(), vdsConfiguration.getName()), e);
        }
    }

    @Override
    public void deleteVirtualDataStore(String vdsName) throws VirtualDataStoreException {
        try {
            productSecurityManager.checkPermission(vdsName, entityType, ProductSecurityPermission.DELETE);

            VirtualDataStoreDeploymentStatusEntity statusEntity = vdsDeploymentStatusEntityManager.getDeploymentStatus(vdsName);
            if(statusEntity != null && statusEntity.getStatus() == DeployStatus.Deployed) {
                throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_CANNOT_DELETE_DEPLOYED.name(),
                        String.format(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_CANNOT_DELETE_DEPLOYED.getDetail(), vdsName));
            }

            // The persisted record is removed first. If that throws, the controlled entity and the
            // deployment status are left in place; after that, the security entity and then the
            // status record are dropped.
            vdsPersistentManager.delete(vdsName);
            productSecurityManager.deleteControlledEntity(entityType, vdsName);
            vdsDeploymentStatusEntityManager.removeDeploymentStatus(vdsName);
        } catch (DataFederationPersistenceException | ProductSecurityAccessDeniedException e) {
            throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_DELETE_ERROR.name(),
                    String.format(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_DELETE_ERROR.getDetail(), vdsName), e);
        }
    }

    @Override
    public List<VirtualDataStoreInfo> listAllVirtualDataStores() throws VirtualDataStoreException {
        try {
            List<VirtualDataStore> vdsList = vdsPersistentManager.listVirtualDataStores(VirtualDataStoreType.simple);
            // The intersection cast makes the lambda serializable. The filtered vdsList is the
            // same list converted on the next line.
            productSecurityManager.filterCollection(vdsList, entityType, ProductSecurityPermission.READ, (IdRetrievalStrategy & Serializable) obj -> ((VirtualDataStore)obj).getName());
            List<VirtualDataStoreInfo> vdsInfoList = DvConfigToRestConvertor.convertToVirtualDataStoreInfo(vdsList);
            return vdsInfoList;
        } catch (DataFederationPersistenceException e) {
            throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_LIST_ERROR.name(), e);
        }
    }

    @Override
    public List<String> listAllVirtualDataStoreNames() throws VirtualDataStoreException {
        try {
            List<String> vdsNamesList = vdsPersistentManager.listAllVirtualDataStoreNames();
            productSecurityManager.filterCollection(vdsNamesList, entityType, ProductSecurityPermission.READ, (IdRetrievalStrategy & Serializable) obj -> (Serializable)obj);
            return vdsNamesList;
        } catch (DataFederationPersistenceException e) {
            throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_LIST_ERROR.name(),
                    DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_LIST_ERROR.getDetail());
        }
    }

    /**
     * Every view must resolve, and the first one that does not stops the loop. Physical views are
     * checked with checkIfModelExists, logical views by a non-null getLogicalModel, and any other
     * model type is rejected with NO_VIEW. For example, with views [Physical "A" present, Logical
     * "B" absent], the method throws SDF_CFG_VDS_ADD_ERROR_NO_LM naming the store and "B". The
     * ADD_ERROR codes are also raised during modify.
     */
    private void checkViewExistence(VirtualDataStoreConfiguration vdsConfiguration) throws VirtualDataStoreException {
        for(ModelInfo layerInfo : vdsConfiguration.getViewsList()) {
            try {
                if(layerInfo.getType() == ModelType.Physical) {
                    if(!physicalModelConfigurationManager.checkIfModelExists(layerInfo.getName())) {
                        throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_ADD_ERROR_NO_PM.name(),
                                String.format(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_ADD_ERROR_NO_PM.getDetail(),
                                        vdsConfiguration.getName(), layerInfo.getName()));
                    }
                } else if(layerInfo.getType() == ModelType.Logical) {
                    if(logicalModelConfigurationManager.getLogicalModel(layerInfo.getName()) == null) {
                        throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_ADD_ERROR_NO_LM.name(),
                                String.format(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_ADD_ERROR_NO_LM.getDetail(),
                                        vdsConfiguration.getName(), layerInfo.getName()));
                    }
                } else {
                        throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_ADD_ERROR_NO_VIEW.name(),
                                String.format(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_ADD_ERROR_NO_VIEW.getDetail(),
                                        vdsConfiguration.getName(), layerInfo.getName()));
                }
            } catch (MetadataException | LogicalModelConfigurationException e) {
                // Only lookup failures from the model managers land here and become
                // RETRIEVE_ERROR. The VirtualDataStoreExceptions thrown above are not caught, so
                // their specific codes survive.
                throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_RETRIEVE_ERROR.name(), e);
            }
        }
    }

    /**
     * Checks run in order: type, then name, then a non-empty views list. The first failure wins,
     * and an empty list is reported before checkViewExistence would trivially pass it. The name's
     * first character excludes digits, space, underscore and all other ASCII punctuation. Later
     * characters also allow digits and underscore, and non-ASCII letters are allowed anywhere. For
     * example, "Sales_2" passes, while "2Sales", "_Sales" and "My Store" are each rejected with
     * SDF_CFG_VDS_INVALID_NAME.
     */
    private void validateVirtualDataStoreConfiguration(VirtualDataStoreConfiguration vdsConfiguration) throws VirtualDataStoreException {
        if(vdsConfiguration.getType() != VirtualDataStoreType.simple &&  vdsConfiguration.getType() != VirtualDataStoreType.internalDataStore)
            throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_BAD_CFG.name(),
                    DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_BAD_CFG.getDetail());
        // name cannot be blank; it must not start with a digit and may contain no spaces or ASCII punctuation other than underscore
        if(vdsConfiguration.getName().trim().isEmpty() || !vdsConfiguration.getName().matches("^[^ -@\\[-`{-~][^ -/:-@\\[-^{-~`]*$"))
            throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_INVALID_NAME.name(),
                    String.format(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_INVALID_NAME.getDetail(), vdsConfiguration.getName()));
        // view list cannot be empty
        if(vdsConfiguration.getViewsList().isEmpty())
            throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_EMPTY_ERROR.name(),
                    DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_EMPTY_ERROR.getDetail());
    }

    @Override
    public void checkPermissions(String vdsName, ProductSecurityPermission permission) throws VirtualDataStoreException {
        try {
            productSecurityManager.checkPermission(vdsName, entityType, permission);
        } catch (ProductSecurityAccessDeniedException e) {
            throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_ACCESS_DENIED.name(),
                    DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_ACCESS_DENIED.getDetail(), e);
        }
    }

    @Override
    public boolean findVirtualDataStore(String vdsName) throws VirtualDataStoreException {
        try {
        	return vdsPersistentManager.findEntity(vdsName);
        } catch (DataFederationPersistenceException e) {
            throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_NOT_FOUND.name(),
                    String.format(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_NOT_FOUND.getDetail(), vdsName));
        }
    }
    
    @Override
    public void createControlledEntity(VirtualDataStore vds) throws VirtualDataStoreException {
    	try {
            if(!vdsPersistentManager.findEntity(vds.getName()))
                throw new VirtualDataStoreException(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_NOT_FOUND.name(),
                        String.format(DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_NOT_FOUND.getDetail(), vds.getName()));
			productSecurityManager.createControlledEntity(entityType, vds.getName());

        } catch (DataFederationPersistenceException e) {
            throw new VirtualDataStoreException(
                    DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_CONTROLLED_ENTITY_ERROR.name(),
                    DVSpectrumErrorCodes.ModelStoreErrorCodes.SDF_CFG_VDS_CONTROLLED_ENTITY_ERROR.getDetail());
        }
    }

}
