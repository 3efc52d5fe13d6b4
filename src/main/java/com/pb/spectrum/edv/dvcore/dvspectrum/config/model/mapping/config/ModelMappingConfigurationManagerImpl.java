/*
 * Manages model mappings for logical models, both simple mappings and unions that group other
 * mappings, and stores and loads all of them through an injected persistence manager. Create,
 * read, update and delete check a permission against the mapped logical model's name under one
 * secured entity type that initialize registers. The create and delete paths also keep the
 * primary-mapping flag in step: a model's first simple mapping becomes primary, and deleting the
 * primary promotes the first mapping still listed. The class also builds mapping summaries, copies
 * mappings, gets attribute suggestions, and wraps discovery lookups. It builds join suggestions
 * from discovered foreign keys and merges them into one join per connected group of tables, and it
 * previews one entity or join table by creating temporary views and running a select on the data
 * virtualization engine. All collaborators arrive through setters, and each must be set before any
 * method that uses it.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.config;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.discovery.common.configuration.ColumnProperty;
import com.pb.spectrum.discovery.common.configuration.DiscoveredRelationship;
import com.pb.spectrum.discovery.common.configuration.TableProperty;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelErrorCodes;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProviderIntegrator;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.VirtualDataStoreResults;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimpleView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewColumnInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.SimpleMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.BasicComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonOperator;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinBasic;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes.ModelMappingErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.logical.LogicalModelConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ModelMappingConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ModelMappingPersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceType;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.ModelMappingInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.ModelMappingUnionInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.SingleModelMappingInfo;
import com.pb.spectrum.metadata.federation.suggestions.common.ConsolidationException;
import com.pb.spectrum.metadata.federation.suggestions.common.DiscoveredEntityDefinition;
import com.pb.spectrum.metadata.federation.suggestions.common.DiscoveredEntityDefinitionProvider;
import com.pb.spectrum.metadata.federation.suggestions.common.SuggestionConsolidator;
import com.pb.spectrum.metadata.federation.suggestions.common.SuggestionEntity;
import com.pb.spectrum.metadata.federation.suggestions.common.SuggestionEntityInfo;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of ModelMappingConfigurationManager interface
 *
 */
public class ModelMappingConfigurationManagerImpl implements ModelMappingConfigurationManager {
    /**
     * Every existence check, create, update, delete and primary-flag change in this class reads or
     * writes through this store.
     */
    private ModelMappingPersistenceManager mappingPersistenceManager;

    /**
     * Guards the CRUD methods. The id passed with the secured entity type is the logical model
     * name in the CRUD methods, and the raw caller-supplied name in checkPermissions and
     * listModelMappingNames.
     */
    private ProductSecurityManager productSecurityManager;

    /**
     * Turns the attributes chosen in getSuggestionsForModel into suggestion entities; its
     * ConsolidationException is rethrown as a model-not-found error.
     */
    private SuggestionConsolidator suggestionConsolidator;

    /**
     * Used only by getSuggestionsForModel, to load the logical model whose entity or link
     * attributes are examined.
     */
    private LogicalModelConfigurationManager logicalModelConfigurationManager;

    /**
     * Source of discovered tables, columns and relationships, used by the lookup wrappers and by
     * getJoinSuggestion.
     */
    private DiscoveredEntityDefinitionProvider discoveredEntityDefinitionProvider;

    /**
     * Creates the temporary views and data-source entries that a preview query runs against.
     */
    private ModelMappingBaseViewGenerator baseViewModelMappingConverter;

    /**
     * Runs preview queries; its DataFederationEngineException is rethrown as a preview failure.
     */
    private DataVirtualizationProviderIntegrator dataVirtualizationProviderIntegrator;

    /**
     * Name given to the in-memory mapping that the preview methods build; it is also half of the
     * base view prefix.
     */
    private static final String TEMP_MAPPING_NAME = "TempMapping";

    /**
     * Mapped model name of the in-memory preview mapping, used as the schema part of the preview
     * query; the two temp names give the prefix TempMappedModel_TempMapping.
     */
    private static final String TEMP_MAPPED_MODEL_NAME = "TempMappedModel";

    /**
     * Setter injection with no null check: a collaborator left unset shows up as a
     * NullPointerException on the first call that uses it.
     */
    public void setDataVirtualizationProviderIntegrator(DataVirtualizationProviderIntegrator dataVirtualizationProviderIntegrator) {
        this.dataVirtualizationProviderIntegrator = dataVirtualizationProviderIntegrator;
    }

    public void setBaseViewModelMappingConverter(ModelMappingBaseViewGenerator baseViewModelMappingConverter) {
        this.baseViewModelMappingConverter = baseViewModelMappingConverter;
    }

    public void setMappingPersistenceManager(ModelMappingPersistenceManager mappingPersistenceManager) {
        this.mappingPersistenceManager = mappingPersistenceManager;
    }

    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    public void setSuggestionConsolidator(SuggestionConsolidator suggestionConsolidator) {
        this.suggestionConsolidator = suggestionConsolidator;
    }

    public void setLogicalModelConfigurationManager(LogicalModelConfigurationManager logicalModelConfigurationManager) {
        this.logicalModelConfigurationManager = logicalModelConfigurationManager;
    }

    public void setDiscoveredEntityDefinitionProvider(DiscoveredEntityDefinitionProvider discoveredEntityDefinitionProvider) {
        this.discoveredEntityDefinitionProvider = discoveredEntityDefinitionProvider;
    }

    // Registration field to distinguish security entity type
    private static final String securedEntityType = "Metadata Insights.Logical Model";

    /**
     * Registers the secured entity type with the four permissions that the CRUD methods check;
     * this call must happen before permission checks are made against that type.
     */
    public void initialize() {
        productSecurityManager.registerControlledEntityType(securedEntityType, new ProductSecurityPermission[] { ProductSecurityPermission.READ,
                ProductSecurityPermission.WRITE, ProductSecurityPermission.CREATE, ProductSecurityPermission.DELETE });
    }

    /**
     * Create a model mapping
     *
     * @param modelMapping
     */
    @Override
    public void createModelMapping(ModelMappingSimple modelMapping) throws ModelConfigurationException {

        // The duplicate check uses the base ModelMapping type and runs before the permission
        // check, so a taken name yields ALREADY_EXISTS even for a caller lacking CREATE.
        if (mappingPersistenceManager.getModelMapping(modelMapping.getMappedModelName(), modelMapping.getName(), ModelMapping.class) != null) {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ALREADY_EXISTS.name(),
                String.format(ModelMappingErrorCodes.SDF_CFG_MM_ALREADY_EXISTS.getDetail(), modelMapping.getName()));
        }
        // Check if user has permission for current logical model
        if (productSecurityManager.hasPermission(modelMapping.getMappedModelName(), securedEntityType, ProductSecurityPermission.CREATE)) {

            // Read before the new mapping is stored, so a null here means the model has no primary
            // yet and the incoming mapping will be its first.
            ModelMapping primaryMapping = mappingPersistenceManager.getPrimaryMappingForLogicalModel(modelMapping.getMappedModelName());

            // If there are no mappings, set the first mapping as the primary mapping
            if (primaryMapping == null) {
                // When a primary already exists, the incoming flag is stored exactly as the caller
                // set it.
                modelMapping.setPrimaryMapping(true);
            }

            // Create model entity security
            productSecurityManager.createControlledEntity(securedEntityType, modelMapping.getMappedModelName());
            // The controlled entity is created again on each create for the same model name; the
            // mapping itself is persisted only after the permission check passes.
            mappingPersistenceManager.createModelMapping(modelMapping);
        } else {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_CREATE.name(),
                ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_CREATE.getDetail());
        }
    }

    /**
     * Get model mapping for the logical model and mapping name
     *
     * @param modelName
     * @param mappingName
     * @throws ModelConfigurationException
     */
    @Override
    public ModelMappingSimple getModelMapping(String modelName, String mappingName) throws ModelConfigurationException {
        // READ is checked before the lookup, so a caller without access gets ACCESS_DENIED_READ
        // whether or not the mapping exists.
        if (productSecurityManager.hasPermission(modelName, securedEntityType, ProductSecurityPermission.READ)) {
            // Requests the ModelMappingSimple type, so only a simple mapping is returned here;
            // unions are read through getModelMappingUnion.
            ModelMappingSimple modelMapping = mappingPersistenceManager.getModelMapping(modelName, mappingName, ModelMappingSimple.class);
            if (modelMapping != null) {
                return modelMapping;
            }
            // The not-found detail names the mapping as model.mapping, for example Sales.Main.
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name(),
                String.format(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.getDetail(), String.format("%s.%s", modelName, mappingName)));
        }
        throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_READ.name(),
            String.format(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_READ.getDetail(), modelName));
    }

    /**
     * Update a model mapping
     *
     * @param modelMapping
     * @throws ModelConfigurationException
     */
    @Override
    public void updateModelMapping(ModelMappingSimple modelMapping) throws ModelConfigurationException {

        // Check if model mapping exists
        if (mappingPersistenceManager.getModelMapping(modelMapping.getMappedModelName(), modelMapping.getName(), ModelMappingSimple.class)
            == null) {
            // Existence is checked before WRITE, so a missing mapping reports NOT_FOUND even to a
            // caller without write permission.
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name(),
                String.format(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.getDetail(), modelMapping.getFullyQualifiedName()));
        }

        // Check if they have permission to update
        if (productSecurityManager.hasPermission(modelMapping.getMappedModelName(), securedEntityType, ProductSecurityPermission.WRITE)) {
            // Passes the caller's object unchanged, including its primary flag, so this path can
            // change which mapping is primary.
            mappingPersistenceManager.updateModelMapping(modelMapping);
        } else {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_WRITE.name(),
                String.format(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_WRITE.getDetail(), modelMapping.getFullyQualifiedName()));
        }
    }

    /**
     * Delete the model mapping
     *
     * @param modelName
     * @param mappingName
     * @throws ModelConfigurationException
     */
    @Override
    public void deleteModelMapping(String modelName, String mappingName) throws ModelConfigurationException {

        // Loaded first because its primary flag decides, after the delete, whether another mapping
        // must be promoted.
        ModelMappingSimple modelMapping = mappingPersistenceManager.getModelMapping(modelName, mappingName, ModelMappingSimple.class);

        if (modelMapping == null) {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name(),
                String.format(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.getDetail(), modelName));
        }

        if (productSecurityManager.hasPermission(modelName, securedEntityType, ProductSecurityPermission.DELETE)) {

            // The flag is read before the record is removed, and it is the only state needed
            // afterwards.
            boolean isPrimaryMapping = modelMapping.isPrimaryMapping();
            mappingPersistenceManager.deleteModelMapping(modelName, mappingName, ModelMappingSimple.class);
            // Removes the controlled entity keyed by the logical model name, the same key used by
            // every permission check in this class.
            productSecurityManager.deleteControlledEntity(securedEntityType, modelName);

            if (isPrimaryMapping) {
                // Promotes the first remaining mapping of the model so that the model keeps a
                // primary after its primary is deleted.
                resetPrimaryMappingForLogicalModel(modelName);
            }

        } else {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_DELETE.name(),
                String.format(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_DELETE.getDetail(), modelName));
        }
    }

    /**
     * List the model mapping names
     *
     * @return
     */
    @Override
    public List<String> listModelMappingNames() {
        // The persistence manager's list is filtered in place and then returned.
        List<String> modelMappingNames = mappingPersistenceManager.listModelMappingNames();
        // filter model names by permission
        productSecurityManager.filterCollection(modelMappingNames, securedEntityType, ProductSecurityPermission.READ,
            (IdRetrievalStrategy & Serializable) obj -> (Serializable) obj);
        return modelMappingNames;
    }

    @Override
    public void createControlledEntity(ModelMapping modelMapping) {
        // Registers the model name as a controlled entity without any permission check; callers
        // decide when this is allowed.
        productSecurityManager.createControlledEntity(securedEntityType, modelMapping.getMappedModelName());
    }

    /**
     * Check user permissions for the logical model
     *
     * @param modelMappingName
     * @param permission
     * @throws ModelConfigurationException
     */
    @Override
    public void checkPermissions(String modelMappingName, ProductSecurityPermission permission) throws ModelConfigurationException {
        // Checks any permission, not just the four CRUD ones, against the given name used directly
        // as the secured id. The error detail is formatted with the permission name first and then
        // the name.
        if (!productSecurityManager.hasPermission(modelMappingName, securedEntityType, permission)) {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED.name(),
                    String.format(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED.getDetail(), permission.name(), modelMappingName));
        }
    }

    /**
     * Set the primary mapping for a logical model
     *
     * @param modelName
     */
    @Override
    public void setPrimaryMappingForLogicalModel(String modelName, String mappingName) {
        // Get the mapping that is currently marked as primary
        ModelMapping oldPrimaryMapping = mappingPersistenceManager.getPrimaryMappingForLogicalModel(modelName);

        // If current primary mapping exists, then set primary flag to false
        if (oldPrimaryMapping != null) {
            oldPrimaryMapping.setPrimaryMapping(false);
            // Only the primary flag is persisted, not the rest of the mapping.
            mappingPersistenceManager.updatePrimaryFlagForModelMapping(oldPrimaryMapping);
        }
        // Set the primary flag for the new primary mapping
        ModelMapping newPrimaryMapping = mappingPersistenceManager.getModelMapping(modelName, mappingName, ModelMapping.class);

        // If mappingName is already the primary, it is first cleared above and then set again
        // here, giving two flag updates with the same end state.
        if (newPrimaryMapping != null) {
            newPrimaryMapping.setPrimaryMapping(true);
            mappingPersistenceManager.updatePrimaryFlagForModelMapping(newPrimaryMapping);
        }
    }

    /**
     * Get the primary mapping for a logical model
     *
     * @param logicalModel
     * @return
     */
    @Override
    public ModelMapping getPrimaryMappingForLogicalModel(String logicalModel) {
        // Plain delegation with no permission check; the result is null when the model has no
        // primary mapping.
        return mappingPersistenceManager.getPrimaryMappingForLogicalModel(logicalModel);
    }

    /**
     * Create a model mapping union
     *
     * @param unionInfo
     */
    @Override
    public void createModelMappingUnion(ModelMappingUnionInfo unionInfo) throws ModelConfigurationException {

        // Same duplicate rule as for simple mappings: the base type is checked, and this runs
        // before the CREATE check.
        if (mappingPersistenceManager.getModelMapping(unionInfo.getMappedModelName(), unionInfo.getName(), ModelMapping.class) != null) {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ALREADY_EXISTS.name(),
                    String.format(ModelMappingErrorCodes.SDF_CFG_MM_ALREADY_EXISTS.getDetail(), unionInfo.getName()));
        }

        // Check if user has permission for current logical model
        if (productSecurityManager.hasPermission(unionInfo.getMappedModelName(), securedEntityType, ProductSecurityPermission.CREATE)) {

            // Create model entity security
            productSecurityManager.createControlledEntity(securedEntityType, unionInfo.getMappedModelName());

            // Unlike createModelMapping, no primary is assigned automatically here; the union
            // keeps whatever flag the info object carries.
            ModelMappingUnion modelMappingUnion = convertToModelMappingUnion(unionInfo);

            mappingPersistenceManager.createModelMapping(modelMappingUnion);
        } else {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_CREATE.name(),
                    ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_CREATE.getDetail());
        }
    }

    /**
     * Convert the model mapping union info object to model mapping
     *
     * @param unionInfo
     * @return
     */
    private ModelMappingUnion convertToModelMappingUnion(ModelMappingUnionInfo unionInfo) {
        // Builds a fresh union from the info object on every create and update, so member mappings
        // are always re-read from storage rather than taken from the caller.
        ModelMappingUnion mappingUnion = new ModelMappingUnion();
        mappingUnion.setName(unionInfo.getName());
        mappingUnion.setMappedModelName(unionInfo.getMappedModelName());
        mappingUnion.setUnionType(unionInfo.getUnionType());

        List<ModelMapping> modelMappingList = new ArrayList<>();
        // Each member name is resolved within the union's own logical model, in the order given.
        // The result is added as the persistence manager returns it, with no existence check.
        for (String mappingName : unionInfo.getMappingNames()) {
            modelMappingList.add(mappingPersistenceManager.getModelMapping(unionInfo.getMappedModelName(), mappingName, ModelMapping.class));
        }
        mappingUnion.setModelMappings(modelMappingList);
        mappingUnion.setPrimaryMapping(unionInfo.isPrimaryMapping());
        return mappingUnion;
    }

    /**
     * Get model Mapping Union for the model
     *
     * @param modelName
     * @param mappingName
     * @throws ModelConfigurationException
     */
    @Override
    public ModelMappingUnion getModelMappingUnion(String modelName, String mappingName) throws ModelConfigurationException {
        // Same ordering as getModelMapping: READ first, then a type-specific lookup that only
        // returns a union.
        if (productSecurityManager.hasPermission(modelName, securedEntityType, ProductSecurityPermission.READ)) {
            ModelMappingUnion modelMappingUnion = mappingPersistenceManager.getModelMapping(modelName, mappingName, ModelMappingUnion.class);
            if (modelMappingUnion != null) {
                return modelMappingUnion;
            }
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name(),
                    String.format(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.getDetail(), String.format("%s.%s", modelName, mappingName)));
        }
        throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_READ.name(),
                String.format(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_READ.getDetail(), modelName));
    }

    /**
     * Delete the model mapping union
     *
     * @param modelName
     * @param mappingName
     * @throws ModelConfigurationException
     */
    @Override
    public void deleteModelMappingUnion(String modelName, String mappingName) throws ModelConfigurationException {

        // Loaded first so that its mapped model name and primary flag are available after the
        // record is deleted.
        ModelMappingUnion modelMappingUnion = mappingPersistenceManager.getModelMapping(modelName, mappingName, ModelMappingUnion.class);

        if (modelMappingUnion == null) {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name(),
                    String.format(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.getDetail(), modelName));
        }

        // The permission id comes from the stored union's mapped model name rather than from the
        // modelName argument.
        if (productSecurityManager.hasPermission(modelMappingUnion.getMappedModelName(), securedEntityType, ProductSecurityPermission.DELETE)) {
            mappingPersistenceManager.deleteModelMapping(modelName, mappingName, ModelMappingUnion.class);
            productSecurityManager.deleteControlledEntity(securedEntityType, modelName);

            // Uses the flag on the object loaded before deletion; the stored record is already
            // gone at this point.
            if (modelMappingUnion.isPrimaryMapping()) {
                resetPrimaryMappingForLogicalModel(modelName);
            }
        } else {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_DELETE.name(),
                    String.format(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_DELETE.getDetail(), modelName));
        }
    }

    /**
     * Promotes index 0 of whatever order the persistence manager lists the model's mappings in.
     * The base type is used, so a simple mapping or a union can become primary. An empty list
     * leaves the model without a primary.
     */
    private void resetPrimaryMappingForLogicalModel(String modelName) {
        List<ModelMapping> modelMappings = mappingPersistenceManager.listModelMappingsForLogicalModel(modelName, ModelMapping.class);

        if (modelMappings.size() > 0) {
            ModelMapping newPrimaryMapping = modelMappings.get(0);
            newPrimaryMapping.setPrimaryMapping(true);
            // Only the flag of the promoted mapping is saved; other mappings are not touched.
            mappingPersistenceManager.updatePrimaryFlagForModelMapping(newPrimaryMapping);
        }
    }

    /**
     * Update the model mapping union
     *
     * @param unionInfo
     * @throws ModelConfigurationException
     */
    @Override
    public void updateModelMappingUnion(ModelMappingUnionInfo unionInfo) throws ModelConfigurationException {

        // Check if model mapping exists
        if (mappingPersistenceManager.getModelMapping(unionInfo.getMappedModelName(), unionInfo.getName(), ModelMappingUnion.class) == null) {
            // Checks existence with the union type, so a simple mapping with the same name does
            // not count as an existing union.
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name(),
                    String.format(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.getDetail(), unionInfo.getName()));
        }

        // Check if they have permission to update
        if (productSecurityManager.hasPermission(unionInfo.getMappedModelName(), securedEntityType, ProductSecurityPermission.WRITE)) {
            // Re-resolves every member name, so a member added or removed in the info object takes
            // effect in the stored union.
            ModelMappingUnion mappingUnion = convertToModelMappingUnion(unionInfo);
            mappingPersistenceManager.updateModelMapping(mappingUnion);
        } else {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_WRITE.name(),
                    String.format(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_WRITE.getDetail(),
                            String.format("%s.%s", unionInfo.getMappedModelName(), unionInfo.getName())));
        }
    }

    /**
     * Find the resources dependent on the model mapping
     *
     * @param modelName
     * @param mappingName
     * @return
     */
    @Override
    public List<DependentResourceInfo> findDependentResourcesForMapping(String modelName, String mappingName)
            throws ModelConfigurationException {
        // Verify mapping exists
        if (mappingPersistenceManager.getModelMapping(modelName, mappingName, ModelMapping.class) == null) {
            // The base type is used, so the name may belong to a simple mapping or to a union.
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name(),
                    String.format(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.getDetail(), mappingName));
        }

        // Unions that reference the mapping come first in the result, each tagged as a
        // ModelMappingUnion resource.
        List<DependentResourceInfo> dependentResourceInfoList = mappingPersistenceManager
                .findRelatedModelMappingUnion(modelName, mappingName).stream()
                .map(modelMappingUnion -> new DependentResourceInfo(modelMappingUnion, ResourceType.ModelMappingUnion))
                .collect(Collectors.toList());

        // Model stores are then appended, looked up with the MappingSimple model type, each tagged
        // as a ModelStore resource.
        dependentResourceInfoList.addAll(mappingPersistenceManager.findRelatedModelStoreNames(modelName, mappingName, ModelType.MappingSimple).stream()
                .map(modelStore -> new DependentResourceInfo(modelStore, ResourceType.ModelStore)).collect(Collectors.toList()));
        return dependentResourceInfoList;
    }

    /**
     * Find the resources dependent on the model mapping union
     *
     * @param modelName
     * @param mappingName
     * @return
     */
    @Override
    public List<DependentResourceInfo> findDependentResourcesForUnion(String modelName, String mappingName) throws ModelConfigurationException {
        // Verify mapping exists
        if (mappingPersistenceManager.getModelMapping(modelName, mappingName, ModelMappingUnion.class) == null) {
            // A union can only be referenced by model stores, so unlike the simple-mapping variant
            // no union lookup is made.
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name(),
                    String.format(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.getDetail(), modelName));
        } else {
            return mappingPersistenceManager.findRelatedModelStoreNames(modelName, mappingName, ModelType.MappingUnion).stream()
                    .map(modelStore -> new DependentResourceInfo(modelStore, ResourceType.ModelStore)).collect(Collectors.toList());
        }
    }

    /**
     * Get the list of all mappings for the given Logical Model
     *
     * @param modelName
     * @return
     */
    @Override
    public List<ModelMappingInfo> listModelMappingsForLogicalModel(String modelName) {
        // Simple mappings are summarised first and unions after them, each group in the order the
        // persistence manager returns it.
        List<ModelMappingInfo> mappingInfoList = new ArrayList<>();
        // Query the single mappings
        List<ModelMappingSimple> modelMappings = mappingPersistenceManager.listModelMappingsForLogicalModel(modelName, ModelMappingSimple.class);
        // Populate the ModelMappingInfo for each single mapping
        for (ModelMappingSimple mapping : modelMappings) {
            SingleModelMappingInfo modelMappingInfo = new SingleModelMappingInfo(mapping.getName(), mapping.getMappedModelName());

            // Insertion-ordered sets drop repeated names but keep the order in which each was
            // first seen across all entity and join tables.
            Set<String> sourceModels = new LinkedHashSet<>();
            Set<String> sourceConnections = new LinkedHashSet<>();

            // Retrieve the list of tables used in the mapping for entityTables
            for (MappingEntityTable entityTable : mapping.getEntityTables()) {
                for (BaseViewTableInfo tableInfo : entityTable.getSelectTransform().getFrom()) {
                    // A table without an id is counted as a base view and recorded by base view
                    // name; a table with an id is recorded by its data source connection. Example:
                    // {no id, view A} and {id t1, connection C} give sourceModels [A] and
                    // sourceConnections [C].
                    if (tableInfo.getTableId() == null || StringUtils.isEmpty(tableInfo.getTableId())) {
                        sourceModels.add(tableInfo.getBaseViewName());
                    } else {
                        sourceConnections.add(tableInfo.getDataSourceConnectionName());
                    }
                }
            }
            // Retrieve the list of tables used in the mapping for joinTables
            for (MappingJoinTable joinTable : mapping.getJoinTables()) {
                // Join tables are scanned with the same rule and add to the same two sets, so a
                // connection used by both kinds of table appears once.
                for (BaseViewTableInfo tableInfo : joinTable.getSelectTransform().getFrom()) {
                    if (tableInfo.getTableId() == null || StringUtils.isEmpty(tableInfo.getTableId())) {
                        sourceModels.add(tableInfo.getBaseViewName());
                    } else {
                        sourceConnections.add(tableInfo.getDataSourceConnectionName());
                    }
                }
            }

            // Sets are copied into lists because the info object takes lists.
            modelMappingInfo.setSourceModels(new ArrayList<>(sourceModels));
            modelMappingInfo.setSourceConnections(new ArrayList<>(sourceConnections));
            modelMappingInfo.setLastModifiedDateTime(mapping.getLastModifiedDateTime());
            modelMappingInfo.setPrimaryMapping(mapping.isPrimaryMapping());
            mappingInfoList.add(modelMappingInfo);
        }

        List<ModelMappingUnion> modelMappingUnionList = mappingPersistenceManager.listModelMappingsForLogicalModel(modelName, ModelMappingUnion.class);

        for (ModelMappingUnion mappingUnion : modelMappingUnionList) {
            ModelMappingUnionInfo unionInfo = new ModelMappingUnionInfo(mappingUnion.getName(), mappingUnion.getMappedModelName());
            // Only member names are exposed; the member mappings themselves are not included in
            // the summary.
            unionInfo.setMappingNames(mappingUnion.getModelMappings().stream().map(ModelMapping::getName).collect(Collectors.toList()));
            unionInfo.setLastModifiedDateTime(mappingUnion.getLastModifiedDateTime());
            unionInfo.setPrimaryMapping(mappingUnion.isPrimaryMapping());
            mappingInfoList.add(unionInfo);
        }

        return mappingInfoList;
    }

    /**
     * Copy a model mapping
     * @param modelMappingInfo
     * @param newModelMappingName
     * @throws ModelConfigurationException
     */
    @Override
    public void copyModelMapping(ModelMappingInfo modelMappingInfo, String newModelMappingName) throws ModelConfigurationException {

        // The simple path goes through getModelMapping and createModelMapping, so READ on the
        // source, the duplicate-name check and CREATE are all enforced.
        if (modelMappingInfo instanceof SingleModelMappingInfo) {
            ModelMappingSimple oldMapping = getModelMapping(modelMappingInfo.getMappedModelName(), modelMappingInfo.getName());
            ModelMappingSimple newModelMapping = new ModelMappingSimple(oldMapping, modelMappingInfo.getMappedModelName(),
                    newModelMappingName);
            // createModelMapping can still turn this back on when the model currently has no
            // primary mapping.
            newModelMapping.setPrimaryMapping(false); // Copied mapping should not be the primary mapping by default
            createModelMapping(newModelMapping);
        } else if (modelMappingInfo instanceof ModelMappingUnionInfo) {
            // The union path copies straight from the info object given, without reading the
            // stored union; createModelMappingUnion checks name collisions and CREATE. Any other
            // ModelMappingInfo subtype falls through and nothing is created.
            ModelMappingUnionInfo newUnionInfo = new ModelMappingUnionInfo(newModelMappingName, (ModelMappingUnionInfo) modelMappingInfo);
            createModelMappingUnion(newUnionInfo);
        }
    }

    /**
     * Get suggestions for the given model or entity or link or attribute
     * @param suggestionEntityInfo
     * @return
     * @throws ModelConfigurationException
     */
    @Override
    public List<SuggestionEntity> getSuggestionsForModel(SuggestionEntityInfo suggestionEntityInfo) throws ModelConfigurationException {
        try {
            // A missing model surfaces as LogicalModelConfigurationException, which the first
            // catch turns into LM_NOT_FOUND.
            LogicalModel logicalModel = logicalModelConfigurationManager.getLogicalModel(suggestionEntityInfo.getModelName());
            List<Attribute> selectedAttributes;
            if (!(suggestionEntityInfo.isLink())) {
                // suggestion is requested for entity
                Entity entity = logicalModel.getEntities().stream().filter(logicalEntity -> logicalEntity.getName()
                                .equals(suggestionEntityInfo.getEntityName())).findFirst().get();
                // A null or empty attribute list means the whole entity; otherwise only attributes
                // whose names appear exactly in the list are kept, and unknown names are ignored.
                if (suggestionEntityInfo.getAttributeList() != null && !(suggestionEntityInfo.getAttributeList().isEmpty())) {
                    // suggestion is requested for particular attribute
                    selectedAttributes = entity.getAttributes().stream().filter(attribute -> suggestionEntityInfo.getAttributeList()
                            .contains(attribute.getName())).collect(Collectors.toList());
                } else {
                    // suggestion is requested for whole entity
                    selectedAttributes = entity.getAttributes();
                }
            } else {
                // suggestion is requested for link
                Link link = logicalModel.getLinks().stream().filter(linkEntity -> linkEntity.getName()
                        .equals(suggestionEntityInfo.getEntityName())
                        && linkEntity.getSourceEntity().getName().equalsIgnoreCase(suggestionEntityInfo.getSourceEntityName())
                        && linkEntity.getTargetEntity().getName().equalsIgnoreCase(suggestionEntityInfo.getTargetEntityName())).findFirst().get();
                // Same selection rule as for entities: a null or empty list selects every
                // attribute of the link.
                if (suggestionEntityInfo.getAttributeList() != null && !(suggestionEntityInfo.getAttributeList().isEmpty())) {
                    // suggestion is requested for particular attribute
                    selectedAttributes = link.getAttributes().stream().filter(attribute -> suggestionEntityInfo.getAttributeList()
                            .contains(attribute.getName())).collect(Collectors.toList());
                } else {
                    // suggestion is requested for whole link
                    selectedAttributes = link.getAttributes();
                }
            }
            // Suggestions are computed only from the selected attributes, in the order they were
            // selected.
            List<SuggestionEntity> suggestionEntityList = suggestionConsolidator.getSuggestionEntities(selectedAttributes);
            return suggestionEntityList;
        } catch (LogicalModelConfigurationException e) {
            // The original exception is not attached as the cause here, unlike the
            // ConsolidationException case below.
            throw new ModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.getDetail(), suggestionEntityInfo.getModelName()));
        } catch (ConsolidationException e) {
            // Consolidation failures are reported with the same model-not-found code, with the
            // cause kept.
            throw new ModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.getDetail(), suggestionEntityInfo.getModelName()), e);
        }
    }

    /**
     * Get the discovered entity definition
     * @param tableId
     * @return
     * @throws ModelConfigurationException
     */
    @Override
    public DiscoveredEntityDefinition getDiscoveredEntityDefinition(String tableId) throws ModelConfigurationException {
        try {
            // Thin wrapper: any ConsolidationException from discovery becomes ENTITY_FETCH_FAILURE
            // with the cause attached.
            return discoveredEntityDefinitionProvider.getDiscoveredEntityDefinition(tableId);
        } catch (ConsolidationException e) {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.name(),
                    ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.getDetail(), e);
        }
    }

    /**
     * Get the list of discovered tables for the given data source connection
     * @param connectionName
     * @return
     * @throws ModelConfigurationException
     */
    @Override
    public List<com.pb.spectrum.discovery.common.configuration.Entity> getDiscoveredTablesForConnection(String connectionName)
            throws ModelConfigurationException {
        try {
            // Same wrapping as getDiscoveredEntityDefinition, but returns every discovered table
            // for the connection.
            return discoveredEntityDefinitionProvider.getDiscoveredConnectionTables(connectionName);
        } catch (ConsolidationException e) {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.name(),
                    ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.getDetail(), e);
        }
    }

    /**
     * Find the list of discovered tables for the given data source connection
     * @param connectionName
     * @param searchQuery
     * @return
     * @throws ModelConfigurationException
     */
    @Override
    public List<com.pb.spectrum.discovery.common.configuration.Entity> findDiscoveredTablesForConnection(String connectionName,
            String searchQuery) throws ModelConfigurationException {
        try {
            // The search query is passed through unchanged; matching is done entirely by the
            // discovery provider.
            return discoveredEntityDefinitionProvider.findDiscoveredConnectionTables(connectionName, searchQuery);
        } catch (ConsolidationException e) {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.name(),
                    ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.getDetail(), e);
        }
    }

    /**
     * Suggest joins between the given discovered tables based on their discovered relationships
     * @param listTableIds
     * @return
     * @throws ModelConfigurationException
     */
    @Override
    public List<JoinBasic> getJoinSuggestion(List<String> listTableIds) throws ModelConfigurationException {
        List<com.pb.spectrum.discovery.common.configuration.Entity> selctedTablesInAutoSuggestion;
        try {
            // A null or empty id list returns null rather than an empty list, before discovery is
            // contacted.
            if(listTableIds == null || listTableIds.isEmpty()) {
                return null;
            }
            // Only the selected tables are fetched, and their relationships are the only source of
            // suggestions.
            selctedTablesInAutoSuggestion = discoveredEntityDefinitionProvider.findDiscoveredTables(listTableIds);
        } catch (ConsolidationException e) {
            throw new ModelConfigurationException("Discovery exception", "Error while fetching entities from discovery", e);
        }
        // Remains null when discovery returns no tables, and getCombinedJoinList passes null
        // straight through.
        List<JoinBasic> joinList = null;

        if (!selctedTablesInAutoSuggestion.isEmpty()) {
            joinList = new ArrayList<>();
            for (com.pb.spectrum.discovery.common.configuration.Entity entity : selctedTablesInAutoSuggestion) {
                // The table's properties are cast to TableProperty; its connection name is later
                // used for both column operands of every join built from this table.
                TableProperty tableProperty = (TableProperty) entity.getProperties();
                String dataSourceConnectionName = tableProperty.getDataSourceConnectionName();
                String tableName = entity.getName();
                String tableId = entity.getId();
                List<DiscoveredRelationship> relationshipObjectList = tableProperty.getRelationshipObjectList();

                // Only OUT relationships are used, where the current table holds the foreign key,
                // so each key pair is proposed once, from the foreign-key side.
                for (DiscoveredRelationship discoveredRelationship : relationshipObjectList) {
                    if (discoveredRelationship.getFkdirection().equals(DiscoveredRelationship.FKDIRECTION.OUT)) {
                        Map<String, String> primaryUniqueTableIdNameMap = discoveredRelationship.getPrimaryUniqueTableIdNameMap();
                        Map<String, String> primaryUniqueColumnIdNameMap = discoveredRelationship.getPrimaryUniqueColumnIdNameMap();
                        Map<String, String> fkTableIdNameMap = discoveredRelationship.getFkTableIdNameMap();
                        Map<String, String> fkColumnIdNameMap = discoveredRelationship.getFkColumnIdNameMap();

                        // Only the first entry of each id-to-name map is read, so each
                        // relationship contributes a single table pair and a single column pair.
                        String primaryTableId = primaryUniqueTableIdNameMap.keySet().iterator().next();
                        String fkTableId = fkTableIdNameMap.keySet().iterator().next();

                        // The referenced table must also be among the selected tables, and
                        // self-references are skipped. Example: ids [orders, customers], where
                        // orders.customer_id points to customers, gives one join with orders on
                        // the left and customers on the right.
                        if (listTableIds.contains(primaryTableId) && !tableId.equals(primaryTableId)) {
                            com.pb.spectrum.discovery.common.configuration.Entity primaryKeyTable = null;
                            com.pb.spectrum.discovery.common.configuration.Entity fkKeyTable = null;
                            com.pb.spectrum.discovery.common.configuration.Entity discoveredColumnEntity = null;
                            com.pb.spectrum.discovery.common.configuration.Entity discoveredConnectedColumnEntity = null;
                            try {
                                // Four discovery lookups fetch both tables and both key columns by
                                // id, so their table and column properties can be read.
                                primaryKeyTable = discoveredEntityDefinitionProvider.getDiscoveredEntitiesById(primaryTableId);
                                fkKeyTable = discoveredEntityDefinitionProvider.getDiscoveredEntitiesById(fkTableId);
                                discoveredColumnEntity = discoveredEntityDefinitionProvider.getDiscoveredEntitiesById(fkColumnIdNameMap.entrySet().iterator().next().getKey());
                                discoveredConnectedColumnEntity = discoveredEntityDefinitionProvider.getDiscoveredEntitiesById(primaryUniqueColumnIdNameMap.entrySet().iterator().next().getKey());
                            } catch (ConsolidationException e) {
                                throw new ModelConfigurationException("Discovery exception", "Error while fetching entities from discovery", e);
                            }

                            JoinBasic join = null;
                            Optional<JoinBasic> any = null;
                            // A join already built for the same foreign-key table and referenced
                            // table is reused, so a second relationship between the same pair adds
                            // its column pair to that join instead of creating a new join.
                            if (!joinList.isEmpty()) {
                                any = joinList.stream().filter(joinEntry ->
                                        joinEntry.getLeftTableInfo().getTableId().equals(fkTableId) && joinEntry.getJoinComparisonCriteria()
                                                .get(0).getRightTableInfo().getTableId().equals(primaryTableId)).findAny();
                            }

                            if (any != null && any.isPresent()) {
                                join = any.get();
                            } else {
                                // New joins put the foreign-key table on the left and one INNER
                                // criteria pointing at the referenced table on the right.
                                join = new JoinBasic();
                                List<JoinComparisonCriteria> joinComparisonCriteriaList = new ArrayList<>();
                                join.setJoinComparisonCriteria(joinComparisonCriteriaList);
                                join.setLeftTableInfo(getBaseViewTableInfo(fkKeyTable));
                                JoinComparisonCriteria joinComparisonCriteria = new JoinComparisonCriteria();
                                joinComparisonCriteria.setJoinType(JoinComparisonCriteria.JoinTypes.INNER);
                                joinComparisonCriteria.setRightTableInfo(getBaseViewTableInfo(primaryKeyTable));
                                List<ComparisonCriteria> comparisonCriteriaList = new ArrayList<>();
                                joinComparisonCriteria.setComparisonCriteriaList(comparisonCriteriaList);
                                joinComparisonCriteriaList.add(joinComparisonCriteria);
                            }
                            BasicComparisonCriteria basicComparisonCriteria = new BasicComparisonCriteria();
                            // The primary operand is the foreign-key column of the table being
                            // scanned, and the secondary operand is the referenced column of the
                            // primary table; they are compared with EQUALS.
                            SimpleMetaViewColumn primaryOperand = getPrimaryOperand(dataSourceConnectionName, tableName, tableId, fkColumnIdNameMap, discoveredColumnEntity);
                            basicComparisonCriteria.setPrimaryOperand(primaryOperand);
                            basicComparisonCriteria.setComparisonOperator(ComparisonOperator.EQUALS);
                            SimpleMetaViewColumn secondaryOperand  = getSecondaryOperand(dataSourceConnectionName, primaryUniqueColumnIdNameMap, primaryKeyTable, discoveredConnectedColumnEntity);
                            List<MetaViewColumn> secondaryOperandColumns = new ArrayList<>();
                            secondaryOperandColumns.add(secondaryOperand);
                            basicComparisonCriteria.setSecondaryOperands(secondaryOperandColumns);
                            // Column comparisons always go into the first join criteria, which is
                            // the only one a join has at this stage.
                            join.getJoinComparisonCriteria().get(0).getComparisonCriteriaList().add(basicComparisonCriteria);
                            // A reused join is already in the list, so it is only added when it
                            // was newly created.
                            if (!joinList.contains(join)) {
                                joinList.add(join);
                            }

                        }
                    }
                }
            }
        }
         // Merges joins that share tables, so the caller gets one join per connected group of
         // tables.
         joinList = getCombinedJoinList(joinList);
        return joinList;
    }

    /**
     * Public and static; mutates both the given list (swaps and removals) and the JoinBasic
     * objects in it (left and right tables and operands swapped). Null or a single join is
     * returned unchanged. Otherwise the result has one join per connected group, whose criteria
     * list holds the criteria of every join in the group.
     */
    public static List<JoinBasic> getCombinedJoinList(List<JoinBasic> joinList) {
        List<JoinBasic> updatedJoinList = null;
        // groupStartIndex marks where the current group starts; i marks the last join placed in
        // the group so far. Joins between them form one chain.
        int groupStartIndex = 0;
        if (joinList != null && joinList.size() > 1) {
            int size = joinList.size();
            int i = 0;
            // Collects the right-side table ids reached by the current group; it is cleared when
            // the group is done.
            Set<String> rightTableIds = new LinkedHashSet<>();
            updatedJoinList = new ArrayList<>();
            // size shrinks whenever a redundant join is merged and removed, so the outer loop
            // stops at the list's current end.
            while(i<size)
            {
                // check left-left
                for (int j = i + 1; j < size; j++) {

                    // Each new match is compared against the join just placed at i, so the group
                    // grows as a chain. Example: o→c and o→p share left table o; o→p is moved next
                    // to o→c.
                    if (isPreviousLeftEqualToCurrentLeft(joinList, i, j)) {

                        rightTableIds.add(joinList.get(i).getJoinComparisonCriteria().stream().findAny().get().getRightTableInfo().getTableId());

                        rightTableIds.add(joinList.get(j).getJoinComparisonCriteria().stream().findAny().get().getRightTableInfo().getTableId());
                        // After i++, the matching join is swapped into slot i. j-- makes the loop
                        // look again at the join swapped into slot j; when j already equals i, no
                        // swap is needed.
                        i++;
                        if (j != i) {
                            JoinBasic temp = joinList.get(i);
                            joinList.set(i, joinList.get(j));
                            joinList.set(j, temp);
                            j--;
                        }

                    } else if (isPreviousLeftEqualToCurrentRight(joinList, i, j)) {
                        rightTableIds.add(joinList.get(i).getJoinComparisonCriteria().stream().findAny().get().getRightTableInfo().getTableId());

                        i++;
                        JoinBasic joinBasic = joinList.get(j);
                        BaseViewTableInfo leftTableInfo;
                        leftTableInfo = joinBasic.getLeftTableInfo();
                        JoinComparisonCriteria joinComparisonCriteria = joinBasic.getJoinComparisonCriteria().get(0);

                        BaseViewTableInfo rightTableInfo = joinComparisonCriteria.getRightTableInfo();
                        BasicComparisonCriteria criteria = (BasicComparisonCriteria) joinComparisonCriteria.getComparisonCriteriaList().get(0);
                        MetaViewColumn primaryOperand = criteria.getPrimaryOperand();
                        List<MetaViewColumn> secondaryOperands = criteria.getSecondaryOperands();
                        MetaViewColumn metaViewColumn = secondaryOperands.get(0);

                        //swapping details
                        joinBasic.setLeftTableInfo(rightTableInfo);
                        joinComparisonCriteria.setRightTableInfo(leftTableInfo);
                        criteria.setPrimaryOperand(metaViewColumn);
                        List<MetaViewColumn> updatedColumns = new ArrayList<>();
                        updatedColumns.add(primaryOperand);
                        criteria.setSecondaryOperands(updatedColumns);

                        rightTableIds.add(joinList.get(j).getJoinComparisonCriteria().stream().findAny().get().getRightTableInfo().getTableId());
                        if (j != i) {
                            JoinBasic temp = joinList.get(i);
                            joinList.set(i, joinList.get(j));
                            joinList.set(j, temp);
                            j--;
                        }

                    }
                }

                //check for left-> right && right->left
                for (int j = i + 1; j < size; j++) {
                    if(!rightTableIds.isEmpty()){

                        // The join shares its left table with the group, so it can be appended as
                        // it is.
                        if (rightTableIds.contains(joinList.get(j).getLeftTableInfo().getTableId())) {
                            rightTableIds.add(joinList.get(i).getJoinComparisonCriteria().stream().findAny().get().getRightTableInfo()
                                    .getTableId());

                            rightTableIds.add(joinList.get(j).getJoinComparisonCriteria().stream().findAny().get().getRightTableInfo()
                                    .getTableId());
                            i++;
                            if (j != i) {
                                JoinBasic temp = joinList.get(i);
                                joinList.set(i, joinList.get(j));
                                joinList.set(j, temp);
                                j--;
                            }

                        } else if(!rightTableIds.isEmpty() && rightTableIds.contains(joinList.get(j).getJoinComparisonCriteria().get(0).getRightTableInfo()
                                .getTableId())){

                            rightTableIds.add(joinList.get(i).getJoinComparisonCriteria().stream().findAny().get().getRightTableInfo().getTableId());

                            i++;
                            JoinBasic joinBasic = joinList.get(j);
                            BaseViewTableInfo leftTableInfo;

                            leftTableInfo= joinBasic.getLeftTableInfo();
                            JoinComparisonCriteria joinComparisonCriteria = joinBasic.getJoinComparisonCriteria().get(0);

                            BaseViewTableInfo rightTableInfo = joinComparisonCriteria.getRightTableInfo();
                            BasicComparisonCriteria criteria = (BasicComparisonCriteria) joinComparisonCriteria.getComparisonCriteriaList().get(0);
                            MetaViewColumn primaryOperand = criteria.getPrimaryOperand();
                            List<MetaViewColumn> secondaryOperands = criteria.getSecondaryOperands();
                            MetaViewColumn metaViewColumn = secondaryOperands.get(0);

                            //swapping details
                            joinBasic.setLeftTableInfo(rightTableInfo);
                            joinComparisonCriteria.setRightTableInfo(leftTableInfo);
                            criteria.setPrimaryOperand(metaViewColumn);
                            List<MetaViewColumn> updatedColumns = new ArrayList<>();
                            updatedColumns.add(primaryOperand);
                            criteria.setSecondaryOperands(updatedColumns);

                            rightTableIds.add(joinList.get(j).getJoinComparisonCriteria().stream().findAny().get().getRightTableInfo().getTableId());
                            if (j != i) {
                                JoinBasic temp  = joinList.get(i);
                                joinList.set(i, joinList.get(j));
                                joinList.set(j,temp);
                                j--;
                            }

                        }
                    }
                }



                // check right-left && right-right
                for (int j = i + 1; j < size; j++) {

                    if (isPreviousRightEqualToCurrentLeft(joinList, i, j)) {

                        rightTableIds.add(joinList.get(i).getJoinComparisonCriteria().stream().findAny().get().getRightTableInfo().getTableId());

                        rightTableIds.add(joinList.get(j).getJoinComparisonCriteria().stream().findAny().get().getRightTableInfo().getTableId());
                        i++;
                        if (j != i) {
                            JoinBasic temp = joinList.get(i);
                            joinList.set(i, joinList.get(j));
                            joinList.set(j, temp);
                            j--;
                        }

                    } else if (isPreviousRightEqualToCurrentRight(joinList, i, j)) {

                        rightTableIds.add(joinList.get(i).getJoinComparisonCriteria().stream().findAny().get().getRightTableInfo().getTableId());

                        JoinBasic joinBasic = joinList.get(j);
                        BaseViewTableInfo leftTableInfo;
                        leftTableInfo = joinBasic.getLeftTableInfo();
                        JoinComparisonCriteria joinComparisonCriteria = joinBasic.getJoinComparisonCriteria().get(0);

                        BaseViewTableInfo rightTableInfo = joinComparisonCriteria.getRightTableInfo();
                        BasicComparisonCriteria criteria = (BasicComparisonCriteria) joinComparisonCriteria.getComparisonCriteriaList().get(0);
                        MetaViewColumn primaryOperand = criteria.getPrimaryOperand();
                        List<MetaViewColumn> secondaryOperands = criteria.getSecondaryOperands();
                        MetaViewColumn metaViewColumn = secondaryOperands.get(0);

                        //swapping details
                        joinBasic.setLeftTableInfo(rightTableInfo);
                        joinComparisonCriteria.setRightTableInfo(leftTableInfo);
                        criteria.setPrimaryOperand(metaViewColumn);
                        List<MetaViewColumn> updatedColumns = new ArrayList<>();
                        updatedColumns.add(primaryOperand);
                        criteria.setSecondaryOperands(updatedColumns);

                        rightTableIds.add(joinList.get(j).getJoinComparisonCriteria().stream().findAny().get().getRightTableInfo().getTableId());
                        // In this branch i is advanced only after the reversal, which is why the
                        // swap below uses the new i.
                        i++;
                        if (j != i) {
                            JoinBasic temp  = joinList.get(i);
                            joinList.set(i, joinList.get(j));
                            joinList.set(j,temp);
                            j--;
                        }

                    }
                }

                //check for right->left && left->right
                for (int j = i + 1; j < size; j++) {
                    if(!rightTableIds.isEmpty()){

                        if (rightTableIds.contains(joinList.get(j).getLeftTableInfo().getTableId())) {
                            rightTableIds.add(joinList.get(i).getJoinComparisonCriteria()
                                    .stream().findAny().get().getRightTableInfo().getTableId());

                            rightTableIds.add(joinList.get(j).getJoinComparisonCriteria()
                                    .stream().findAny().get().getRightTableInfo().getTableId());
                            i++;
                            if (j != i) {
                                JoinBasic temp = joinList.get(i);
                                joinList.set(i, joinList.get(j));
                                joinList.set(j, temp);
                                j--;
                            }

                        }
                        else if(!rightTableIds.isEmpty() && rightTableIds.contains(joinList.get(j).getJoinComparisonCriteria().get(0).getRightTableInfo()
                                .getTableId())){
                            rightTableIds.add(joinList.get(i).getJoinComparisonCriteria().stream().findAny().get().getRightTableInfo().getTableId());

                            i++;
                            JoinBasic joinBasic = joinList.get(j);
                            BaseViewTableInfo leftTableInfo;

                            leftTableInfo = joinBasic.getLeftTableInfo();
                            JoinComparisonCriteria joinComparisonCriteria = joinBasic.getJoinComparisonCriteria().get(0);

                            BaseViewTableInfo rightTableInfo = joinComparisonCriteria.getRightTableInfo();
                            BasicComparisonCriteria criteria = (BasicComparisonCriteria) joinComparisonCriteria.getComparisonCriteriaList().get(0);
                            MetaViewColumn primaryOperand = criteria.getPrimaryOperand();

                            List<MetaViewColumn> secondaryOperands = criteria.getSecondaryOperands();
                            MetaViewColumn metaViewColumn = secondaryOperands.get(0);

                            //swapping details
                            joinBasic.setLeftTableInfo(rightTableInfo);
                            joinComparisonCriteria.setRightTableInfo(leftTableInfo);
                            criteria.setPrimaryOperand(metaViewColumn);
                            List<MetaViewColumn> updatedColumns = new ArrayList<>();
                            updatedColumns.add(primaryOperand);
                            criteria.setSecondaryOperands(updatedColumns);

                            rightTableIds.add(joinList.get(j).getJoinComparisonCriteria().stream().findAny().get().getRightTableInfo().getTableId());
                            if (j != i) {
                                JoinBasic temp  = joinList.get(i);
                                joinList.set(i, joinList.get(j));
                                joinList.set(j,temp);
                                j--;
                            }

                        }
                    }
                }

                // Snapshots of every join's right and left table ids, taken before the merge loop
                // below removes any join; indexOf gives the first join that has each table.
                List<String> rightTableList = new ArrayList<>();
                List<String> leftTableList = new ArrayList<>();
                for (JoinBasic join : joinList) {
                    rightTableList.add(join.getJoinComparisonCriteria().get(0).getRightTableInfo().getTableId());
                    leftTableList.add(join.getLeftTableInfo().getTableId());
                }

                // merge the criteria of joins whose tables are already joined elsewhere in the group
                for (int k = i; k > groupStartIndex; k--) {
                    List<JoinComparisonCriteria> joinComparisonCriteriaList = joinList.get(k).getJoinComparisonCriteria();
                    JoinComparisonCriteria joinComparisonCriteria = joinComparisonCriteriaList.get(0);
                    String rightTableId = joinComparisonCriteria.getRightTableInfo().getTableId();
                    String leftTableId = joinList.get(k).getLeftTableInfo().getTableId();
                    int rightNodeIndex = rightTableList.indexOf(rightTableId);
                    // Looks up the join's left table among the right tables, to find whether that
                    // table is already reached elsewhere.
                    int leftNodeIndex = rightTableList.indexOf(leftTableId);
                    List<ComparisonCriteria> comparisonCriteriaList = joinComparisonCriteria.getComparisonCriteriaList();
                    BasicComparisonCriteria criteria = (BasicComparisonCriteria) comparisonCriteriaList.get(0);
                    // Both tables of join k are already reached by other joins. Its column
                    // criteria are merged into the join that reaches them, and join k is then
                    // dropped.
                    if (rightNodeIndex != -1 && leftNodeIndex != -1 && rightNodeIndex != k) {
                        // When merging into the join found through the left table, the operands
                        // are swapped first so the column order matches that join's direction.
                        if (leftNodeIndex > rightNodeIndex) {
                            MetaViewColumn primaryOperand = criteria.getPrimaryOperand();
                            List<MetaViewColumn> secondaryOperands = criteria.getSecondaryOperands();
                            MetaViewColumn metaViewColumn = secondaryOperands.get(0);

                            //swapping details
                            criteria.setPrimaryOperand(metaViewColumn);
                            List<MetaViewColumn> updatedColumns = new ArrayList<>();
                            updatedColumns.add(primaryOperand);
                            criteria.setSecondaryOperands(updatedColumns);
                            joinList.get(leftNodeIndex).getJoinComparisonCriteria().get(0).getComparisonCriteriaList().addAll(comparisonCriteriaList);
                        } else {
                            joinList.get(rightNodeIndex).getJoinComparisonCriteria().get(0).getComparisonCriteriaList().addAll(comparisonCriteriaList);
                        }
                        joinList.remove(k);
                        // i and size shrink with the removal so the group bounds and the outer
                        // loop stay in step with the list.
                        i--;
                        size--;
                        continue;
                    }
                    // Second rule: the left table is some join's left table, at or before the join
                    // that first reaches k's right table; k's criteria then join that join.
                    leftNodeIndex = leftTableList.indexOf(leftTableId);
                    // rightNodeIndex of -1 can never pass, because leftNodeIndex must be at least
                    // 0 here.
                    if (leftNodeIndex != -1 && leftNodeIndex <= rightNodeIndex && rightNodeIndex != k) {
                        joinList.get(rightNodeIndex).getJoinComparisonCriteria().get(0).getComparisonCriteriaList().addAll(comparisonCriteriaList);
                        joinList.remove(k);
                        i--;
                        size--;
                    }
                }

                // The group is finished, so the reached-table set is emptied before the next group
                // starts.
                rightTableIds.clear();
                JoinBasic temp=null;
                // fold the joins of the current group into its first join
                for(int k=i;k>groupStartIndex;k--) {
                    List<JoinComparisonCriteria> toAdd = new ArrayList<>();
                    List<JoinComparisonCriteria> joinComparisonCriteria = joinList.get(k).getJoinComparisonCriteria();
                    for(JoinComparisonCriteria previousJoinComparisonCriteria : joinComparisonCriteria){
                        toAdd.add(previousJoinComparisonCriteria);
                    }
                    joinList.get(k-1).getJoinComparisonCriteria().addAll(toAdd);
                    temp=joinList.get(k-1);
                }

                // A group of one join has no fold step, so that join is emitted as it is.
                if(i==groupStartIndex){
                    temp=joinList.get(i);
                }
                updatedJoinList.add(temp);
                // The next group starts right after the last join of this one. Joins not connected
                // to earlier groups start new groups in list order.
                i++;
                groupStartIndex=i;
            }
        }else{
            // Null, empty or single-join lists are returned as the same object.
            updatedJoinList=joinList;
        }
        return updatedJoinList;
    }


    /**
     * The loop body returns on its first pass, so only the first criteria of join j is compared,
     * against every criteria of join i. An empty criteria list for j yields false.
     */
    private static boolean isPreviousRightEqualToCurrentRight(List<JoinBasic> joinListFromFile, int i, int j) {
        for (Iterator<JoinComparisonCriteria> iterator = joinListFromFile.get(j).getJoinComparisonCriteria().iterator(); iterator.hasNext(); ) {
            JoinComparisonCriteria joinComparisonCriteria = iterator.next();
            return joinListFromFile.get(i).getJoinComparisonCriteria()
                    .stream().anyMatch(join -> join.getRightTableInfo().getTableId().equals(joinComparisonCriteria.getRightTableInfo().getTableId()));
        }
        return false;
    }

    /**
     * True when any criteria of join j has a right table equal to the left table of join i.
     */
    private static boolean isPreviousLeftEqualToCurrentRight(List<JoinBasic> joinListFromFile, int i, int j) {

        return joinListFromFile.get(j).getJoinComparisonCriteria()
                .stream().anyMatch(join -> join.getRightTableInfo().getTableId().equals(joinListFromFile.get(i).getLeftTableInfo().getTableId()));
    }


    /**
     * Compares table ids only; connection names and table names play no part in matching.
     */
    private static boolean isPreviousLeftEqualToCurrentLeft(List<JoinBasic> joinListFromFile, int i, int j) {
        return joinListFromFile.get(i).getLeftTableInfo().getTableId().equals(joinListFromFile.get(j).getLeftTableInfo().getTableId());
    }


    /**
     * True when any criteria of join i reaches the table that join j starts from, so j can extend
     * the chain from i.
     */
    private static boolean isPreviousRightEqualToCurrentLeft(List<JoinBasic> joinListFromFile, int i, int j) {
        return joinListFromFile.get(i).getJoinComparisonCriteria()
                .stream().anyMatch(join -> join.getRightTableInfo().getTableId().equals(joinListFromFile.get(j).getLeftTableInfo().getTableId()));
    }

    /**
     * Builds the referenced-side operand. The table comes from the referenced table's discovery
     * entity, and the connection name comes from the scanned foreign-key table.
     */
    private SimpleMetaViewColumn getSecondaryOperand(String dataSourceConnectionName, Map<String, String> primaryUniqueColumnIdNameMap,
                                                     com.pb.spectrum.discovery.common.configuration.Entity discoveredTable,
                                                     com.pb.spectrum.discovery.common.configuration.Entity discoveredConnectedColumnEntity) {
        SimpleMetaViewColumn secondaryOperand = new SimpleMetaViewColumn();
        // create secondaryOperand from BaseViewColumnInfo
        com.pb.spectrum.discovery.common.configuration.Entity connectedTable = discoveredTable;

        BaseViewColumnInfo connectedbaseViewColumnInfo = new BaseViewColumnInfo();

        connectedbaseViewColumnInfo.setBaseViewName("");
        connectedbaseViewColumnInfo.setDataSourceConnectionName(dataSourceConnectionName);
        connectedbaseViewColumnInfo.setTableName(connectedTable.getName());
        connectedbaseViewColumnInfo.setTableId(connectedTable.getId());
        // Uses the name side of the first id-to-name entry, the same entry whose id was used to
        // load the column entity.
        connectedbaseViewColumnInfo.setColumnName(primaryUniqueColumnIdNameMap.entrySet().iterator().next().getValue());

        com.pb.spectrum.discovery.common.configuration.Entity connectedColumnEntity = discoveredConnectedColumnEntity;
        // TODO NPE potential
        ColumnProperty connectedColumnProperty = (ColumnProperty) connectedColumnEntity.getProperties();

        connectedbaseViewColumnInfo.setNativeType(connectedColumnProperty.getNativeType());
        connectedbaseViewColumnInfo.setRuntimeType(connectedColumnProperty.getRuntimeType());
        secondaryOperand.setSourceColumnInfo(connectedbaseViewColumnInfo);

        return secondaryOperand;
    }

    /**
     * Builds the foreign-key-side operand from the table being scanned in getJoinSuggestion, by
     * name and id, plus the first foreign-key column.
     */
    private SimpleMetaViewColumn getPrimaryOperand(String dataSourceConnectionName, String tableName, String tableId,
                                                   Map<String, String> fkColumnIdNameMap,
                                                   com.pb.spectrum.discovery.common.configuration.Entity discoveredColumnEntity) {
        BaseViewColumnInfo baseViewColumnInfo = new BaseViewColumnInfo();
        baseViewColumnInfo.setBaseViewName("");
        baseViewColumnInfo.setDataSourceConnectionName(dataSourceConnectionName);
        baseViewColumnInfo.setTableName(tableName);
        baseViewColumnInfo.setTableId(tableId);
        // As with the secondary operand, the column name is the value of the first map entry.
        baseViewColumnInfo.setColumnName(fkColumnIdNameMap.entrySet().iterator().next().getValue());
        //TODO NPE  - potential
        com.pb.spectrum.discovery.common.configuration.Entity columnEntity = discoveredColumnEntity;
        // The column's types are read from its ColumnProperty; a column entity of any other
        // property type fails the cast.
        ColumnProperty columnProperty = (ColumnProperty) columnEntity.getProperties();

        baseViewColumnInfo.setNativeType(columnProperty.getNativeType());
        baseViewColumnInfo.setRuntimeType(columnProperty.getRuntimeType());
        SimpleMetaViewColumn primaryOperand = new SimpleMetaViewColumn();

        // create primaryOperand from BaseViewColumnInfo
        primaryOperand.setSourceColumnInfo(baseViewColumnInfo);
        return primaryOperand;
    }

    /**
     * Turns a discovered table into a join table reference. Table name and full table name are
     * both set to the plain entity name, and the connection comes from the table's own property.
     */
    private BaseViewTableInfo getBaseViewTableInfo(com.pb.spectrum.discovery.common.configuration.Entity discoveredTable) {
        com.pb.spectrum.discovery.common.configuration.Entity entity = discoveredTable;
        TableProperty tableProperty = (TableProperty) entity.getProperties();
        BaseViewTableInfo leftTableInfo = new BaseViewTableInfo();
        leftTableInfo.setBaseViewName("");
        leftTableInfo.setDataSourceConnectionName(tableProperty.getDataSourceConnectionName());
        leftTableInfo.setTableName(entity.getName());
        leftTableInfo.setFullTableName(entity.getName());
        leftTableInfo.setTableId(entity.getId());
        return leftTableInfo;
    }

    /**
     * Preview entity table mapping
     * @param entityTable
     * @return
     * @throws ModelConfigurationException
     */
    @Override
    public VirtualDataStoreResults previewMappingEntityTable(MappingEntityTable entityTable) throws ModelConfigurationException {
        // Fresh maps are used on each call, so preview views and data sources never carry over
        // between calls.
        Map<String, View> viewMap = new HashMap<>();
        Map<String, DataSourceInfo> dataSources = new HashMap<>();
        String mappingName = TEMP_MAPPING_NAME;
        String mappedModelName = TEMP_MAPPED_MODEL_NAME;
        String baseViewPrefix = mappedModelName + "_" + mappingName;
        // Fills viewMap and dataSources from the table's select transform, naming the views with
        // the TempMappedModel_TempMapping prefix.
        baseViewModelMappingConverter.createBaseViews(viewMap, entityTable.getSelectTransform(), dataSources, true, baseViewPrefix);
        // Only the map's values are passed on, as a new list; fetchMappingPreview then appends the
        // mapping view to it.
        return fetchMappingPreview(entityTable, new ArrayList<>(viewMap.values()), dataSources, mappingName, mappedModelName);
    }

    /**
     * Preview join table mapping
     * @param joinTable
     * @return
     * @throws ModelConfigurationException
     */
    @Override
    public VirtualDataStoreResults previewMappingJoinTable(MappingJoinTable joinTable) throws ModelConfigurationException {
        // Same flow as previewMappingEntityTable, but for a join table; both use the same
        // temporary names.
        Map<String, View> viewMap = new HashMap<>();
        Map<String, DataSourceInfo> dataSources = new HashMap<>();
        String mappingName = TEMP_MAPPING_NAME;
        String mappedModelName = TEMP_MAPPED_MODEL_NAME;
        String baseViewPrefix = mappedModelName + "_" + mappingName;
        // The join table's select transform provides the source tables, exactly as for entity
        // tables.
        baseViewModelMappingConverter.createBaseViews(viewMap, joinTable.getSelectTransform(), dataSources, true, baseViewPrefix);
        return fetchMappingPreview(joinTable, new ArrayList<>(viewMap.values()), dataSources, mappingName, mappedModelName);
    }

    /**
     * Fetch preview for given mapping table
     * @param mappingTable
     * @param views
     * @param dataSources
     * @param mappingName
     * @param mappedModelName
     * @param <T>
     * @return
     */
    private <T> VirtualDataStoreResults fetchMappingPreview(T mappingTable, List<View> views, Map<String, DataSourceInfo> dataSources, String mappingName, String mappedModelName) throws ModelConfigurationException {

        // Both callers pass either an entity table or a join table, and each branch below sets the
        // query for its type.
        String queryString = null;
        List<MappingEntityTable> entityTables = new ArrayList<>();
        List<MappingJoinTable> joinTables = new ArrayList<>();
        // A throwaway simple mapping that holds only the previewed table, under the temporary
        // model and mapping names.
        ModelMappingSimple mappingSimple = new ModelMappingSimple();
        mappingSimple.setName(mappingName);
        mappingSimple.setMappedModelName(mappedModelName);
        mappingSimple.setMappingType(ModelType.MappingSimple);

        // double quotes inside the quoted identifier are escaped by doubling them
        if (mappingTable instanceof MappingEntityTable) {
            entityTables.add((MappingEntityTable) mappingTable);
            // The query selects everything from the previewed table inside the temporary model.
            // Example: a table named a"b gives Select * from "TempMappedModel"."a""b".
            // String.valueOf turns a null name into the text null.
            queryString= "Select * from \"" + mappedModelName + "\".\"" + String.valueOf(((MappingEntityTable) mappingTable).getName()).replace("\"", "\"\"") + "\"";
        } else if (mappingTable instanceof MappingJoinTable) {
            joinTables.add((MappingJoinTable) mappingTable);
            queryString= "Select * from \"" + mappedModelName + "\".\"" + String.valueOf(((MappingJoinTable) mappingTable).getName()).replace("\"", "\"\"") + "\"";
        }
        mappingSimple.setEntityTables(entityTables);
        mappingSimple.setJoinTables(joinTables);

        // The mapping view goes after the base views it reads from, and all views are handed to
        // the engine together.
        views.add(new ModelMappingSimpleView(mappingSimple));
        try {
            // The data sources and every view built for this preview are sent with the query;
            // nothing is stored.
            VirtualDataStoreResults vdsResults = dataVirtualizationProviderIntegrator.fetchPreviewResults(queryString, 50, dataSources, views.toArray(new View[views.size()]));
            return vdsResults;
        } catch (DataFederationEngineException e) {
            // Engine failures are rethrown as PREVIEW_FAILURE with the cause kept.
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_PREVIEW_FAILURE.name(),
                    ModelMappingErrorCodes.SDF_CFG_MM_PREVIEW_FAILURE.getDetail(), e);
        }
    }
}
