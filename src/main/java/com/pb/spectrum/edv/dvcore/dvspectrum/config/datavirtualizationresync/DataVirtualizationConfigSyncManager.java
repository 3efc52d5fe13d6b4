/*
 * Brings a base view, and for the internal data store type also its internal virtual data store,
 * in line with a JSON configuration. resyncBaseView first parses the JSON and adds the base view
 * if its name is not yet listed for that type, or modifies it otherwise. It then parses the JSON
 * again to get the name and adds or modifies a virtual data store whose view list holds only that
 * base view. Both manager fields must be set through their setters before any resync call.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.datavirtualizationresync;

import com.pb.spectrum.api.metadata.MetadataException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStoreException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewConfiguration;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DataVirtualizationResyncException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.InternalDVResourceNameGenerator;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.baseview.BaseViewConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.VirtualDataStoreConfiguration;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.VirtualDataStoreConfigurationManager;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;
import com.pb.spectrum.metadata.integration.api.model.info.PhysicalModelInfo;

import java.util.ArrayList;
import java.util.List;

public class DataVirtualizationConfigSyncManager {
	
	private BaseViewConfigurationManager baseViewConfigurationManager = null; 
	private VirtualDataStoreConfigurationManager vdsConfigurationManager = null;
		
	public void setBaseViewConfigurationManager(
			BaseViewConfigurationManager baseViewConfigurationManager) {
		this.baseViewConfigurationManager = baseViewConfigurationManager;
	}
	
	public void setVdsConfigurationManager(
			VirtualDataStoreConfigurationManager vdsConfigurationManager) {
		this.vdsConfigurationManager = vdsConfigurationManager;
	}
	
	/**
	 * This method synchronizes the Base View and, for an internal base view,
	 * its internal Virtual Data Store.
	 * 
	 * @param baseViewType
	 * @param baseViewConfigurationAsJSON
	 */
	public void resyncBaseView(String baseViewType, String baseViewConfigurationAsJSON) throws DataVirtualizationResyncException {
		try {
			// syncBaseView returns true on every path that does not throw. So the virtual data
			// store step runs whenever the base view add or modify succeeds, and is skipped when
			// either one throws.
			if(syncBaseView(baseViewType, baseViewConfigurationAsJSON))
			{
				manageVirtualDataStoreResync(baseViewType, baseViewConfigurationAsJSON);
			}
		} catch (BaseViewException | VirtualDataStoreException e) {
            // Both checked failure kinds are rethrown as one DataVirtualizationResyncException
            // that carries the original error code and message; the original exception object
            // itself is not passed to it.
            throw new DataVirtualizationResyncException(((MetadataException)e).getErrorCode(), ((MetadataException)e).getMessage());

		}
	}

	/*
	 * This method check base view configuration with backend store(persistent store)
	 * if base view exist then it modifies else it adds new base view
	 */
	private boolean syncBaseView(String baseViewType, String baseViewConfigurationAsJSON) throws BaseViewException {
		BaseViewConfiguration baseViewConfiguration =  baseViewConfigurationManager.getBaseViewConfiguration(baseViewType,baseViewConfigurationAsJSON);
		String baseViewName = baseViewConfiguration.getBaseViewName();
		List<String> allBaseViewsList = baseViewConfigurationManager.listBaseViewNames(baseViewType);
		// Matching uses List.contains, so the parsed name must equal a listed name exactly, case
		// included. A new name is added from the parsed object, while a known one is modified from
		// the raw JSON string.
		if(!allBaseViewsList.contains(baseViewName))
		{
			baseViewConfigurationManager.addBaseView(baseViewConfiguration);
		}
		else
		{
			baseViewConfigurationManager.modifyBaseView(baseViewName, baseViewConfigurationAsJSON);
		}
		return true;
	}
	
	/*
	 * This method gets the base view name, looks up related virtual data stores
	 * and, for an internal base view, adds or modifies the internal virtual data store
	 */

	private boolean manageVirtualDataStoreResync(String baseViewType, String baseViewConfigurationAsJSON) throws BaseViewException, VirtualDataStoreException {
		String resyncedBaseViewName = getBaseViewName(baseViewType, baseViewConfigurationAsJSON);
		String vdsName;
		VirtualDataStoreConfiguration vdsConfiguration;
		baseViewConfigurationManager.findRelatedVirtualDataStores(resyncedBaseViewName);
		// The type is compared to the internal store constant ignoring case. For any other type,
		// nothing happens beyond the related-store lookup and true is returned.
		if(baseViewType.equalsIgnoreCase(VirtualDataStoreType.internalDataStore.toString()))
		{
			// The store name comes from InternalDVResourceNameGenerator rather than from the base
			// view's name.
			vdsName = InternalDVResourceNameGenerator.getVDSName();
			vdsConfiguration = createVirtualDataStoreConfiguration(vdsName, VirtualDataStoreType.internalDataStore, resyncedBaseViewName);
			syncVirtualDataStore(vdsConfiguration);
		}
		return true;
	}

	// Build Virtual Data Store Configuration for resync operation
	private VirtualDataStoreConfiguration createVirtualDataStoreConfiguration(String vdsName, VirtualDataStoreType vdsType,
			String baseViewName) {
		VirtualDataStoreConfiguration virtualDataStoreConfiguration = new VirtualDataStoreConfiguration();
		virtualDataStoreConfiguration.setName(vdsName);
		virtualDataStoreConfiguration.setType(vdsType);

		// The view list holds exactly one PhysicalModelInfo, built from the resynced base view's
		// name.
		List<ModelInfo> modelInfoList = new ArrayList<ModelInfo>();
		ModelInfo modelInfo = new PhysicalModelInfo(baseViewName);

		modelInfoList.add(modelInfo);
		virtualDataStoreConfiguration.setViewsList(modelInfoList);

		return virtualDataStoreConfiguration;
	}

	// If VDS exist it will modify else it will add
	private boolean syncVirtualDataStore(VirtualDataStoreConfiguration vdsConfiguration) throws VirtualDataStoreException
	{
		List<String> vdsNameList = vdsConfigurationManager.listAllVirtualDataStoreNames();
		// This follows the same exact-name rule as for base views: add when the name is absent
		// from the full store list, otherwise modify with the flag passed as true.
		if(!vdsNameList.contains(vdsConfiguration.getName()))
		{
			vdsConfigurationManager.addVirtualDataStore(vdsConfiguration);
		}
		else
		{
			vdsConfigurationManager.modifyVirtualDataStore(vdsConfiguration,true);
		}
		return true;
	}
	
	// build base view object from JSON and get base view name
	private String getBaseViewName(String baseViewType, String baseViewConfigurationAsJSON) throws BaseViewException {
		// Parses the JSON again through the manager instead of reusing the object built in
		// syncBaseView.
		BaseViewConfiguration baseViewConfiguration =  baseViewConfigurationManager.getBaseViewConfiguration(baseViewType,baseViewConfigurationAsJSON);
		return baseViewConfiguration.getBaseViewName(); 
	}
	
}
