package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds a logical model's name, last-modified time and its list of ModelMappingInfo entries.
 */
public class LogicalModelInfo {

	private String name;
	private Date lastModifiedDateTime;
	/**
	 * Starts as an empty list, so addMappingInfo works on a new object, and passing null to
	 * setMappings makes addMappingInfo throw NullPointerException.
	 */
	private List<ModelMappingInfo> mappings = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getLastModifiedDateTime() {
		return lastModifiedDateTime;
	}

	public void setLastModifiedDateTime(Date lastModifiedDateTime) {
		this.lastModifiedDateTime = lastModifiedDateTime;
	}

	public List<ModelMappingInfo> getMappings() {
		return mappings;
	}

	public void setMappings(List<ModelMappingInfo> mappings) {
		this.mappings = mappings;
	}

	/**
	 * Appends to the current list, including one given to setMappings, so that caller's list
	 * changes too, and duplicates are kept.
	 */
	public void addMappingInfo(ModelMappingInfo mappingInfo) {
		mappings.add(mappingInfo);
	}
}
