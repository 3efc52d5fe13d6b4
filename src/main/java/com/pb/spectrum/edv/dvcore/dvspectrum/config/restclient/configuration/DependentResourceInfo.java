/*
 * Pairs a resource name with its ResourceType in a mutable bean that can be filled through either
 * constructor or the setters.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceType;

public class DependentResourceInfo {

	private String resourceName;
	private ResourceType resourceType;

	/**
	 * Leaves both fields null, so callers using it must set them through the setters.
	 */
	public DependentResourceInfo() {
	}

	public DependentResourceInfo(String name, ResourceType type) {
		this.resourceName = name;
		this.resourceType = type;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public ResourceType getResourceType() {
		return resourceType;
	}

	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}
}
