/*
 * Adds to the import-export response a list of resources that were imported successfully.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.persistence;

import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceImportExportResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ResourceImportExportResponse} that stores also which resources have been imported with success
 */
public class EnhancedResourceImportExportResponse extends ResourceImportExportResponse {

    /**
     * The list starts empty, not null, so callers can add to it and read it without a check;
     * entries are untyped and duplicates are kept.
     */
    private List<Object> successfullyImportedResources = new ArrayList<>();

    /**
     * Returns the field itself, so changes made through the returned list show in this response.
     */
    public List<Object> getSuccessfullyImportedResources() {
        return successfullyImportedResources;
    }

    public void addSuccessfullyImportedResource(Object resource) {
        successfullyImportedResources.add(resource);
    }
}
