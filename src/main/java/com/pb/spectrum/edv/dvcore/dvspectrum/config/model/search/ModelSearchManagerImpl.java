/*
 * Builds one search result from three sources: the logical model configuration, the physical model
 * store, and discovered tables, views and columns. Each source is queried with the same term.
 * Every match is wrapped in a model, entity or column record and tagged with an EntityType, so
 * callers can tell logical entities and links, physical entities and discovered entities apart.
 * search runs the logical search and then appends the physical one onto it. The physical search
 * ends with the discovery step, which is where its entity and column lists are finally stored on
 * the result. All three collaborators are injected through setters and must be set before a search
 * that uses them.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.search;

import com.pb.spectrum.discovery.common.configuration.ColumnProperty;
import com.pb.spectrum.discovery.common.configuration.TableProperty;
import com.pb.spectrum.discovery.common.configuration.ViewProperty;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntityColumn;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.logical.LogicalModelConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.PhysicalModelPersistenceManager;
import com.pb.spectrum.metadata.federation.suggestions.common.ConsolidationException;
import com.pb.spectrum.metadata.federation.suggestions.common.DiscoveredEntityDefinitionProvider;
import com.pb.spectrum.metadata.integration.api.model.info.DiscoveryInfo;
import com.pb.spectrum.metadata.integration.api.model.info.LogicalModelInfo;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;
import com.pb.spectrum.metadata.integration.api.model.info.PhysicalModelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelSearchManagerImpl implements ModelSearchManager {

    /**
     * Source of logical model, entity, link and attribute matches; getLogicalModelSearchResults
     * uses no other collaborator.
     */
    private LogicalModelConfigurationManager logicalModelConfigurationManager;
    /**
     * Source of physical model, entity and column matches. Each item it returns is filtered on its
     * own system-generated flag.
     */
    private PhysicalModelPersistenceManager physicalModelPersistenceManager;

    /**
     * Supplies discovered tables, views and columns. Its ConsolidationException is rethrown
     * unchecked, so it aborts the physical search.
     */
    private DiscoveredEntityDefinitionProvider discoveredEntityDefinitionProvider;

    public void setLogicalModelConfigurationManager(LogicalModelConfigurationManager logicalModelConfigurationManager) {
        this.logicalModelConfigurationManager = logicalModelConfigurationManager;
    }

    public void setPhysicalModelPersistenceManager(PhysicalModelPersistenceManager physicalModelPersistenceManager) {
        this.physicalModelPersistenceManager = physicalModelPersistenceManager;
    }

    public void setDiscoveredEntityDefinitionProvider(DiscoveredEntityDefinitionProvider discoveredEntityDefinitionProvider){
        this.discoveredEntityDefinitionProvider = discoveredEntityDefinitionProvider;
    }

    @Override
    public ModelSearchResults search(String searchTerm) {

        ModelSearchResults logicalModelSearchResults = getLogicalModelSearchResults(searchTerm);
        ModelSearchResults physicalModelSearchResults = getPhysicalModelSearchResults(searchTerm);

        // The logical result object becomes the combined result, and add changes it in place, so
        // logical items come first in each list. Both objects are freshly built by the two calls
        // above, so no other caller sees this change. Example: 2 logical models and 1 physical
        // model give a matchedModels list of 3, with the logical ones first.
        logicalModelSearchResults.add(physicalModelSearchResults);

        return logicalModelSearchResults;
    }

    @Override
    public ModelSearchResults getLogicalModelSearchResults(String searchTerm) {
        ModelSearchResults modelSearchResults = new ModelSearchResults();

        // Models, entities, links and attributes are each found by a separate query with the same
        // term, so one term can produce matches in all three result lists.
        List<LogicalModel> logicalModels = logicalModelConfigurationManager.searchForModels(searchTerm);
        List<ModelInfo> modelInfoList = new ArrayList<>();

        logicalModels.forEach(model -> {
            modelInfoList.add(new LogicalModelInfo(model.getName()));
        });

        modelSearchResults.setMatchedModels(modelInfoList);

        List<ModelSearchResults.ModelEntityInfo> modelEntityInfoList = new ArrayList<>();

        List<Entity> entities = logicalModelConfigurationManager.searchForEntities(searchTerm);
        entities.forEach(entity -> {
            ModelSearchResults.ModelEntityInfo modelEntityInfo = new ModelSearchResults.ModelEntityInfo();

            // The owning model name is taken from the part of the entity key before its first dot.
            modelEntityInfo.setModelInfo(new LogicalModelInfo(getModelNameFromEntityAndLinkKey(entity.getEntityKey())));
            ModelSearchResults.ExtendedEntityInfo entityInfo = new ModelSearchResults.ExtendedEntityInfo();
            entityInfo.setEntityName(entity.getName());
            // Logical entities have no source table, so the full table name is filled with the
            // entity name itself.
            entityInfo.setFullTableName(entity.getName());
            modelEntityInfo.setEntityInfo(entityInfo);
            modelEntityInfo.setEntityType(EntityType.LogicalEntity);

            modelEntityInfoList.add(modelEntityInfo);
        });

        List<Link> links = logicalModelConfigurationManager.searchForLinks(searchTerm);
        links.forEach(link -> {
            ModelSearchResults.ModelEntityInfo modelEntityInfo = new ModelSearchResults.ModelEntityInfo();

            // Links are handled like entities: the model name comes from the link key prefix, and
            // the full table name is the link name.
            modelEntityInfo.setModelInfo(new LogicalModelInfo(getModelNameFromEntityAndLinkKey(link.getLinkKey())));
            ModelSearchResults.ExtendedEntityInfo entityInfo = new ModelSearchResults.ExtendedEntityInfo();
            entityInfo.setEntityName(link.getName());
            entityInfo.setFullTableName(link.getName());
            modelEntityInfo.setEntityInfo(entityInfo);
            modelEntityInfo.setEntityType(EntityType.LogicalLink);

            modelEntityInfoList.add(modelEntityInfo);
        });

        modelSearchResults.setMatchedEntities(modelEntityInfoList);

        List<ModelSearchResults.ModelEntityColumnInfo> modelEntityColumnInfoList = new ArrayList<>();

        List<Attribute> attributes = logicalModelConfigurationManager.searchForAttributes(searchTerm);
        attributes.forEach(attribute -> {
            ModelSearchResults.ModelEntityColumnInfo modelEntityColumnInfo = new ModelSearchResults.ModelEntityColumnInfo();

            ModelSearchResults.ModelEntityInfo modelEntityInfo = new ModelSearchResults.ModelEntityInfo();

            // Attributes give their model name directly, so unlike entities and links no key
            // parsing is needed.
            modelEntityInfo.setModelInfo(new LogicalModelInfo(attribute.getModelName()));

            ModelSearchResults.ExtendedEntityInfo entityInfo = new ModelSearchResults.ExtendedEntityInfo();
            // Only the parent entity name is set; fullTableName stays null for logical attribute
            // matches.
            entityInfo.setEntityName(attribute.getParentEntityName());

            modelEntityInfo.setEntityInfo(entityInfo);
            // The parent is tagged as a link when the attribute belongs to a link, which lets a
            // client tell link attributes from entity attributes.
            modelEntityInfo.setEntityType(attribute.isLinkAttribute() ? EntityType.LogicalLink : EntityType.LogicalEntity);
            modelEntityColumnInfo.setModelEntityInfo(modelEntityInfo);

            ModelSearchResults.SearchResultsColumnInfo columnInfo = new ModelSearchResults.SearchResultsColumnInfo();
            columnInfo.setColumnName(attribute.getName());
            // A logical attribute has a single type, stored as the spectrum type; its runtime and
            // native types stay null.
            columnInfo.setSpectrumType(attribute.getType());

            modelEntityColumnInfo.setColumnInfo(columnInfo);

            modelEntityColumnInfoList.add(modelEntityColumnInfo);
        });

        modelSearchResults.setMatchedColumns(modelEntityColumnInfoList);

        return modelSearchResults;
    }

    @Override
    public ModelSearchResults getPhysicalModelSearchResults(String searchTerm){
        ModelSearchResults modelSearchResults = new ModelSearchResults();

        List<PhysicalModel> physicalModels = physicalModelPersistenceManager.searchForModels(searchTerm);
        List<ModelInfo> modelInfoList = new ArrayList<>();

        physicalModels.forEach(model -> {
            // System-generated items are hidden at each level, and each level checks only its own
            // flag. A non-system entity that belongs to a system-generated model is therefore
            // still returned.
            if(!model.isSystemGenerated()) {
               modelInfoList.add(new PhysicalModelInfo(model.getName()));
            }
        });

        modelSearchResults.setMatchedModels(modelInfoList);

        // This list is not stored here. fetchAndAddDiscoveredEntities appends discovered entities
        // to it and then sets it as matchedEntities.
        List<ModelSearchResults.ModelEntityInfo> modelEntityInfoList = new ArrayList<>();

        List<PhysicalModelEntity> entities = physicalModelPersistenceManager.searchForEntities(searchTerm);
        entities.forEach(entity -> {
            if(!entity.isSystemGenerated()) {
                ModelSearchResults.ModelEntityInfo modelEntityInfo = new ModelSearchResults.ModelEntityInfo();

                modelEntityInfo.setModelInfo(new PhysicalModelInfo(entity.getModelName()));
                ModelSearchResults.ExtendedEntityInfo entityInfo = new ModelSearchResults.ExtendedEntityInfo();
                entityInfo.setEntityName(entity.getName());
                // The entity's schema properties become the entity properties, and its name in
                // source becomes the full table name.
                entityInfo.setEntityProperties(entity.getEntitySchemaProperties());
                entityInfo.setFullTableName(entity.getNameInSource());
                modelEntityInfo.setEntityInfo(entityInfo);
                modelEntityInfo.setEntityType(EntityType.PhysicalEntity);

                modelEntityInfoList.add(modelEntityInfo);
            }
        });

        // Like the entity list, this is stored only by fetchAndAddDiscoveredEntities, after the
        // discovered columns are appended.
        List<ModelSearchResults.ModelEntityColumnInfo> modelEntityColumnInfoList = new ArrayList<>();

        List<PhysicalModelEntityColumn> entityColumnList = physicalModelPersistenceManager.searchForColumns(searchTerm);
        entityColumnList.forEach(entityColumn -> {
            if(!entityColumn.isSystemGenerated()) {
                ModelSearchResults.ModelEntityColumnInfo modelEntityColumnInfo = new ModelSearchResults.ModelEntityColumnInfo();

                ModelSearchResults.ModelEntityInfo modelEntityInfo = new ModelSearchResults.ModelEntityInfo();

                // Each column match gets its own parent record built from the column's fields, so
                // two columns of one table produce two separate parent records.
                modelEntityInfo.setModelInfo(new PhysicalModelInfo(entityColumn.getModelName()));

                ModelSearchResults.ExtendedEntityInfo entityInfo = new ModelSearchResults.ExtendedEntityInfo();
                entityInfo.setEntityName(entityColumn.getParentEntityName());
                entityInfo.setFullTableName(entityColumn.getParentEntityNameInSource());

                modelEntityInfo.setEntityInfo(entityInfo);
                modelEntityInfo.setEntityType(EntityType.PhysicalEntity);
                modelEntityColumnInfo.setModelEntityInfo(modelEntityInfo);

                ModelSearchResults.SearchResultsColumnInfo entityColumnInfo = new ModelSearchResults.SearchResultsColumnInfo();
                entityColumnInfo.setColumnName(entityColumn.getName());
                entityColumnInfo.setSpectrumType(entityColumn.getSpectrumType());
                // Physical columns fill all three type fields, unlike logical attributes, which
                // set only the spectrum type.
                entityColumnInfo.setRuntimeType(entityColumn.getRuntimeType());
                entityColumnInfo.setNativeType(entityColumn.getNativeType());

                modelEntityColumnInfo.setColumnInfo(entityColumnInfo);

                modelEntityColumnInfoList.add(modelEntityColumnInfo);
            }
        });

        // This must stay the final step, because it stores the physical entity and column lists on
        // the result. Without it, matchedEntities and matchedColumns would remain the empty
        // defaults.
        fetchAndAddDiscoveredEntities(searchTerm,modelSearchResults,modelEntityInfoList,modelEntityColumnInfoList);

        return modelSearchResults;
    }

    /**
     * Appends discovered tables and views to the entity list and discovered columns to the column
     * list, storing each list on modelSearchResults after its lookup. A ConsolidationException
     * from either lookup is wrapped in a RuntimeException, so the physical search returns no
     * result at all.
     */
    private void fetchAndAddDiscoveredEntities(String searchTerm, ModelSearchResults modelSearchResults,List<ModelSearchResults.ModelEntityInfo> modelEntityInfoList,List<ModelSearchResults.ModelEntityColumnInfo> modelEntityColumnInfoList){
        try {
            List<com.pb.spectrum.discovery.common.configuration.Entity> entityList = discoveredEntityDefinitionProvider.getDiscoveredTableOrViews(searchTerm,0,100);
            // A null list from the provider counts as no matches; the entity list is still stored
            // below.
            if(entityList != null){
                entityList.forEach(entity ->{
                    ModelSearchResults.ModelEntityInfo modelEntityInfo = new ModelSearchResults.ModelEntityInfo();
                    // Discovered items belong to no model, so a DiscoveryInfo holding the
                    // discovery id, connection name and tags fills the model slot.
                    DiscoveryInfo discoveryInfo = new DiscoveryInfo();
                    discoveryInfo.setId(entity.getId());
                    discoveryInfo.setDataSourceConnectionName(entity.getProperties().getDataSourceConnectionName());
                    discoveryInfo.setTags(entity.getProperties().getTags());
                    modelEntityInfo.setModelInfo(discoveryInfo);
                    ModelSearchResults.ExtendedEntityInfo entityInfo = new ModelSearchResults.ExtendedEntityInfo();
                    entityInfo.setEntityName(entity.getName());
                    Map<String,String> stringValueMap = new HashMap<>();
                    // Only table and view properties carry a schema; for any other property type,
                    // no SCHEMA key is added.
                    if(entity.getProperties() instanceof  TableProperty) {
                        stringValueMap.put("SCHEMA",((TableProperty)entity.getProperties()).getSchema());
                    }
                    else if(entity.getProperties() instanceof  ViewProperty) {
                        stringValueMap.put("SCHEMA",((ViewProperty)entity.getProperties()).getSchema());
                    }
                    // TYPE holds the upper-cased enum name of the discovered entity's type.
                    stringValueMap.put("TYPE",entity.getType().name().toUpperCase());
                    entityInfo.setEntityProperties(stringValueMap);
                    // Example: schema "sales" and name "orders" give "sales.orders". With no
                    // SCHEMA entry, or a null schema, the plain name "orders" is used.
                    entityInfo.setFullTableName(stringValueMap.get("SCHEMA") == null ? entity.getName() : stringValueMap.get("SCHEMA")+"."+entity.getName());
                    modelEntityInfo.setEntityInfo(entityInfo);
                    modelEntityInfo.setEntityType(EntityType.DiscoveredEntity);
                    modelEntityInfoList.add(modelEntityInfo);
                });
            }
            modelSearchResults.setMatchedEntities(modelEntityInfoList);
            List<com.pb.spectrum.discovery.common.configuration.Entity> columnEntityList = discoveredEntityDefinitionProvider.getDiscoveredColumns(searchTerm,0,100);
            if(columnEntityList != null){
                columnEntityList.forEach(entity ->{
                    ModelSearchResults.ModelEntityColumnInfo modelEntityColumnInfo = new ModelSearchResults.ModelEntityColumnInfo();

                    ModelSearchResults.ModelEntityInfo modelEntityInfo = new ModelSearchResults.ModelEntityInfo();
                    DiscoveryInfo discoveryInfo = new DiscoveryInfo();
                    // Column matches record the source id rather than the entity id that tables
                    // and views record.
                    discoveryInfo.setSourceId(entity.getProperties().getSourceId());
                    discoveryInfo.setDataSourceConnectionName(entity.getProperties().getDataSourceConnectionName());
                    discoveryInfo.setTags(entity.getProperties().getTags());
                    // Every discovered column is expected to carry ColumnProperty; any other
                    // property type makes these casts throw ClassCastException. Only the first
                    // semantic type is kept, and only when the list is non-null and non-empty.
                    if(((ColumnProperty)entity.getProperties()).getSemanticType() != null && !((ColumnProperty)entity.getProperties()).getSemanticType().isEmpty()){
                        discoveryInfo.setSemanticType(((ColumnProperty)entity.getProperties()).getSemanticType().get(0).getValue());
                    }
                    modelEntityInfo.setModelInfo(discoveryInfo);

                    ModelSearchResults.ExtendedEntityInfo entityInfo = new ModelSearchResults.ExtendedEntityInfo();
                    // The parent entity name is the column's source table name; no schema or full
                    // table name is set for the parent of a discovered column.
                    entityInfo.setEntityName(((ColumnProperty)entity.getProperties()).getSourceTableName());
                    modelEntityInfo.setEntityInfo(entityInfo);
                    modelEntityInfo.setEntityType(EntityType.DiscoveredEntity);
                    modelEntityColumnInfo.setModelEntityInfo(modelEntityInfo);

                    ModelSearchResults.SearchResultsColumnInfo entityColumnInfo = new ModelSearchResults.SearchResultsColumnInfo();
                    entityColumnInfo.setColumnName(entity.getName());
                    entityColumnInfo.setSpectrumType(((ColumnProperty)entity.getProperties()).getSpectrumDataType());
                    entityColumnInfo.setRuntimeType(((ColumnProperty)entity.getProperties()).getRuntimeType());
                    entityColumnInfo.setNativeType(((ColumnProperty)entity.getProperties()).getNativeType());

                    modelEntityColumnInfo.setColumnInfo(entityColumnInfo);

                    modelEntityColumnInfoList.add(modelEntityColumnInfo);
                });
            }
            modelSearchResults.setMatchedColumns(modelEntityColumnInfoList);

        } catch (ConsolidationException e) {
            // Wrapping in an unchecked exception keeps the ModelSearchManager method signatures
            // free of ConsolidationException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the text before the first dot of the key, or the whole key if it has no dot.
     * Example: "Sales.Customer" yields "Sales", and "Sales.Customer.Id" also yields "Sales",
     * because the split limit of 2 stops after the first dot. A null key throws
     * NullPointerException.
     */
    private String getModelNameFromEntityAndLinkKey(String entityKey) {
        return entityKey.split("[.]",2)[0];
    }
}
