/*
 * Stores simple and union model mappings through the EntityManager and ties each simple mapping
 * into the metadata relationship graph used for lineage and impact analysis. Creating a simple
 * mapping keys every entity and join table, has the base view generator build their dependent base
 * views, persists the tables and then the mapping, and finally relates physical sources, mapping
 * tables, logical entities and links. Update and delete undo these steps first: unrelate, remove
 * tables, drop base views. Union mappings are only persisted or removed, with no tables, base
 * views or relationships. initialize must run after the setters and before any other call.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.persistence;

import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.api.metadata.MetadataPersisterProvider;
import com.pb.spectrum.api.metadata.Transitions;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.Update;
import com.pb.spectrum.api.persistence.query.Clause;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimpleView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ModelMappingPersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.config.ModelMappingBaseViewGenerator;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.VirtualDataStorePersistableEntity;
import com.pb.spectrum.metadata.integration.api.model.ModelType;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Transactional;

/**
 * {@link ModelMappingPersistenceManager} implementation
 */
public class ModelMappingPersistenceManagerImpl implements ModelMappingPersistenceManager {
    /**
     * Two-part key "model.mapping". getMappingKey upper-cases it, but the entity, link and
     * physical entity keys built from it elsewhere keep the caller's case.
     */
    private static final String KEY_FORMAT = "%s.%s";
    /**
     * Three-part key "model.mapping.table" used as the primary key of entity and join tables, e.g.
     * model "Sales", mapping "m1", table "Customer" gives "Sales.m1.Customer". Two tables with the
     * same name in one mapping would share a key.
     */
    private static final String ENTITY_KEY_FORMAT = "%s.%s.%s";
    private EntityManager entityManager;
    private RelationshipManager relationshipManager;
    private MetadataPersisterProvider metadataPersisterProvider;
    /**
     * Builds the base views a table depends on before that table is persisted, and drops them
     * after a mapping is unrelated.
     */
    private ModelMappingBaseViewGenerator baseViewModelMappingConverter;

    /**
     * Dependencies are injected through these setters and are not null-checked. Every one must be
     * set before initialize runs.
     */
    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }
    
    public void setMetadataPersisterProvider(MetadataPersisterProvider metadataPersisterProvider) {
        this.metadataPersisterProvider = metadataPersisterProvider;
    }
    
    public void setBaseViewModelMappingConverter(ModelMappingBaseViewGenerator baseViewModelMappingConverter) {
        this.baseViewModelMappingConverter = baseViewModelMappingConverter;
    }

    /**
     * Registers the five persistable mapping classes, then eight pairs of graph transitions. Each
     * pair covers one edge label: the impact-analysis transition follows the edge outgoing from
     * its source, and the lineage transition follows the same edge incoming in the reverse
     * direction. The labels must match those passed to relate and unrelate, including the
     * lower-case "mappedto".
     */
    public void initialize() {
        // register model mapping persistable entities
        entityManager.registerEntity(MappingEntityTable.class);
        entityManager.registerEntity(MappingJoinTable.class);
        entityManager.registerEntity(ModelMapping.class);
        entityManager.registerEntity(ModelMappingSimple.class);
        entityManager.registerEntity(ModelMappingUnion.class);
        //relationship
        metadataPersisterProvider.registerHeadImpactAnalysisTransition(Transitions
                .label("platform_ResourceConnection")
                .outgoing("tableBelongsTo")
                .label("data_integration_module_TableItem"), Inclusion.Include);
        metadataPersisterProvider.registerHeadLineageTransition(Transitions
                .label("data_integration_module_TableItem")
                .incoming("tableBelongsTo")
                .label("platform_ResourceConnection"), Inclusion.Include);
        // Table item to physical model over "readsFrom". The edges for the first two pairs are not
        // created in this class.
        metadataPersisterProvider.registerHeadImpactAnalysisTransition(Transitions
                .label("data_integration_module_TableItem")
                .outgoing("readsFrom")
                .label("metadatainsights_PhysicalModel"), Inclusion.Include);
        metadataPersisterProvider.registerHeadLineageTransition(Transitions        
                .label("metadatainsights_PhysicalModel")
                .incoming("readsFrom")
                .label("data_integration_module_TableItem"), Inclusion.Include);
        // Physical model to model mapping, and mapping to logical model. These match the first two
        // relate calls in relateModelsAndMapping.
        metadataPersisterProvider.registerHeadImpactAnalysisTransition(Transitions
                .label("metadatainsights_PhysicalModel")
                .outgoing("mappedIn")
                .label("metadatainsights_ModelMapping"), Inclusion.Include);
        metadataPersisterProvider.registerHeadLineageTransition(Transitions
                .label("metadatainsights_ModelMapping")
                .incoming("mappedIn")
                .label("metadatainsights_PhysicalModel"), Inclusion.Include);
        metadataPersisterProvider.registerHeadImpactAnalysisTransition(Transitions
                .label("metadatainsights_ModelMapping")
                .outgoing("mappedto")
                .label("metadatainsights_LogicalModel"), Inclusion.Include);
        metadataPersisterProvider.registerHeadLineageTransition(Transitions
                .label("metadatainsights_LogicalModel")
                .incoming("mappedto")
                .label("metadatainsights_ModelMapping"), Inclusion.Include);
        // Physical entity to mapping entity table to logical entity, matching the relate calls
        // made for each entity table.
        metadataPersisterProvider.registerHeadImpactAnalysisTransition(Transitions
                .label("metadatainsights_PhysicalModelEntity")
                .outgoing("mappedIn")
                .label("metadatainsights_MappingEntityTable"), Inclusion.Include);
        metadataPersisterProvider.registerHeadLineageTransition(Transitions
                .label("metadatainsights_MappingEntityTable")
                .incoming("mappedIn")
                .label("metadatainsights_PhysicalModelEntity"), Inclusion.Include);
        metadataPersisterProvider.registerHeadImpactAnalysisTransition(Transitions
                .label("metadatainsights_MappingEntityTable")
                .outgoing("mappedto")
                .label("metadatainsights_Entity"), Inclusion.Include);
        metadataPersisterProvider.registerHeadLineageTransition(Transitions
                .label("metadatainsights_Entity")
                .incoming("mappedto")
                .label("metadatainsights_MappingEntityTable"), Inclusion.Include);
        // Physical entity to mapping join table to link, matching the relate calls made for each
        // join table. No transitions involve ModelMappingUnion, and unions are never related.
        metadataPersisterProvider.registerHeadImpactAnalysisTransition(Transitions
                .label("metadatainsights_PhysicalModelEntity")
                .outgoing("mappedIn")
                .label("metadatainsights_MappingJoinTable"), Inclusion.Include);
        metadataPersisterProvider.registerHeadLineageTransition(Transitions
                .label("metadatainsights_MappingJoinTable")
                .incoming("mappedIn")
                .label("metadatainsights_PhysicalModelEntity"), Inclusion.Include);
        metadataPersisterProvider.registerHeadImpactAnalysisTransition(Transitions
                .label("metadatainsights_MappingJoinTable")
                .outgoing("mappedto")
                .label("metadatainsights_Link"), Inclusion.Include);
        metadataPersisterProvider.registerHeadLineageTransition(Transitions
                .label("metadatainsights_Link")
                .incoming("mappedto")
                .label("metadatainsights_MappingJoinTable"), Inclusion.Include);
        
    }

    /**
     * Dispatches on the runtime type. Any other ModelMapping subtype matches neither branch, and
     * nothing is stored. With rollbackFor Exception, every exception rolls back, so a base view
     * failure partway through also undoes entity tables persisted earlier in the same call.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public <T extends ModelMapping> void createModelMapping(T modelMapping) {
        if (modelMapping instanceof ModelMappingSimple) {
            createModelMappingNonTransactional((ModelMappingSimple) modelMapping);
        } else if (modelMapping instanceof ModelMappingUnion) {
            createModelMappingUnionNonTransactional((ModelMappingUnion) modelMapping);
        }
    }

    /**
     * Looks up by the upper-cased "model.mapping" key, and both simple and union keys are stored
     * upper-cased, so the caller's casing does not affect the match.
     */
    @Override
    public <T extends ModelMapping> T getModelMapping(String modelName, String mappingName, Class<T> modelMappingClass) {

        return entityManager.find(modelMappingClass, getMappingKey(modelName, mappingName));
    }

    /**
     * Same dispatch as createModelMapping. The delete and recreate inside run in this one
     * transaction, so a failed recreate also rolls back the delete.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public <T extends ModelMapping> void updateModelMapping(T modelMapping) {
        if (modelMapping instanceof ModelMappingSimple) {
            updateModelMapping((ModelMappingSimple) modelMapping);
        } else if (modelMapping instanceof ModelMappingUnion) {
            updateModelMappingUnion((ModelMappingUnion) modelMapping);
        }
    }

    /**
     * Dispatches on the class argument, not on an instance. isAssignableFrom is true when
     * modelMappingClass is ModelMappingSimple or a supertype of it, so passing ModelMapping.class
     * takes the simple branch. The union branch is reached only for a class that matches
     * ModelMappingUnion and not ModelMappingSimple.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public <T extends ModelMapping> void deleteModelMapping(String modelName, String mappingName, Class<T> modelMappingClass) {
        if (modelMappingClass.isAssignableFrom(ModelMappingSimple.class)) {
            deleteModelMappingNonTransactional(modelName, mappingName);
        } else if (modelMappingClass.isAssignableFrom(ModelMappingUnion.class)) {
            deleteModelMappingUnionNonTransactional(modelName, mappingName);
        }

    }

    /**
     * For example, model "Sales" and mapping "m1" give "SALES.M1". Union keys come out the same
     * through getResourceKey.
     */
    private String getMappingKey(String modelName, String mappingName) {
        return String.format(KEY_FORMAT, modelName, mappingName).toUpperCase();
    }

    /**
     * Loads the stored mapping under the new mapping's model and name. If one is found, its edges,
     * tables and base views are removed first, since the new version may have a different set of
     * tables. The mapping record itself is not removed, and create persists again under the same
     * key. If nothing is stored, this is a plain create.
     */
    private void updateModelMapping(ModelMappingSimple modelMapping) {
        ModelMappingSimple oldModelMapping = getModelMapping(modelMapping.getMappedModelName(), modelMapping.getName(), ModelMappingSimple.class);
        if (oldModelMapping != null) {
            // Works from the old mapping's tables and keys rather than the new one's, so edges to
            // tables dropped in the new version are removed too.
            unrelateModelsAndMapping(oldModelMapping);
            deleteEntityAndJoinTables(oldModelMapping);
            baseViewModelMappingConverter.deleteDependentBaseViews(oldModelMapping);
        }
        createModelMappingNonTransactional(modelMapping);
    }

    /**
     * Removes each table by the key stored on it at creation. No edges or base views are touched
     * here.
     */
    private void deleteEntityAndJoinTables(ModelMappingSimple modelMapping) {
        for (MappingEntityTable entityTable : modelMapping.getEntityTables()) {
            entityManager.remove(MappingEntityTable.class, entityTable.getModelEntityKey());
        }
        for (MappingJoinTable joinTable : modelMapping.getJoinTables()) {
            entityManager.remove(MappingJoinTable.class, joinTable.getModelLinkKey());
        }
    }

    /**
     * Maps each result to getName, so callers get the plain names rather than the upper-cased
     * keys. Mappings with the same name under different logical models appear once each.
     */
    @Override
    public List<String> listModelMappingNames() {
        Query<ModelMapping> mappingQuery =
                entityManager.createQuery(entityManager.createStatementBuilder()
                        .select(ModelMapping.class));
        return mappingQuery.execute().asList().stream().map(ModelMapping::getName).collect(Collectors.toList());
    }

    /**
     * Filters in the query on mappedModelName, so only simple mappings whose stored logical model
     * name equals the argument are listed.
     */
    @Override
    public List<String> listModelMappingNamesForLogicalModel(String logicalModel) {
        Query<ModelMappingSimple> mappingQuery =
                entityManager.createQuery((Select) entityManager.createStatementBuilder()
                        .select(ModelMappingSimple.class)
                        .where(StatementBuilder.eq("mappedModelName", logicalModel)));
        List<ModelMappingSimple> modelMappingList = mappingQuery.execute().asList();
        return modelMappingList.stream().map(ModelMapping::getName).collect(Collectors.toList());
    }

    /**
     * Matches the logical model name and isPrimaryMapping true together. The flag is written by
     * updatePrimaryFlagForModelMapping, and getOne yields the query's single result.
     */
    @Override
    public ModelMapping getPrimaryMappingForLogicalModel(String logicalModel) {
        Select select = (Select) entityManager.createStatementBuilder()
                .select(ModelMapping.class)
                .where(StatementBuilder.and(new Clause[]{StatementBuilder.eq("mappedModelName", logicalModel),
                        StatementBuilder.eq("isPrimaryMapping", true)}));
        Query<ModelMapping> mappingQuery = entityManager.createQuery(select);
        return mappingQuery.execute().getOne();
    }

    /**
     * The viewMap and dataSources maps are new for each call and are passed to every
     * createDependentBaseViews call for this mapping, so all its entity and join tables share
     * them.
     */
    private void createModelMappingNonTransactional(ModelMappingSimple modelMapping) {
        Map<String, View> viewMap = new HashMap<>();
        Map<String, DataSourceInfo> dataSources = new HashMap<>();
        for (MappingEntityTable entityTable : modelMapping.getEntityTables()) {
            // Sets the keys for this table: "Sales.m1.Customer" as its own key and
            // "Sales.Customer" as the key of the logical entity it maps to. Neither key is
            // upper-cased.
            entityTable.setModelEntityKey(String.format(ENTITY_KEY_FORMAT, modelMapping.getMappedModelName(), modelMapping.getName(), entityTable.getName()));
            entityTable.setMappedEntityKey(String.format(KEY_FORMAT, modelMapping.getMappedModelName(), entityTable.getName()));
            // A configuration error from the generator is rethrown as PersistenceException with
            // the same message. This rolls back the enclosing transaction, and any tables
            // persisted before the failure are undone with it.
            try {
                baseViewModelMappingConverter.createDependentBaseViews(viewMap, dataSources, entityTable, modelMapping.getName(), modelMapping.getMappedModelName());
            } catch (ModelConfigurationException e) {
                throw new PersistenceException(e.getMessage(), e);
            }
            // A table is persisted only after its base views were created, so a table whose
            // generation fails never gets a row.
            entityManager.persist(entityTable);
        }
        for (MappingJoinTable joinTable : modelMapping.getJoinTables()) {
            // Join tables follow the same key scheme. The mapped key names the logical link, e.g.
            // "Sales.Orders" for join table "Orders".
            joinTable.setModelLinkKey(String.format(ENTITY_KEY_FORMAT, modelMapping.getMappedModelName(), modelMapping.getName(), joinTable.getName()));
            joinTable.setMappedRelationshipKey(String.format(KEY_FORMAT, modelMapping.getMappedModelName(), joinTable.getName()));
            try {
                baseViewModelMappingConverter.createDependentBaseViews(viewMap, dataSources, joinTable, modelMapping.getName(), modelMapping.getMappedModelName());
            } catch (ModelConfigurationException e) {
                throw new PersistenceException(e.getMessage(), e);
            }
            entityManager.persist(joinTable);
        }
        
        // The key, timestamp and type are set on the caller's object before it is persisted, so
        // the caller sees them after the call.
        modelMapping.setModelMappingKey(getMappingKey(modelMapping.getMappedModelName(), modelMapping.getName()));
        modelMapping.setLastModifiedDateTime(new Date());
        modelMapping.setMappingType(ModelType.MappingSimple);
        entityManager.persist(modelMapping);
        // Edges are made last, once the mapping and all its tables exist under their keys.
        relateModelsAndMapping(modelMapping);
    }

    /**
     * Loads the mapping first because its source models and tables are needed to find the edges,
     * base views and table keys to remove. A missing mapping makes this a no-op. The order is
     * edges, base views, mapping record, join tables, then entity tables.
     */
    private void deleteModelMappingNonTransactional(String modelName, String mappingName) {
        ModelMappingSimple modelMapping = getModelMapping(modelName, mappingName, ModelMappingSimple.class);
        if (modelMapping != null) {
            unrelateModelsAndMapping(modelMapping);
            baseViewModelMappingConverter.deleteDependentBaseViews(modelMapping);
            entityManager.remove(ModelMappingSimple.class, getMappingKey(modelName, mappingName));
            for (MappingJoinTable joinTable : modelMapping.getJoinTables()) {
                entityManager.remove(MappingJoinTable.class, joinTable.getModelLinkKey());
            }
            for (MappingEntityTable entityTable : modelMapping.getEntityTables()) {
                entityManager.remove(MappingEntityTable.class, entityTable.getModelEntityKey());
            }
        }
    }

    /**
     * Creates the edges matching the transitions registered in initialize. Source models come from
     * ModelMappingSimpleView, and only physical ones get a "mappedIn" edge, keyed by the
     * upper-cased model name. The mapping then points to its logical model with "mappedto".
     */
    private void relateModelsAndMapping(ModelMappingSimple modelMapping) {
        ModelMappingView modelMappingView = new ModelMappingSimpleView(modelMapping);
        for (ModelInfo modelInfo : modelMappingView.listSourceModels()) {
            if (modelInfo.getType() == ModelType.Physical) {
                relationshipManager.relate(PhysicalModel.class, getResourceKey(modelInfo.getName()), "mappedIn",
                        ModelMappingSimple.class, modelMapping.getModelMappingKey());
            }
        }
        relationshipManager.relate(ModelMappingSimple.class, modelMapping.getModelMappingKey(),
            "mappedto", LogicalModel.class, getResourceKey(modelMapping.getMappedModelName()));
        
        // Each entity table gets a "mappedIn" edge from every physical entity in its select
        // transform's from list, keyed "baseView.table" without upper-casing. It also gets a
        // "mappedto" edge to its logical entity.
        for (MappingEntityTable mappingEntityTable : modelMapping.getEntityTables()) {
            for (BaseViewTableInfo tableInfo : mappingEntityTable.getSelectTransform().getFrom()) {
                relationshipManager.relate(PhysicalModelEntity.class, String.format(KEY_FORMAT, tableInfo.getBaseViewName(), tableInfo.getTableName()),
                        "mappedIn", MappingEntityTable.class, mappingEntityTable.getModelEntityKey());
            }
            relationshipManager.relate(MappingEntityTable.class, mappingEntityTable.getModelEntityKey(), "mappedto",
                    Entity.class, mappingEntityTable.getMappedEntityKey());
        }
        // Join tables get the same edges, ending in a "mappedto" edge to the logical link.
        for (MappingJoinTable mappingJoinTable : modelMapping.getJoinTables()) {
            for (BaseViewTableInfo tableInfo : mappingJoinTable.getSelectTransform().getFrom()) {
                relationshipManager.relate(PhysicalModelEntity.class, String.format(KEY_FORMAT, tableInfo.getBaseViewName(), tableInfo.getTableName()),
                        "mappedIn", MappingJoinTable.class, mappingJoinTable.getModelLinkKey());
            }
            relationshipManager.relate(MappingJoinTable.class, mappingJoinTable.getModelLinkKey(), "mappedto",
                    Link.class, mappingJoinTable.getMappedRelationshipKey());
        }
    }

    /**
     * Mirrors relateModelsAndMapping edge for edge, with the same keys. An edge added there must
     * also be removed here, or it outlives the mapping.
     */
    private void unrelateModelsAndMapping(ModelMappingSimple modelMapping) {
        ModelMappingView modelMappingView = new ModelMappingSimpleView(modelMapping);
        for (ModelInfo modelInfo : modelMappingView.listSourceModels()) {
            if (modelInfo.getType() == ModelType.Physical) {
                relationshipManager.unrelate(PhysicalModel.class, getResourceKey(modelInfo.getName()), "mappedIn",
                        ModelMappingSimple.class, modelMapping.getModelMappingKey());
            }
        }
        relationshipManager.unrelate(ModelMappingSimple.class, modelMapping.getModelMappingKey(), "mappedto",
                LogicalModel.class, getResourceKey(modelMapping.getMappedModelName()));

        for (MappingEntityTable mappingEntityTable : modelMapping.getEntityTables()) {
            for (BaseViewTableInfo tableInfo : mappingEntityTable.getSelectTransform().getFrom()) {
                relationshipManager.unrelate(PhysicalModelEntity.class, String.format(KEY_FORMAT, tableInfo.getBaseViewName(), tableInfo.getTableName()),
                        "mappedIn", MappingEntityTable.class, mappingEntityTable.getModelEntityKey());
            }
            relationshipManager.unrelate(MappingEntityTable.class, mappingEntityTable.getModelEntityKey(), "mappedto",
                    Entity.class, mappingEntityTable.getMappedEntityKey());
        }

        for (MappingJoinTable mappingJoinTable : modelMapping.getJoinTables()) {
            for (BaseViewTableInfo tableInfo : mappingJoinTable.getSelectTransform().getFrom()) {
                relationshipManager.unrelate(PhysicalModelEntity.class, String.format(KEY_FORMAT, tableInfo.getBaseViewName(), tableInfo.getTableName()),
                        "mappedIn", MappingJoinTable.class, mappingJoinTable.getModelLinkKey());
            }
            relationshipManager.unrelate(MappingJoinTable.class, mappingJoinTable.getModelLinkKey(), "mappedto",
                    Link.class, mappingJoinTable.getMappedRelationshipKey());
        }
    }

    /**
     * Union mappings get only a key, timestamp and type; no tables, base views or edges are
     * created. The key equals what getMappingKey would build, e.g. "SALES.U1", since both
     * upper-case "model.name".
     */
    private void createModelMappingUnionNonTransactional(ModelMappingUnion modelMappingUnion) {
        modelMappingUnion.setModelMappingKey(getResourceKey(modelMappingUnion.getMappedModelName() + "." + modelMappingUnion.getName()));
        modelMappingUnion.setLastModifiedDateTime(new Date());
        modelMappingUnion.setMappingType(ModelType.MappingUnion);
        entityManager.persist(modelMappingUnion);
    }

    /**
     * A missing union is ignored. An existing one is removed by the same upper-cased key.
     */
    private void deleteModelMappingUnionNonTransactional(String modelName, String mappingName) {
        ModelMappingUnion modelMappingUnion = getModelMapping(modelName, mappingName, ModelMappingUnion.class);
        if (modelMappingUnion != null) {
            entityManager.remove(ModelMappingUnion.class, getMappingKey(modelName, mappingName));
        }
    }

    /**
     * Replaces the stored union by deleting and persisting it again. Inside updateModelMapping's
     * transaction, a failed persist rolls the delete back.
     */
    private void updateModelMappingUnion(ModelMappingUnion modelMappingUnion) {
        deleteModelMappingUnionNonTransactional(modelMappingUnion.getMappedModelName(), modelMappingUnion.getName());
        createModelMappingUnionNonTransactional(modelMappingUnion);
    }

    /**
     * Loads every union and filters in memory with an exact, case-sensitive match on the mapped
     * model name, unlike the key lookups, which upper-case.
     */
    @Override
    public List<String> listModelMappingUnionNamesForLogicalModel(String logicalModelName) {
        Query<ModelMappingUnion> mappingQuery =
                entityManager.createQuery(entityManager.createStatementBuilder()
                        .select(ModelMappingUnion.class));
        List<ModelMappingUnion> modelMappingList = mappingQuery.execute().asList();
        return modelMappingList.stream().filter(modelMappingUnion -> modelMappingUnion.getMappedModelName().equals(logicalModelName)).map(ModelMapping::getName)
                .collect(Collectors.toList());
    }

    /**
     * Upper-cases a name so it matches the model and mapping keys, e.g. "Sales" becomes "SALES".
     */
    private String getResourceKey(String modelName) {
        return modelName.toUpperCase();
    }

    /**
     * Scans every stored union and collects the names of those whose member mappings include one
     * with fully qualified name "model.mapping". The comparison is exact and case-sensitive, so
     * the arguments must use the same case that getFullyQualifiedName returns.
     */
    @Override
    public List<String> findRelatedModelMappingUnion(String modelName, String mappingName) {
        List<String> relatedUnions = new ArrayList<>();
        Query<ModelMappingUnion> mappingQuery =
                entityManager.createQuery(entityManager.createStatementBuilder()
                        .select(ModelMappingUnion.class));
        List<ModelMappingUnion> modelMappingUnionList = mappingQuery.execute().asList();
        for (ModelMappingUnion modelMappingUnion : modelMappingUnionList) {
            if (modelMappingUnion.getModelMappings().stream().map(ModelMapping::getFullyQualifiedName).collect(Collectors.toList())
                    .contains(String.format(KEY_FORMAT, modelName, mappingName))) {
                relatedUnions.add(modelMappingUnion.getName());
            }
        }
        return relatedUnions;
    }

    /**
     * Follows "exposedAs" edges from the upper-cased mapping key to virtual data store entities
     * and returns their store names.
     */
    @Override
    public List<String> findRelatedModelStoreNames(String modelName, String mappingName, ModelType modelType) {
        // MappingSimple queries as ModelMapping. Any other type, including null, queries as
        // ModelMappingUnion.
        Class<? extends ModelMapping> clazz = modelType == ModelType.MappingSimple ? ModelMapping.class : ModelMappingUnion.class;
        return relationshipManager
                .findRelated(clazz, getMappingKey(modelName, mappingName), "exposedAs", VirtualDataStorePersistableEntity.class)
                .asList().stream().map(VirtualDataStorePersistableEntity::getVirtualDataStoreName).collect(Collectors.toList());
    }

    /**
     * Lists mappings of the requested class for one logical model, sorted on lastModifiedDateTime,
     * which create and update refresh on every save.
     */
    @Override
    public <T extends ModelMapping> List<T> listModelMappingsForLogicalModel(String modelName, Class<T> modelMappingClass) {
        Query<T> mappingQuery =
                entityManager.createQuery((Select) entityManager.createStatementBuilder().select(modelMappingClass).orderBy("lastModifiedDateTime", false)
                        .where(StatementBuilder.eq("mappedModelName", modelName)));
        return mappingQuery.execute().asList();

    }

    /**
     * Writes only isPrimaryMapping, on the record whose key equals the given mapping's
     * modelMappingKey; nothing else on the object is saved. The key must already be set, as it is
     * after create. Without rollbackFor, Spring's default rolls back only on unchecked exceptions.
     */
    @Override
    @Transactional
    public void updatePrimaryFlagForModelMapping(ModelMapping modelMapping) {
        Update update = (Update) entityManager.createStatementBuilder().update(ModelMapping.class)
                .set("isPrimaryMapping", modelMapping.isPrimaryMapping())
                .where(StatementBuilder.eq("modelMappingKey", modelMapping.getModelMappingKey()));
        entityManager.update(update);
    }
}
