package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.search;

/**
 * Interface for searching models by a search term
 */
public interface ModelSearchManager {
    /**
     * Logical hits first, then physical and discovered ones, in a single result.
     */
    ModelSearchResults search(String searchTerm);
    ModelSearchResults getPhysicalModelSearchResults(String searchTerm);
    ModelSearchResults getLogicalModelSearchResults(String searchTerm);
}
