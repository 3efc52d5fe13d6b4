/*
 * Tests export to configuration/resource/export/{type}/{name}/{dependencies} and import through
 * configuration/resource/import/{dependencies}/{update}. The create helper builds a chain of four
 * resources per letter: physical model, logical model, mapping m1, and model store. The read
 * helper snapshots them as text without timestamps, so a delete and re-import round trip can be
 * compared by string equality. Imports that are refused at the business level still return 200 and
 * report ERROR or WARNING in responseType and message. The After method clears all security
 * denials between tests.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.host.StandInSecurityManager;
import org.junit.After;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ResourceImportExportTest extends HostTestCase {

    private static final String EXPORT = "configuration/resource/export/";
    private static final String IMPORT = "configuration/resource/import/";
    private static final String STORE = "configuration/virtualdatastore/";
    private static final String LOGICAL = "configuration/model/logical/";

    @After
    public void allowAll() {
        host.getBean("productSecurityManager", StandInSecurityManager.class).allowAll();
    }

    /** Physical model {n}P, logical model {n}L with mapping m1 over it, and model store {n}S over both. */
    private static void create(String n) throws Exception {
        // A column template: %1$s is the name, used twice; %2$s is the native type; %3$s fills
        // both the runtime and spectrum types.
        String column = "{\"name\":\"%1$s\",\"nameInSource\":\"%1$s\",\"nativeType\":\"%2$s\",\"runtimeType\":\"%3$s\",\"spectrumType\":\"%3$s\"}";
        // Physical model nP with columns ID (INTEGER) and NAME (VARCHAR).
        post("configuration/baseview/JDBC", "{\"baseViewName\":\"" + n + "P\",\"dataSourceInfo\":{\"dataSourceName\":\"sample\","
                + "\"dataSourceType\":\"JDBC\"},\"tableMetadata\":{\"CUSTOMERS\":{\"entityProperties\":{\"SCHEMA\":\"PUBLIC\"},"
                + "\"entityItemMetadata\":{\"name\":\"CUSTOMERS\",\"nameInSource\":\"CUSTOMERS\",\"entityColumns\":["
                + String.format(column, "ID", "INTEGER", "integer") + "," + String.format(column, "NAME", "VARCHAR", "string") + "]}}}}");
        post("configuration/model/logical", "{\"name\":\"" + n + "L\",\"entities\":[{\"name\":\"Customer\",\"attributes\":"
                + "[{\"name\":\"id\",\"type\":\"integer\"}]}]}");
        // Mapping m1 maps attribute id of entity Customer in nL to nP.CUSTOMERS.ID.
        post("configuration/model/mapping", "{\"mappingType\":\"MappingSimple\",\"name\":\"m1\",\"mappedModelName\":\"" + n
                + "L\",\"entityTables\":[{\"name\":\"Customer\",\"selectTransform\":{\"select\":[{\"columnType\":\"renamed\","
                + "\"name\":\"id\",\"metaviewColumn\":{\"columnType\":\"simple\",\"sourceColumnInfo\":{\"baseViewName\":\"" + n
                + "P\",\"tableName\":\"CUSTOMERS\",\"columnName\":\"ID\"}}}],\"from\":[{\"baseViewName\":\"" + n
                + "P\",\"tableName\":\"CUSTOMERS\"}]}}],\"joinTables\":[]}");
        // Model store nS lists the physical model and the logical model through mapping m1.
        post(STORE, "{\"name\":\"" + n + "S\",\"type\":\"simple\",\"viewsList\":[{\"type\":\"Physical\",\"name\":\"" + n
                + "P\"},{\"type\":\"Logical\",\"name\":\"" + n + "L\",\"selectedMapping\":\"m1\",\"union\":false}]}");
    }

    private static void post(String path, String json) throws Exception {
        Reply reply = call("POST", path, json);
        // Requires exactly 200, not just any 2xx.
        assertEquals(reply.body, 200, reply.status);
    }

    private static void deleteAll(String n) throws Exception {
        // Deletes in the reverse order of creation, from the model store down to the physical
        // model, and each delete must return 200.
        for (String path : List.of(STORE + n + "S", "configuration/model/mapping/" + n + "L/m1", LOGICAL + n + "L",
                "configuration/baseview/" + n + "P")) {
            assertEquals(path, 200, call("DELETE", path, null).status);
        }
    }

    /** The resources as read back, without their modification dates. */
    private static String read(String n) throws Exception {
        StringBuilder all = new StringBuilder();
        for (String path : List.of("configuration/baseview/" + n + "P", LOGICAL + n + "L",
                "configuration/model/mapping/" + n + "L/m1", STORE + n + "S")) {
            Reply reply = get(path);
            assertEquals(path, 200, reply.status);
            // Removes the key and its digits but leaves the comma, so
            // {"a":1,"lastModifiedDateTime":42,"b":2} becomes {"a":1,,"b":2}. This is harmless
            // because both snapshots are stripped the same way.
            all.append(reply.body.replaceAll("\"lastModifiedDateTime\":\\d+", "")).append('\n');
        }
        return all.toString();
    }

    private static Reply export(String type, String name, boolean dependencies) throws Exception {
        // For example, ("modelStore", "AS", true) requests
        // configuration/resource/export/modelStore/AS/true.
        return get(EXPORT + type + "/" + name + "/" + dependencies);
    }

    private static JsonNode importResource(String body, boolean dependencies, boolean update) throws Exception {
        Reply reply = call("PUT", IMPORT + dependencies + "/" + update, body);
        // Import outcomes such as ERROR still arrive with status 200, so callers inspect the
        // returned JSON.
        assertEquals(reply.body, 200, reply.status);
        return reply.json();
    }

    private static void assertResponse(JsonNode response, String type, String message) {
        assertEquals(response.toString(), type, response.path("responseType").asText());
        // contains("") always holds, so an empty message checks only the response type.
        assertTrue(response.toString(), response.path("message").asText().contains(message));
    }

    @Test
    public void eachResourceTypeIsExportedAndImportedBack() throws Exception {
        create("A");
        String before = read("A");
        String physical = export("physicalModel", "AP", false).body;
        String logical = export("logicalModel", "AL", false).body;
        Reply store = export("modelStore", "AS", false);
        assertEquals(200, store.status);
        assertEquals("ModelStore", store.json().path("resource").path("resourceType").asText());
        deleteAll("A");

        // Exports taken without dependencies are re-imported one by one, from physical to store,
        // and must restore identical snapshots.
        assertResponse(importResource(physical, false, false), "OK", "");
        assertResponse(importResource(logical, false, false), "OK", "");
        assertResponse(importResource(store.body, false, false), "OK", "");
        assertEquals(before, read("A"));
    }

    @Test
    public void dependenciesTravelWithModelStoreAndLogicalModel() throws Exception {
        create("B");
        String before = read("B");
        Reply store = export("modelStore", "BS", true);
        // A store exported with dependencies carries them in this order: physical model, logical
        // model, then mapping.
        assertEquals(List.of("PhysicalModel", "LogicalModel", "Mapping"),
                store.json().path("dependentResources").findValuesAsText("resourceType"));
        Reply logical = export("logicalModel", "BL", true);
        // A logical model export lists its mapping before the physical model the mapping reads
        // from.
        assertEquals(List.of("m1", "BP"), logical.json().path("dependentResources").findValuesAsText("resourceName"));

        deleteAll("B");
        // One import of the store with dependencies restores all four resources and registers the
        // store as a controlled entity named type/name.
        assertResponse(importResource(store.body, true, false), "OK", "");
        assertEquals(before, read("B"));
        assertTrue(host.getBean("productSecurityManager", StandInSecurityManager.class).getControlledEntities()
                .contains("Metadata Insights.Model Store/BS"));

        // The mapping is not deleted by path here. The logical model import that follows, with
        // dependencies, must leave both the mapping and the physical model readable.
        for (String path : List.of(STORE + "BS", LOGICAL + "BL", "configuration/baseview/BP")) {
            assertEquals(200, call("DELETE", path, null).status);
        }
        assertResponse(importResource(logical.body, true, false), "OK", "");
        assertEquals(200, get("configuration/model/mapping/BL/m1").status);
        assertEquals(200, get("configuration/baseview/BP").status);
        assertTrue(host.getBean("productSecurityManager", StandInSecurityManager.class).getControlledEntities()
                .contains("Metadata Insights.Logical Model/BL"));
    }

    @Test
    public void modelStoreOfLogicalModelsOnlyTravelsWithItsDependencies() throws Exception {
        create("F");
        // Replaces FS with a store that holds only the logical model.
        assertEquals(200, call("PUT", STORE + "FS", "{\"name\":\"FS\",\"type\":\"simple\",\"viewsList\":[{\"type\":"
                + "\"Logical\",\"name\":\"FL\",\"selectedMapping\":\"m1\",\"union\":false}]}").status);
        String store = export("modelStore", "FS", true).body;
        assertEquals(200, call("DELETE", STORE + "FS", null).status);
        // The dependency FL already exists, so the import warns but still creates the store with
        // FL as its view.
        assertResponse(importResource(store, true, false), "WARNING", "FL of type logicalModel already exist");
        assertEquals("FL", get(STORE + "FS").json().path("viewsList").path(0).path("name").asText());
    }

    @Test
    public void existingResourceIsUpdatedOnlyWhenAsked() throws Exception {
        create("C");
        String physical = export("physicalModel", "CP", false).body;
        String logical = export("logicalModel", "CL", true).body;
        String store = export("modelStore", "CS", false).body;
        // Without the update flag, importing over existing resources is an ERROR, with or without
        // dependencies.
        assertResponse(importResource(physical, false, false), "ERROR", "already exist");
        assertResponse(importResource(logical, true, false), "ERROR", "already exist");
        assertResponse(importResource(store, false, false), "ERROR", "already exist");

        // Shrinks CS to one view, so the update import can be seen restoring the second.
        assertEquals(200, call("PUT", STORE + "CS", "{\"name\":\"CS\",\"type\":\"simple\",\"viewsList\":"
                + "[{\"type\":\"Physical\",\"name\":\"CP\"}]}").status);
        assertResponse(importResource(store, false, true), "OK", "");
        assertEquals(2, get(STORE + "CS").json().path("viewsList").size());
        assertResponse(importResource(physical, false, true), "OK", "");
        // With the mapping removed, an update import of the logical model with dependencies
        // recreates it, leaving exactly one mapping, m1.
        assertEquals(200, call("DELETE", "configuration/model/mapping/CL/m1", null).status);
        assertResponse(importResource(logical, true, true), "OK", "");
        assertEquals("[\"m1\"]", get(LOGICAL + "CL/mappings").body);
    }

    @Test
    public void unknownTypesAndMissingDependenciesAreRefused() throws Exception {
        create("D");
        // An unknown type name and an unknown resource name fail with 500 and distinct error
        // codes.
        Reply unknown = export("union", "DS", false);
        assertEquals(500, unknown.status);
        assertEquals("SDF_CFG_RESIO_UNKNOWN_TYPE", unknown.json().path("errorCode").asText());
        Reply missing = export("physicalModel", "Nope", false);
        assertEquals(500, missing.status);
        assertEquals("SDF_CFG_RESIO_EXP_ERROR", missing.json().path("errorCode").asText());

        // Relabelling an exported physical model as Mapping makes the import fail as an unknown
        // type.
        Reply mapping = call("PUT", IMPORT + "false/false",
                export("physicalModel", "DP", false).body.replace("\"PhysicalModel\"", "\"Mapping\""));
        assertEquals(500, mapping.status);
        assertEquals("SDF_CFG_RESIO_UNKNOWN_TYPE", mapping.json().path("errorCode").asText());

        // Exports taken without dependencies, then imported with dependencies requested, are
        // refused with No dependency found.
        assertResponse(importResource(export("logicalModel", "DL", false).body, true, true), "ERROR", "No dependency found");
        assertResponse(importResource(export("modelStore", "DS", false).body, true, true), "ERROR", "No dependency found");
    }

    @Test
    public void deniedPermissionStopsTheImport() throws Exception {
        create("E");
        String physical = export("physicalModel", "EP", false).body;
        String logical = export("logicalModel", "EL", false).body;
        // Kept as an ObjectNode so its dependency list can be edited before the second store
        // import.
        ObjectNode store = (ObjectNode) export("modelStore", "ES", true).json();
        deleteAll("E");
        StandInSecurityManager security = host.getBean("productSecurityManager", StandInSecurityManager.class);

        security.deny("Metadata Insights.Physical Model", "EP", ProductSecurityPermission.CREATE);
        // A CREATE denial on the physical model stops both its own import and the store import
        // that brings it along.
        assertResponse(importResource(physical, false, false), "ERROR", "permission to create a Physical Model");
        security.deny("Metadata Insights.Model Store", "ES", ProductSecurityPermission.CREATE);
        assertResponse(importResource(json(store), true, false), "ERROR", "ES of type: modelStore since Access Denied");
        // Clears these denials so the next step tests only the logical model denial.
        security.allowAll();

        // With the logical model denied, its own import is an ERROR.
        security.deny("Metadata Insights.Logical Model", "EL", ProductSecurityPermission.CREATE);
        assertResponse(importResource(logical, false, false), "ERROR", "permission to create a Logical Model");
        ((ArrayNode) store.path("dependentResources")).remove(1);
        // After removing the second dependency entry from the store export, the import fails when
        // it reaches the mapping under EL, and the message names that mapping.
        assertResponse(importResource(json(store), true, false), "ERROR",
                "does not have the CREATE permission on the Model Mapping: EL");
        // Nothing from the refused imports is left: the physical model reads as 404, and the store
        // read returns 500.
        assertEquals(404, get("configuration/baseview/EP").status);
        assertEquals(500, get(STORE + "ES").status);
    }
}
