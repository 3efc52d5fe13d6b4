/*
 * Moves data virtualization resources (physical models, logical models with their mappings, and
 * virtual data stores) in and out of the system as resource records that carry JSON content.
 * Export looks a resource up through the configuration managers and serializes it with Jackson
 * into a resource info. When asked, it also attaches the resources it depends on as a list of
 * further resource infos. Import runs the reverse path: it parses the JSON back into model
 * objects, checks create and write permissions, hands the objects to the persistence manager, and
 * then registers controlled entities for what was stored. The collaborating managers are shared
 * fields supplied through setters, and each path dereferences the ones it uses without a null
 * check.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.DataStoreMetaData;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStoreException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.simple.SimpleVirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimpleView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnionView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingView;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.DataFederationPersistenceException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.ModelConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ModelMappingConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.persistence.EnhancedResourceImportExportResponse;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.persistence.ResourcePersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.VirtualDataStoreConfigurationManager;
import com.pb.spectrum.metadata.integration.api.model.ModelType;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the injected managers. Export failures and unknown resource types are
 * thrown as ResourceImportExportException. The type-specific import methods catch their listed
 * checked exceptions and report them as an ERROR response instead of throwing.
 */
public class ResourceImportExportManager {

    /**
     * Supplies the mapping lists of logical models during export and receives every add call made
     * by the import paths. On the dependency paths, its responses decide which objects get
     * controlled entities.
     */
    private ResourcePersistenceManager resourcePersistenceManager;

    /**
     * Joins a formatted import error to the cause's message, giving text of the form "<detail>
     * since <exception message>".
     */
    private static final String SINCE = " since ";

    /**
     * Looks up stores for export, checks store permissions on import, and registers controlled
     * entities for imported stores.
     */
    private VirtualDataStoreConfigurationManager virtualDataStoreConfigurationManager;

    /**
     * Supplies base views and logical models for export and builds base views from imported JSON.
     * It also checks view permissions and creates controlled entities for base views and logical
     * models.
     */
    private ModelConfigurationManager modelConfigurationManager;

    /**
     * Used only on import, to check mapping permissions and to create controlled entities for
     * imported mappings.
     */
    private ModelMappingConfigurationManager modelMappingConfigurationManager;


    /**
     * These setters are the only place the managers are assigned. A manager left unset causes a
     * NullPointerException on the first import or export path that uses it.
     */
    public void setResourcePersistenceManager(ResourcePersistenceManager resourcePersistenceManager) {
        this.resourcePersistenceManager = resourcePersistenceManager;
    }

    public void setVirtualDataStoreConfigurationManager(VirtualDataStoreConfigurationManager virtualDataStoreConfigurationManager) {
        this.virtualDataStoreConfigurationManager = virtualDataStoreConfigurationManager;
    }

    public void setModelMappingConfigurationManager(ModelMappingConfigurationManager modelMappingConfigurationManager) {
        this.modelMappingConfigurationManager = modelMappingConfigurationManager;
    }

    public void setModelConfigurationManager(ModelConfigurationManager modelConfigurationManager) {
        this.modelConfigurationManager = modelConfigurationManager;
    }

    /**
     * This method will import the resource dependent on the arguments passed.
     *
     * @param resource is the resource that needs to be imported
     * @param importDependency is passed as true if the associated resources will need to be imported
     * @param updateIfExists is passed as true if a resource needs to be updated (if it exists). If set to false,
     *                       and the resource already exists, then an error will be returned
     * @return the response from the import operation
     * @throws ResourceImportExportException if the resource type is unknown
     */
    public ResourceImportExportResponse importResource(DataVirtualizationResource resource, boolean importDependency,
                                                        boolean updateIfExists) throws ResourceImportExportException {
        ResourceImportExportResponse response;
        // Replaces a missing dependency list with an empty one, so the logical model and store
        // importers can stream and loop over it without null checks. This changes the caller's
        // resource object.
        if (resource.getDependentResources() == null) {
            resource.setDependentResources(new ArrayList<DataVirtualizationResource.DataVirtualizationResourceInfo>());
        }
        // The type comes from the primary resource info. Only PhysicalModel, LogicalModel and
        // ModelStore are importable at top level, so a Mapping resource, like any other unlisted
        // type, reaches the default branch and throws.
        ResourceType resourceType = resource.getResource().getResourceType();
        switch (resourceType) {
            case PhysicalModel: response = importBaseView(resource, importDependency, updateIfExists);
                                break;
            case LogicalModel:  response = importLogicalModel(resource, importDependency, updateIfExists);
                                break;
            case ModelStore:  response = importVirtualDataStore(resource, importDependency, updateIfExists);
                                break;
            default: throw new ResourceImportExportException(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_UNKNOWN_TYPE.name(),
                    DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_UNKNOWN_TYPE.getDetail());
        }

        return response;

    }

    /**
     * Export of the resource will be performed based on resource type
     *
     * @param resourceType
     *            is the type of the resource which will be exported
     * @param resourceName
     *            is the name of the resource that will be exported
     * @param exportDependency
     *            denotes whether the dependencies of the resource needs to be exported. It is not used for
     *            physical models.
     * @return the exported resource
     *
     */
    public DataVirtualizationResource exportResource(ResourceType resourceType, String resourceName,
                                                     boolean exportDependency) throws ResourceImportExportException {
        DataVirtualizationResource dataVirtualizationResource;
        // exportDependency is not passed to the physical model exporter. A Mapping type, like any
        // other unlisted type, throws the unknown-type error.
        switch (resourceType) {
            case PhysicalModel: dataVirtualizationResource
                    = exportBaseView(resourceName);
                                break;
            case LogicalModel:  dataVirtualizationResource
                    = exportMetaView(resourceName, exportDependency);
                                break;
            case ModelStore:  dataVirtualizationResource
                    = exportVirtualDataStore(resourceName, exportDependency);
                                break;
            default: throw new ResourceImportExportException(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_UNKNOWN_TYPE.name(),
                    DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_UNKNOWN_TYPE.getDetail());
        }

        return dataVirtualizationResource;


    }

    /**
     * Builds a resource holding only a primary entry: the base view fetched by name and serialized
     * whole with Jackson, with no dependent resources set. Lookup or serialization failures are
     * rethrown as an export error that names the view and its type and keeps the original
     * exception as the cause.
     */
    private DataVirtualizationResource exportBaseView(String baseViewName) throws ResourceImportExportException {

        DataVirtualizationResource exportedResource = new DataVirtualizationResource();

            try {
                /* Whenever a resource (base view, meta view, etc.) needs to exported, Resource object will be constructed.
                   Similarly when an import is done those resources will be created from the Resource object as input.

                   Resource object will comprise of resource type, name and content
                 */
                DataVirtualizationResource.DataVirtualizationResourceInfo baseViewResource
                        = new DataVirtualizationResource.DataVirtualizationResourceInfo();
                // The exported entry is named with the requested name, not with a name read from
                // the fetched view.
                BaseView baseView = modelConfigurationManager.getBaseView(baseViewName);


                ObjectMapper mapper = new ObjectMapper();
                String baseViewAsJSON = mapper.writeValueAsString(baseView);

                baseViewResource.setResourceName(baseViewName);
                baseViewResource.setResourceType(ResourceType.PhysicalModel);
                baseViewResource.setResourceContentAsJSON(baseViewAsJSON);

                exportedResource.setResource(baseViewResource);
            } catch (ModelConfigurationException | JsonProcessingException e) {
                throw new ResourceImportExportException(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_EXP_ERROR.name(),
                        String.format(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_EXP_ERROR.getDetail(),
                                baseViewName, ResourceType.PhysicalModel.getDetail()), e);
            }

        return exportedResource;
    }

    /**
     * Exports a logical model plus, when it has mappings, a dependency list. Mappings are always
     * included whatever exportDependency says; the flag only adds the physical models those
     * mappings read from. Any exception, checked or unchecked, becomes an export error, and the
     * original exception is not attached as the cause.
     */
    private DataVirtualizationResource exportMetaView(String metaViewName, boolean exportDependency) throws ResourceImportExportException {

        DataVirtualizationResource exportedResource = new DataVirtualizationResource();

            try {
                DataVirtualizationResource.DataVirtualizationResourceInfo logicalModelResourceInfo
                        = new DataVirtualizationResource.DataVirtualizationResourceInfo();
                // The mapping lookup below uses this model's own name, not the metaViewName
                // argument.
                LogicalModel logicalModel = modelConfigurationManager.getLogicalModel(metaViewName);

                // One mapper instance serializes the logical model, its mappings and any physical
                // models within this call.
                ObjectMapper mapper = new ObjectMapper();
                String logicalModelAsJSON = mapper.writeValueAsString(logicalModel);
                logicalModelResourceInfo.setResourceType(ResourceType.LogicalModel);
                logicalModelResourceInfo.setResourceName(metaViewName);
                logicalModelResourceInfo.setResourceContentAsJSON(logicalModelAsJSON);

                exportedResource.setResource(logicalModelResourceInfo);

                //Null check in case there is no mapping associated with the logical model
                List<? extends ModelMapping> modelMappingList
                        = resourcePersistenceManager.listModelMappingsForLogicalModel(logicalModel.getName());
                // A null list leaves dependent resources unset on the export. A non-null but empty
                // list gives an empty dependency list.
                if (modelMappingList != null) {
                    List<DataVirtualizationResource.DataVirtualizationResourceInfo> dependencyList
                            = new ArrayList<DataVirtualizationResource.DataVirtualizationResourceInfo>();

                    // Keyed by physical model name so each source model is exported once across
                    // all mappings. For example, mappings M1 and M2 that both read physical model
                    // A yield the entries M1, M2 and a single A. Because this is a HashMap, the
                    // physical models come out in no defined order.
                    Map<String, DataVirtualizationResource.DataVirtualizationResourceInfo> physicalModelCollection
                            = new HashMap<String, DataVirtualizationResource.DataVirtualizationResourceInfo>();

                    for (ModelMapping modelMapping : modelMappingList) {
                        DataVirtualizationResource.DataVirtualizationResourceInfo modelmappingResourceInfo
                                = new DataVirtualizationResource.DataVirtualizationResourceInfo();
                        String modelMappingAsJSON = mapper.writeValueAsString(modelMapping);
                        modelmappingResourceInfo.setResourceType(ResourceType.Mapping);
                        modelmappingResourceInfo.setResourceName(modelMapping.getName());
                        modelmappingResourceInfo.setResourceContentAsJSON(modelMappingAsJSON);

                        dependencyList.add(modelmappingResourceInfo);

                        //When dependencies are requested, the physical models used by the mapping are exported too.
                        if (exportDependency) {

                            ModelMappingView mappingView;
                            // Any mapping that is not a ModelMappingSimple is cast to
                            // ModelMappingUnion. The resulting view is what lists the mapping's
                            // source models.
                            if (modelMapping instanceof ModelMappingSimple) {
                                mappingView = new ModelMappingSimpleView((ModelMappingSimple) modelMapping);
                            } else {
                                mappingView = new ModelMappingUnionView((ModelMappingUnion) modelMapping);
                            }

                            //The physical models which are associated with a given logical model is provided by the
                            //mapping view. Over here we are checking if a given physical model is already added or not.
                            //Since multiple mappings could be using the same physical model resulting in redundant
                            //export of the same physical model, precaution is taken to avoid the same.
                            List<ModelInfo> listSourceModels = mappingView.listSourceModels();
                            for (ModelInfo sourceModel : listSourceModels) {
                                // Only physical sources are exported here, so sources of other
                                // types are skipped. A name already in the map is neither fetched
                                // nor serialized again.
                                if (sourceModel.getType() == ModelType.Physical
                                        && !physicalModelCollection.containsKey(sourceModel.getName())){
                                    BaseView baseView = modelConfigurationManager.getBaseView(sourceModel.getName());
                                    DataVirtualizationResource.DataVirtualizationResourceInfo physicalModelResourceInfo
                                            = new DataVirtualizationResource.DataVirtualizationResourceInfo();
                                    physicalModelResourceInfo.setResourceType(ResourceType.PhysicalModel);
                                    physicalModelResourceInfo.setResourceName(sourceModel.getName());
                                    physicalModelResourceInfo.setResourceContentAsJSON(mapper.writeValueAsString(baseView));

                                    physicalModelCollection.put(sourceModel.getName(), physicalModelResourceInfo);
                                }
                            }

                        }

                    }
                    // The physical models are appended after every mapping entry, so all mapping
                    // entries come first in the dependency list.
                    dependencyList.addAll(physicalModelCollection.values());

                    exportedResource.setDependentResources(dependencyList);

                }
            } catch (Exception e) {
                throw new ResourceImportExportException(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_EXP_ERROR.name(),
                        String.format(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_EXP_ERROR.getDetail(),
                                metaViewName, ResourceType.LogicalModel.getDetail()));
            }

        return exportedResource;
    }

    /**
     * Exports a virtual data store and, when exportDependency is set, every model listed in its
     * metadata, in metadata order and without deduplication. Only the listed checked exceptions
     * are turned into an export error, and the cause is not attached.
     */
    private DataVirtualizationResource exportVirtualDataStore(String vdsName, boolean exportDependency) throws ResourceImportExportException {

        DataVirtualizationResource exportedResource = new DataVirtualizationResource();

        try {
            DataVirtualizationResource.DataVirtualizationResourceInfo vdsResourceInfo
                 = new DataVirtualizationResource.DataVirtualizationResourceInfo();
            VirtualDataStore virtualDataStore = virtualDataStoreConfigurationManager.getVirtualDataStore(vdsName);

            ObjectMapper mapper = new ObjectMapper();

            // The entry is named with the store's own name rather than the requested vdsName.
            vdsResourceInfo.setResourceName(virtualDataStore.getName());
            vdsResourceInfo.setResourceContentAsJSON(mapper.writeValueAsString(virtualDataStore));
            vdsResourceInfo.setResourceType(ResourceType.ModelStore);

            exportedResource.setResource(vdsResourceInfo);

            //if dependency on resource is requested then we need to export all the resources this virtualdatstore in some
            //way is depending on.
            if (exportDependency) {

                //We are getting the list of models associated with the VDS through the metadata. Either it would have
                //base view, logical model or both.
                DataStoreMetaData vdsMetaData = virtualDataStore.getMetaData();
                List<DataVirtualizationResource.DataVirtualizationResourceInfo> dependencyList
                        = new ArrayList<DataVirtualizationResource.DataVirtualizationResourceInfo>();
                // Every metadata entry that is not Physical is handled as a logical model. For a
                // store listing physical model P and then logical model L, where L has mappings M1
                // and M2, the list becomes P, L, M1, M2.
                for (ModelInfo modelInfo : vdsMetaData.getModelsInfo()) {
                    if (modelInfo.getType() == ModelType.Physical) {

                        //if the model is a physical model then we will add it to the dependency
                        BaseView baseView = modelConfigurationManager.getBaseView(modelInfo.getName());
                        DataVirtualizationResource.DataVirtualizationResourceInfo baseViewResourceInfo
                                 = new DataVirtualizationResource.DataVirtualizationResourceInfo();
                        // The entry name comes from the fetched base view rather than from the
                        // metadata entry.
                        baseViewResourceInfo.setResourceName(baseView.getName());
                        baseViewResourceInfo.setResourceType(ResourceType.PhysicalModel);
                        baseViewResourceInfo.setResourceContentAsJSON(mapper.writeValueAsString(baseView));

                        dependencyList.add(baseViewResourceInfo);

                    } else {

                        //If the model is a logical model, then we will add the logical model and its mappings
                        //to the dependency.

                        //Logical model
                        DataVirtualizationResource.DataVirtualizationResourceInfo logicalModelResourceInfo
                                = new DataVirtualizationResource.DataVirtualizationResourceInfo();
                        // The mappings added below are looked up by this fetched model's name.
                        LogicalModel logicalModel = modelConfigurationManager.getLogicalModel(modelInfo.getName());

                        String logicalModelAsJSON = mapper.writeValueAsString(logicalModel);
                        logicalModelResourceInfo.setResourceType(ResourceType.LogicalModel);
                        logicalModelResourceInfo.setResourceName(modelInfo.getName());
                        logicalModelResourceInfo.setResourceContentAsJSON(logicalModelAsJSON);
                        dependencyList.add(logicalModelResourceInfo);

                        //Mapping (for the logical model)
                        List<? extends ModelMapping> modelMappingList
                                = resourcePersistenceManager.listModelMappingsForLogicalModel(logicalModel.getName());
                        // A null mapping list adds nothing more for this logical model, but the
                        // logical model entry itself is already in the list.
                        if (modelMappingList != null) {

                            for (ModelMapping modelmapping : modelMappingList) {
                                DataVirtualizationResource.DataVirtualizationResourceInfo modelmappingResourceInfo
                                        = new DataVirtualizationResource.DataVirtualizationResourceInfo();
                                String modelMappingAsJSON = mapper.writeValueAsString(modelmapping);
                                modelmappingResourceInfo.setResourceType(ResourceType.Mapping);
                                modelmappingResourceInfo.setResourceName(modelmapping.getName());
                                modelmappingResourceInfo.setResourceContentAsJSON(modelMappingAsJSON);

                                dependencyList.add(modelmappingResourceInfo);

                            }



                        }

                    }

                }
                // Dependent resources are set only when dependencies were requested. Otherwise the
                // export carries the primary entry alone.
                exportedResource.setDependentResources(dependencyList);

            }
        } catch (VirtualDataStoreException | JsonProcessingException | ModelConfigurationException | LogicalModelConfigurationException e) {
            throw new ResourceImportExportException(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_EXP_ERROR.name(),
                    String.format(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_EXP_ERROR.getDetail(),
                            vdsName, ResourceType.ModelStore.getDetail()));
        }

        return exportedResource;
    }


    /**
     * Imports one base view; importDependency is not consulted. The response starts as OK. It
     * becomes ERROR when the view exists and updateIfExists is false, or when a listed exception
     * occurs; in the second case the message ends with " since " and the cause's message.
     */
    private ResourceImportExportResponse importBaseView(DataVirtualizationResource baseViewResource,
                                                        boolean importDependency, boolean updateIfExists) {
        ResourceImportExportResponse resourceImportExportResponse = new ResourceImportExportResponse();
        resourceImportExportResponse.setResponseType(ResponseType.OK);
        try {
            // Parsing comes first so that the permission and existence checks can use the name
            // held by the built view. Malformed JSON content fails here with a JSONException.
            BaseView baseView = convertBaseViewResourceToBaseView(baseViewResource.getResource());

            //Checking if user has the permissions to perform the operation
            checkViewImportPermissions(ModelType.Physical, baseView.getName(), updateIfExists);

            // There are three outcomes. An existing view with updateIfExists is overwritten by
            // calling addBaseView with true. An existing view without update returns the
            // already-exists error before anything is stored or registered. A new view is added
            // with false.
            boolean modelExists = modelConfigurationManager.checkIfModelExists(baseView.getName(), ModelType.Physical);
            if (modelExists && updateIfExists) {
                resourcePersistenceManager.addBaseView(baseView, true);
            } else if (modelExists) {
                resourceImportExportResponse.setResponseType(ResponseType.ERROR);
                resourceImportExportResponse.setMessage(String.format(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_ALREADY_EXISTS.getDetail(),
                        baseView.getName(), baseViewResource.getResource().getResourceType().getDetail()));
                return resourceImportExportResponse;
            } else {
                resourcePersistenceManager.addBaseView(baseView, false);
            }

            // Runs after storing, in both the update case and the new-view case. If this call
            // throws one of the caught exceptions, the response becomes ERROR even though the view
            // is already stored.
            modelConfigurationManager.createBaseViewControlledEntity(baseView);
        } catch (JSONException | ModelConfigurationException | LogicalModelConfigurationException e) {
            resourceImportExportResponse.setResponseType(ResponseType.ERROR);
            String message = String.format(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_IMP_ERROR.getDetail(),
                    baseViewResource.getResource().getResourceName(), ResourceType.PhysicalModel.getDetail());
            message += SINCE + e.getMessage();
            resourceImportExportResponse.setMessage(message);

        }

        return resourceImportExportResponse;
    }

    /**
     * Imports a logical model with its mappings and, when importDependency is set, also the
     * physical models carried in the dependency list. Permissions are checked for the logical
     * model and, on the dependency path, for each physical model. Every failure reported by the
     * caught exceptions ends in an ERROR response rather than a throw.
     */
    private ResourceImportExportResponse importLogicalModel(DataVirtualizationResource logicalModelResource,
                                                            boolean importDependency, boolean updateIfExists) {
        ResourceImportExportResponse resourceImportExportResponse = new ResourceImportExportResponse();
        resourceImportExportResponse.setResponseType(ResponseType.OK);
        try {
            LogicalModel logicalModel = convertLogicalModelResourceToLogicalModel(logicalModelResource.getResource());

            //Checking if user has the permissions to perform the operation
            checkViewImportPermissions(ModelType.Logical, logicalModel.getName(), updateIfExists);

            // Mapping entries are picked out of the dependency list by type; importResource
            // guarantees this list is non-null. They are always converted, and a conversion
            // failure surfaces as an IOException that ends in an ERROR response.
            List<DataVirtualizationResource.DataVirtualizationResourceInfo> mappingResourceInfoList
                    = logicalModelResource.getDependentResources().stream().filter
                    (resourceInfo -> resourceInfo.getResourceType() == ResourceType.Mapping ).collect(Collectors.toList());
            List<ModelMapping> modelMappingList = new ArrayList<ModelMapping>();
            for (DataVirtualizationResource.DataVirtualizationResourceInfo mappingResourceInfo : mappingResourceInfoList) {
                ModelMapping modelMapping = convertModelMappingResourceToModelMapping(mappingResourceInfo);
                modelMappingList.add(modelMapping);
            }

            // Physical model entries are looked at only on this path. Otherwise they are ignored,
            // and only the logical model and its mappings go to the persistence manager.
            if (importDependency) {
                List<BaseView> baseViewList = new ArrayList<BaseView>();
                for (DataVirtualizationResource.DataVirtualizationResourceInfo resourceInfo
                             : logicalModelResource.getDependentResources()) {
                    //Importing the dependency and making sure if the dependency is found
                    if (resourceInfo.getResourceType() == ResourceType.PhysicalModel) {
                        // Each dependency base view is converted and then permission-checked, one
                        // at a time. The first malformed entry or failing check ends the import
                        // with ERROR before anything is persisted.
                        BaseView baseView = convertBaseViewResourceToBaseView(resourceInfo);
                        baseViewList.add(baseView);

                        //Checking if user has the permissions to perform the operation
                        checkViewImportPermissions(ModelType.Physical, baseView.getName(), updateIfExists);

                    }
                }
                // At least one physical model entry must be present. A dependency list holding
                // only mappings, or nothing, yields the no-dependency error, and nothing is
                // stored.
                if (baseViewList.isEmpty()) {
                    resourceImportExportResponse.setResponseType(ResponseType.ERROR);
                    resourceImportExportResponse.setMessage(String.format(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_NO_DEPENDENCY_FOUND.getDetail(),
                            logicalModelResource.getResource().getResourceName(),
                            logicalModelResource.getResource().getResourceType().getDetail()));
                } else {

                    // The persistence manager stores everything together and reports which objects
                    // it actually stored. An ERROR result returns at once without creating any
                    // controlled entities. A WARNING result keeps its message, and an OK result
                    // falls through with the local response unchanged.
                    EnhancedResourceImportExportResponse response
                            = resourcePersistenceManager.addLogicalModelWithDependencies(logicalModel, modelMappingList,
                                                                       baseViewList,
                                                                       updateIfExists);
                    switch (response.getResponseType()) {
                        case ERROR: {
                            resourceImportExportResponse.setResponseType(ResponseType.ERROR);
                            resourceImportExportResponse.setMessage(response.getMessage());
                            return resourceImportExportResponse;
                        }
                        case WARNING: {
                            resourceImportExportResponse.setResponseType(ResponseType.WARNING);
                            resourceImportExportResponse.setMessage(response.getMessage());
                            break;
                        }
                        //If response type is OK there is no need for any processing here
                    }
                    // Controlled entities are created only for the objects the persistence manager
                    // reports as stored, so a partial import registers only the part that
                    // succeeded.
                    createControlledEntities(response.getSuccessfullyImportedResources());

                }

            } else {
                // On this path the persistence manager's response replaces the local one, so its
                // type and message are returned as they are. A controlled entity is then created
                // for the logical model only, not for its mappings, and only when that response is
                // not ERROR.
                resourceImportExportResponse = resourcePersistenceManager.addLogicalModel(logicalModel,
                                      modelMappingList, updateIfExists);
                if (resourceImportExportResponse.getResponseType() != ResponseType.ERROR) {
                    modelConfigurationManager.createLogicalModelControlledEntity(logicalModel);
                }
            }


        } catch (JSONException | ModelConfigurationException | LogicalModelConfigurationException
                | VirtualDataStoreException | IOException e) {
            // If the failure happens after the reassignment above, this overwrites the type and
            // message of the persistence manager's response object.
            resourceImportExportResponse.setResponseType(ResponseType.ERROR);
            String message = String.format(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_IMP_ERROR.getDetail(),
                    logicalModelResource.getResource().getResourceName(), ResourceType.LogicalModel.getDetail());
            message += SINCE + e.getMessage();
            resourceImportExportResponse.setMessage(message);
        }

        return resourceImportExportResponse;

    }

    /**
     * Imports a virtual data store, optionally together with the physical models, logical models
     * and mappings in its dependency list. Store permissions are checked first. Each dependency is
     * then permission-checked as it is converted, so a failing check or a malformed entry stops
     * the import before the persistence manager is called.
     */
    private ResourceImportExportResponse importVirtualDataStore(DataVirtualizationResource vdsResource,
                                                                boolean importDependency, boolean updateIfExists) {
        ResourceImportExportResponse resourceImportExportResponse = new ResourceImportExportResponse();
        resourceImportExportResponse.setResponseType(ResponseType.OK);

        try {
            VirtualDataStore vds = convertVDSResourceToVDS(vdsResource.getResource());

            //Checking if user has the permissions to perform the operation
            checkVDSImportPermissions(vds.getName(), updateIfExists);

            if (importDependency) {
                List<BaseView> baseViewList = new ArrayList<BaseView>();
                List<LogicalModel> logicalModelList = new ArrayList<LogicalModel>();
                List<ModelMapping> modelMappingList = new ArrayList<ModelMapping>();
                for (DataVirtualizationResource.DataVirtualizationResourceInfo resourceInfo
                        : vdsResource.getDependentResources()) {
                     //Importing the dependency and making sure if the dependency is found
                        if (resourceInfo.getResourceType() == ResourceType.PhysicalModel ){
                            BaseView baseView = convertBaseViewResourceToBaseView(resourceInfo);
                            baseViewList.add(baseView);

                            //Checking if user has the permissions to perform the operation
                            checkViewImportPermissions(ModelType.Physical, baseView.getName(), updateIfExists);

                        }

                        if (resourceInfo.getResourceType() == ResourceType.LogicalModel) {
                            LogicalModel logicalModel = convertLogicalModelResourceToLogicalModel(resourceInfo);
                            logicalModelList.add(logicalModel);

                            //Checking if user has the permissions to perform the operation
                            checkViewImportPermissions(ModelType.Logical, logicalModel.getName(), updateIfExists);

                        }

                        if (resourceInfo.getResourceType() == ResourceType.Mapping ){
                            ModelMapping modelMapping = convertModelMappingResourceToModelMapping(resourceInfo);
                            modelMappingList.add(modelMapping);

                            //Checking if user has the permissions to perform the operation
                            checkViewImportPermissions(ModelType.MappingSimple, modelMapping.getMappedModelName(),
                                    updateIfExists);

                        }
                }
                // Mappings alone do not count as dependencies. A list holding only mapping
                // entries, or an empty list, gives the no-dependency error, and nothing is stored.
                if (baseViewList.isEmpty() && logicalModelList.isEmpty()) {
                    resourceImportExportResponse.setResponseType(ResponseType.ERROR);
                    resourceImportExportResponse.setMessage(String.format(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_NO_DEPENDENCY_FOUND.getDetail(),
                            vdsResource.getResource().getResourceName(), vdsResource.getResource().getResourceType().getDetail()));
                } else {



                    // Passes the store and all converted dependencies to the persistence manager
                    // in a single call, together with the update flag.
                    EnhancedResourceImportExportResponse response
                            = resourcePersistenceManager.addVirtualDataStoreWithDependencies(vds, logicalModelList,
                            modelMappingList, baseViewList, updateIfExists);
                    if (response.getResponseType() == ResponseType.WARNING) {
                        resourceImportExportResponse.setResponseType(ResponseType.WARNING);
                        resourceImportExportResponse.setMessage(response.getMessage());
                    }
                    // Controlled entities are created only for the objects the persistence manager
                    // reports as stored.
                    createControlledEntities(response.getSuccessfullyImportedResources());

                }

            } else {
                // Without dependencies the store is added directly and its controlled entity is
                // created right after. Any dependency list on the resource is ignored on this
                // path.
                resourcePersistenceManager.addVirtualDataStore(vds, updateIfExists);

                virtualDataStoreConfigurationManager.createControlledEntity(vds);
            }

        } catch (JSONException | ModelConfigurationException | LogicalModelConfigurationException
                | VirtualDataStoreException | DataFederationPersistenceException | IOException e) {
            // Uses the same error shape as the other importers: the formatted import error with
            // the store's name and type, then " since " and the cause's message.
            resourceImportExportResponse.setResponseType(ResponseType.ERROR);
            String message = String.format(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_IMP_ERROR.getDetail(),
                    vdsResource.getResource().getResourceName(), ResourceType.ModelStore.getDetail());
            message += SINCE + e.getMessage();
            resourceImportExportResponse.setMessage(message);
        }

        return resourceImportExportResponse;
    }

    /*
    This method converts the JSON content of the resource into a base view, using its metadata and source info.
     */
    private BaseView convertBaseViewResourceToBaseView(DataVirtualizationResource.DataVirtualizationResourceInfo
                                                               baseViewResourceInfo)
            throws JSONException, ModelConfigurationException {
        // The content must be a JSON object holding metaData and sourceInfo. sourceInfo is read
        // once as an object to get dataSourceType, which is passed as the first argument. It is
        // read again through getString to pass its text on. The name comes from the resource info,
        // not from the JSON. A missing key throws JSONException.
        String baseViewASJSON = baseViewResourceInfo.getResourceContentAsJSON();
        JSONObject baseViewObject = new JSONObject(baseViewASJSON);
        String baseViewMetaDataAsJSON = baseViewObject.getString("metaData");
        JSONObject baseViewDataSourceInfoObject = (JSONObject) baseViewObject.get("sourceInfo");
        String baseViewType = baseViewDataSourceInfoObject.getString("dataSourceType");
        String baseViewDataSourceInfoAsJSON = baseViewObject.getString("sourceInfo");

        return modelConfigurationManager.getBaseView(baseViewType, baseViewResourceInfo.getResourceName(),
                baseViewMetaDataAsJSON, baseViewDataSourceInfoAsJSON);
    }

    /**
     * Parses the whole content straight into a LogicalModel with Jackson. The resource name is not
     * used, so the model's name, which the permission checks rely on, comes from the JSON itself.
     */
    private LogicalModel convertLogicalModelResourceToLogicalModel(DataVirtualizationResource.DataVirtualizationResourceInfo
                                                                                  metaViewResourceInfo) throws IOException {
        String metaViewAsJSON = metaViewResourceInfo.getResourceContentAsJSON();
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(metaViewAsJSON, LogicalModel.class);

    }

    /**
     * Reads the content as a ModelMapping with Jackson. Content it cannot read comes out as an
     * IOException.
     */
    private ModelMapping convertModelMappingResourceToModelMapping(DataVirtualizationResource.DataVirtualizationResourceInfo
                                                                   mappingResourceInfo) throws IOException {
        String mappingAsJSON = mappingResourceInfo.getResourceContentAsJSON();
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(mappingAsJSON, ModelMapping.class);
    }

    /**
     * Rebuilds the store as a SimpleVirtualDataStore from the resource name and the metaDataAsJSON
     * text. No other field in the content is read.
     */
    private VirtualDataStore convertVDSResourceToVDS(DataVirtualizationResource.DataVirtualizationResourceInfo vdsResourceInfo)
            throws JSONException, VirtualDataStoreException {
        String vdsAsJSON = vdsResourceInfo.getResourceContentAsJSON();
        JSONObject vdsObject = new JSONObject(vdsAsJSON);
        String vdsMetaDataAsJSON = vdsObject.getString("metaDataAsJSON");
        VirtualDataStore vds = new SimpleVirtualDataStore(vdsResourceInfo.getResourceName(),
                vdsMetaDataAsJSON);

        return vds;
    }

    /**
     * Sends each stored object to the manager that registers its kind, in list order. Objects of
     * any other type are skipped. The first exception thrown stops the loop and leaves the
     * remaining objects unregistered.
     */
    private void createControlledEntities(List<Object> successfullyImportedResourceList)
            throws ModelConfigurationException, VirtualDataStoreException {
        for (Object successfullyImportedResource : successfullyImportedResourceList) {
            if (successfullyImportedResource instanceof BaseView) {
                modelConfigurationManager.createBaseViewControlledEntity((BaseView) successfullyImportedResource);
            } else if (successfullyImportedResource instanceof LogicalModel) {
                modelConfigurationManager.createLogicalModelControlledEntity((LogicalModel) successfullyImportedResource);
            } else if (successfullyImportedResource instanceof ModelMapping) {
                modelMappingConfigurationManager.createControlledEntity((ModelMapping) successfullyImportedResource);
            } else if (successfullyImportedResource instanceof VirtualDataStore) {
                virtualDataStoreConfigurationManager.createControlledEntity((VirtualDataStore) successfullyImportedResource);
            }
        }

    }


    //This method will do RBAC permission checking of at the time of importing views
    private void checkViewImportPermissions(ModelType modelType, String viewName, boolean updateIfExists)
            throws ModelConfigurationException, LogicalModelConfigurationException {
        // CREATE is always checked, and WRITE as well when updateIfExists is set. For example, a
        // physical view imported with updateIfExists true is checked for CREATE and then WRITE. A
        // ModelType other than Physical, Logical or MappingSimple checks nothing.
        if (modelType == ModelType.Physical) {
            if (updateIfExists) {
                modelConfigurationManager.checkBaseViewPermissions(viewName, ProductSecurityPermission.CREATE);
                modelConfigurationManager.checkBaseViewPermissions(viewName, ProductSecurityPermission.WRITE);
            } else {
                modelConfigurationManager.checkBaseViewPermissions(viewName, ProductSecurityPermission.CREATE);
            }
        } else if (modelType == ModelType.Logical) {
            if (updateIfExists) {
                modelConfigurationManager.checkLogicalModelPermissions(viewName, ProductSecurityPermission.CREATE);
                modelConfigurationManager.checkLogicalModelPermissions(viewName, ProductSecurityPermission.WRITE);
            } else {
                modelConfigurationManager.checkLogicalModelPermissions(viewName, ProductSecurityPermission.CREATE);
            }
        } else if (modelType == ModelType.MappingSimple) {
            if (updateIfExists) {
                modelMappingConfigurationManager.checkPermissions(viewName, ProductSecurityPermission.CREATE);
                modelMappingConfigurationManager.checkPermissions(viewName, ProductSecurityPermission.WRITE);
            } else {
                modelMappingConfigurationManager.checkPermissions(viewName, ProductSecurityPermission.CREATE);
            }
        }
    }

    //This method will do RBAC permission checking of at the time of importing VDS
    private void checkVDSImportPermissions(String vdsName, boolean updateIfExists) throws VirtualDataStoreException {
        // Follows the same rule as for views: CREATE always, plus WRITE when updating. It runs
        // before any dependency of the store is converted.
        if (updateIfExists) {
            virtualDataStoreConfigurationManager.checkPermissions(vdsName, ProductSecurityPermission.CREATE);
            virtualDataStoreConfigurationManager.checkPermissions(vdsName, ProductSecurityPermission.WRITE);
        } else {
            virtualDataStoreConfigurationManager.checkPermissions(vdsName, ProductSecurityPermission.CREATE);
        }
    }

}
