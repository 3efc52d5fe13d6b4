/*
 * Exposes the model search as three JSON GET endpoints: a combined search, a logical-only search
 * and a physical-only search. Each endpoint takes the term from a single path segment and passes
 * it unchanged to the injected ModelSearchManager, then returns that ModelSearchResults to be
 * serialized.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.search;

import com.g1.dcg.manager.Manager;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

/**
 * Models search Service
 */
@Manager
@Path("/configuration/model/")
@Produces({"application/json"})
public class ModelSearchManagerService {

    // Injected through the setter below. All three endpoints call it, so it must be set before any
    // request arrives.
    private ModelSearchManager modelSearchManager;

    public void setModelSearchManager(ModelSearchManager modelSearchManager) {
        this.modelSearchManager = modelSearchManager;
    }

    @GET
    @Path("/search/{searchTerm}")
    @Produces("application/json")
    public ModelSearchResults search(@PathParam("searchTerm") String searchTerm) {
        return modelSearchManager.search(searchTerm);
    }

    @GET
    @Path("/search/logical/{searchTerm}")
    @Produces("application/json")
    public ModelSearchResults getLogicalModelSearchResults(@PathParam("searchTerm") String searchTerm) {
        return modelSearchManager.getLogicalModelSearchResults(searchTerm);
    }

    @GET
    @Path("/search/physical/{searchTerm}")
    @Produces("application/json")
    public ModelSearchResults getPhysicalModelSearchResults(@PathParam("searchTerm") String searchTerm) {
        return modelSearchManager.getPhysicalModelSearchResults(searchTerm);
    }
}
