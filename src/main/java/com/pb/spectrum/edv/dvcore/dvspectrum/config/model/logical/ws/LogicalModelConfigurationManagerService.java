/*
 * Serves logical model configuration as a JSON REST resource: each endpoint passes its path
 * parameters or request body to the injected ModelConfigurationManager and turns its checked
 * exceptions into WebApplicationException responses. The error code inside a
 * LogicalModelConfigurationException picks the HTTP status (409, 403 or 404), and any other code
 * falls back to 500. A ModelConfigurationException always yields 500, with its detailed cause as
 * the body. Successful writes return an empty 200, and reads return the manager's result for the
 * container to serialize. The setter must run before any request, because the field is set nowhere
 * else.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.logical.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelErrorCodes;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes.ModelErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.ModelConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.LogicalModelInfo;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Manager
@Path("/configuration/model/logical")
@Produces({MediaType.APPLICATION_JSON})
public class LogicalModelConfigurationManagerService {
	// Shared by every endpoint and assigned only by the setter below, so it stays null until
	// injection happens.
	private ModelConfigurationManager modelConfigurationManager;
	
	/**
	 * The setter method used by DCG for setting the 
	 * modelConfigurationManager object
	 */
	public void setModelConfigurationManager(ModelConfigurationManager modelConfigurationManager) {
		this.modelConfigurationManager = modelConfigurationManager;
	}
	
	@POST
	@Consumes({MediaType.APPLICATION_JSON})
	public Response createLogicalModel(LogicalModel logicalModel){		
		try {
			modelConfigurationManager.createLogicalModel(logicalModel);
		}
		catch(ModelConfigurationException ex) {
			// Generic model failures always map to 500 and, unlike the branch below, send the
			// detailed cause as the response body.
			Status status = Status.INTERNAL_SERVER_ERROR;
			throw new WebApplicationException(ex, Response.status(status).entity(ex.getDetailedCause()).build());
		}
		catch(LogicalModelConfigurationException ex) {
			Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = ex.getErrorCode();
			
			// Both the logical-model and the generic duplicate-model codes map to 409; for
			// example, creating a model whose name is already taken returns CONFLICT rather than
			// 500. The codes are compared as enum name() strings.
			if(errorCode.equals(LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS.name()) || 
			   errorCode.equals(ModelErrorCodes.SDF_CFG_MODEL_002.name())) {
				status = Status.CONFLICT;
			}
			else if(errorCode.equals(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_CREATE.name())) {
				status = Status.FORBIDDEN;
			}
			// Only the status reaches the client here; the exception is attached as the cause but
			// no entity is set.
			throw new WebApplicationException(ex, Response.status(status).build());
		}
		return Response.ok().build();
	}
	
	@Path("/{modelName}")
	@GET
	@Produces({MediaType.APPLICATION_JSON})
	public LogicalModel getLogicalModel(@PathParam("modelName") String modelName){
		try {
			return modelConfigurationManager.getLogicalModel(modelName);
		}
		catch(LogicalModelConfigurationException ex) {
			Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = ex.getErrorCode();
			
			// Read endpoints map not-found to 404 and read-denied to 403; any other code stays
			// 500.
			if(errorCode.equals(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name())) {
				status = Status.NOT_FOUND;
			}
			else if(errorCode.equals(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_READ.name())) {
				status = Status.FORBIDDEN;
			}
			
			throw new WebApplicationException(ex, Response.status(status).build());
		}		
	}
	
	@Path("/preview/{modelName}/{selectedMapping}")
	@GET
	@Produces({MediaType.APPLICATION_JSON})
	public LogicalModel getLogicalModelForPreview(@PathParam("modelName") String modelName,
			@PathParam("selectedMapping") String selectedMapping){
		try {
			// Uses the same status mapping as getLogicalModel; selectedMapping is forwarded
			// unchanged to the manager.
			return modelConfigurationManager.getLogicalModelForPreview(modelName, selectedMapping);
		}
		catch(LogicalModelConfigurationException ex) {
			Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = ex.getErrorCode();
			
			if(errorCode.equals(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name())) {
				status = Status.NOT_FOUND;
			}
			else if(errorCode.equals(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_READ.name())) {
				status = Status.FORBIDDEN;
			}
			
			throw new WebApplicationException(ex, Response.status(status).build());
		}		
	}
	
	@Path("/{modelName}/dependencies/")
	@GET
	@Produces({MediaType.APPLICATION_JSON})
	public List<DependentResourceInfo> findDependentResources(@PathParam("modelName") String modelName) {
		try {
			// ModelType.Logical tells the shared manager which kind of model the name refers to.
			// Only not-found gets a special status here, because no access-denied code is checked.
			return modelConfigurationManager.findRelatedResources(modelName, ModelType.Logical);
		}
		catch(LogicalModelConfigurationException ex) {
			Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = ex.getErrorCode();
			
			if(errorCode.equals(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name())) {
				status = Status.NOT_FOUND;
			}
			throw new WebApplicationException(ex, Response.status(status).build());
		}
		catch(ModelConfigurationException ex) {
			Status status = Status.INTERNAL_SERVER_ERROR;
			// Any ModelConfigurationException from the dependency lookup becomes a 500 carrying
			// its detailed cause.
			throw new WebApplicationException(ex, Response.status(status).entity(ex.getDetailedCause()).build());
		}		
	}
	
	@Path("/{modelName}")
	@PUT
	public Response updateLogicalModel(@PathParam("modelName") String modelName, LogicalModel logicalModel) {		
		try {
			// The name comes from the path and the contents from the body; this method does not
			// check that the two agree and leaves that to the manager.
			modelConfigurationManager.updateLogicalModel(modelName, logicalModel);
		} 
		catch(LogicalModelConfigurationException ex) {
			Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = ex.getErrorCode();
			
			if(errorCode.equals(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name())) {
				status = Status.NOT_FOUND;
			}
			else if(errorCode.equals(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_WRITE.name())) {
				status = Status.FORBIDDEN;
			}
			
			throw new WebApplicationException(ex, Response.status(status).build());
		}
		return Response.ok().build();		
	}
	
	@Path("/{modelName}")
	@DELETE
	public Response deleteLogicalModel(@PathParam("modelName") String modelName){
		try {
			modelConfigurationManager.deleteLogicalModel(modelName);
		}
		catch(LogicalModelConfigurationException ex) {
			Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = ex.getErrorCode();
			
			if(errorCode.equals(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name())) {
				status = Status.NOT_FOUND;
			}
			else if(errorCode.equals(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_DELETE.name())) {
				// Only a delete-denied code gives 403; for example, a not-found code on delete
				// still returns 404.
				status = Status.FORBIDDEN;
			}
			
			throw new WebApplicationException(ex, Response.status(status).build());
		}
		return Response.ok().build();
	}
	
	@Path("/names")
	@GET
	@Produces({MediaType.APPLICATION_JSON})
	public List<String> listLogicalModelNames() {		
		try {
			return modelConfigurationManager.listLogicalModelNames();
		} 
		catch(LogicalModelConfigurationException ex) {
			Status status = Status.INTERNAL_SERVER_ERROR;
			// Every listing failure is a bodiless 500, whatever its error code.
			throw new WebApplicationException(ex, Response.status(status).build());
		}
	}
	
	// The bare resource path returns full info objects, whereas /names returns only the name
	// strings.
	@GET
	@Produces({MediaType.APPLICATION_JSON})
	public List<LogicalModelInfo> listLogicalModels() {
		try {
		return modelConfigurationManager.listLogicalModels();
		} 
		catch(LogicalModelConfigurationException ex) {
			Status status = Status.INTERNAL_SERVER_ERROR;
			throw new WebApplicationException(ex, Response.status(status).build());
		}
	}
	
	@Path("/{modelName}/tables")
	@GET
	@Produces({MediaType.APPLICATION_JSON})
	public List<String> listLogicalModelEntities(
			@PathParam("modelName") String modelName) {		
		try {
			return modelConfigurationManager.listLogicalModelEntities(modelName);
		}
		catch(LogicalModelConfigurationException ex) {
			Status status = Status.INTERNAL_SERVER_ERROR;
			// Unlike the other endpoints, this one puts the exception message in the 500 body.
			throw new WebApplicationException(ex, Response.status(status).entity(ex.getMessage()).build());
		}
		
	}
	@GET
	@Path("/{modelName}/mappings")
	@Produces({MediaType.APPLICATION_JSON})
	public List<String> listMappingsForLogicalModel(
			@PathParam("modelName") String logicalModelName) {
		// There is no try/catch here, so anything the manager throws is left to the container to
		// handle.
		return modelConfigurationManager.listMappingsForLogicalModel(logicalModelName);
	}
	
	@Path("/{modelName}/copy/{newModelName}/{copyMappings}")
	@POST
	public Response copyLogicalModel(@PathParam("modelName") String modelName,
			@PathParam("newModelName") String newModelName, 
															@PathParam("copyMappings") boolean copyMappings){
		try {
			modelConfigurationManager.copyLogicalModel(modelName, newModelName, copyMappings);
		}
		catch(LogicalModelConfigurationException ex) {
			Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = ex.getErrorCode();
			
			// Copying creates a new model, so it shares create's mapping: an existing newModelName
			// gives 409 and create-denied gives 403.
			if(errorCode.equals(LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS.name()) ||
					errorCode.equals(ModelErrorCodes.SDF_CFG_MODEL_002.name())) {
				status = Status.CONFLICT;
			}
			else if(errorCode.equals(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_CREATE.name())) {
				status = Status.FORBIDDEN;
			}
			throw new WebApplicationException(ex, Response.status(status).build());
		}
		return Response.ok().build();
	}
}
