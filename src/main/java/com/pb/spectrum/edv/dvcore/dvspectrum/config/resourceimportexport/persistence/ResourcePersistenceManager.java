package com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.persistence;

import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.DataFederationPersistenceException;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.PersistableEntityAdditionAction;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.converter.BaseViewPhysicalModelConverter;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.logical.LogicalModelConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ModelMappingPersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.PhysicalModelPersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceImportExportResponse;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceType;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResponseType;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.VirtualDataStorePersistentManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * Writes imported resources through the injected managers. Base views are stored as physical
 * models. All four setters must be called before use.
 */
public class ResourcePersistenceManager {

    private VirtualDataStorePersistentManager vdsPersistentManager;

    private PhysicalModelPersistenceManager physicalModelPersistenceManager;

    private LogicalModelConfigurationManager logicalModelConfigurationManager;

    private ModelMappingPersistenceManager modelMappingPersistenceManager;


    public void setVdsPersistentManager(VirtualDataStorePersistentManager vdsPersistentManager) {
        this.vdsPersistentManager = vdsPersistentManager;
    }

    public void setPhysicalModelPersistenceManager(PhysicalModelPersistenceManager physicalModelPersistenceManager) {
        this.physicalModelPersistenceManager = physicalModelPersistenceManager;
    }

    public void setLogicalModelConfigurationManager(LogicalModelConfigurationManager logicalModelConfigurationManager) {
        this.logicalModelConfigurationManager = logicalModelConfigurationManager;
    }

    public void setModelMappingPersistenceManager(ModelMappingPersistenceManager modelMappingPersistenceManager) {
        this.modelMappingPersistenceManager = modelMappingPersistenceManager;
    }

    /**
     * rollbackFor = Exception.class makes checked exceptions roll back too. The NonTransactional
     * calls rely on this transaction.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addBaseView(BaseView baseView, boolean update) {
        PhysicalModel physicalModel = BaseViewPhysicalModelConverter.convertToPhysicalModel(baseView);
        if (update){
            physicalModelPersistenceManager.updatePhysicalModelNonTransactional(physicalModel.getName(), physicalModel);
        } else {
            physicalModelPersistenceManager.createPhysicalModelNonTransactional(physicalModel);
        }

    }

    /**
     * An already existing model without update comes back as an ERROR response, not an exception,
     * so no rollback is triggered.
     */
    @Transactional(rollbackFor = Exception.class)
    public ResourceImportExportResponse addLogicalModel(LogicalModel logicalModel,
                                     List<ModelMapping> modelMapping,
                                     boolean updateIfExists) {

        return addLogicalModelAsDependency(logicalModel, modelMapping, updateIfExists);
    }

    /**
     * Writes base views, then the logical model, then its mappings. Mappings are looked up by
     * their mapped model name, so they follow the model. Both lists must be non-null.
     */
    @Transactional(rollbackFor = Exception.class)
    public EnhancedResourceImportExportResponse addLogicalModelWithDependencies(LogicalModel logicalModel,
                                                          List<ModelMapping> modelMappingList,
                                                          List<BaseView> baseViewList,
                                                          boolean updateIfExists) {

        EnhancedResourceImportExportResponse enhancedResourceImportExportResponse = new EnhancedResourceImportExportResponse();
        enhancedResourceImportExportResponse.setResponseType(ResponseType.OK);

        StringBuilder stringBuilder;

        boolean modelExists = logicalModelConfigurationManager.checkIfLogicalModelExists(logicalModel.getName());

        // Existing model without update: nothing is written, not even base views.
        if (modelExists){
            if (!updateIfExists) {
                enhancedResourceImportExportResponse.setResponseType(ResponseType.ERROR);
                stringBuilder =  new StringBuilder(String.format(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_ALREADY_EXISTS.getDetail(),
                        logicalModel.getName(), ResourceType.LogicalModel.getDetail()));
            } else {
                // On update, mappings are always updated, regardless of the flag passed to the
                // base views.
                stringBuilder = addBaseViewList(baseViewList, true, enhancedResourceImportExportResponse);
                logicalModelConfigurationManager.updateLogicalModelNonTransactional(logicalModel.getName(), logicalModel);
                addModelMappingsAsDependency(modelMappingList, true);
            }
        } else {
            stringBuilder = addBaseViewList(baseViewList, updateIfExists, enhancedResourceImportExportResponse);
            logicalModelConfigurationManager.createLogicalModelNonTransactional(logicalModel);
            addModelMappingsAsDependency(modelMappingList, updateIfExists);
            // The logical model and its mappings are recorded as imported only in the create
            // branch.
            enhancedResourceImportExportResponse.addSuccessfullyImportedResource( logicalModel );
            modelMappingList.forEach( enhancedResourceImportExportResponse::addSuccessfullyImportedResource );
        }

        // Holds the base view warnings joined together; empty when all of them were written.
        enhancedResourceImportExportResponse.setMessage(stringBuilder.toString());
        return enhancedResourceImportExportResponse;
    }

    /**
     * Can only raise the shared response to WARNING, never lower it. A skipped base view is not
     * recorded as imported. An empty list returns an empty builder. The builder is returned so
     * callers can append more messages.
     */
    private StringBuilder addBaseViewList( List<BaseView> baseViewList, boolean updateIfExists, EnhancedResourceImportExportResponse enhancedResourceImportExportResponse ) {
        StringBuilder stringBuilder = new StringBuilder();

        for (BaseView baseView : baseViewList) {
            ResourceImportExportResponse baseViewImportResponse = addBaseViewAsDependency(baseView, updateIfExists);
            if (baseViewImportResponse.getResponseType() == ResponseType.WARNING) {
                stringBuilder.append(baseViewImportResponse.getMessage());
                enhancedResourceImportExportResponse.setResponseType(ResponseType.WARNING);
            } else {
                enhancedResourceImportExportResponse.addSuccessfullyImportedResource( baseView );
            }
        }
        return stringBuilder;
    }

    @Transactional(rollbackFor = Exception.class)
    public void addVirtualDataStore(VirtualDataStore virtualDataStore,
                                                         boolean updateIfExists) throws DataFederationPersistenceException {

        vdsPersistentManager.addVirtualDataSourceNonTransactional(virtualDataStore, getAction(updateIfExists));
    }

    /**
     * Dependencies come first and the store last. Every logical model gets the whole mapping list,
     * so with 2 models and 3 mappings there are 6 lookups, and each mapping is recorded as
     * imported up to twice.
     */
    @Transactional(rollbackFor = Exception.class)
    public EnhancedResourceImportExportResponse addVirtualDataStoreWithDependencies(VirtualDataStore virtualDataStore,
                                                   List<LogicalModel> logicalModelList,
                                                   List<ModelMapping> modelMappingList,
                                                   List<BaseView> baseViewList,
                                                   boolean updateIfExists) throws DataFederationPersistenceException {

        EnhancedResourceImportExportResponse enhancedResourceImportExportResponse = new EnhancedResourceImportExportResponse();
        enhancedResourceImportExportResponse.setResponseType(ResponseType.OK);

        StringBuilder stringBuilder = addBaseViewList( baseViewList, updateIfExists, enhancedResourceImportExportResponse );

        for (LogicalModel logicalModel : logicalModelList) {
            ResourceImportExportResponse metaViewImportResponse = addLogicalModelAsDependency(logicalModel, modelMappingList, updateIfExists);
            // An ERROR for one logical model becomes WARNING on the overall response, and the loop
            // goes on with the next model.
            if (metaViewImportResponse.getResponseType() != ResponseType.OK) {
                stringBuilder.append(metaViewImportResponse.getMessage());
                enhancedResourceImportExportResponse.setResponseType(ResponseType.WARNING);
            } else {
                enhancedResourceImportExportResponse.addSuccessfullyImportedResource( logicalModel );
                modelMappingList.forEach( enhancedResourceImportExportResponse::addSuccessfullyImportedResource );
            }
        }

        // The store is written even when some dependencies produced warnings. A
        // DataFederationPersistenceException here rolls back every earlier write.
        vdsPersistentManager.addVirtualDataSourceNonTransactional(virtualDataStore, getAction(updateIfExists));
        enhancedResourceImportExportResponse.addSuccessfullyImportedResource( virtualDataStore );
        enhancedResourceImportExportResponse.setMessage(stringBuilder.toString());
        return enhancedResourceImportExportResponse;
    }

    /**
     * true maps to UPSERT, false maps to ADD.
     */
    private PersistableEntityAdditionAction getAction(boolean updateIfExists) {
        if (updateIfExists) {
            return PersistableEntityAdditionAction.UPSERT;
        }
        return PersistableEntityAdditionAction.ADD;
    }

    /**
     * Existence is checked on the name of the converted physical model. The warning ends in a
     * newline, so joined messages stay one per line.
     */
    private ResourceImportExportResponse addBaseViewAsDependency(BaseView baseView, boolean updateIfExists) {
        ResourceImportExportResponse resourceImportExportResponse = new ResourceImportExportResponse();
        resourceImportExportResponse.setResponseType(ResponseType.OK);
        PhysicalModel physicalModel = BaseViewPhysicalModelConverter.convertToPhysicalModel(baseView);

        boolean modelExists = physicalModelPersistenceManager.getPhysicalModel(physicalModel.getName()) != null;

        if (modelExists && updateIfExists){
            physicalModelPersistenceManager.updatePhysicalModelNonTransactional( physicalModel.getName(), physicalModel );
        } else if (!modelExists) {
            physicalModelPersistenceManager.createPhysicalModelNonTransactional( physicalModel );
        } else {
            resourceImportExportResponse.setResponseType(ResponseType.WARNING);
            resourceImportExportResponse.setMessage("Unable to add Physical Model: " + physicalModel.getName() +
                    " because it already exists" + " \n");
        }

        return resourceImportExportResponse;
    }

    /**
     * A null mapping list skips the mappings. An existing model being updated always has its
     * mappings updated too. The ERROR message is filled with the model name and "logicalModel".
     */
    private ResourceImportExportResponse addLogicalModelAsDependency(LogicalModel logicalModel,
                                                                     List<ModelMapping> modelMappingList,
                                                                     boolean updateIfExists) {
        ResourceImportExportResponse resourceImportExportResponse = new ResourceImportExportResponse();

        boolean modelExists = logicalModelConfigurationManager.checkIfLogicalModelExists(logicalModel.getName());

        if (modelExists && updateIfExists){
            logicalModelConfigurationManager.updateLogicalModelNonTransactional( logicalModel.getName(), logicalModel );
            if (modelMappingList != null) {
                addModelMappingsAsDependency(modelMappingList, true);
            }
        } else if (!modelExists) {
            logicalModelConfigurationManager.createLogicalModelNonTransactional( logicalModel );
            if (modelMappingList != null) {
                addModelMappingsAsDependency(modelMappingList, updateIfExists);
            }
        } else {
            resourceImportExportResponse.setResponseType(ResponseType.ERROR);
            resourceImportExportResponse.setMessage(String.format(DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_ALREADY_EXISTS.getDetail(),
                    logicalModel.getName(), ResourceType.LogicalModel.getDetail()));
        }

        return resourceImportExportResponse;
    }

    /**
     * Sorts the caller's list in place, so the list must be modifiable. The comparator only puts
     * simple mappings before union mappings and treats every other pair as equal. List.sort is
     * stable, so the rest of the order is kept. An existing mapping with no update is skipped with
     * no warning.
     */
    private void addModelMappingsAsDependency(List<ModelMapping> modelMappingList, boolean updateIfExists){
        // simple mappings are persisted before union mappings
        modelMappingList.sort(((modelMapping1, modelMapping2) -> {
            if (modelMapping1 instanceof ModelMappingSimple) {
                    if (modelMapping2 instanceof ModelMappingUnion) {
                        return -1;
                    }
                } else {
                    if (modelMapping2 instanceof ModelMappingSimple) {
                        return 1;
                    }
                }
            return 0;
        }));

        for (ModelMapping modelMapping : modelMappingList) {
            // Mappings are identified by the pair of mapped model name and mapping name.
            if (modelMappingPersistenceManager.getModelMapping(modelMapping.getMappedModelName(),
                                                               modelMapping.getName(), ModelMapping.class) == null) {
                modelMappingPersistenceManager.createModelMapping( modelMapping );
            } else {
                if (updateIfExists) {
                    modelMappingPersistenceManager.updateModelMapping( modelMapping );
                }
            }
        }
    }

    /**
     * Returns simple mappings before union mappings, the same order used when persisting them. The
     * result is a new list the caller may change.
     */
    public List<? extends ModelMapping> listModelMappingsForLogicalModel( String logicalModelName ) {
        Collection<? extends ModelMapping> modelMappingSimpleListList =
                modelMappingPersistenceManager.listModelMappingsForLogicalModel( logicalModelName, ModelMappingSimple.class);

        Collection<? extends ModelMapping> modelMappingUnionList =
                modelMappingPersistenceManager.listModelMappingsForLogicalModel( logicalModelName, ModelMappingUnion.class);

        List<ModelMapping> returnList = new ArrayList<>();
        returnList.addAll( modelMappingSimpleListList );
        returnList.addAll( modelMappingUnionList );
        return returnList;
    }
}
