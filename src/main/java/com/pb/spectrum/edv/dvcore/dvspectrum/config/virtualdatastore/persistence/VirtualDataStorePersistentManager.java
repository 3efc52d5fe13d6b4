/*
 * Stores virtual data store definitions as persistable entities keyed by their upper-cased name.
 * It also keeps "exposedAs" relationships from the physical models, logical models and mappings
 * each store lists to that store, and from the store to resource connections. The three setters
 * must inject their collaborators before initialize runs, because initialize registers the entity
 * types and graph transitions that later finds and relates depend on. add, modify and upsert all
 * go through addVirtualDataSourceNonTransactional, which builds a fresh entity, looks up any old
 * one, unrelates the old models, persists, then relates the new models. Reads and lists convert
 * stored entities back to VirtualDataStore and wrap failures in DataFederationPersistenceException
 * named after a ModelStoreErrorCodes value.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence;

import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.metadata.EntityMetadataPersister;
import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersisterProvider;
import com.pb.spectrum.api.metadata.Transitions;
import com.pb.spectrum.api.metadata.connection.config.ResourceConnectionInfo;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.RelationshipProperty;
import com.pb.spectrum.api.persistence.ResultSet;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStoreException;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.DataFederationPersistenceException;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.PersistableEntityAdditionAction;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes.ModelStoreErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.relationship.VirtualDataStoreBaseViewRelationshipEntity;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.relationship.VirtualDataStoreMetaViewRelationshipEntity;
import com.pb.spectrum.metadata.integration.api.model.ModelType;
import com.pb.spectrum.metadata.integration.api.model.info.LogicalModelInfo;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * persist and remove below receive ResourceConnectionInfo, the entity class named here, and act
 * only on connections of the model store type.
 */
@EntityMetadataPersister(entityClass=ResourceConnectionInfo.class, entityName="Platform.JdbcDataSourceResourceConnectionFactory")
public class VirtualDataStorePersistentManager implements MetadataPersister<ResourceConnectionInfo>
{
    /**
     * Matched case-insensitively against the connection type's name in persist and remove, so any
     * other connection type is ignored.
     */
    private static final String MODEL_STORE_JDBC_DRIVER_NAME = "Model Store";
    /**
     * Option key on a model store connection; the toString of its value is taken as the virtual
     * data store name and upper-cased into a lookup key.
     */
    private static final String MODELSTORE_OPTION = "modelstore";
    /**
     * Property of the platform_ResourceConnection node that is matched against the connection's
     * name when relating or unrelating.
     */
    private static final String NAME = "name";

	/**
	 * Injected through its setter and used for every find, persist, remove and query, so it must
	 * be set before initialize or any other call.
	 */
	private EntityManager entityManager;
	/**
	 * Injected through its setter; creates and deletes the "exposedAs" edges between stores,
	 * models, mappings and connections.
	 */
	private RelationshipManager relationshipManager;
	/**
	 * Injected through its setter; used only in initialize to register lineage and impact-analysis
	 * transitions.
	 */
	private MetadataPersisterProvider metadataPersisterProvider;
	
	/**
	 * Registers the store entity and both view relationship entities before they are found or
	 * persisted. It then registers three pairs of transitions, covering PhysicalModel to store,
	 * LogicalModel to store, and store to resource connection. In each pair the impact transition
	 * follows the outgoing "exposedAs" edge and the lineage transition follows the same edge as
	 * incoming, so both directions of the graph can be traversed.
	 */
	public void initialize() {
	    entityManager.registerEntity(VirtualDataStorePersistableEntity.class);
        entityManager.registerEntity(VirtualDataStoreBaseViewRelationshipEntity.class);
        entityManager.registerEntity(VirtualDataStoreMetaViewRelationshipEntity.class);
        metadataPersisterProvider.registerHeadImpactAnalysisTransition(Transitions.label("metadatainsights_PhysicalModel").outgoing("exposedAs").label("metadatainsights_VirtualDataStore"), Inclusion.Include, new String[0]);
        metadataPersisterProvider.registerHeadLineageTransition(Transitions.label("metadatainsights_VirtualDataStore").incoming("exposedAs").label("metadatainsights_PhysicalModel"), Inclusion.Include, new String[0]);
        metadataPersisterProvider.registerHeadImpactAnalysisTransition(Transitions.label("metadatainsights_LogicalModel").outgoing("exposedAs").label("metadatainsights_VirtualDataStore"), Inclusion.Include, new String[0]);
        metadataPersisterProvider.registerHeadLineageTransition(Transitions.label("metadatainsights_VirtualDataStore").incoming("exposedAs").label("metadatainsights_LogicalModel"), Inclusion.Include, new String[0]);
        metadataPersisterProvider.registerHeadImpactAnalysisTransition(Transitions.label("metadatainsights_VirtualDataStore").outgoing("exposedAs").label("platform_ResourceConnection"), Inclusion.Include, new String[0]);
        metadataPersisterProvider.registerHeadLineageTransition(Transitions.label("platform_ResourceConnection").incoming("exposedAs").label("metadatainsights_VirtualDataStore"), Inclusion.Include, new String[0]);
	}
	
	
	public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }
	
	public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    public void setMetadataPersisterProvider(MetadataPersisterProvider metadataPersisterProvider) {
        this.metadataPersisterProvider = metadataPersisterProvider;
    }

    @Audit(module="Data Federation",
            event="Read", 
            exceptionConvertsToError = true, 
            objectId = "#virtualDataStoreName", 
            objectType = "Virtual Data Source", 
            tags = {"Configuration","Virtual Data Source"},
            message = "Retrieve a Virtual Data Source")
    public VirtualDataStore getVirtualDataStore(String virtualDataStoreName) throws DataFederationPersistenceException
    {
           // The name is upper-cased into the key, so "Sales" and "SALES" return the same entity.
           VirtualDataStorePersistableEntity entity = entityManager.find(VirtualDataStorePersistableEntity.class, getResourceKey(virtualDataStoreName));
           if (entity != null)
           {
               try
               {
                   VirtualDataStore virtualDataStore = entity.getVirtualDataStore();
                   return virtualDataStore;
               }
               catch (VirtualDataStoreException e)
               {
                   // Conversion failure of an existing entity is reported as SDF_CFG_VDS_NOT_FOUND
                   // with the cause attached, while a missing entity is reported below as
                   // SDF_CFG_VDS_NOT_EXISTS with the name formatted into the detail.
                   throw new DataFederationPersistenceException(ModelStoreErrorCodes.SDF_CFG_VDS_NOT_FOUND.name(), e);
               }
           }
           else
           {
               throw new DataFederationPersistenceException(ModelStoreErrorCodes.SDF_CFG_VDS_NOT_EXISTS.name(), 
                       String.format(ModelStoreErrorCodes.SDF_CFG_VDS_NOT_EXISTS.getDetail(), virtualDataStoreName));
           }
    }
    
    /**
     * rollbackFor Exception makes the checked DataFederationPersistenceException roll back too, so
     * an entity persisted before a failed relate is undone.
     */
    @Transactional(rollbackFor = Exception.class)
    @Audit(module="Data Federation",
            event="Create", 
            exceptionConvertsToError = true, 
            objectId = "#virtualDataStore.name", 
            objectType = "Virtual Data Source", 
            tags = {"Configuration","Virtual Data Source"},
            message = "Create a Virtual Data Source")
    public void add(VirtualDataStore virtualDataStore) throws DataFederationPersistenceException
    {
        // ADD fails with SDF_CFG_VDS_ALREADY_EXISTS when a store with the same upper-cased name is
        // already stored.
        addVirtualDataSourceNonTransactional(virtualDataStore, PersistableEntityAdditionAction.ADD);
    }
    
    @Transactional(rollbackFor = Exception.class)
    @Audit(module="Data Federation",
            event="Update", 
            exceptionConvertsToError = true, 
            objectId = "#virtualDataStore.name", 
            objectType = "Virtual Data Source", 
            tags = {"Configuration","Virtual Data Source"},
            message = "Modify a Virtual Data Source")
    public void modify(VirtualDataStore virtualDataStore) throws DataFederationPersistenceException
    {
        // MODIFY fails with SDF_CFG_VDS_NOT_EXISTS unless a store with the same upper-cased name
        // is already stored.
        addVirtualDataSourceNonTransactional(virtualDataStore, PersistableEntityAdditionAction.MODIFY);
    }
    
    @Transactional(rollbackFor = Exception.class)
    @Audit(module="Data Federation",
            event="Delete", 
            exceptionConvertsToError = true, 
            objectId = "#vdsName", 
            objectType = "Virtual Data Source", 
            tags = {"Configuration","Virtual Data Source"},
            message = "Delete a Virtual Data Source")
    public void delete(String vdsName) throws DataFederationPersistenceException
    {
        try
        {
            // fetchEntity returns null when nothing matches and turns a lookup
            // PersistenceException into SDF_CFG_VDS_NOT_FOUND.
            VirtualDataStorePersistableEntity virtualDataStorePersistableEntity = fetchEntity(vdsName);
            if (virtualDataStorePersistableEntity != null)
            {
                // Edges are removed first, while the stored entity still exists to supply the list
                // of models it was related to.
                removeVirtualDataStoreViewRelationships(virtualDataStorePersistableEntity);
                entityManager.remove(VirtualDataStorePersistableEntity.class, getResourceKey(vdsName));
            }
            else
            {
                throw new DataFederationPersistenceException(ModelStoreErrorCodes.SDF_CFG_VDS_NOT_EXISTS.name(), String.format(ModelStoreErrorCodes.SDF_CFG_VDS_NOT_EXISTS.getDetail(), vdsName));
            }
        }
        catch (VirtualDataStoreException ex)
        {
            // Raised when the stored definition cannot be read back to find its models, and
            // reported as a delete error naming the store.
            throw new DataFederationPersistenceException(ModelStoreErrorCodes.SDF_CFG_VDS_DELETE_ERROR.name(), 
                    String.format(ModelStoreErrorCodes.SDF_CFG_VDS_DELETE_ERROR.getDetail(), vdsName), ex);
        }
    }
    
    /**
     * Converts every stored entity; the first one that fails to convert aborts the call, and no
     * partial list is returned.
     */
    public List<VirtualDataStore> listAllVirtualDataStores() throws DataFederationPersistenceException
    {
        List<VirtualDataStore> vdsList = new ArrayList<VirtualDataStore>();
        Select findAllVirtualDataStores = entityManager.createStatementBuilder().select(VirtualDataStorePersistableEntity.class);
        Query<VirtualDataStorePersistableEntity> query = entityManager.createQuery(findAllVirtualDataStores);

        ResultSet<VirtualDataStorePersistableEntity> resultSet = query.execute();
        for (VirtualDataStorePersistableEntity entity : resultSet.asList())
        {
            try
            {
                vdsList.add(entity.getVirtualDataStore());
            }
            catch (VirtualDataStoreException e)
            {
                throw new DataFederationPersistenceException(ModelStoreErrorCodes.SDF_CFG_VDS_LIST_ERROR.name(), e);
            }
        }

        return vdsList;
    }
    /**
     * Reads only the stored name. getVirtualDataStoreName declares no checked
     * VirtualDataStoreException here, so only query PersistenceException is wrapped.
     */
    public List<String> listAllVirtualDataStoreNames() throws DataFederationPersistenceException
    {
        List<String> vdsNamesList = new ArrayList<String>();
        try
        {
            Select findAllVirtualDataStores = entityManager.createStatementBuilder().select(VirtualDataStorePersistableEntity.class);
            Query<VirtualDataStorePersistableEntity> query = entityManager.createQuery(findAllVirtualDataStores);

            ResultSet<VirtualDataStorePersistableEntity> resultSet = query.execute();
            for (VirtualDataStorePersistableEntity entity : resultSet.asList())
            {
                vdsNamesList.add(entity.getVirtualDataStoreName());
            }

            return vdsNamesList;
        }
        catch (PersistenceException e) 
        {
            throw new DataFederationPersistenceException(ModelStoreErrorCodes.SDF_CFG_VDS_LIST_ERROR.name(), e);
        }
    }
    
    public List<VirtualDataStore> listVirtualDataStores(VirtualDataStoreType type) throws DataFederationPersistenceException
    {
        List<VirtualDataStore> vdsList = new ArrayList<VirtualDataStore>();
        
        // Filters on the stored virtualDataStoreType column equal to the enum's toString; the cast
        // is needed because where returns a broader statement type.
        Select findTypeSpecificVDS = (Select) entityManager.createStatementBuilder().select(VirtualDataStorePersistableEntity.class)
                .where(StatementBuilder.eq("virtualDataStoreType", type.toString()));
        Query<VirtualDataStorePersistableEntity> query = entityManager.createQuery(findTypeSpecificVDS);

        ResultSet<VirtualDataStorePersistableEntity> resultSet = query.execute();
        for (VirtualDataStorePersistableEntity entity : resultSet.asList())
        {
            try
            {
                vdsList.add(entity.getVirtualDataStore());
            }
            catch (VirtualDataStoreException e)
            {
                throw new DataFederationPersistenceException(ModelStoreErrorCodes.SDF_CFG_VDS_LIST_ERROR.name(), e);
            }
        }

        return vdsList;
    }
    /**
     * Same type filter as listVirtualDataStores, but it returns names only, and a query
     * PersistenceException becomes SDF_CFG_VDS_LIST_ERROR.
     */
    public List<String> listVirtualDataStoreNames(VirtualDataStoreType type) throws DataFederationPersistenceException
    {
        List<String> vdsNamesList = new ArrayList<String>();
        try
        {
            Select findTypeSpecificVDS = (Select) entityManager.createStatementBuilder().select(VirtualDataStorePersistableEntity.class)
                    .where(StatementBuilder.eq("virtualDataStoreType", type.toString()));
            Query<VirtualDataStorePersistableEntity> query = entityManager.createQuery(findTypeSpecificVDS);
     
            ResultSet<VirtualDataStorePersistableEntity> resultSet = query.execute();
            for (VirtualDataStorePersistableEntity entity : resultSet.asList())
            {
                vdsNamesList.add(entity.getVirtualDataStoreName());
            }
            return vdsNamesList;
        }
        catch (PersistenceException e)
        {
            throw new DataFederationPersistenceException(ModelStoreErrorCodes.SDF_CFG_VDS_LIST_ERROR.name(), e);
        }
    }
    
    /**
     * Despite the parameter name, this looks up a virtual data store by name. A lookup error
     * propagates as SDF_CFG_VDS_NOT_FOUND rather than returning false.
     */
    public boolean findEntity(String baseViewName) throws DataFederationPersistenceException
    {
        return fetchEntity(baseViewName) != null;
    }

    /**
     * Not transactional itself, so the caller's transaction determines whether partial work rolls
     * back. errorCode starts as UNKNOWN and is narrowed per action, so the catch reports the
     * action that failed. For example, a PersistenceException while persisting in MODIFY becomes
     * SDF_CFG_VDS_MODIFY_ERROR with the store name formatted in. The ALREADY_EXISTS and NOT_EXISTS
     * exceptions are not caught here and propagate unchanged.
     */
    public void addVirtualDataSourceNonTransactional(VirtualDataStore virtualDataStore, PersistableEntityAdditionAction action) throws DataFederationPersistenceException {
        ModelStoreErrorCodes errorCode = ModelStoreErrorCodes.SDF_CFG_VDS_UNKNOWN_ERROR;
        try
        {
            // Built before the switch, so a VirtualDataStoreException from the constructor is
            // reported with the UNKNOWN code.
            VirtualDataStorePersistableEntity virtualDataStorePersistableEntity = new VirtualDataStorePersistableEntity(virtualDataStore);
            // Every add, modify or upsert stamps the current time, even when the definition is
            // unchanged.
            virtualDataStorePersistableEntity.setLastModifiedDateTime(new Date());
            // Looked up by upper-cased name; the result decides which branch each action takes.
            VirtualDataStorePersistableEntity oldEntity = fetchEntity(virtualDataStore.getName());
            switch (action)
            {
            case ADD:
                errorCode = ModelStoreErrorCodes.SDF_CFG_VDS_ADD_ERROR;
                if (oldEntity == null) {
                    entityManager.persist(virtualDataStorePersistableEntity);
                    addVirtualDataStoreViewRelationships(virtualDataStorePersistableEntity);
                }
                else
                {
                    throw new DataFederationPersistenceException(ModelStoreErrorCodes.SDF_CFG_VDS_ALREADY_EXISTS.name(), 
                            String.format(ModelStoreErrorCodes.SDF_CFG_VDS_ALREADY_EXISTS.getDetail(), virtualDataStore.getName()));
                }
                break;
            case MODIFY:
                errorCode = ModelStoreErrorCodes.SDF_CFG_VDS_MODIFY_ERROR;
                if (oldEntity != null) {
                    // Unrelates using the old entity's model list, because the new definition may
                    // list different models and its edges would not match the old ones.
                    removeVirtualDataStoreViewRelationships(oldEntity);
                    entityManager.persist(virtualDataStorePersistableEntity);
                    addVirtualDataStoreViewRelationships(virtualDataStorePersistableEntity);
                }
                else
                {
                    throw new DataFederationPersistenceException(ModelStoreErrorCodes.SDF_CFG_VDS_NOT_EXISTS.name(), String.format(ModelStoreErrorCodes.SDF_CFG_VDS_NOT_EXISTS.getDetail(), virtualDataStore.getName()));
                }
                break;
            // Works whether or not the store exists, removing old edges only when there is an old
            // entity.
            case UPSERT:
                errorCode = ModelStoreErrorCodes.SDF_CFG_VDS_UPSERT_ERROR;
                if (oldEntity != null) {
                    removeVirtualDataStoreViewRelationships(oldEntity);
                }
                entityManager.persist(virtualDataStorePersistableEntity);
                addVirtualDataStoreViewRelationships(virtualDataStorePersistableEntity);
                break;
            // Any other action persists nothing, relates nothing and raises no error.
            default:
                break;
            }
        }
        catch (VirtualDataStoreException | PersistenceException e)
        {
            throw new DataFederationPersistenceException(errorCode.name(), String.format(errorCode.getDetail(), virtualDataStore.getName()), e);
        }
    }
    
    /**
     * Returns null when no entity has the upper-cased key. A PersistenceException becomes
     * SDF_CFG_VDS_NOT_FOUND without the original cause attached.
     */
    private VirtualDataStorePersistableEntity fetchEntity(String vdsName) throws DataFederationPersistenceException
    {
        try
        {
            return entityManager.find(VirtualDataStorePersistableEntity.class, getResourceKey(vdsName));
        }
        catch(PersistenceException e)
        {
            throw new DataFederationPersistenceException(ModelStoreErrorCodes.SDF_CFG_VDS_NOT_FOUND.name(), String.format(ModelStoreErrorCodes.SDF_CFG_VDS_NOT_FOUND.getDetail(), vdsName));
        }
    }

    /**
     * Relates each listed model to the store. A physical model gets one edge. A logical model gets
     * an edge from the model and one from its selected mapping. Other model types are skipped. For
     * example, a store "sales" listing logical model "Cust" with non-union mapping "Default" gets
     * edges from LogicalModel CUST and ModelMapping CUST.DEFAULT to SALES.
     */
    private void addVirtualDataStoreViewRelationships(VirtualDataStorePersistableEntity virtualDataStoreEntity) throws VirtualDataStoreException {
        for (ModelInfo modelInfo : virtualDataStoreEntity.getVirtualDataStore().getMetaData().getModelsInfo()) {
            // Every edge targets the store by its upper-cased name, matching the key used for find
            // and remove.
            String virtualDataStoreKey = getResourceKey(virtualDataStoreEntity.getVirtualDataStoreName());
            if (modelInfo.getType() == ModelType.Physical) {
                relationshipManager.relate(PhysicalModel.class, getResourceKey(modelInfo.getName()), "exposedAs", 
                        VirtualDataStorePersistableEntity.class, virtualDataStoreKey, new RelationshipProperty[0]);
            } else if (modelInfo.getType() == ModelType.Logical) {
                relationshipManager.relate(LogicalModel.class, getResourceKey(modelInfo.getName()), "exposedAs", 
                        VirtualDataStorePersistableEntity.class, virtualDataStoreKey, new RelationshipProperty[0]);

                // Mappings are keyed as "<model>.<mapping>"
                String selectedMappingKey = getResourceKey(String.format("%s.%s", modelInfo.getName(), ((LogicalModelInfo) modelInfo).getSelectedMapping()));
                // The union flag only chooses the entity class, ModelMappingUnion or ModelMapping;
                // the mapping key is built the same way for both.
                if (((LogicalModelInfo) modelInfo).isUnion()) {
                    relationshipManager.relate(ModelMappingUnion.class, selectedMappingKey, "exposedAs", 
                            VirtualDataStorePersistableEntity.class, virtualDataStoreKey, new RelationshipProperty[0]);
                } else {
                    relationshipManager.relate(ModelMapping.class, selectedMappingKey, "exposedAs", 
                            VirtualDataStorePersistableEntity.class, virtualDataStoreKey, new RelationshipProperty[0]);
                }

            }
        }
    }

    /**
     * Mirrors addVirtualDataStoreViewRelationships, building identical keys and classes so each
     * unrelate hits an edge that add created. Changing either method's key format alone would
     * leave stale edges.
     */
    private void removeVirtualDataStoreViewRelationships(VirtualDataStorePersistableEntity virtualDataStoreEntity) throws VirtualDataStoreException {
        for (ModelInfo modelInfo : virtualDataStoreEntity.getVirtualDataStore().getMetaData().getModelsInfo()) {
            if (modelInfo.getType() == ModelType.Physical) {
                relationshipManager.unrelate(PhysicalModel.class, getResourceKey(modelInfo.getName()), "exposedAs", 
                        VirtualDataStorePersistableEntity.class, getResourceKey(virtualDataStoreEntity.getVirtualDataStoreName()));
            } else if (modelInfo.getType() == ModelType.Logical) {
                relationshipManager.unrelate(LogicalModel.class, getResourceKey(modelInfo.getName()), "exposedAs", 
                        VirtualDataStorePersistableEntity.class, getResourceKey(virtualDataStoreEntity.getVirtualDataStoreName()));

                // Must match the key built when relating, or the mapping edge is left behind.
                String selectedMappingKey = getResourceKey(String.format("%s.%s", modelInfo.getName(), ((LogicalModelInfo) modelInfo).getSelectedMapping()));
                if (((LogicalModelInfo) modelInfo).isUnion()) {
                    relationshipManager.unrelate(ModelMappingUnion.class, selectedMappingKey, "exposedAs", 
                            VirtualDataStorePersistableEntity.class, getResourceKey(virtualDataStoreEntity.getVirtualDataStoreName()));
                } else {
                    relationshipManager.unrelate(ModelMapping.class, selectedMappingKey, "exposedAs", 
                            VirtualDataStorePersistableEntity.class, getResourceKey(virtualDataStoreEntity.getVirtualDataStoreName()));
                }
            }
        }
    }

    /**
     * Called with a resource connection. Only model store connections are handled: the store named
     * by the "modelstore" option is found by upper-cased key and, if it exists, related to the
     * platform_ResourceConnection whose name property equals the connection's name. If no such
     * store exists, nothing is related.
     */
    @Override
    public void persist(ResourceConnectionInfo info) {
        if (info.getType().getName().equalsIgnoreCase(MODEL_STORE_JDBC_DRIVER_NAME)) {
            VirtualDataStorePersistableEntity entity = entityManager.find(VirtualDataStorePersistableEntity.class, getResourceKey(info.getOptions().get(MODELSTORE_OPTION).toString()));
            if (entity != null) {
                relationshipManager.relate(
                        entity,
                        "exposedAs",
                        "platform_ResourceConnection",
                        NAME, info.getName(), new RelationshipProperty[0]);
            }
        }
    }
    
    @Override
    public void remove(ResourceConnectionInfo info) {
        // Undoes persist for a model store connection: if the named store exists, its edge to the
        // matching platform_ResourceConnection is removed; otherwise nothing happens.
        if (info.getType().getName().equalsIgnoreCase(MODEL_STORE_JDBC_DRIVER_NAME)) {
            VirtualDataStorePersistableEntity entity = entityManager.find(VirtualDataStorePersistableEntity.class, getResourceKey(info.getOptions().get(MODELSTORE_OPTION).toString()));
            if (entity != null) {
                relationshipManager.unrelate(
                        entity,
                        "exposedAs",
                        "platform_ResourceConnection",
                        NAME, info.getName());
            }
        }
    }
    
    // Resource keys are case-insensitive and stored upper-case
    private String getResourceKey(String resourceName)
    {
        // Used for store, model and mapping keys alike. For example, the mapping key
        // "Cust.Default" becomes "CUST.DEFAULT".
        return resourceName.toUpperCase();
    }

}
