/*
 * Manages base views, stored as physical models through the persistence manager, and fronts
 * logical models, passing their calls on to the logical model configuration manager. Write paths
 * parse JSON with one shared ObjectMapper into a BaseViewConfiguration, build a BaseView from it
 * and convert it with BaseViewPhysicalModelConverter; read paths convert the stored physical model
 * back. Base view operations first check that the model exists, then check a permission on the
 * controlled entity named after the view. Physical and logical model names share one namespace,
 * which the create and copy paths check in both directions. The four collaborators arrive through
 * setters, and initialize registers the controlled entity type.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityItemMetadata;
import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewConfiguration;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewMetadata;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes.Api;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes.ModelErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes.PhysicalModelErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.api.DataVirtualizationConfigurationProvider;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.converter.BaseViewPhysicalModelConverter;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.logical.LogicalModelConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.PhysicalModelConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.PhysicalModelPersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceType;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.BaseViewInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DvConfigToRestConvertor;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.LogicalModelInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.VirtualDataStorePersistableEntity;
import com.pb.spectrum.metadata.integration.api.model.ModelType;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Configuration of the physical models (base views) and, through the logical model configuration manager,
 * of the logical models; model names are unique across both kinds.
 */
public class ModelConfigurationManagerImpl implements ModelConfigurationManager, PhysicalModelConfigurationManager,
        DataVirtualizationConfigurationProvider {

    /**
     * Controlled entity type under which each base view is registered, created,
     * permission-checked, filtered and deleted, using the view's name as its id.
     */
    private static final String securedEntityType = "Metadata Insights.Physical Model";

    private final ObjectMapper objectMapper = new ObjectMapper();

    private PhysicalModelPersistenceManager physicalModelPersistenceManager;
    private LogicalModelConfigurationManager logicalModelConfigurationManager;
    private ProductSecurityManager productSecurityManager;
    private RelationshipManager relationshipManager;

    /**
     * Registers READ, WRITE, CREATE and DELETE, which are the four permissions that the get,
     * modify, create and delete base view methods pass to checkBaseViewPermissions.
     */
    public void initialize() {
        productSecurityManager.registerControlledEntityType(securedEntityType,
                new ProductSecurityPermission[]{ProductSecurityPermission.READ, ProductSecurityPermission.WRITE,
                        ProductSecurityPermission.CREATE, ProductSecurityPermission.DELETE});
    }

    public void setPhysicalModelPersistenceManager(PhysicalModelPersistenceManager physicalModelPersistenceManager) {
        this.physicalModelPersistenceManager = physicalModelPersistenceManager;
    }

    public void setLogicalModelConfigurationManager(LogicalModelConfigurationManager logicalModelConfigurationManager) {
        this.logicalModelConfigurationManager = logicalModelConfigurationManager;
    }

    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    @Override
    public void createBaseView(String baseViewType, String baseViewConfigurationAsJSON) throws ModelConfigurationException {
        // Parses and validates the JSON first, so a malformed configuration fails with
        // SDF_CFG_PM_BAD_CFG before any existence or permission check runs.
        createBaseView(getBaseViewConfiguration(baseViewType, baseViewConfigurationAsJSON));
    }

    /**
     * Create a physical model from the configuration of a base view
     */
    public void createBaseView(BaseViewConfiguration baseViewConfiguration) throws ModelConfigurationException {
        String baseViewName = baseViewConfiguration.getBaseViewName();
        // An existing physical model with this name raises SDF_CFG_PM_ALREADY_EXISTS and a logical
        // model with this name raises SDF_CFG_MODEL_001. The CREATE permission is tested only
        // after both checks pass.
        if (physicalModelPersistenceManager.getPhysicalModel(baseViewName) != null) {
            throw new ModelConfigurationException(PhysicalModelErrorCodes.SDF_CFG_PM_ALREADY_EXISTS.name(),
                    PhysicalModelErrorCodes.SDF_CFG_PM_ALREADY_EXISTS.getDetail());
        }
        if (logicalModelConfigurationManager.checkIfLogicalModelExists(baseViewName)) {
            throw new ModelConfigurationException(ModelErrorCodes.SDF_CFG_MODEL_001.name(),
                    String.format(ModelErrorCodes.SDF_CFG_MODEL_001.getDetail(), baseViewName));
        }
        checkBaseViewPermissions(baseViewName, ProductSecurityPermission.CREATE);
        BaseView baseView = toBaseView(baseViewConfiguration);
        // The model is persisted before its controlled entity is created, so a failure while
        // persisting leaves no controlled entity behind.
        physicalModelPersistenceManager.createPhysicalModel(BaseViewPhysicalModelConverter.convertToPhysicalModel(baseView));
        createBaseViewControlledEntity(baseView);
    }

    @Override
    public void modifyBaseView(String baseViewName, String baseViewConfigurationAsJSON) throws ModelConfigurationException {
        // The stored model must exist, and its data source type becomes the default for a
        // configuration that gives no type.
        PhysicalModel physicalModel = findPhysicalModel(baseViewName);
        BaseViewConfiguration baseViewConfiguration =
                getBaseViewConfiguration(physicalModel.getDataSourceType(), baseViewConfigurationAsJSON);
        // Renaming through modify is refused: the name inside the JSON must equal the given name
        // exactly. Modifying Sales with a configuration named sales therefore fails with
        // SDF_CFG_PM_CFG_ERR.
        if (!baseViewName.equals(baseViewConfiguration.getBaseViewName())) {
            throw new ModelConfigurationException(PhysicalModelErrorCodes.SDF_CFG_PM_CFG_ERR.name(),
                    String.format(PhysicalModelErrorCodes.SDF_CFG_PM_CFG_ERR.getDetail(), baseViewName));
        }
        checkBaseViewPermissions(baseViewName, ProductSecurityPermission.WRITE);
        // The whole stored model is replaced. The name does not change, so the controlled entity
        // is left as it is.
        physicalModelPersistenceManager.updatePhysicalModel(baseViewName,
                BaseViewPhysicalModelConverter.convertToPhysicalModel(toBaseView(baseViewConfiguration)));
    }

    @Override
    public void deleteBaseView(String baseViewName) throws ModelConfigurationException {
        // Called only for its not-found check, which therefore runs before the DELETE permission
        // check.
        findPhysicalModel(baseViewName);
        checkBaseViewPermissions(baseViewName, ProductSecurityPermission.DELETE);
        physicalModelPersistenceManager.deletePhysicalModel(baseViewName);
        // The controlled entity is removed only after the model itself has been deleted.
        productSecurityManager.deleteControlledEntity(securedEntityType, baseViewName);
    }

    @Override
    public BaseView getBaseView(String baseViewName) throws ModelConfigurationException {
        // Existence is checked before READ permission, so a missing view reports
        // SDF_CFG_PM_NOT_FOUND to every caller, with or without READ permission.
        PhysicalModel physicalModel = findPhysicalModel(baseViewName);
        checkBaseViewPermissions(baseViewName, ProductSecurityPermission.READ);
        return BaseViewPhysicalModelConverter.convertToBaseView(physicalModel);
    }

    @Override
    public BaseView getBaseView(String baseViewType, String baseViewName, String metaDataAsJSON, String sourceInfoAsJSON)
            throws ModelConfigurationException {
        try {
            // Builds a view straight from exported JSON, with no persistence lookup and no
            // permission check. Jackson parse failures are IOExceptions, so they become
            // SDF_CFG_PM_BAD_CFG naming the view.
            BaseViewMetadata metaData = objectMapper.readValue(metaDataAsJSON, BaseViewMetadata.class);
            DataSourceInfo sourceInfo = objectMapper.readValue(sourceInfoAsJSON, DataSourceInfo.class);
            // A source info without a type takes the base view type, the same default that
            // getBaseViewConfiguration applies.
            if (sourceInfo.getDataSourceType() == null) {
                sourceInfo.setDataSourceType(baseViewType);
            }
            return new BaseView(baseViewName, metaData, sourceInfo);
        } catch (IOException e) {
            throw new ModelConfigurationException(PhysicalModelErrorCodes.SDF_CFG_PM_BAD_CFG.name(),
                    String.format(PhysicalModelErrorCodes.SDF_CFG_PM_BAD_CFG.getDetail(), baseViewName), e);
        }
    }

    @Override
    public List<BaseViewInfo> listAllBaseViews() throws ModelConfigurationException {
        return DvConfigToRestConvertor.convertPhysicalModelListToBaseViewInfo(listReadablePhysicalModels());
    }

    @Override
    public List<String> listAllBaseViewNames() throws ModelConfigurationException {
        return listReadablePhysicalModels().stream().map(PhysicalModel::getName).collect(Collectors.toList());
    }

    @Override
    public List<String> listBaseViewNames(String baseViewType) throws ModelConfigurationException {
        // The type matches case-insensitively, and models with no data source type never match. A
        // null baseViewType fails with a NullPointerException.
        return listReadablePhysicalModels().stream()
                .filter(physicalModel -> baseViewType.equalsIgnoreCase(physicalModel.getDataSourceType()))
                .map(PhysicalModel::getName).collect(Collectors.toList());
    }

    @Override
    public List<BaseViewTableInfo> listAllTableInfo(String baseViewName) throws ModelConfigurationException {
        // Goes through getBaseView, so a missing view or a missing READ permission fails here.
        // Each table yields one entry, and its full table name is the table's name in the source.
        BaseView baseView = getBaseView(baseViewName);
        List<BaseViewTableInfo> tableInfoList = new ArrayList<>();
        for (String tableName : baseView.getMetaData().getTableMetadata().keySet()) {
            BaseViewTableInfo tableInfo = new BaseViewTableInfo();
            tableInfo.setBaseViewName(baseViewName);
            tableInfo.setDataSourceConnectionName(baseView.getSourceInfo().getDataSourceName());
            tableInfo.setTableName(tableName);
            tableInfo.setFullTableName(baseView.getTable(tableName).getNameInSource());
            tableInfoList.add(tableInfo);
        }
        return tableInfoList;
    }

    @Override
    public List<? extends EntityItemColumn> listAllColumns(String baseViewName, String tableName) throws ModelConfigurationException {
        EntityItemMetadata table = getBaseView(baseViewName).getTable(tableName);
        // An unknown table reuses the not-found code, with a detail that joins the view and table
        // names with a dot, as in Sales.ORDERS.
        if (table == null) {
            throw new ModelConfigurationException(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name(),
                    String.format(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.getDetail(), baseViewName + "." + tableName));
        }
        return DvConfigToRestConvertor.convertToViewColumnList(table.getEntityColumns());
    }

    @Override
    public boolean checkIfModelExists(String modelName, ModelType modelType) {
        // Only the Logical type goes to the logical manager; every other type is looked up as a
        // physical model. Neither path checks permissions.
        if (modelType == ModelType.Logical) {
            return logicalModelConfigurationManager.checkIfLogicalModelExists(modelName);
        }
        return checkIfModelExists(modelName);
    }

    @Override
    public boolean checkIfModelExists(String modelName) {
        // Existence means a non-null lookup on the persistence manager, so how names compare is
        // decided there.
        return physicalModelPersistenceManager.getPhysicalModel(modelName) != null;
    }

    @Override
    public void createBaseViewControlledEntity(BaseView baseView) {
        productSecurityManager.createControlledEntity(securedEntityType, baseView.getName());
    }

    @Override
    public void checkBaseViewPermissions(String name, ProductSecurityPermission permission) throws ModelConfigurationException {
        if (!productSecurityManager.hasPermission(name, securedEntityType, permission)) {
            // The error code is built from the permission's name, so WRITE selects
            // SDF_CFG_PM_ACCESS_DENIED_WRITE. If a permission has no matching constant, valueOf
            // throws an IllegalArgumentException.
            PhysicalModelErrorCodes errorCode = PhysicalModelErrorCodes.valueOf("SDF_CFG_PM_ACCESS_DENIED_" + permission.name());
            throw new ModelConfigurationException(errorCode.name(), String.format(errorCode.getDetail(), name));
        }
    }

    @Override
    public List<DependentResourceInfo> findRelatedResources(String modelName, ModelType modelType)
            throws ModelConfigurationException, LogicalModelConfigurationException {
        if (modelType == ModelType.Logical) {
            return logicalModelConfigurationManager.findRelatedResources(modelName);
        }
        // Called only for its checks: the view must exist and the caller must be able to read it.
        getBaseView(modelName);
        // Relationships are looked up under the upper-cased model name, so Sales and sales both
        // query SALES. Model stores linked by exposedAs come first in the result, followed by
        // mappings linked by mappedIn.
        List<DependentResourceInfo> dependentResources = relationshipManager
                .findRelated(PhysicalModel.class, modelName.toUpperCase(), "exposedAs", VirtualDataStorePersistableEntity.class)
                .asList().stream()
                .map(dataStore -> new DependentResourceInfo(dataStore.getVirtualDataStoreName(), ResourceType.ModelStore))
                .collect(Collectors.toList());
        relationshipManager.findRelated(PhysicalModel.class, modelName.toUpperCase(), "mappedIn", ModelMapping.class)
                .asList()
                .forEach(mapping -> dependentResources.add(new DependentResourceInfo(mapping.getFullyQualifiedName(), ResourceType.Mapping)));
        return dependentResources;
    }

    @Override
    public void createLogicalModel(LogicalModel logicalModel) throws LogicalModelConfigurationException {
        // Only a clash with a physical model is checked here, raising SDF_CFG_MODEL_002; every
        // other check on the logical model is left to the logical manager.
        checkPhysicalModelNameClash(logicalModel.getName());
        logicalModelConfigurationManager.createLogicalModel(logicalModel);
    }

    @Override
    public LogicalModel getLogicalModel(String modelName) throws LogicalModelConfigurationException {
        // This and the following logical model calls pass straight through, with no name clash or
        // permission check added at this level.
        return logicalModelConfigurationManager.getLogicalModel(modelName);
    }

    @Override
    public LogicalModel getLogicalModelForPreview(String modelName, String mappingName) throws LogicalModelConfigurationException {
        return logicalModelConfigurationManager.getLogicalModelForPreview(modelName, mappingName);
    }

    @Override
    public void updateLogicalModel(String modelName, LogicalModel logicalModel) throws LogicalModelConfigurationException {
        logicalModelConfigurationManager.updateLogicalModel(modelName, logicalModel);
    }

    @Override
    public void deleteLogicalModel(String modelName) throws LogicalModelConfigurationException {
        logicalModelConfigurationManager.deleteLogicalModel(modelName);
    }

    @Override
    public List<String> listLogicalModelNames() throws LogicalModelConfigurationException {
        return logicalModelConfigurationManager.listLogicalModelNames();
    }

    @Override
    public List<LogicalModelInfo> listLogicalModels() throws LogicalModelConfigurationException {
        return logicalModelConfigurationManager.listLogicalModelInformation();
    }

    @Override
    public List<String> listLogicalModelEntities(String modelName) throws LogicalModelConfigurationException {
        return logicalModelConfigurationManager.listLogicalModelEntities(modelName);
    }

    @Override
    public List<String> listMappingsForLogicalModel(String logicalModelName) {
        return logicalModelConfigurationManager.listMappingsForLogicalModel(logicalModelName);
    }

    @Override
    public void copyLogicalModel(String modelName, String newModelName, boolean copyMappings) throws LogicalModelConfigurationException {
        // The new name must not belong to a physical model. The source model and its mappings are
        // handled by the logical manager.
        checkPhysicalModelNameClash(newModelName);
        logicalModelConfigurationManager.copyLogicalModel(modelName, newModelName, copyMappings);
    }

    @Override
    public void createLogicalModelControlledEntity(LogicalModel logicalModel) {
        logicalModelConfigurationManager.createControlledEntity(logicalModel);
    }

    @Override
    public void checkLogicalModelPermissions(String name, ProductSecurityPermission permission) throws LogicalModelConfigurationException {
        logicalModelConfigurationManager.checkPermissions(name, permission);
    }

    @Override
    public View getView(ModelInfo modelInfo) throws DataFederationConfigException {
        // Lookup used by the data virtualization side. Unlike getBaseView, it checks no
        // permission, and a missing model raises SDF_CFG_API_001 as a
        // DataFederationConfigException.
        PhysicalModel physicalModel = physicalModelPersistenceManager.getPhysicalModel(modelInfo.getName());
        if (physicalModel == null) {
            throw new DataFederationConfigException(Api.SDF_CFG_API_001.name(),
                    String.format(Api.SDF_CFG_API_001.getDetail(), modelInfo.getName()));
        }
        return BaseViewPhysicalModelConverter.convertToBaseView(physicalModel);
    }

    /**
     * Read the configuration of a base view; the data source type defaults to the base view type
     */
    public BaseViewConfiguration getBaseViewConfiguration(String baseViewType, String baseViewConfigurationAsJSON)
            throws ModelConfigurationException {
        BaseViewConfiguration baseViewConfiguration;
        try {
            // A parse failure can only name the base view type, because the view's name is not
            // known yet. A configuration that parses but has no name fails with the same code.
            baseViewConfiguration = objectMapper.readValue(baseViewConfigurationAsJSON, BaseViewConfiguration.class);
        } catch (IOException e) {
            throw new ModelConfigurationException(PhysicalModelErrorCodes.SDF_CFG_PM_BAD_CFG.name(),
                    String.format(PhysicalModelErrorCodes.SDF_CFG_PM_BAD_CFG.getDetail(), baseViewType), e);
        }
        if (baseViewConfiguration.getBaseViewName() == null) {
            throw new ModelConfigurationException(PhysicalModelErrorCodes.SDF_CFG_PM_BAD_CFG.name(),
                    String.format(PhysicalModelErrorCodes.SDF_CFG_PM_BAD_CFG.getDetail(), baseViewType));
        }
        // A missing source info becomes one with no name and the base view type. A source info
        // that is present but has no type gets that type, so a configuration naming only a data
        // source, read for type T, ends up with type T.
        if (baseViewConfiguration.getDataSourceInfo() == null) {
            baseViewConfiguration.setDataSourceInfo(new DataSourceInfo(null, baseViewType));
        } else if (baseViewConfiguration.getDataSourceInfo().getDataSourceType() == null) {
            baseViewConfiguration.getDataSourceInfo().setDataSourceType(baseViewType);
        }
        return baseViewConfiguration;
    }

    private BaseView toBaseView(BaseViewConfiguration baseViewConfiguration) {
        BaseViewMetadata metaData = new BaseViewMetadata();
        // The view holds the configuration's own table map; new objects are made only when the
        // converter builds the physical model.
        metaData.setTableMetadata(baseViewConfiguration.getTableMetadata());
        return new BaseView(baseViewConfiguration.getBaseViewName(), metaData, baseViewConfiguration.getDataSourceInfo());
    }

    private PhysicalModel findPhysicalModel(String baseViewName) throws ModelConfigurationException {
        // Shared by modify, delete and get: a missing model raises SDF_CFG_PM_NOT_FOUND naming the
        // view.
        PhysicalModel physicalModel = physicalModelPersistenceManager.getPhysicalModel(baseViewName);
        if (physicalModel == null) {
            throw new ModelConfigurationException(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name(),
                    String.format(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.getDetail(), baseViewName));
        }
        return physicalModel;
    }

    private List<PhysicalModel> listReadablePhysicalModels() {
        // System-generated models are dropped first. The security manager then filters the list by
        // READ permission, using a lambda that gives each model's name. The intersection cast
        // makes that lambda Serializable as well as an IdRetrievalStrategy.
        List<PhysicalModel> physicalModels = physicalModelPersistenceManager.listPhysicalModels().stream()
                .filter(physicalModel -> !physicalModel.isSystemGenerated()).collect(Collectors.toList());
        productSecurityManager.filterCollection(physicalModels, securedEntityType, ProductSecurityPermission.READ,
                (IdRetrievalStrategy & Serializable) obj -> ((PhysicalModel) obj).getName());
        return physicalModels;
    }

    private void checkPhysicalModelNameClash(String modelName) throws LogicalModelConfigurationException {
        // Checks physical models only; clashes among logical models are left to the logical
        // manager.
        if (checkIfModelExists(modelName)) {
            throw new LogicalModelConfigurationException(ModelErrorCodes.SDF_CFG_MODEL_002.name(),
                    String.format(ModelErrorCodes.SDF_CFG_MODEL_002.getDetail(), modelName));
        }
    }
}
