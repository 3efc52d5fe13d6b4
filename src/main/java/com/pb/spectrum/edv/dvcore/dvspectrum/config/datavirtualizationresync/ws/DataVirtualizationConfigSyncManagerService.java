/*
 * Exposes a POST endpoint at /configuration/sync/{type} that takes a base view configuration as a
 * JSON body and hands it, with the path type, to the injected sync manager. On success nothing is
 * returned.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.datavirtualizationresync.ws;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DataVirtualizationResyncException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.datavirtualizationresync.DataVirtualizationConfigSyncManager;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@Manager
@Path("/configuration/sync")
@Produces(APPLICATION_JSON)
public class DataVirtualizationConfigSyncManagerService {
	
	/**
	 * Package-visible and null until the setter injects the manager; a call before that fails.
	 */
	DataVirtualizationConfigSyncManager dataVirtualizationConfigSyncManager = null;
	public void setDataVirtualizationConfigSyncManager(
			DataVirtualizationConfigSyncManager dataVirtualizationConfigSyncManager) {
		this.dataVirtualizationConfigSyncManager = dataVirtualizationConfigSyncManager;
	}

	@Path("/{type}")
	@POST
	@Consumes(APPLICATION_JSON)
	public void resyncBaseView(@PathParam("type") String baseViewType, String baseViewConfigurationAsJson) {
        try {
		    dataVirtualizationConfigSyncManager.resyncBaseView(baseViewType, baseViewConfigurationAsJson);
        } catch (DataVirtualizationResyncException e) {
            // A resync failure becomes an HTTP 500 response whose entity is the exception itself.
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
	}
}
