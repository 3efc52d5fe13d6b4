/*
 * Static helpers that turn internal virtualization objects (data stores, physical models, base
 * views, column metadata and union mappings) into the lighter info classes returned by the REST
 * layer. Each method builds new objects and copies selected fields across, and nothing is cached
 * or shared between calls. A null argument fails with a NullPointerException, while an empty list
 * yields an empty list.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import com.pb.spectrum.api.metadata.model.EntityItemColumnMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DvConfigToRestConvertor {

	public static List<VirtualDataStoreInfo> convertToVirtualDataStoreInfo(List<VirtualDataStore> vdsList) {
		List<VirtualDataStoreInfo> vdsInfoList = new ArrayList<>();
		for(VirtualDataStore vds : vdsList) {
			VirtualDataStoreInfo vdsInfo = new VirtualDataStoreInfo();
			vdsInfo.setVirtualDataStoreName(vds.getName());
			vdsInfo.setType(vds.getType());
			vdsInfo.setLastModifiedDateTime(vds.getLastModifiedDateTime());
			vdsInfoList.add(vdsInfo);
		}

		return vdsInfoList;
	}

	public static VirtualDataStoreConfiguration convertToVirtualDataStoreConfig(VirtualDataStore vds) {
		VirtualDataStoreConfiguration vdsConfig = new VirtualDataStoreConfiguration();
		vdsConfig.setName(vds.getName());
		vdsConfig.setType(vds.getType());
		// The store's metadata must be present, because its model info list is taken directly as
		// the views list.
		vdsConfig.setViewsList(vds.getMetaData().getModelsInfo());

		return vdsConfig;
	}

	public static BaseViewLineageInfo convertToBaseViewLineageInfo(BaseViewConfiguration baseViewConfiguration) {
		BaseViewLineageInfo lineageInfo = new BaseViewLineageInfo();
		lineageInfo.setBaseViewName(baseViewConfiguration.getBaseViewName());
		lineageInfo.setSourceInfo(baseViewConfiguration.getDataSourceInfo());
		return lineageInfo;
	}

	public static List<ViewColumnInfo> convertToViewColumnList(List<EntityItemColumnMetadata> baseViewTableColumnList) {
		// Each column is copied through the ViewColumnInfo constructor, so the result has the same
		// size and order as the input.
		return baseViewTableColumnList.stream().map(ViewColumnInfo::new).collect(Collectors.toList());
	}

	public static List<BaseViewInfo> convertPhysicalModelListToBaseViewInfo(List<PhysicalModel> modelList) {
		List<BaseViewInfo> baseViewInfoList = new ArrayList<>();
		modelList.forEach(physicalModel -> {
			BaseViewInfo baseViewInfo = new BaseViewInfo();
			baseViewInfo.setBaseViewName(physicalModel.getName());
			// A physical model is reported as a base view, with its data source type used as the
			// view type.
			baseViewInfo.setType(physicalModel.getDataSourceType());
			baseViewInfo.setLastModifiedDateTime(physicalModel.getLastModifiedDateTime());
			baseViewInfoList.add(baseViewInfo);
		});
		return baseViewInfoList;
	}

	public static ModelMappingUnionInfo convertToUnionConfiguration(ModelMappingUnion modelMappingUnion) {

		ModelMappingUnionInfo unionInfo;
		unionInfo = new ModelMappingUnionInfo(modelMappingUnion.getName(), modelMappingUnion.getMappedModelName());
		unionInfo.setUnionType(modelMappingUnion.getUnionType());
		unionInfo.setPrimaryMapping(modelMappingUnion.isPrimaryMapping());
		// Only the names of the member mappings are kept, in the order their collection streams
		// them; for mappings named a and b the result is [a, b].
		List<String> mappingNames = modelMappingUnion.getModelMappings().stream().map(ModelMapping::getName).collect(Collectors.toList());
		unionInfo.setMappingNames(mappingNames);
		return unionInfo;
	}
}
