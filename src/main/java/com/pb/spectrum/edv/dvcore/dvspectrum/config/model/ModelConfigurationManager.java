package com.pb.spectrum.edv.dvcore.dvspectrum.config.model;

import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.BaseViewInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.LogicalModelInfo;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.List;

/**
 * Facade over the physical models (base views) and the logical models.
 * Model names are unique across both kinds.
 */
public interface ModelConfigurationManager {

    /**
     * Create a physical model (base view) from its configuration
     * @param baseViewType
     * @param baseViewConfigurationAsJSON
     * @throws ModelConfigurationException
     */
    void createBaseView(String baseViewType, String baseViewConfigurationAsJSON) throws ModelConfigurationException;

    /**
     * Modify an existing physical model (base view) from its configuration
     * @param baseViewName
     * @param baseViewConfigurationAsJSON
     * @throws ModelConfigurationException
     */
    void modifyBaseView(String baseViewName, String baseViewConfigurationAsJSON) throws ModelConfigurationException;

    /**
     * Delete a physical model (base view)
     * @param baseViewName
     * @throws ModelConfigurationException
     */
    void deleteBaseView(String baseViewName) throws ModelConfigurationException;

    /**
     * Get a physical model (base view)
     * @param baseViewName
     * @return
     * @throws ModelConfigurationException
     */
    BaseView getBaseView(String baseViewName) throws ModelConfigurationException;

    /**
     * Build a base view from its metadata and source info, as exported
     * @param baseViewType
     * @param baseViewName
     * @param metaDataAsJSON
     * @param sourceInfoAsJSON
     * @return
     * @throws ModelConfigurationException
     */
    BaseView getBaseView(String baseViewType, String baseViewName, String metaDataAsJSON, String sourceInfoAsJSON)
            throws ModelConfigurationException;

    /**
     * List name, type and modification time of all base views
     * @return
     * @throws ModelConfigurationException
     */
    List<BaseViewInfo> listAllBaseViews() throws ModelConfigurationException;

    List<String> listAllBaseViewNames() throws ModelConfigurationException;

    List<String> listBaseViewNames(String baseViewType) throws ModelConfigurationException;

    /**
     * List the tables of a base view
     * @param baseViewName
     * @return
     * @throws ModelConfigurationException
     */
    List<BaseViewTableInfo> listAllTableInfo(String baseViewName) throws ModelConfigurationException;

    /**
     * List the columns of one table of a base view
     * @param baseViewName
     * @param tableName
     * @return
     * @throws ModelConfigurationException
     */
    List<? extends EntityItemColumn> listAllColumns(String baseViewName, String tableName) throws ModelConfigurationException;

    /**
     * Check whether a model of the given kind exists
     * @param modelName
     * @param modelType
     * @return
     * @throws ModelConfigurationException
     * @throws LogicalModelConfigurationException
     */
    boolean checkIfModelExists(String modelName, ModelType modelType)
            throws ModelConfigurationException, LogicalModelConfigurationException;

    void createBaseViewControlledEntity(BaseView baseView) throws ModelConfigurationException;

    void checkBaseViewPermissions(String name, ProductSecurityPermission permission) throws ModelConfigurationException;

    /**
     * Find the resources (model stores, mappings) that depend on the given model
     * @param modelName
     * @param modelType
     * @return
     * @throws ModelConfigurationException
     * @throws LogicalModelConfigurationException
     */
    List<DependentResourceInfo> findRelatedResources(String modelName, ModelType modelType)
            throws ModelConfigurationException, LogicalModelConfigurationException;

    void createLogicalModel(LogicalModel logicalModel) throws ModelConfigurationException, LogicalModelConfigurationException;

    LogicalModel getLogicalModel(String modelName) throws LogicalModelConfigurationException;

    /**
     * Get a logical model with only the entities and links the given mapping (or union) selects
     * @param modelName
     * @param mappingName
     * @return
     * @throws LogicalModelConfigurationException
     */
    LogicalModel getLogicalModelForPreview(String modelName, String mappingName) throws LogicalModelConfigurationException;

    void updateLogicalModel(String modelName, LogicalModel logicalModel) throws LogicalModelConfigurationException;

    void deleteLogicalModel(String modelName) throws LogicalModelConfigurationException;

    List<String> listLogicalModelNames() throws LogicalModelConfigurationException;

    /**
     * List name, modification time and mappings of all logical models
     * @return
     * @throws LogicalModelConfigurationException
     */
    List<LogicalModelInfo> listLogicalModels() throws LogicalModelConfigurationException;

    List<String> listLogicalModelEntities(String modelName) throws LogicalModelConfigurationException;

    List<String> listMappingsForLogicalModel(String logicalModelName);

    /**
     * Copy a logical model, optionally with its mappings
     * @param modelName
     * @param newModelName
     * @param copyMappings
     * @throws LogicalModelConfigurationException
     */
    void copyLogicalModel(String modelName, String newModelName, boolean copyMappings) throws LogicalModelConfigurationException;

    void createLogicalModelControlledEntity(LogicalModel logicalModel) throws ModelConfigurationException;

    void checkLogicalModelPermissions(String name, ProductSecurityPermission permission) throws LogicalModelConfigurationException;
}
