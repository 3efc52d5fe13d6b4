/*
 * Stores logical models through the platform entity manager under the upper-cased model name and
 * checks the user's permission on the secured type in securedEntityType. Create, update and copy
 * all end in createLogicalModelNonTransactional, which writes keys, owner fields and a
 * modification date onto the model and its entities, links and attributes, then persists it. Get,
 * update and delete look the model up before checking permission, so a missing name fails as not
 * found first. Listing and search load every model and let the security manager drop those the
 * user may not read. The three setters must run before initialize or any other method, since the
 * managers start out null.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.logical.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelErrorCodes;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelManager;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.transaction.annotation.Transactional;

/**
 * Persists logical models, with their entities and links, through the platform's entity manager
 * and checks the user's permissions on them.
 */
public class LogicalModelManagerImpl implements LogicalModelManager {

  /**
   * Secured-entity type passed on each security-manager call here; controlled entities are
   * registered under it with the model name as given, not the upper-cased key.
   */
  private static final String securedEntityType = "Metadata Insights.Logical Model";
  /**
   * Child key pattern of model name, a dot, then child name: model Retail and entity Customer give
   * Retail.Customer, keeping the original case unlike the model key.
   */
  private static final String KEY_FORMAT = "%s.%s";

  private EntityManager entityManager;
  private RelationshipManager relationshipManager;
  private ProductSecurityManager productSecurityManager;

  /**
   * Uses entityManager, so setEntityManager must already have been called or this throws a
   * NullPointerException.
   */
  public void initialize() {
    entityManager.registerEntity(LogicalModel.class);
  }

  public void setEntityManager(EntityManager entityManager) {
    this.entityManager = entityManager;
  }

  public void setRelationshipManager(RelationshipManager relationshipManager) {
    this.relationshipManager = relationshipManager;
  }

  public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
    this.productSecurityManager = productSecurityManager;
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void createLogicalModel(LogicalModel logicalModel)
      throws LogicalModelConfigurationException {
    // The duplicate check runs before the CREATE check, so an existing name reports already-exists
    // even to a user without CREATE; as keys are upper-cased, Retail and RETAIL count as the same
    // model.
    if (checkIfLogicalModelExists(logicalModel.getName())) {
      throw new LogicalModelConfigurationException(
          LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS.name(),
          String.format(
              LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS.getDetail(), logicalModel.getName()));
    }
    checkPermissions(logicalModel.getName(), ProductSecurityPermission.CREATE);
    // The model is persisted before its controlled entity is registered; rollbackFor Exception
    // makes Spring roll back on checked exceptions from either step too, not only on runtime ones.
    createLogicalModelNonTransactional(logicalModel);
    createControlledEntity(logicalModel);
  }

  @Override
  public LogicalModel getLogicalModel(String modelName) throws LogicalModelConfigurationException {
    // Lookup precedes the READ check, so a missing model gives SDF_CFG_LM_NOT_FOUND rather than an
    // access-denied error.
    LogicalModel logicalModel = findLogicalModel(modelName);
    checkPermissions(modelName, ProductSecurityPermission.READ);
    return logicalModel;
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void deleteLogicalModel(String modelName) throws LogicalModelConfigurationException {
    // Called only for its not-found exception; the result is dropped, the removal goes by the
    // upper-cased key and the controlled entity is deleted by the name as passed.
    findLogicalModel(modelName);
    checkPermissions(modelName, ProductSecurityPermission.DELETE);
    entityManager.remove(LogicalModel.class, getResourceKey(modelName));
    productSecurityManager.deleteControlledEntity(securedEntityType, modelName);
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void updateLogicalModel(String modelName, LogicalModel logicalModel)
      throws LogicalModelConfigurationException {
    findLogicalModel(modelName);
    checkPermissions(modelName, ProductSecurityPermission.WRITE);
    updateLogicalModelNonTransactional(modelName, logicalModel);
  }

  @Override
  public List<String> listLogicalModelNames() throws LogicalModelConfigurationException {
    List<String> names =
        listAllLogicalModels().stream().map(LogicalModel::getName).collect(Collectors.toList());
    // Each name is its own secured id, so the strategy returns the string unchanged, and the
    // intersection cast makes the lambda Serializable; the same list object is returned
    // afterwards, so the filtering has to act on it in place.
    productSecurityManager.filterCollection(
        names,
        securedEntityType,
        ProductSecurityPermission.READ,
        (IdRetrievalStrategy & Serializable) obj -> (Serializable) obj);
    return names;
  }

  @Override
  public List<LogicalModel> listLogicalModels() throws LogicalModelConfigurationException {
    return listReadableLogicalModels();
  }

  @Override
  public List<String> listLogicalModelEntities(String modelName)
      throws LogicalModelConfigurationException {
    // Goes through getLogicalModel, so the not-found and READ checks apply; names come back in the
    // model's entity order.
    return getLogicalModel(modelName).getEntities().stream()
        .map(Entity::getName)
        .collect(Collectors.toList());
  }

  @Override
  public boolean checkIfLogicalModelExists(String modelName) {
    // Upper-casing the name first makes the answer ignore case, e.g. retail finds a model stored
    // as Retail.
    return entityManager.find(LogicalModel.class, getResourceKey(modelName)) != null;
  }

  @Override
  public void createControlledEntity(LogicalModel logicalModel) {
    productSecurityManager.createControlledEntity(securedEntityType, logicalModel.getName());
  }

  @Override
  public void checkPermissions(String logicalModelName, ProductSecurityPermission permission)
      throws LogicalModelConfigurationException {
    if (!productSecurityManager.hasPermission(logicalModelName, securedEntityType, permission)) {
      // The code name is built from the permission, e.g. READ gives SDF_CFG_LM_ACCESS_DENIED_READ;
      // valueOf throws IllegalArgumentException when no constant has that name.
      LogicalModelErrorCodes errorCode =
          LogicalModelErrorCodes.valueOf("SDF_CFG_LM_ACCESS_DENIED_" + permission.name());
      throw new LogicalModelConfigurationException(
          errorCode.name(), String.format(errorCode.getDetail(), logicalModelName));
    }
  }

  @Override
  public <T> List<T> findRelatedItems(
      String modelName, String relationshipType, Class<T> relatedItemClass) {
    return relationshipManager
        .findRelated(LogicalModel.class, getResourceKey(modelName), relationshipType, relatedItemClass)
        .asList();
  }

  @Override
  public List<LogicalModel> searchForModels(String searchTerm) {
    // Search sees only models the user may read, each loaded in full, and matches the model name
    // ignoring case.
    return listReadableLogicalModels().stream()
        .filter(logicalModel -> matches(logicalModel.getName(), searchTerm))
        .collect(Collectors.toList());
  }

  @Override
  public List<Entity> searchForEntities(String searchTerm) {
    return listReadableLogicalModels().stream()
        .flatMap(logicalModel -> logicalModel.getEntities().stream())
        .filter(entity -> matches(entity.getName(), searchTerm))
        .collect(Collectors.toList());
  }

  @Override
  public List<Link> searchForLinks(String searchTerm) {
    return listReadableLogicalModels().stream()
        .flatMap(logicalModel -> logicalModel.getLinks().stream())
        .filter(link -> matches(link.getName(), searchTerm))
        .collect(Collectors.toList());
  }

  @Override
  public List<Attribute> searchForAttributes(String searchTerm) {
    // Attributes of entities and of links are searched together, the entities' attributes first
    // within each model.
    return listReadableLogicalModels().stream()
        .flatMap(
            logicalModel ->
                Stream.concat(
                    logicalModel.getEntities().stream().flatMap(entity -> entity.getAttributes().stream()),
                    logicalModel.getLinks().stream().flatMap(link -> link.getAttributes().stream())))
        .filter(attribute -> matches(attribute.getName(), searchTerm))
        .collect(Collectors.toList());
  }

  @Override
  public void updateLogicalModelNonTransactional(String name, LogicalModel logicalModel) {
    // The caller's name overwrites any name in the body, so an update keeps the model's key and
    // cannot rename it; the model is then stored again through the create path with keys and date
    // derived afresh.
    logicalModel.setName(name);
    createLogicalModelNonTransactional(logicalModel);
  }

  @Override
  public void createLogicalModelNonTransactional(LogicalModel logicalModel) {
    String modelName = logicalModel.getName();
    // Changes the given model and its children in place: the model key is upper-cased, while child
    // keys and owner names keep the case given.
    logicalModel.setLogicalModelKey(getResourceKey(modelName));
    logicalModel.setLastModifiedDateTime(new Date());
    for (Entity entity : logicalModel.getEntities()) {
      entity.setEntityKey(String.format(KEY_FORMAT, modelName, entity.getName()));
      setAttributeOwner(entity.getAttributes(), modelName, entity.getName(), false);
    }
    for (Link link : logicalModel.getLinks()) {
      link.setLinkKey(String.format(KEY_FORMAT, modelName, link.getName()));
      // Passing true marks these attributes as belonging to a link rather than an entity.
      setAttributeOwner(link.getAttributes(), modelName, link.getName(), true);
    }
    entityManager.persist(logicalModel);
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void copyLogicalModel(LogicalModel logicalModel, String newModelName)
      throws LogicalModelConfigurationException {
    // convertValue serializes the model and reads it back into a separate object tree, so renaming
    // and re-keying the copy leave the source alone; only properties Jackson handles are carried
    // over.
    LogicalModel copy = new ObjectMapper().convertValue(logicalModel, LogicalModel.class);
    copy.setName(newModelName);
    // Going through createLogicalModel applies the already-exists and CREATE checks to the new
    // name, so copying onto an existing name fails.
    createLogicalModel(copy);
  }

  private LogicalModel findLogicalModel(String modelName) throws LogicalModelConfigurationException {
    LogicalModel logicalModel = entityManager.find(LogicalModel.class, getResourceKey(modelName));
    if (logicalModel == null) {
      throw new LogicalModelConfigurationException(
          LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name(),
          String.format(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.getDetail(), modelName));
    }
    return logicalModel;
  }

  private List<LogicalModel> listAllLogicalModels() {
    Query<LogicalModel> query =
        entityManager.createQuery(entityManager.createStatementBuilder().select(LogicalModel.class));
    // Loads every stored model without any permission filtering; the listing and search paths
    // filter by READ afterwards.
    return query.execute().asList();
  }

  private List<LogicalModel> listReadableLogicalModels() {
    List<LogicalModel> logicalModels = listAllLogicalModels();
    // Here the secured id is taken as each element's model name.
    productSecurityManager.filterCollection(
        logicalModels,
        securedEntityType,
        ProductSecurityPermission.READ,
        (IdRetrievalStrategy & Serializable) obj -> ((LogicalModel) obj).getName());
    return logicalModels;
  }

  private void setAttributeOwner(
      List<Attribute> attributes, String modelName, String parentName, boolean linkAttribute) {
    for (Attribute attribute : attributes) {
      attribute.setModelName(modelName);
      attribute.setParentEntityName(parentName);
      attribute.setLinkAttribute(linkAttribute);
    }
  }

  private boolean matches(String name, String searchTerm) {
    // Null names never match; a null searchTerm throws NullPointerException and an empty one
    // matches every non-null name. Both sides are lower-cased, e.g. ord matches Order.
    return name != null && name.toLowerCase().contains(searchTerm.toLowerCase());
  }

  private String getResourceKey(String modelName) {
    // Find, remove, persist and relationship lookups all derive the key here, so they agree on
    // case, e.g. Retail becomes RETAIL.
    return modelName.toUpperCase();
  }
}
