/*
 * Implements each base view operation by delegating to a ModelConfigurationManagerImpl. Each
 * method turns that manager's ModelConfigurationException into a BaseViewException. The error code
 * and message are kept, and the original is attached as the cause, so callers handle only base
 * view errors. Related virtual data stores are found by asking for resources that depend on the
 * named physical model. Only model stores are kept, as names. The manager must be set before any
 * method runs, since every one of them dereferences it.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.baseview;

import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewConfiguration;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.ModelConfigurationManagerImpl;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceType;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Base view configuration for the resync: the physical model configuration, with its errors as base view errors
 */
public class BaseViewConfigurationManagerImpl implements BaseViewConfigurationManager {

    private ModelConfigurationManagerImpl modelConfigurationManager;

    /**
     * Must be called before any other method. Without it, every operation fails with a
     * NullPointerException instead of a BaseViewException.
     */
    public void setModelConfigurationManager(ModelConfigurationManagerImpl modelConfigurationManager) {
        this.modelConfigurationManager = modelConfigurationManager;
    }

    @Override
    public BaseViewConfiguration getBaseViewConfiguration(String baseViewType, String baseViewConfigurationAsJSON)
            throws BaseViewException {
        try {
            // The type and the JSON pass through unchanged, so any parsing or validation is done
            // by the model configuration manager.
            return modelConfigurationManager.getBaseViewConfiguration(baseViewType, baseViewConfigurationAsJSON);
        } catch (ModelConfigurationException e) {
            // Copies the code and message and chains e as the cause. Callers see the same error
            // code, and the stack trace still shows the original failure.
            throw new BaseViewException(e.getErrorCode(), e.getMessage(), e);
        }
    }

    @Override
    public List<String> listBaseViewNames(String baseViewType) throws BaseViewException {
        try {
            // The returned list is the model manager's own, not copied.
            return modelConfigurationManager.listBaseViewNames(baseViewType);
        } catch (ModelConfigurationException e) {
            throw new BaseViewException(e.getErrorCode(), e.getMessage(), e);
        }
    }

    @Override
    public void addBaseView(BaseViewConfiguration baseViewConfiguration) throws BaseViewException {
        try {
            // addBaseView maps to createBaseView, so adding an existing name behaves as that
            // method does.
            modelConfigurationManager.createBaseView(baseViewConfiguration);
        } catch (ModelConfigurationException e) {
            throw new BaseViewException(e.getErrorCode(), e.getMessage(), e);
        }
    }

    @Override
    public void modifyBaseView(String baseViewName, String baseViewConfigurationAsJSON) throws BaseViewException {
        try {
            // The name and the new JSON pass straight through. Any check that they agree is left
            // to the model manager.
            modelConfigurationManager.modifyBaseView(baseViewName, baseViewConfigurationAsJSON);
        } catch (ModelConfigurationException e) {
            throw new BaseViewException(e.getErrorCode(), e.getMessage(), e);
        }
    }

    @Override
    public List<String> findRelatedVirtualDataStores(String baseViewName) throws BaseViewException {
        try {
            // The base view is looked up as a Physical model. Of its dependents, only ModelStore
            // resources are kept, and each is reduced to its name. For example, dependents
            // [ModelStore "s1", another type "x", ModelStore "s2"] give ["s1", "s2"]. Order and
            // any duplicates come from the stream unchanged.
            return modelConfigurationManager.findRelatedResources(baseViewName, ModelType.Physical).stream()
                    .filter(resource -> resource.getResourceType() == ResourceType.ModelStore)
                    .map(DependentResourceInfo::getResourceName).collect(Collectors.toList());
        } catch (ModelConfigurationException e) {
            // Both exception types are wrapped the same way. They are caught in separate clauses,
            // each keeping its error code and cause.
            throw new BaseViewException(e.getErrorCode(), e.getMessage(), e);
        } catch (LogicalModelConfigurationException e) {
            throw new BaseViewException(e.getErrorCode(), e.getMessage(), e);
        }
    }
}
