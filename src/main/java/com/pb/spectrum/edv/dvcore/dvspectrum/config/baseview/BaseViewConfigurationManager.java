package com.pb.spectrum.edv.dvcore.dvspectrum.config.baseview;

import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStoreException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewConfiguration;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewException;

import java.util.List;

/**
 * Configuration of the base views, as the resync sees them
 */
public interface BaseViewConfigurationManager {

    /**
     * Build a base view configuration from its JSON
     * @param baseViewType
     * @param baseViewConfigurationAsJSON
     * @return
     * @throws BaseViewException
     */
    BaseViewConfiguration getBaseViewConfiguration(String baseViewType, String baseViewConfigurationAsJSON)
            throws BaseViewException;

    List<String> listBaseViewNames(String baseViewType) throws BaseViewException;

    void addBaseView(BaseViewConfiguration baseViewConfiguration) throws BaseViewException;

    void modifyBaseView(String baseViewName, String baseViewConfigurationAsJSON) throws BaseViewException;

    /**
     * Find the names of the virtual data stores that use the given base view
     * @param baseViewName
     * @return
     * @throws BaseViewException
     * @throws VirtualDataStoreException
     */
    List<String> findRelatedVirtualDataStores(String baseViewName) throws BaseViewException, VirtualDataStoreException;
}
