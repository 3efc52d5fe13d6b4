/*
 * Adds mapping-aware operations to a wrapped LogicalModelManager: most overrides forward
 * unchanged, while listing, preview, copy, delete and dependency lookup also read or write
 * mappings through ModelMappingPersistenceManager. The three collaborators are injected through
 * setters and shared by every method. The security manager must be set before initialize is
 * called. Preview builds a fresh LogicalModel from the columns a simple or union mapping selects,
 * rather than loading the stored model.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.logical.impl;

import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelErrorCodes;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelManager;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.NullMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.RenamedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.logical.LogicalModelConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ModelMappingPersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceType;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.LogicalModelInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.ModelMappingUnionInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.SingleModelMappingInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.VirtualDataStorePersistableEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no model data itself; all state lives in the three injected managers, so behaviour depends
 * entirely on what they return.
 */
public class LogicalModelConfigurationManagerImpl implements LogicalModelConfigurationManager {

  /**
   * Name under which the permission set is registered in initialize; the same string is what the
   * security manager later knows this resource type by.
   */
  private static final String securedEntityType = "Metadata Insights.Logical Model";

  /**
   * All three fields stay null until their setters run, so calling any method that uses one
   * beforehand ends in a NullPointerException.
   */
  private LogicalModelManager logicalModelManager;
  private ModelMappingPersistenceManager modelMappingPersistenceManager;
  private ProductSecurityManager productSecurityManager;

  /**
   * Registers the controlled type with READ, WRITE, CREATE and DELETE; it needs
   * setProductSecurityManager to have run first.
   */
  public void initialize() {
    productSecurityManager.registerControlledEntityType(
        securedEntityType,
        new ProductSecurityPermission[] {
          ProductSecurityPermission.READ,
          ProductSecurityPermission.WRITE,
          ProductSecurityPermission.CREATE,
          ProductSecurityPermission.DELETE,
        });
  }

  public void setLogicalModelManager(LogicalModelManager logicalModelManager) {
    this.logicalModelManager = logicalModelManager;
  }

  public void setModelMappingPersistenceManager(
      ModelMappingPersistenceManager modelMappingPersistenceManager) {
    this.modelMappingPersistenceManager = modelMappingPersistenceManager;
  }

  public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
    this.productSecurityManager = productSecurityManager;
  }

  @Override
  public List<DependentResourceInfo> findRelatedResources(String modelName)
      throws LogicalModelConfigurationException {
    // The existence check comes first so an unknown name fails with SDF_CFG_LM_NOT_FOUND, the name
    // formatted into the detail, instead of quietly returning an empty list from the relationship
    // lookup.
    if (logicalModelManager.getLogicalModel(modelName) == null) {
      throw new LogicalModelConfigurationException(
          LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name(),
          String.format(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.getDetail(), modelName));
    }

    // Follows the "exposedAs" relationship to virtual data store entities and reports each by its
    // data store name with resource type ModelStore.
    return findRelatedItems(modelName, "exposedAs", VirtualDataStorePersistableEntity.class)
        .stream()
        .map(
            dataStore ->
                new DependentResourceInfo(
                    dataStore.getVirtualDataStoreName(), ResourceType.ModelStore))
        .collect(Collectors.toList());
  }

  @Override
  public List<LogicalModelInfo> listLogicalModelInformation()
      throws LogicalModelConfigurationException {
    // One LogicalModelInfo per model, in the order listLogicalModels returns them; an empty store
    // yields an empty list.
    List<LogicalModelInfo> modelInfoList = new ArrayList<>();
    List<LogicalModel> logicalModels = logicalModelManager.listLogicalModels();

    for (LogicalModel logicalModel : logicalModels) {
      LogicalModelInfo logicalModelInfo = new LogicalModelInfo();
      logicalModelInfo.setName(logicalModel.getName());
      logicalModelInfo.setLastModifiedDateTime(logicalModel.getLastModifiedDateTime());
      // Simple mappings are added to the info before union mappings, so in each model's mapping
      // list all simple entries precede all union entries.
      List<ModelMappingSimple> modelMappings =
          modelMappingPersistenceManager.listModelMappingsForLogicalModel(
              logicalModel.getName(), ModelMappingSimple.class);
      for (ModelMappingSimple mapping : modelMappings) {
        SingleModelMappingInfo modelMappingInfo =
            new SingleModelMappingInfo(mapping.getName(), logicalModel.getName());
        // LinkedHashSet removes repeats but keeps first-seen order; two entity tables reading base
        // view "Orders" produce a single "Orders" entry.
        Set<String> sourceModels = new LinkedHashSet<>();
        Set<String> sourceConnections = new LinkedHashSet<>();
        for (MappingEntityTable entityTable : mapping.getEntityTables()) {
          for (BaseViewTableInfo tableInfo : entityTable.getSelectTransform().getFrom()) {
            // A null or empty table id puts the table in the source-models group under its base
            // view name; otherwise its data source connection name goes to the source-connections
            // group.
            if (tableInfo.getTableId() == null || StringUtils.isEmpty(tableInfo.getTableId())) {
              sourceModels.add(tableInfo.getBaseViewName());
            } else {
              sourceConnections.add(tableInfo.getDataSourceConnectionName());
            }
          }
        }
        // Join tables use the same rule and the same two sets, so a source read by both an entity
        // table and a join table is listed once.
        for (MappingJoinTable joinTable : mapping.getJoinTables()) {
          for (BaseViewTableInfo tableInfo : joinTable.getSelectTransform().getFrom()) {
            if (tableInfo.getTableId() == null || StringUtils.isEmpty(tableInfo.getTableId())) {
              sourceModels.add(tableInfo.getBaseViewName());
            } else {
              sourceConnections.add(tableInfo.getDataSourceConnectionName());
            }
          }
        }
        // The sets are copied into lists for the info object, preserving the first-seen order.
        modelMappingInfo.setSourceModels(new ArrayList<>(sourceModels));
        modelMappingInfo.setSourceConnections(new ArrayList<>(sourceConnections));
        modelMappingInfo.setLastModifiedDateTime(mapping.getLastModifiedDateTime());
        modelMappingInfo.setPrimaryMapping(mapping.isPrimaryMapping());
        logicalModelInfo.addMappingInfo(modelMappingInfo);
      }
      List<ModelMappingUnion> modelMappingUnions =
          modelMappingPersistenceManager.listModelMappingsForLogicalModel(
              logicalModel.getName(), ModelMappingUnion.class);
      for (ModelMappingUnion mappingUnion : modelMappingUnions) {
        // A union is described by its own name, the model it maps, and its member mapping names in
        // the order getModelMappings returns them.
        ModelMappingUnionInfo unionInfo =
            new ModelMappingUnionInfo(mappingUnion.getName(), mappingUnion.getMappedModelName());
        unionInfo.setMappingNames(
            mappingUnion.getModelMappings().stream()
                .map(ModelMapping::getName)
                .collect(Collectors.toList()));
        unionInfo.setLastModifiedDateTime(mappingUnion.getLastModifiedDateTime());
        unionInfo.setPrimaryMapping(mappingUnion.isPrimaryMapping());
        unionInfo.setUnionType(mappingUnion.getUnionType());
        logicalModelInfo.addMappingInfo(unionInfo);
      }
      modelInfoList.add(logicalModelInfo);
    }
    return modelInfoList;
  }

  /**
   * Forwarded unchanged to the wrapped manager, with no mapping handling.
   */
  @Override
  public void createLogicalModel(LogicalModel logicalModel)
      throws LogicalModelConfigurationException {
    logicalModelManager.createLogicalModel(logicalModel);
  }

  @Override
  public LogicalModel getLogicalModel(String modelName)
      throws LogicalModelConfigurationException {
    return logicalModelManager.getLogicalModel(modelName);
  }

  @Override
  public LogicalModel getLogicalModelForPreview(String logicalModelName, String mappingName)
      throws LogicalModelConfigurationException {
    // First get the selected entities and links from the mapping when creating the logical model
    // for preview
    Map<String, Set<String>> entities = new HashMap<>();
    // Both maps go from table name to the set of selected column names; entities come from entity
    // tables, links from join tables.
    Map<String, Set<String>> links = new HashMap<>();

    // A null or empty mapping name skips all lookups, so the result carries only the model name
    // with empty entity and link lists.
    if (!StringUtils.isEmpty(mappingName)) {
      ModelMappingSimple mapping =
          modelMappingPersistenceManager.getModelMapping(
              logicalModelName, mappingName, ModelMappingSimple.class);
      // The name is tried as a simple mapping first; only when none exists is it looked up as a
      // union mapping.
      if (mapping != null) {
        mapping
            .getEntityTables()
            .forEach(
                entityTable -> {
                  // Each select column is cast to RenamedMetaViewColumn, and any other type fails
                  // with ClassCastException; columns whose underlying metaview column is a
                  // NullMetaViewColumn are left out.
                  Set<String> selectEntities =
                      entityTable.getSelectTransform().getSelect().stream()
                          .filter(column ->
                            !(((RenamedMetaViewColumn)column).getMetaviewColumn() instanceof NullMetaViewColumn))
                          .map(EntityItemColumn::getName)
                          .collect(Collectors.toSet());
                  // put replaces, so if two entity tables share a name the later one's selection
                  // is the one kept.
                  entities.put(entityTable.getName(), selectEntities);
                });
        mapping
            .getJoinTables()
            .forEach(
                joinTable -> {
                  Set<String> selectLinks =
                      joinTable.getSelectTransform().getSelect().stream()
                          .filter(column ->
                              !(((RenamedMetaViewColumn)column).getMetaviewColumn() instanceof NullMetaViewColumn))
                          .map(EntityItemColumn::getName)
                          .collect(Collectors.toSet());
                  links.put(joinTable.getName(), selectLinks);
                });
      } else {
        ModelMappingUnion unionMapping =
            modelMappingPersistenceManager.getModelMapping(
                logicalModelName, mappingName, ModelMappingUnion.class);
        // Neither kind of mapping exists under this name, so the detail names it as model.mapping,
        // e.g. "Sales.Q1" for model Sales and mapping Q1.
        if (unionMapping == null) {
          throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name(),
              String.format(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.getDetail(), logicalModelName + "." + mappingName));
        }
        List<ModelMapping> mappings = unionMapping.getModelMappings();
        for (ModelMapping simpleMapping : mappings) {
          // Every union member is cast to ModelMappingSimple; a member of another type would throw
          // ClassCastException here.
          ModelMappingSimple type = (ModelMappingSimple) simpleMapping;
          type.getEntityTables()
              .forEach(
                  entityTable -> {
                    Set<String> selectEntities =
                        entityTable.getSelectTransform().getSelect().stream()
                            .filter(column ->
                                !(((RenamedMetaViewColumn)column).getMetaviewColumn() instanceof NullMetaViewColumn))
                            .map(EntityItemColumn::getName)
                            .collect(Collectors.toSet());
                    // Selections from members are merged per table: if member A selects {id, name}
                    // for Customer and member B selects {id, city}, Customer ends with {id, name,
                    // city}.
                    if ((entities.get(entityTable.getName()) != null)
                        && (entities.get(entityTable.getName()).size() > 0)) {
                      Set<String> old = entities.get(entityTable.getName());
                      selectEntities.addAll(old);
                    }
                    entities.put(entityTable.getName(), selectEntities);
                  });
          type.getJoinTables()
              .forEach(
                  joinTable -> {
                    Set<String> selectLinks =
                        joinTable.getSelectTransform().getSelect().stream()
                            .filter(column ->
                                !(((RenamedMetaViewColumn)column).getMetaviewColumn() instanceof NullMetaViewColumn))
                            .map(EntityItemColumn::getName)
                            .collect(Collectors.toSet());
                    // Join-table selections across members are merged the same way as entity
                    // selections.
                    if ((links.get(joinTable.getName()) != null)
                        && (links.get(joinTable.getName()).size() > 0)) {
                      Set<String> old = links.get(joinTable.getName());
                      selectLinks.addAll(old);
                    }
                    links.put(joinTable.getName(), selectLinks);
                  });
        }
      }
    }
    // The preview model is newly built, not loaded, so it holds only the name and the selected
    // entities and links; entry order follows HashMap iteration, not mapping order.
    LogicalModel logicalModel = new LogicalModel();
    logicalModel.setName(logicalModelName);
    // Tables whose set ended up empty, for example when every column maps to a NullMetaViewColumn,
    // are dropped rather than shown as entities with no attributes.
    logicalModel.setEntities(
        entities.entrySet().stream()
            .filter(stringSetEntry -> stringSetEntry.getValue().size() > 0)
            .map(
                stringSetEntry -> {
                  Entity entity = new Entity();
                  entity.setName(stringSetEntry.getKey());
                  // Each selected column name becomes an Attribute carrying only its name.
                  entity.setAttributes(
                      stringSetEntry.getValue().stream()
                          .map(
                              value -> {
                                Attribute attribute = new Attribute();
                                attribute.setName(value);
                                return attribute;
                              })
                          .collect(Collectors.toList()));
                  return entity;
                })
            .collect(Collectors.toList()));
    // Links are built the same way as entities, from the join-table map, again omitting empty
    // selections.
    logicalModel.setLinks(
        links.entrySet().stream()
            .filter(stringSetEntry -> stringSetEntry.getValue().size() > 0)
            .map(
                stringSetEntry -> {
                  Link link = new Link();
                  link.setName(stringSetEntry.getKey());
                  link.setAttributes(
                      stringSetEntry.getValue().stream()
                          .map(
                              value -> {
                                Attribute attribute = new Attribute();
                                attribute.setName(value);
                                return attribute;
                              })
                          .collect(Collectors.toList()));
                  return link;
                })
            .collect(Collectors.toList()));
    return logicalModel;
  }

  @Override
  public void deleteLogicalModel(String modelName)
      throws LogicalModelConfigurationException {
    // Delete the union mappings first, then delete the simple mappings
    for (String modelMappingUnionName :
        modelMappingPersistenceManager.listModelMappingUnionNamesForLogicalModel(modelName)) {
      // Union mappings list simple mappings as members through getModelMappings, so removing
      // unions first leaves no union pointing at an already deleted member.
      modelMappingPersistenceManager.deleteModelMapping(
          modelName, modelMappingUnionName, ModelMappingUnion.class);
    }

    for (String modelMappingName :
        modelMappingPersistenceManager.listModelMappingNamesForLogicalModel(modelName)) {
      modelMappingPersistenceManager.deleteModelMapping(
          modelName, modelMappingName, ModelMappingSimple.class);
    }

    // The model is removed only after all its mappings; an exception from a mapping deletion stops
    // the method before this call, leaving the model in place.
    logicalModelManager.deleteLogicalModel(modelName);
  }

  /**
   * This and each following override up to copyLogicalModel(LogicalModel, String) forward their
   * arguments unchanged to the wrapped manager and add no mapping logic.
   */
  @Override
  public void updateLogicalModel(String modelName, LogicalModel logicalModel)
      throws LogicalModelConfigurationException {
    logicalModelManager.updateLogicalModel(modelName, logicalModel);
  }

  @Override
  public List<String> listLogicalModelNames() throws LogicalModelConfigurationException {
    return logicalModelManager.listLogicalModelNames();
  }

  @Override
  public List<LogicalModel> listLogicalModels() throws LogicalModelConfigurationException {
    return logicalModelManager.listLogicalModels();
  }

  @Override
  public List<String> listLogicalModelEntities(String modelName)
      throws LogicalModelConfigurationException {
    return logicalModelManager.listLogicalModelEntities(modelName);
  }

  @Override
  public boolean checkIfLogicalModelExists(String modelName) {
    return logicalModelManager.checkIfLogicalModelExists(modelName);
  }

  @Override
  public void createControlledEntity(LogicalModel logicalModel) {
    logicalModelManager.createControlledEntity(logicalModel);
  }

  @Override
  public void checkPermissions(String logicalModelName, ProductSecurityPermission permission)
      throws LogicalModelConfigurationException {
    logicalModelManager.checkPermissions(logicalModelName, permission);
  }

  /**
   * Also the lookup findRelatedResources uses to reach virtual data stores through the "exposedAs"
   * relationship.
   */
  @Override
  public <T> List<T> findRelatedItems(
      String modelName, String relationshipType, Class<T> relatedItemClass) {
    return logicalModelManager.findRelatedItems(modelName, relationshipType, relatedItemClass);
  }

  @Override
  public List<LogicalModel> searchForModels(String searchTerm) {
    return logicalModelManager.searchForModels(searchTerm);
  }

  @Override
  public List<Entity> searchForEntities(String searchTerm) {
    return logicalModelManager.searchForEntities(searchTerm);
  }

  @Override
  public List<Link> searchForLinks(String searchTerm) {
    return logicalModelManager.searchForLinks(searchTerm);
  }

  @Override
  public List<Attribute> searchForAttributes(String searchTerm) {
    return logicalModelManager.searchForAttributes(searchTerm);
  }

  @Override
  public void updateLogicalModelNonTransactional(String name, LogicalModel logicalModel) {
    logicalModelManager.updateLogicalModelNonTransactional(name, logicalModel);
  }

  @Override
  public void createLogicalModelNonTransactional(LogicalModel logicalModel) {
    logicalModelManager.createLogicalModelNonTransactional(logicalModel);
  }

  @Override
  public void copyLogicalModel(LogicalModel logicalModel, String newModelName)
      throws LogicalModelConfigurationException {
    logicalModelManager.copyLogicalModel(logicalModel, newModelName);
  }

  @Override
  public void copyLogicalModel(
      String originalModelName, String newModelName, boolean copyMappings)
      throws LogicalModelConfigurationException {
    // The model itself is copied before any mapping, so the new model name is already in place
    // when copied mappings are created under it.
    LogicalModel logicalModel = logicalModelManager.getLogicalModel(originalModelName);
    logicalModelManager.copyLogicalModel(logicalModel, newModelName);

    // If we are copying mappings also, do that now
    if (copyMappings) {
      List<String> modelMappingNames =
          modelMappingPersistenceManager.listModelMappingNamesForLogicalModel(originalModelName);
      // Each simple mapping is reloaded and rebuilt with the new model name but the same mapping
      // name, so the copies belong to the new model and the originals stay with the old one.
      for (String modelMappingName : modelMappingNames) {
        ModelMappingSimple modelMapping =
            modelMappingPersistenceManager.getModelMapping(
                originalModelName, modelMappingName, ModelMappingSimple.class);
        ModelMappingSimple newModelMapping =
            new ModelMappingSimple(modelMapping, newModelName, modelMappingName);
        modelMappingPersistenceManager.createModelMapping(newModelMapping);
      }
      // Union mappings are copied after all simple mappings, again keeping each union's name and
      // attaching it to the new model name.
      List<String> modelMappingUnionNames =
          modelMappingPersistenceManager.listModelMappingUnionNamesForLogicalModel(originalModelName);
      for (String modelMappingName : modelMappingUnionNames) {
        ModelMappingUnion modelMapping =
            modelMappingPersistenceManager.getModelMapping(
                originalModelName, modelMappingName, ModelMappingUnion.class);
        ModelMappingUnion newModelMapping =
            new ModelMappingUnion(modelMapping, newModelName, modelMappingName);
        modelMappingPersistenceManager.createModelMapping(newModelMapping);
      }
    }
  }

  @Override
  public List<String> listMappingsForLogicalModel(String logicalModelName) {
    // Returns only names from listModelMappingNamesForLogicalModel, the same call copy and delete
    // use for simple mappings; union names come from a separate call that is not made here.
    return modelMappingPersistenceManager.listModelMappingNamesForLogicalModel(logicalModelName);
  }
}
