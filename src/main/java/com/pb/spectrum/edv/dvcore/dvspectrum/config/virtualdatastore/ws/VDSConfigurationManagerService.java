/*
 * Exposes virtual data store configuration as JSON REST endpoints under
 * /configuration/virtualdatastore/, and each handler delegates to the injected configuration
 * manager. A successful write returns 200 OK. The single-store read converts the manager's
 * VirtualDataStore into its REST configuration form through DvConfigToRestConvertor, while the
 * list calls pass the manager's lists straight through. Manager failures become a
 * WebApplicationException carrying a 500 response whose entity is the caught exception.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStoreException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DvConfigToRestConvertor;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.VirtualDataStoreConfiguration;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.VirtualDataStoreInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.VirtualDataStoreConfigurationManager;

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

@Manager
@Path( "/configuration/virtualdatastore/")
@Produces(MediaType.APPLICATION_JSON)
public class VDSConfigurationManagerService {
    /**
     * Must be injected through the setter before any request is served, because every handler
     * dereferences it with no null check.
     */
    private VirtualDataStoreConfigurationManager vdsConfigurationManager;

    public void setVdsConfigurationManager(final VirtualDataStoreConfigurationManager vdsConfigurationManager) {
        this.vdsConfigurationManager = vdsConfigurationManager;
    }

    // POST http://host:port/configuration/virtualdatastore/
    // payload JSON representation of the configuration
    @Path("/")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Response addVirtualDataStore(final VirtualDataStoreConfiguration vdsConfiguration) {
        // Only this handler catches every Exception, so runtime failures from the manager also
        // become a 500 response, not just VirtualDataStoreException.
        try {
            vdsConfigurationManager.addVirtualDataStore(vdsConfiguration);
            return Response.ok().build();
        } catch (Exception e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    // GET http://host:port/configuration/virtualdatastore/{name}
    // gets detailed virtual datastore configuration
    @GET
    @Path("/{name}")
    @Produces(MediaType.APPLICATION_JSON)
    public VirtualDataStoreConfiguration getVirtualDataStoreInfo(@PathParam("name") final String name) {
        try {
            VirtualDataStore vds = vdsConfigurationManager.getVirtualDataStore(name);
            // The manager's domain object is converted here, so the JSON shape returned matches
            // the configuration accepted by POST and PUT.
            VirtualDataStoreConfiguration vdsConfig = DvConfigToRestConvertor.convertToVirtualDataStoreConfig(vds);
            return vdsConfig;
        } catch (VirtualDataStoreException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    // PUT http://host:port/configuration/virtualdatastore/{name}
    // payload JSON representation of the modified configuration
    @Path("/{name}")
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    public Response modifyVirtualDataStore(final @PathParam("name") String name, final VirtualDataStoreConfiguration vdsConfiguration) {
        try {
            // The comparison is exact and case-sensitive; for example, PUT
            // /configuration/virtualdatastore/sales with a payload name of "Sales" is rejected, as
            // is a payload with a null name.
            if (!name.equals(vdsConfiguration.getName())) {
                // This exception is not a VirtualDataStoreException, so the catch below lets it
                // through and the client receives 400 rather than 500.
                throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("The path param name:" + name + " does not match the Virtual Data Store name in the configuration").build());
            }
            // Only a name-matched configuration reaches the manager, so a PUT cannot rename a
            // store by sending a different name in the body.
            vdsConfigurationManager.modifyVirtualDataStore(vdsConfiguration);
            return Response.ok().build();
        } catch (VirtualDataStoreException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    // DELETE http://host:port/configuration/virtualdatastore/{name}
    @Path("/{name}")
    @DELETE
    public Response deleteVirtualDataStore(final @PathParam("name") String name) {
        try {
            // Any failure other than VirtualDataStoreException escapes unwrapped and is left to
            // the container's default handling.
            vdsConfigurationManager.deleteVirtualDataStore(name);
            return Response.ok().build();
        } catch (VirtualDataStoreException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    // GET http://host:port/configuration/virtualdatastore/
    // returns list of basic information for all virtual datastores.
    @Path("/")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public List<VirtualDataStoreInfo> listAllVirtualDataStores() {
        try {
            // Returns the manager's summary objects without conversion, unlike the single-store
            // GET, which goes through the convertor.
            List<VirtualDataStoreInfo> vdsInfoList = vdsConfigurationManager.listAllVirtualDataStores();
            return vdsInfoList;
        } catch (VirtualDataStoreException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    // GET http://host:port/configuration/virtualdatastore/names/
    // returns list of names of all virtual datastores.
    @Path("/names/")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public List<String> listAllVirtualDataStoreNames() {
        try {
            // The names path is declared separately from /{name}, so a GET on /names/ reaches this
            // method instead of looking up a store called "names".
            List<String> vdsNameList = vdsConfigurationManager.listAllVirtualDataStoreNames();
            return vdsNameList;
        } catch (VirtualDataStoreException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }
}
