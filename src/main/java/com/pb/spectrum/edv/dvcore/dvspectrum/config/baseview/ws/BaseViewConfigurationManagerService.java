/*
 * Exposes base view configuration as JSON REST endpoints under /configuration/baseview. Each
 * handler makes one call on the injected ModelConfigurationManager and either returns its result
 * for JSON serialization or rethrows a ModelConfigurationException as a WebApplicationException.
 * Most handlers choose the HTTP status from the exception's error code: 409 for already-exists
 * codes on create, 404 for not-found, 403 for the access-denied code of that operation, and 500
 * otherwise. The list and data-source endpoints skip that mapping and answer 500 for any manager
 * failure.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.baseview.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.api.metadata.model.entity.EntityItem;
import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewConfiguration;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes.ModelErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes.PhysicalModelErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.ModelConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.BaseViewInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.BaseViewLineageInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DvConfigToRestConvertor;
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

/**
 * This class provides a web service interface to the DVCore model configuration layer.
 * 
 */
@Manager
@Path("/configuration/baseview")
@Produces(MediaType.APPLICATION_JSON)
public class BaseViewConfigurationManagerService
{
	/**
	 * Shared by every handler and set only through the setter below; if a request arrives before
	 * injection, the handler's first call on it throws a NullPointerException.
	 */
	private ModelConfigurationManager modelConfigurationManager;

	/**
	 * Injection point for the manager; it has no null check, so passing null leaves every endpoint
	 * failing.
	 */
	public void setModelConfigurationManager(ModelConfigurationManager modelConfigurationManager)
	{
		this.modelConfigurationManager = modelConfigurationManager;
	}

	@Path("/{type}")
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	public Response addBaseView(@PathParam("type") String baseViewType, String baseViewConfigurationAsJSON) {

		// The path segment is the base view type, and the request body is handed over as a raw
		// JSON string, so any parsing and validation of the configuration happen inside the
		// manager.
		try {
			modelConfigurationManager.createBaseView(baseViewType, baseViewConfigurationAsJSON);
			return Response.ok().build();
		} catch (ModelConfigurationException e) {
			Response.Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = e.getErrorCode();
			// Two different codes both mean a 409 conflict: the physical-model already-exists code
			// and the general model code. Matching compares against each enum constant's name(),
			// so the manager must report the exact constant name as its error code.
			if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_ALREADY_EXISTS.name())
					|| errorCode.equals(ModelErrorCodes.SDF_CFG_MODEL_001.name())) {
				status = Status.CONFLICT;
			} else if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_CREATE.name())) {
				status = Status.FORBIDDEN;
			}

			// The original exception is kept as the cause, but the response carries only the
			// status and no body. For example, code SDF_CFG_PM_ACCESS_DENIED_CREATE yields an
			// empty 403.
			throw new WebApplicationException(e, Response.status(status).build());

		}
	}

	@Path("/{name}")
	@PUT
	@Consumes(MediaType.APPLICATION_JSON)
	public Response modifyBaseView(@PathParam("name") String baseViewName, String baseViewConfigurationAsJSON)
	{
		// Unlike create, the path segment here is the existing base view's name, and the whole
		// configuration is replaced from the JSON body.
		try {
			modelConfigurationManager.modifyBaseView(baseViewName, baseViewConfigurationAsJSON);
			return Response.ok().build();
		} catch (ModelConfigurationException e) {
			Response.Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = e.getErrorCode();
			// Only the write-specific access-denied code maps to 403 here; a create or read denial
			// code arriving from modify falls through to 500.
			if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name())) {
				status = Status.NOT_FOUND;
			} else if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_WRITE.name())) {
				status = Status.FORBIDDEN;
			}

			throw new WebApplicationException(e, Response.status(status).build());

		}
	}

	@Path("/{name}")
	@DELETE
	public Response deleteBaseView(@PathParam("name") String baseViewName)
	{

		// Delete takes no body, and it uses the delete-specific access-denied code for its 403
		// mapping.
		try {
			modelConfigurationManager.deleteBaseView(baseViewName);
			return Response.ok().build();
		} catch (ModelConfigurationException e) {
			Response.Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = e.getErrorCode();
			if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name())) {
				status = Status.NOT_FOUND;
			} else if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_DELETE.name())) {
				status = Status.FORBIDDEN;
			}

			throw new WebApplicationException(e, Response.status(status).build());

		}
	}

	@GET
	@Path("/{name}")
	@Produces(MediaType.APPLICATION_JSON)
	public BaseViewConfiguration getBaseViewInfo(@PathParam("name") String baseViewName) {
		// Returns only the configuration part of the base view. The /metadata endpoint below
		// returns the whole BaseView object for the same name.
		try {
			BaseView baseView = modelConfigurationManager.getBaseView(baseViewName);
			BaseViewConfiguration baseViewConfig = baseView.getConfiguration();
			return baseViewConfig;
		} catch (ModelConfigurationException e) {
			Response.Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = e.getErrorCode();
			if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name())) {
				status = Status.NOT_FOUND;
			} else if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.name())) {
				status = Status.FORBIDDEN;
			}
			throw new WebApplicationException(e, Response.status(status).build());
		}
		
	}
	
	/**
	 * Same lookup and the same error mapping as getBaseViewInfo, but the full BaseView is
	 * serialized.
	 */
	@Path("/{name}/metadata")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public BaseView getBaseView(@PathParam("name") String baseViewName)
	{
		try {
			BaseView baseView = modelConfigurationManager.getBaseView(baseViewName);
			return baseView;
		} catch (ModelConfigurationException e) {
			Response.Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = e.getErrorCode();
			if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name())) {
				status = Status.NOT_FOUND;
			} else if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.name())) {
				status = Status.FORBIDDEN;
			}
			throw new WebApplicationException(e, Response.status(status).build());
		}
		
	}

	
	@Path("/{name}/metadata/table/{tablename}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public EntityItem getBaseViewTable(@PathParam("name") String baseViewName, @PathParam("tablename") String tableName)
	{
		try {
			BaseView baseView = modelConfigurationManager.getBaseView(baseViewName);
			// A base view that exists but has no table with this name returns null here.
			EntityItem tableMetaData = baseView.getTable(tableName);
			if (tableMetaData == null) {
				// This is thrown inside the try, but the catch handles only
				// ModelConfigurationException, so it propagates unchanged. Because an unknown base
				// view also maps to 404, a caller cannot tell a missing view from a missing table.
				throw new WebApplicationException(Status.NOT_FOUND);
				
			}
			return tableMetaData;
		} catch (ModelConfigurationException e) {
			Response.Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = e.getErrorCode();
			if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name())) {
				status = Status.NOT_FOUND;
			} else if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.name())) {
				status = Status.FORBIDDEN;
			}
			throw new WebApplicationException(e, Response.status(status).build());
		}
		
	}

	
	@Path("/")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public List<BaseViewInfo> listAllBaseViews()
	{
		try {
			List<BaseViewInfo> baseViewInfoList = modelConfigurationManager.listAllBaseViews();
			return baseViewInfoList;
		} catch (ModelConfigurationException e) {
			// The list endpoints do no error-code mapping. Any manager failure becomes a 500
			// response whose entity is the exception object itself, left to the JSON provider to
			// serialize.
			throw new WebApplicationException(e, Response.serverError().entity(e).build());
		}
	}

	@Path("/names/")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public List<String> listAllBaseViewNames()
	{
		try {
			List<String> baseViewNameList = modelConfigurationManager.listAllBaseViewNames();
			return baseViewNameList;
		} catch (ModelConfigurationException e) {
			throw new WebApplicationException(e, Response.serverError().entity(e).build());
		}
	}
	
	/**
	 * The type path segment filters the names. An empty result is returned as an empty list, not
	 * as an error.
	 */
	@Path("/names/{type}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public List<String> listBaseViewNames(@PathParam("type") String baseViewType)
	{
		try {
			List<String> baseViewNameList = modelConfigurationManager.listBaseViewNames(baseViewType);
			return baseViewNameList;
		} catch (ModelConfigurationException e) {
			throw new WebApplicationException(e, Response.serverError().entity(e).build());
		}
	}
	
	@Path("/{baseviewname}/metadata/tables")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public List<BaseViewTableInfo> listAllBaseViewTableInfo(@PathParam("baseviewname") String baseViewName) 
	{
		try {
			// Returns table summaries, not the full per-table metadata that the
			// /metadata/table/{tablename} endpoint returns.
			List<BaseViewTableInfo> baseViewTableInfos = modelConfigurationManager.listAllTableInfo(baseViewName);
			return baseViewTableInfos;
		} catch (ModelConfigurationException e) {
			Response.Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = e.getErrorCode();
			if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name())) {
				status = Status.NOT_FOUND;
			} else if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.name())) {
				status = Status.FORBIDDEN;
			}
			throw new WebApplicationException(e, Response.status(status).build());
		}
	}

	
	@Path("/{name}/metadata/{tablename}/columns/")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public List<EntityItemColumn> listAllColumns(@PathParam("name") String baseViewName,
				@PathParam("tablename") String tableName) 
	{
		try {
			// The cast is unchecked. Because of generic erasure, the element types are not
			// verified here; a wrong element type would surface only when the list is serialized.
			List<EntityItemColumn> columnsList = (List<EntityItemColumn>) modelConfigurationManager.listAllColumns(baseViewName, tableName);
			return columnsList;
		} catch (ModelConfigurationException e) {
			Response.Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = e.getErrorCode();
			if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name())) {
				status = Status.NOT_FOUND;
			} else if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.name())) {
				status = Status.FORBIDDEN;
			}
			throw new WebApplicationException(e, Response.status(status).build());
		}
	}

	/**
	 * Find all LM resources that are associated with the given base view
	 * 
	 * @param baseViewName
	 * @return
	 */
	@GET
	@Path("/{name}/dependencies/")
	@Produces(MediaType.APPLICATION_JSON)
	public List<DependentResourceInfo> findRelatedResources(@PathParam("name") String baseViewName)
	{
		List<DependentResourceInfo> vdsNames;
		try {
			// The base view is looked up as a physical model. The result lists the resources that
			// depend on it.
			vdsNames = modelConfigurationManager.findRelatedResources(baseViewName, ModelType.Physical);
			return vdsNames;
		} catch (ModelConfigurationException e) {
			Response.Status status = Status.INTERNAL_SERVER_ERROR;
			String errorCode = e.getErrorCode();
			if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_NOT_FOUND.name())) {
				status = Status.NOT_FOUND;
			} else if (errorCode.equals(PhysicalModelErrorCodes.SDF_CFG_PM_ACCESS_DENIED_READ.name())) {
				status = Status.FORBIDDEN;
			}
			throw new WebApplicationException(e, Response.status(status).build());
		} catch (LogicalModelConfigurationException e) {
			Response.Status status = Status.INTERNAL_SERVER_ERROR;
			// Failures from the logical-model side always give 500, but unlike the other handlers
			// this one sends the exception's message as the response body.
			throw new WebApplicationException(e, Response.status(status).entity(e.getMessage()).build());
		}
		
	}

	/**
	 * Find all data sources for the given base view
	 * 
	 * @param baseViewName
	 * @return
	 */
	@GET
	@Path("/{name}/datasource/")
	@Produces(MediaType.APPLICATION_JSON)
	public BaseViewLineageInfo findRelatedDataSources(@PathParam("name") String baseViewName)
	{
		// Declared outside the try so that the conversion can run after the catch; as a result,
		// errors raised by the converter are not wrapped in a WebApplicationException here.
		BaseViewConfiguration baseViewConfig;
		try {
			BaseView baseView = modelConfigurationManager.getBaseView(baseViewName);
			baseViewConfig = baseView.getConfiguration(); 
		} catch (ModelConfigurationException e) {
			// Here every error code, including not-found, becomes 500 with the exception as its
			// entity.
			throw new WebApplicationException(e, Response.serverError().entity(e).build());
		}
		// Builds the lineage view of the base view's data sources from its configuration alone,
		// without a further call to the manager.
		return DvConfigToRestConvertor.convertToBaseViewLineageInfo( baseViewConfig );
	}
}
