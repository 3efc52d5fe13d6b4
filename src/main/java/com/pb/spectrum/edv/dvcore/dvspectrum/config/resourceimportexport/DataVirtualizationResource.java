/*
 * Holds one resource and the resources it depends on, each described by a kind, a name and its
 * content as a JSON string. The outer class pairs the main entry with a list of dependent entries,
 * and the nested class carries the three fields through plain getters and setters.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport;

import java.util.List;

public class DataVirtualizationResource {

    private DataVirtualizationResourceInfo resource;
    /**
     * This field has no initializer, so it stays null until setDependentResources is called, and
     * readers must handle null.
     */
    private List<DataVirtualizationResourceInfo> dependentResources;

    public static class DataVirtualizationResourceInfo {

        private ResourceType resourceType;
        private String resourceName;
        /**
         * The content is kept as raw text, and nothing here parses or checks it as JSON.
         */
        private String resourceContentAsJSON;

        public String getResourceContentAsJSON() {
            return resourceContentAsJSON;
        }

        public void setResourceContentAsJSON(String resourceContentAsJSON) {
            this.resourceContentAsJSON = resourceContentAsJSON;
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

    public DataVirtualizationResourceInfo getResource() {
        return resource;
    }

    public void setResource(DataVirtualizationResourceInfo resource) {
        this.resource = resource;
    }

    public List<DataVirtualizationResourceInfo> getDependentResources() {
        return dependentResources;
    }

    public void setDependentResources(List<DataVirtualizationResourceInfo> dependentResources) {
        this.dependentResources = dependentResources;
    }
}
