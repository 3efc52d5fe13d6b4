/*
 * Exposes a JSON REST endpoint pair under configuration/resource that imports and exports data
 * virtualization resources by delegating to an injected ResourceImportExportManager. Import takes
 * a resource body plus two boolean path flags, and export turns a type string from the path into a
 * ResourceType before asking the manager for the resource. Both methods turn a MetadataException
 * into an HTTP 500 whose body is the exception. The manager must be set through the setter before
 * any request arrives.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.api.metadata.MetadataException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.DataVirtualizationResource;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceImportExportException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceImportExportManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceImportExportResponse;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport.ResourceType;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Manager
@Path("/configuration/resource/")
@Produces(MediaType.APPLICATION_JSON)
public class ResourceImportExportService {

	/**
	 * Set only through the setter; while it is null every request fails with a
	 * NullPointerException.
	 */
	private ResourceImportExportManager resourceImportExportManager;

	//setter for resourceImportExportManager
	public void setResourceImportExportManager(
			ResourceImportExportManager resourceImportExportManager) {
		this.resourceImportExportManager = resourceImportExportManager;
	}

	@PUT
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("import/{importdependency}/{updateifexists}")
	public ResourceImportExportResponse importResource(
			@PathParam("importdependency") boolean importDependency,
			@PathParam("updateifexists") boolean updateIfExists,
			DataVirtualizationResource resource) {
		try {
			return resourceImportExportManager.importResource(resource, importDependency, updateIfExists);
		} catch (MetadataException e) {
			// Wraps the failure so JAX-RS answers with status 500 and the exception as the
			// response entity, instead of letting the exception propagate.
			throw new WebApplicationException(e,
					Response.serverError().entity(e).build());
		}
	}

	@GET
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("export/{resourceType}/{resourceName}/{exportdependency}")
	public DataVirtualizationResource getResource(
			@PathParam("resourceType") String resourceType,
			@PathParam("resourceName") String resourceName,
			@PathParam("exportdependency") boolean exportDependency) {
		try {
			ResourceType type;
			// Matching is exact and case-sensitive against each type's detail string, and the
			// three known types are tried in turn.
			if (resourceType.equals(ResourceType.PhysicalModel.getDetail())) {
				type = ResourceType.PhysicalModel;
			} else if (resourceType.equals(ResourceType.LogicalModel.getDetail())) {
				type = ResourceType.LogicalModel;
			} else if(resourceType.equals(ResourceType.ModelStore.getDetail())) {
				type = ResourceType.ModelStore;
			} else {
				// Any other string, such as an empty segment, stops here with the unknown-type
				// code and never reaches the manager.
				throw new ResourceImportExportException(
						DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_UNKNOWN_TYPE.name(),
						DVSpectrumErrorCodes.ResourceImportExportErrorCodes.SDF_CFG_RESIO_UNKNOWN_TYPE.getDetail());
			}

			return resourceImportExportManager.exportResource(type, resourceName, exportDependency);

		} catch (MetadataException e) {
			throw new WebApplicationException(e,
					Response.serverError().entity(e).build());
		}
	}
}
