/*
 * Tests the model store configuration endpoints. A one-time setup posts physical model Sales,
 * logical model Retail and mapping m1, which the PHYSICAL and LOGICAL view entries refer to. Each
 * test creates stores under its own name, and an @After method resets permissions after every
 * test. Refused requests answer 500 with a JSON errorCode and message, which assertError checks.
 * Deployment status and connection linking are driven through persistence beans directly.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.pb.spectrum.api.metadata.connection.config.ResourceConnectionInfo;
import com.pb.spectrum.api.metadata.connection.config.ResourceConnectionType;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployStatus;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore.VirtualDataStoreDeploymentStatusEntity;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.VirtualDataStorePersistableEntity;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.VirtualDataStorePersistentManager;
import com.pb.spectrum.host.InMemoryRelationshipManager;
import com.pb.spectrum.host.StandInSecurityManager;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ModelStoreTest extends HostTestCase {

    private static final String STORES = "configuration/virtualdatastore/";
    /**
     * View entry that selects the Sales physical model.
     */
    private static final String PHYSICAL = "{\"type\":\"Physical\",\"name\":\"Sales\"}";
    /**
     * View entry that selects Retail through mapping m1, the mapping that the class setup creates.
     */
    private static final String LOGICAL = "{\"type\":\"Logical\",\"name\":\"Retail\",\"selectedMapping\":\"m1\",\"union\":false}";

    @BeforeClass
    public static void models() throws Exception {
        // Positional format: argument 1 fills name and nameInSource, argument 2 the native type,
        // and argument 3 both the runtime and spectrum types. For example,
        // ("ID","INTEGER","integer") gives a column ID of native type INTEGER.
        String column = "{\"name\":\"%1$s\",\"nameInSource\":\"%1$s\",\"nativeType\":\"%2$s\",\"runtimeType\":\"%3$s\",\"spectrumType\":\"%3$s\"}";
        assertEquals(200, call("POST", "configuration/baseview/JDBC", "{\"baseViewName\":\"Sales\",\"dataSourceInfo\":"
                + "{\"dataSourceName\":\"sample\",\"dataSourceType\":\"JDBC\"},\"tableMetadata\":{\"CUSTOMERS\":{\"entityProperties\":"
                + "{\"SCHEMA\":\"PUBLIC\"},\"entityItemMetadata\":{\"name\":\"CUSTOMERS\",\"nameInSource\":\"CUSTOMERS\",\"entityColumns\":["
                + String.format(column, "ID", "INTEGER", "integer") + "," + String.format(column, "NAME", "VARCHAR", "string") + "]}}}}").status);
        assertEquals(200, call("POST", "configuration/model/logical", "{\"name\":\"Retail\",\"entities\":[{\"name\":\"Customer\","
                + "\"attributes\":[{\"name\":\"id\",\"type\":\"integer\"}]}]}").status);
        assertEquals(200, call("POST", "configuration/model/mapping", "{\"mappingType\":\"MappingSimple\",\"name\":\"m1\","
                + "\"mappedModelName\":\"Retail\",\"entityTables\":[{\"name\":\"Customer\",\"selectTransform\":{\"select\":["
                + "{\"columnType\":\"renamed\",\"name\":\"id\",\"metaviewColumn\":{\"columnType\":\"simple\",\"sourceColumnInfo\":"
                + "{\"baseViewName\":\"Sales\",\"tableName\":\"CUSTOMERS\",\"columnName\":\"ID\"}}}],"
                + "\"from\":[{\"baseViewName\":\"Sales\",\"tableName\":\"CUSTOMERS\"}]}}],\"joinTables\":[]}").status);
    }

    @After
    public void allowAll() {
        security().allowAll();
    }

    private static StandInSecurityManager security() {
        return host.getBean("productSecurityManager", StandInSecurityManager.class);
    }

    private static String store(String name, String type, String... views) {
        // A null type leaves the field out entirely, which the invalid-configuration test uses to
        // get SDF_CFG_VDS_BAD_CFG.
        return "{\"name\":\"" + name + "\"" + (type == null ? "" : ",\"type\":\"" + type + "\"")
                + ",\"viewsList\":[" + String.join(",", views) + "]}";
    }

    private static void assertError(Reply reply, String errorCode, String message) throws Exception {
        // The body is passed as the failure message so that an unexpected status shows the
        // server's reply.
        assertEquals(reply.body, 500, reply.status);
        assertEquals(errorCode, reply.json().path("errorCode").asText());
        // The message is matched by containment, so only a distinctive fragment such as the store
        // name needs to be given.
        assertTrue(reply.body, reply.json().path("message").asText().contains(message));
    }

    private static List<String> names() throws Exception {
        Reply reply = get(STORES + "names/");
        assertEquals(reply.body, 200, reply.status);
        // The names endpoint returns a JSON array of strings, read here into a List.
        return mapper.readerForListOf(String.class).readValue(reply.body);
    }

    private static List<String> dependants(String path) throws Exception {
        Reply reply = get(path);
        assertEquals(reply.body, 200, reply.status);
        // findValuesAsText collects every resourceName at any depth, in document order.
        return reply.json().findValuesAsText("resourceName");
    }

    @Test
    public void modelStoreIsCreatedReadListedModifiedAndDeleted() throws Exception {
        assertEquals(200, call("POST", STORES, store("Store1", "simple", PHYSICAL, LOGICAL)).status);

        JsonNode read = get(STORES + "Store1").json();
        assertEquals("simple", read.path("type").asText());
        assertEquals("Sales", read.path("viewsList").path(0).path("name").asText());
        assertEquals("m1", read.path("viewsList").path(1).path("selectedMapping").asText());

        Reply list = get(STORES);
        assertEquals(200, list.status);
        // The regex accepts any digits for lastModifiedDateTime, because the timestamp changes
        // with each run.
        assertTrue(list.body, list.body.matches(".*\\{\"virtualDataStoreName\":\"Store1\",\"type\":\"simple\",\"lastModifiedDateTime\":\\d+}.*"));
        assertTrue(names().contains("Store1"));

        // PUT replaces the whole views list, leaving one view.
        assertEquals(200, call("PUT", STORES + "Store1", store("Store1", "simple", PHYSICAL)).status);
        assertEquals(1, get(STORES + "Store1").json().path("viewsList").size());

        assertEquals(200, call("DELETE", STORES + "Store1", null).status);
        assertFalse(names().contains("Store1"));
        // After deletion, a read is refused with the not-found error code rather than a 404
        // status.
        assertError(get(STORES + "Store1"), "SDF_CFG_VDS_NOT_FOUND", "Store1");
    }

    @Test
    public void modelStoreIsADependantOfItsModelsAndMapping() throws Exception {
        assertEquals(200, call("POST", STORES, store("Store2", "simple", PHYSICAL, LOGICAL)).status);
        // Stores created by other tests also depend on Sales, so only membership is checked here,
        // while Retail and m1 have Store2 as their only dependant.
        assertTrue(dependants("configuration/baseview/Sales/dependencies/").contains("Store2"));
        assertEquals(List.of("Store2"), dependants("configuration/model/logical/Retail/dependencies/"));
        assertEquals(List.of("Store2"), dependants("configuration/model/mapping/Retail/m1/MappingSimple/dependencies"));

        // Dropping the logical view from the store removes the dependency on both the model and
        // its mapping.
        assertEquals(200, call("PUT", STORES + "Store2", store("Store2", "simple", PHYSICAL)).status);
        assertEquals(List.of(), dependants("configuration/model/logical/Retail/dependencies/"));
        assertEquals(List.of(), dependants("configuration/model/mapping/Retail/m1/MappingSimple/dependencies"));
        assertEquals(200, call("DELETE", STORES + "Store2", null).status);
        assertFalse(dependants("configuration/baseview/Sales/dependencies/").contains("Store2"));
    }

    @Test
    public void invalidConfigurationsAreRefused() throws Exception {
        assertError(call("POST", STORES, store("1 bad", "simple", PHYSICAL)), "SDF_CFG_VDS_INVALID_NAME", "1 bad");
        // A store with no views is refused.
        assertError(call("POST", STORES, store("Empty", "simple")), "SDF_CFG_VDS_EMPTY_ERROR", "empty Model Store");
        // The message is asserted exactly as the server words it.
        assertError(call("POST", STORES, store("NoModel", "simple", "{\"type\":\"Physical\",\"name\":\"Nope\"}")),
                "SDF_CFG_VDS_RETRIEVE_ERROR", "Physical Model: Nope does not exists");
        assertError(call("POST", STORES, store("NoType", null, PHYSICAL)), "SDF_CFG_VDS_BAD_CFG", "Invalid Model Store");

        // A denied CREATE is reported as an add error with status 500, not as 403.
        security().deny("Metadata Insights.Model Store", "Denied", ProductSecurityPermission.CREATE);
        assertError(call("POST", STORES, store("Denied", "simple", PHYSICAL)), "SDF_CFG_VDS_ADD_ERROR", "Denied");
        // None of the refused stores was saved.
        List<String> names = names();
        for (String refused : List.of("1 bad", "Empty", "NoModel", "NoType", "Denied")) {
            assertFalse(refused, names.contains(refused));
        }
    }

    @Test
    public void deployedOrMisnamedStoreIsNotModifiedOrDeleted() throws Exception {
        assertEquals(200, call("POST", STORES, store("Deployed", "simple", PHYSICAL, LOGICAL)).status);
        // A path name that differs from the name in the body answers 400 before any change is
        // made.
        Reply misnamed = call("PUT", STORES + "Other", store("Deployed", "simple", PHYSICAL));
        assertEquals(400, misnamed.status);
        assertTrue(misnamed.body, misnamed.body.contains("path param name:Other does not match"));

        // Persisting a deployment status entity marks the store as deployed without going through
        // any deploy call.
        host.getBean("entityManager", EntityManager.class)
                .persist(new VirtualDataStoreDeploymentStatusEntity("Deployed", DeployStatus.Deployed));
        assertError(call("PUT", STORES + "Deployed", store("Deployed", "simple", PHYSICAL)),
                "SDF_CFG_VDS_CANNOT_MODIFY_DEPLOYED", "Deployed");
        assertError(call("DELETE", STORES + "Deployed", null), "SDF_CFG_VDS_CANNOT_DELETE_DEPLOYED", "Deployed");
        // Both refusals left the store with its original two views.
        assertEquals(2, get(STORES + "Deployed").json().path("viewsList").size());
    }

    @Test
    public void storeHiddenWithoutReadPermission() throws Exception {
        assertEquals(200, call("POST", STORES, store("Hidden", "simple", PHYSICAL)).status);
        // Without READ, the store is absent from the names list and the listing, and a direct read
        // reports not found.
        security().deny("Metadata Insights.Model Store", "Hidden", ProductSecurityPermission.READ);
        assertFalse(names().contains("Hidden"));
        assertFalse(get(STORES).body.contains("Hidden"));
        assertError(get(STORES + "Hidden"), "SDF_CFG_VDS_NOT_FOUND", "Hidden");
        // Reset here so that the final check can see the store again.
        security().allowAll();
        assertTrue(names().contains("Hidden"));
    }

    @Test
    public void modelStoreConnectionIsLinkedAndUnlinked() throws Exception {
        assertEquals(200, call("POST", STORES, store("Linked", "simple", PHYSICAL)).status);
        // A connection of type "Model Store" whose modelstore option names the store Linked.
        ResourceConnectionInfo info = new ResourceConnectionInfo();
        info.setName("conn1");
        info.setType(new ResourceConnectionType("Model Store"));
        info.setOptions(Map.of("modelstore", "Linked"));
        VirtualDataStorePersistentManager persister = host.getBean("vdsPersistentManager", VirtualDataStorePersistentManager.class);
        InMemoryRelationshipManager relationships = host.getBean("relationshipManager", InMemoryRelationshipManager.class);
        // The persisted store entity is found under the upper-case key LINKED for the store named
        // Linked.
        Object entity = host.getBean("entityManager", EntityManager.class).find(VirtualDataStorePersistableEntity.class, "LINKED");

        // Persisting the connection adds an exposedAs edge from the store entity to the
        // connection, and removing it deletes that edge.
        persister.persist(info);
        assertEquals(List.of("platform_ResourceConnection:name=conn1"), relationships.labelEdges(entity, "exposedAs"));
        persister.remove(info);
        assertEquals(List.of(), relationships.labelEdges(entity, "exposedAs"));
    }
}
