/*
 * Exposes model-mapping configuration as a JSON REST resource under /configuration/model/mapping.
 * Each endpoint forwards its path values or request body to the injected
 * ModelMappingConfigurationManager and returns that result, or an empty 200 response. Failures
 * arrive as ModelConfigurationException and are rethrown as WebApplicationException with an HTTP
 * status chosen from the exception's error code. Union reads return the REST form produced by
 * DvConfigToRestConvertor rather than the stored union object. The manager field is the only
 * state, and every endpoint needs it to be set first.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ws;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.dcg.manager.Manager;
import com.pb.spectrum.discovery.common.configuration.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelErrorCodes;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.VirtualDataStoreResults;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinBasic;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes.ModelMappingErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ModelMappingConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DvConfigToRestConvertor;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.ModelMappingInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.ModelMappingUnionInfo;
import com.pb.spectrum.metadata.federation.suggestions.common.DiscoveredEntityDefinition;
import com.pb.spectrum.metadata.federation.suggestions.common.SuggestionEntity;
import com.pb.spectrum.metadata.federation.suggestions.common.SuggestionEntityInfo;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.Arrays;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Every catch block follows the same rule: it starts from 500 and narrows to 404, 403 or 409 only
 * for the codes it names. Any other code, including codes from other enums, stays a 500. Codes are
 * compared as strings against enum constant names because the exception exposes its code only as a
 * String.
 */
@Manager
@Path("/configuration/model/mapping")
@Produces(MediaType.APPLICATION_JSON)
public class ModelMappingConfigurationManagerService {

    /**
     * Sole collaborator and the only state this resource holds. It stays null until the setter
     * runs, so any request served before injection fails with a NullPointerException instead of a
     * mapped status.
     */
    private ModelMappingConfigurationManager configurationManager;

    /**
     * Setter injection is the only way the manager is supplied; no constructor takes it.
     */
    public void setConfigurationManager(ModelMappingConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
    }

    /**
     * Creates a simple mapping from the JSON body. An existing mapping gives 409, a
     * create-permission denial gives 403, and any other code gives 500; success is an empty 200.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Response createModelMapping(final ModelMappingSimple modelMapping) {

        try {
            configurationManager.createModelMapping(modelMapping);
        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            String errorCode = e.getErrorCode();
            // name() gives the enum constant's identifier, so this matches only if the manager
            // reports codes by constant name.
            if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_ALREADY_EXISTS.name())) {
                status = Response.Status.CONFLICT;
            } else if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_CREATE.name())) {
                status = Response.Status.FORBIDDEN;
            }
            // The built response has a status but no entity, so the client sees only the status
            // code; the cause is kept on the exception for server-side handling.
            throw new WebApplicationException(e, Response.status(status).build());
        }

        return Response.ok().build();
    }

    /**
     * Returns the stored mapping as JSON. A missing mapping gives 404 and a read-permission denial
     * gives 403.
     */
    @GET
    @Path("/{modelName}/{mappingName}")
    @Produces(MediaType.APPLICATION_JSON)
    public ModelMapping getModelMapping(@PathParam("modelName") String modelName,
                                        @PathParam("mappingName") String mappingName) {

        try {
            return configurationManager.getModelMapping(modelName, mappingName);
        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            String errorCode = e.getErrorCode();
            if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name())) {
                status = Response.Status.NOT_FOUND;
            } else if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_READ.name())) {
                status = Response.Status.FORBIDDEN;
            }
            throw new WebApplicationException(e, Response.status(status).build());
        }
    }

    /**
     * Updates a mapping from the JSON body; the manager receives only the body object. A missing
     * mapping gives 404 and a write denial gives 403.
     */
    @PUT
    @Path("/{modelName}/{mappingName}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateModelMapping(@PathParam("modelName") String modelName,
                                       @PathParam("mappingName") String mappingName,
                                       final ModelMappingSimple modelMapping) {

        try {
            configurationManager.updateModelMapping(modelMapping);
        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            String errorCode = e.getErrorCode();
            if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name())) {
                status = Response.Status.NOT_FOUND;
            } else if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_WRITE.name())) {
                status = Response.Status.FORBIDDEN;
            }
            throw new WebApplicationException(e, Response.status(status).build());
        }

        return Response.ok().build();
    }

    /**
     * Deletes by model and mapping name; a missing mapping gives 404 and a delete denial gives
     * 403.
     */
    @DELETE
    @Path("/{modelName}/{mappingName}")
    public Response deleteModelMapping(@PathParam("modelName") String modelName,
                                       @PathParam("mappingName") String mappingName) {

        try {
            configurationManager.deleteModelMapping(modelName, mappingName);
        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            String errorCode = e.getErrorCode();
            if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name())) {
                status = Response.Status.NOT_FOUND;
            } else if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_DELETE.name())) {
                status = Response.Status.FORBIDDEN;
            }
            throw new WebApplicationException(e, Response.status(status).build());
        }

        return Response.ok().build();
    }

    /**
     * No error translation happens here; anything the manager throws reaches the JAX-RS runtime
     * unchanged.
     */
    @GET
    @Path("/names")
    @Produces(MediaType.APPLICATION_JSON)
    public List<String> listModelMappingNames() {
        return configurationManager.listModelMappingNames();
    }

    /**
     * Lists mapping summaries for one logical model, with no error mapping of its own.
     */
    @GET
    @Path("/list/{modelName}")
    @Produces(MediaType.APPLICATION_JSON)
    public List<ModelMappingInfo> listModelMappingForLogicalModel(@PathParam("modelName") String modelName) {
        return configurationManager.listModelMappingsForLogicalModel(modelName);
    }


    /**
     * The third path segment is bound to the ModelType enum by JAX-RS. Only MappingSimple takes
     * the plain mapping lookup; every other value, union or not, takes the union lookup. For
     * example, .../orders/m1/MappingSimple/dependencies calls
     * findDependentResourcesForMapping("orders", "m1"). Only the not-found code is narrowed (to
     * 404), so a permission failure still shows as 500.
     */
    @GET
    @Path("/{modelName}/{mappingName}/{modelType}/dependencies")
    @Produces(MediaType.APPLICATION_JSON)
    public List<DependentResourceInfo> findDependentResourcesForModelMapping(@PathParam("modelName") String modelName,
                                                                             @PathParam("mappingName") String mappingName,
                                                                             @PathParam("modelType")ModelType modelType) {

        try {
            if (modelType == ModelType.MappingSimple) {
                return configurationManager.findDependentResourcesForMapping(modelName, mappingName);
            } else {
                return configurationManager.findDependentResourcesForUnion(modelName, mappingName);
            }
        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            String errorCode = e.getErrorCode();
            if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name())) {
                status = Response.Status.NOT_FOUND;
            }
            throw new WebApplicationException(e, Response.status(status).build());
        }
    }


    /**
     * Creates a union from its REST form; status mapping matches createModelMapping: 409 if it
     * exists, 403 if create is denied.
     */
    @POST
    @Path("/union")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response createModelMappingUnion(final ModelMappingUnionInfo unionInfo) {

        try {
            configurationManager.createModelMappingUnion(unionInfo);
        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            String errorCode = e.getErrorCode();
            if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_ALREADY_EXISTS.name())) {
                status = Response.Status.CONFLICT;
            } else if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_CREATE.name())) {
                status = Response.Status.FORBIDDEN;
            }
            throw new WebApplicationException(e, Response.status(status).build());
        }

        return Response.ok().build();
    }


    /**
     * The manager returns the stored ModelMappingUnion, which is converted before it is returned,
     * so clients always receive the ModelMappingUnionInfo shape that the create and update union
     * endpoints accept.
     */
    @GET
    @Path("/union/{modelName}/{unionName}")
    @Produces(MediaType.APPLICATION_JSON)
    public ModelMappingUnionInfo getModelMappingUnion(@PathParam("modelName") String modelName,
                                                      @PathParam("unionName") String unionName) {

        try {
            ModelMappingUnion modelMappingUnion = configurationManager.getModelMappingUnion(modelName, unionName);
            // Conversion runs inside the try, but only ModelConfigurationException is caught, so
            // an unchecked error from the convertor is not mapped to a status here.
            ModelMappingUnionInfo unionInfo = DvConfigToRestConvertor.convertToUnionConfiguration(modelMappingUnion);

            return unionInfo;
        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            String errorCode = e.getErrorCode();
            if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name())) {
                status = Response.Status.NOT_FOUND;
            } else if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_READ.name())) {
                status = Response.Status.FORBIDDEN;
            }
            throw new WebApplicationException(e, Response.status(status).build());
        }
    }


    /**
     * Marks one mapping as the model's primary. There is no catch, so it answers 200 whenever the
     * manager call returns normally.
     */
    @Path("/{modelName}/setPrimary/{mappingName}")
    @POST
    public Response setPrimaryMappingForLogicalModel(@PathParam("modelName") String modelName,
                                                     @PathParam("mappingName") String mappingName) {
        configurationManager.setPrimaryMappingForLogicalModel(modelName, mappingName);
        return Response.ok().build();
    }


    /**
     * Returns the primary mapping's name as a JSON string literal. For a mapping named Sales the
     * body is "Sales", with quotes, which is valid JSON for the declared media type, whereas
     * returning the raw name would not be.
     */
    @GET
    @Path("/{modelName}/getPrimary")
    @Produces(MediaType.APPLICATION_JSON)
    public String getPrimaryMappingNameForLogicalModel(@PathParam("modelName") String modelName) {
        // A new mapper is built on every call; it is used only to quote and escape the single
        // name.
        ObjectMapper objectMapper = new ObjectMapper();
        ModelMapping primaryMapping = configurationManager.getPrimaryMappingForLogicalModel(modelName);
        // A model without a primary mapping skips serialization and falls through to the null
        // return.
        if (primaryMapping != null) {
            String primaryMappingName = primaryMapping.getName();
            try {
                return objectMapper.writeValueAsString(primaryMappingName);
            } catch (JsonProcessingException e) {
                // a name that cannot be serialized is reported as no primary mapping
            }
        }
        // A null return from a JAX-RS resource method yields 204 No Content, so clients get an
        // empty body both when no primary exists and when serialization failed.
        return null;
    }


    /**
     * Updates a union from its REST form. A missing union gives 404 and a write denial gives 403;
     * the manager receives only the body.
     */
    @PUT
    @Path("/union/{modelName}/{unionName}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateModelMappingUnion(@PathParam("modelName") String modelName,
                                            @PathParam("unionName") String unionName,
                                            final ModelMappingUnionInfo unionInfo) {

        try {
            configurationManager.updateModelMappingUnion(unionInfo);
        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            String errorCode = e.getErrorCode();
            if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name())) {
                status = Response.Status.NOT_FOUND;
            } else if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_WRITE.name())) {
                status = Response.Status.FORBIDDEN;
            }
            throw new WebApplicationException(e, Response.status(status).build());
        }

        return Response.ok().build();
    }

    /**
     * Deletes a union by model and union name; a missing union gives 404 and a delete denial gives
     * 403.
     */
    @DELETE
    @Path("/union/{modelName}/{unionName}")
    public Response deleteModelMappingUnion(@PathParam("modelName") String modelName,
                                            @PathParam("unionName") String unionName) {

        try {
            configurationManager.deleteModelMappingUnion(modelName, unionName);
        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            String errorCode = e.getErrorCode();
            if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name())) {
                status = Response.Status.NOT_FOUND;
            } else if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_DELETE.name())) {
                status = Response.Status.FORBIDDEN;
            }
            throw new WebApplicationException(e, Response.status(status).build());
        }

        return Response.ok().build();
    }

    /**
     * Copies the mapping described by the body under the name taken from the path. The error
     * mapping matches create: an existing target gives 409 and a create denial gives 403.
     */
    @Path("/copy/{newModelMappingName}/")
    @POST()
    public Response copyModelMapping(ModelMappingInfo modelMappingInfo,
                                     @PathParam("newModelMappingName") String newModelMappingName) {
        try {
            configurationManager.copyModelMapping(modelMappingInfo, newModelMappingName);
        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            String errorCode = e.getErrorCode();
            if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_ALREADY_EXISTS.name())) {
                status = Response.Status.CONFLICT;
            } else if (errorCode.equals(ModelMappingErrorCodes.SDF_CFG_MM_ACCESS_DENIED_CREATE.name())) {
                status = Response.Status.FORBIDDEN;
            }
            throw new WebApplicationException(e, Response.status(status).build());
        }

        return Response.ok().build();
    }

    /**
     * Unlike the mapping endpoints, this one checks a logical-model code: a missing logical model
     * gives 404, and every other failure gives 500.
     */
    @POST
    @Path("/suggestions")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public List<SuggestionEntity> getSuggestionsForModel(final SuggestionEntityInfo suggestionEntityInfo) {
        try {
            return configurationManager.getSuggestionsForModel(suggestionEntityInfo);
        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            String errorCode = e.getErrorCode();
            if (errorCode.equals(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name())) {
                status = Response.Status.NOT_FOUND;
            }
            throw new WebApplicationException(e, Response.status(status).build());
        }
    }

    /**
     * Every ModelConfigurationException becomes 500 whatever its code, while a definition that
     * comes back without a table entity is reported as 404.
     */
    @GET
    @Path("/discoveredEntity/table/{tableId}")
    @Produces(MediaType.APPLICATION_JSON)
    public DiscoveredEntityDefinition getDiscoveredEntityDefinition(@PathParam("tableId") final String tableId) {
        try {
            DiscoveredEntityDefinition discoveredEntityDefinition = configurationManager
                    .getDiscoveredEntityDefinition(tableId);
            if (discoveredEntityDefinition.getTableEntity() == null) {
                // This WebApplicationException is not a ModelConfigurationException, so the catch
                // below lets it through and the client receives the 404 unchanged.
                throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).build());
            }
            return discoveredEntityDefinition;
        } catch (ModelConfigurationException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
        }
    }

    @POST
    @Path("/preview-entity")
    @Consumes
    public VirtualDataStoreResults previewEntityTableMapping(MappingEntityTable entityTable) {
        try {
            // Returns the manager's preview rows for one entity table mapping without changing or
            // checking them here.
            return configurationManager.previewMappingEntityTable(entityTable);

        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            throw new WebApplicationException(e, Response.status(status).entity(e).build());
        }
    }

    /**
     * Same handling as the entity preview, applied to a join-table mapping: any manager failure
     * gives 500 with the exception as the entity.
     */
    @POST
    @Path("/preview-join")
    @Consumes
    public VirtualDataStoreResults previewJoinTableMapping(MappingJoinTable joinTable) {
        try {
            // The join table from the body is passed straight to the manager; this method adds no
            // validation of its own.
            return configurationManager.previewMappingJoinTable(joinTable);
        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            throw new WebApplicationException(e, Response.status(status).entity(e).build());
        }
    }

    /**
     * Lists every discovered table for the named connection; every manager failure gives 500 with
     * the exception as the entity.
     */
    @GET
    @Path("/discoveredEntity/connection/{connectionName}")
    @Produces(MediaType.APPLICATION_JSON)
    public List<Entity> getDiscoveredTablesForConnection(@PathParam("connectionName") final String connectionName) {
        try {
            // The connection name comes straight from the path and is passed through without
            // validation.
            return configurationManager.getDiscoveredTablesForConnection(connectionName);
        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            throw new WebApplicationException(e, Response.status(status).entity(e).build());
        }
    }


    /**
     * Java overload of the method above, reached through its own URI template with an extra
     * segment. The search text is a single path segment, so it cannot contain an unencoded slash.
     * Results come from findDiscoveredTablesForConnection rather than the unfiltered listing.
     */
    @GET
    @Path("/discoveredEntity/connection/{connectionName}/{searchQuery}")
    @Produces(MediaType.APPLICATION_JSON)
    public List<Entity> getDiscoveredTablesForConnection(@PathParam("connectionName") final String connectionName,
                                                         @PathParam("searchQuery") final String searchQuery) {
        try {
            // The connection name and search text are handed to the manager unchanged, and any
            // filtering is left to it.
            return configurationManager.findDiscoveredTablesForConnection(connectionName, searchQuery);
        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            throw new WebApplicationException(e, Response.status(status).entity(e).build());
        }
    }

    /**
     * Table ids arrive as the repeated query parameter listTableIds, for example
     * ?listTableIds=a&listTableIds=b. Every failure gives 500 with the exception as the entity.
     */
    @GET
    @Path("/joinSuggestion")
    @Produces(MediaType.APPLICATION_JSON)
    public List<JoinBasic> getJoinSuggestion(@QueryParam("listTableIds") String... listTableIds) {
        try {
            // Arrays.asList wraps the id array as a fixed-size list backed by that array, without
            // copying it.
            return configurationManager.getJoinSuggestion(Arrays.asList(listTableIds));
        } catch (ModelConfigurationException e) {
            Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
            throw new WebApplicationException(e, Response.status(status).entity(e).build());
        }
    }

}
