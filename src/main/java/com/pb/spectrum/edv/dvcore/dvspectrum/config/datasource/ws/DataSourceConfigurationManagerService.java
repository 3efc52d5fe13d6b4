package com.pb.spectrum.edv.dvcore.dvspectrum.config.datasource.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.datasource.DataSourceException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.datasource.DataSourceConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.EntityColumnInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Web service for providing Data Source related configuration.
 */
@Manager
@Path("/configuration/datasource")
@Produces(MediaType.APPLICATION_JSON)
public class DataSourceConfigurationManagerService {
	
	private DataSourceConfigurationManager dataSourceConfigurationManager;
	
	public void setDataSourceConfigurationManager(
			DataSourceConfigurationManager dataSourceConfigurationManager) {
		this.dataSourceConfigurationManager = dataSourceConfigurationManager;
	}

	/**
	 * Returns Metadata for entities (Tables and Field) in data source  
	 * 
	 * @param dataSourceType Data Source Type
	 * @param dataSourceName Data Source Name
	 * @return List<EntityInfo>  Entity List for a Data Source
	 */
	@GET
    @Path("/{type}/{name}")
	public List<EntityInfo> getSchema(
			@PathParam("type") String dataSourceType,
			@PathParam("name") String dataSourceName) {
        // The constructor takes the name first and the type second, which is the reverse of the
        // order in the URL path.
        DataSourceInfo dataSourceInfo = new DataSourceInfo(dataSourceName,dataSourceType);
		try 
		{
			return dataSourceConfigurationManager.getSchema(dataSourceInfo);
		} 
		catch (DataSourceException e) 
		{
            // A DataSourceException is returned to the client as an HTTP 500, with the exception
            // itself as the response entity.
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
		}
	}
	
	/**
	 * Returns Metadata for Table and its columns from a data source 
	 * 
	 * @param info QueryParameters
	 * @param dataSourceType
	 * @param dataSourceName
	 * @param tableName
	 * @return List of EntityColumnInfo for one entity
	 */
	
	@GET
    @Path("/{type}/{name}/{tableName}/columns")
	public List<EntityColumnInfo> getColumnsForTable(
			@Context UriInfo info,
			@PathParam("type") String dataSourceType,
			@PathParam("name") String dataSourceName,
			@PathParam("tableName") String tableName) {	
		// This stays null when the request has no query parameters, so EntityInfo receives null
		// rather than an empty map.
		Map<String, String> entityProperties = null;
		for (Map.Entry<String, List<String>> entry : info.getQueryParameters().entrySet()) {
			if (entityProperties == null) {
				entityProperties = new HashMap<String, String>();
			}
			// Only the first value of a repeated query parameter is kept. For example,
			// "?owner=a&owner=b" yields owner=a.
			entityProperties.put(entry.getKey(), entry.getValue().get(0));
		}
        DataSourceInfo dataSourceInfo = new DataSourceInfo(dataSourceName,dataSourceType);
		// Every query parameter becomes an entity property, with no filtering by name.
		EntityInfo entityInfo = new EntityInfo(tableName, entityProperties);
		try {
			return dataSourceConfigurationManager.getColumnsForEntity(
					dataSourceInfo, entityInfo);
		} catch (DataSourceException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
		}	
	}
	
	
}
