/*
 * Collects a schema per entity type, mapping each type name to its list of item names.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSourceSchemaInfo {

	public DataSourceSchemaInfo() {
	}

	//map of entity type with list of item names (schema)
	private Map<String, List<String>> schemaMap = new HashMap<>();

	public void addSchemaForEntityType(String entityType, List<String> entityItemList) {
		// A second call for the same entity type replaces the earlier list, and the list is kept
		// by reference, not copied.
		schemaMap.put(entityType, entityItemList);
	}

	public Map<String, List<String>> getSchemaMap() {
		return schemaMap;
	}

	public void setSchemaMap(Map<String, List<String>> schemaMap) {
		this.schemaMap = schemaMap;
	}
}
