/*
 * Tests the physical model (base view) endpoints under configuration/baseview/ through the
 * inherited call and get helpers, with request bodies built as JSON strings by the static builders
 * below. Each test creates its own base views under names no other test here uses, then checks
 * reads, listings, metadata browsing, dependants and lineage, resync into the internal model
 * store, and the 404, 409, 500 and 403 outcomes. Some tests also create logical models, mappings
 * and model stores that refer to the base views, so dependency tracking can be observed. Security
 * denials are set on the host's security manager bean and always reset in a finally block.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.host.StandInSecurityManager;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhysicalModelTest extends HostTestCase {

    /**
     * Each request path appends a base view name, a data source type, or a sub-resource such as
     * names/ to this prefix.
     */
    private static final String BASE = "configuration/baseview/";

    /**
     * Builds a base view with one table, CUSTOMERS in schema PUBLIC, whose columns all have
     * VARCHAR native type and string runtime and spectrum types, with nameInSource equal to the
     * name. For example, columns "ID", "NAME" give two column objects separated by one comma.
     */
    private static String baseView(String name, String type, String... columns) {
        StringBuilder cols = new StringBuilder();
        for (String column : columns) {
            // The comma is added only when cols already holds a column, so the first entry has no
            // leading comma.
            cols.append(cols.length() == 0 ? "" : ",").append("{\"name\":\"").append(column).append("\",\"nameInSource\":\"")
                    .append(column).append("\",\"nativeType\":\"VARCHAR\",\"runtimeType\":\"string\",\"spectrumType\":\"string\"}");
        }
        // A null type leaves out dataSourceType, which lets the PUT and sync tests check what type
        // the server keeps or assigns.
        return "{\"baseViewName\":\"" + name + "\",\"dataSourceInfo\":{\"dataSourceName\":\"sample\""
                + (type == null ? "" : ",\"dataSourceType\":\"" + type + "\"") + "},\"tableMetadata\":{\"CUSTOMERS\":"
                + "{\"entityProperties\":{\"SCHEMA\":\"PUBLIC\"},\"entityItemMetadata\":{\"name\":\"CUSTOMERS\","
                + "\"nameInSource\":\"CUSTOMERS\",\"entityColumns\":[" + cols + "]}}}}";
    }

    /**
     * A logical model with one entity, Customer, with an integer id and a string name, and no
     * links.
     */
    private static String logicalModel(String name) {
        return "{\"name\":\"" + name + "\",\"entities\":[{\"name\":\"Customer\",\"attributes\":"
                + "[{\"name\":\"id\",\"type\":\"integer\"},{\"name\":\"name\",\"type\":\"string\"}]}],\"links\":[]}";
    }

    /**
     * A renamed select column called name that wraps a simple column read from CUSTOMERS.column of
     * the given base view.
     */
    private static String column(String baseView, String name, String column) {
        return "{\"columnType\":\"renamed\",\"name\":\"" + name + "\",\"metaviewColumn\":{\"columnType\":\"simple\",\"sourceColumnInfo\":"
                + "{\"baseViewName\":\"" + baseView + "\",\"tableName\":\"CUSTOMERS\",\"columnName\":\"" + column + "\"}}}";
    }

    private static void assertOk(Reply reply) {
        // Accepts any 2xx status: 201 / 100 is 2, but 404 / 100 is 4. The reply body becomes the
        // failure message.
        assertEquals(reply.body, 2, reply.status / 100);
    }

    private static void create(String name, String type, String... columns) throws Exception {
        // The type is both the last path segment and the dataSourceType in the body.
        assertOk(call("POST", BASE + type, baseView(name, type, columns)));
    }

    private static List<String> texts(JsonNode array, String field) {
        List<String> values = new ArrayList<>();
        // Collects the element's own text when field is null, otherwise the text of that field of
        // each element, in array order.
        array.forEach(node -> values.add(field == null ? node.asText() : node.get(field).asText()));
        return values;
    }

    @Test
    public void createModifyReadAndDelete() throws Exception {
        create("Sales", "JDBC", "ID", "NAME");
        JsonNode config = get(BASE + "Sales").json();
        assertEquals("Sales", config.get("baseViewName").asText());
        assertEquals("JDBC", config.at("/dataSourceInfo/dataSourceType").asText());

        // The PUT body has no dataSourceType. The metadata read below still reports JDBC, so the
        // type from creation survives the update.
        assertOk(call("PUT", BASE + "Sales", baseView("Sales", null, "ID", "NAME", "EMAIL")));
        Reply metadata = get(BASE + "Sales/metadata");
        assertOk(metadata);
        assertEquals("JDBC", metadata.json().at("/sourceInfo/dataSourceType").asText());
        // The column list follows the order in the PUT body, including the added EMAIL.
        assertEquals(List.of("ID", "NAME", "EMAIL"),
                texts(metadata.json().at("/metaData/tableMetadata/CUSTOMERS/entityItemMetadata/entityColumns"), "name"));

        assertOk(call("DELETE", BASE + "Sales", null));
        assertEquals(404, get(BASE + "Sales").status);
        // After deletion the name is gone from the names list as well as from a direct read.
        assertFalse(texts(get(BASE + "names/").json(), null).contains("Sales"));
    }

    @Test
    public void browse() throws Exception {
        create("Browse", "JDBC", "ID", "NAME");
        create("Flat", "FILE", "ID");
        JsonNode list = get(BASE).json();
        JsonNode browse = null;
        // Keeps the last entry named Browse. If none is found, browse stays null and the next line
        // throws.
        for (JsonNode info : list) {
            browse = "Browse".equals(info.get("baseViewName").asText()) ? info : browse;
        }
        assertEquals("JDBC", browse.get("type").asText());
        assertTrue(browse.get("lastModifiedDateTime").asLong() > 0);
        assertTrue(texts(get(BASE + "names/").json(), null).containsAll(List.of("Browse", "Flat")));
        // names/FILE filters by data source type, so the JDBC view Browse is excluded and only
        // Flat is expected.
        assertEquals(List.of("Flat"), texts(get(BASE + "names/FILE").json(), null));

        // The same table is read three ways: the table list, a single table's metadata, and its
        // column list.
        JsonNode tables = get(BASE + "Browse/metadata/tables").json();
        assertEquals(1, tables.size());
        assertEquals("CUSTOMERS", tables.get(0).get("tableName").asText());
        JsonNode table = get(BASE + "Browse/metadata/table/CUSTOMERS").json();
        assertEquals(List.of("ID", "NAME"), texts(table.get("entityColumns"), "name"));
        JsonNode columns = get(BASE + "Browse/metadata/CUSTOMERS/columns/").json();
        assertEquals(List.of("ID", "NAME"), texts(columns, "name"));
        assertEquals("string", columns.get(1).get("runtimeType").asText());
    }

    @Test
    public void dependantsAndLineage() throws Exception {
        create("Deps", "JDBC", "ID", "NAME");
        // The chain under test: logical model DepModel, mapping dm selecting ID and NAME from
        // Deps, and model store DepStore listing Deps as a physical view.
        assertOk(call("POST", "configuration/model/logical", logicalModel("DepModel")));
        assertOk(call("POST", "configuration/model/mapping", "{\"mappingType\":\"MappingSimple\",\"name\":\"dm\","
                + "\"mappedModelName\":\"DepModel\",\"entityTables\":[{\"name\":\"Customer\",\"selectTransform\":{\"select\":["
                + column("Deps", "id", "ID") + "," + column("Deps", "name", "NAME") + "],"
                + "\"from\":[{\"baseViewName\":\"Deps\",\"tableName\":\"CUSTOMERS\"}]}}],\"joinTables\":[]}"));
        assertOk(call("POST", "configuration/virtualdatastore/",
                "{\"name\":\"DepStore\",\"type\":\"simple\",\"viewsList\":[{\"type\":\"Physical\",\"name\":\"Deps\"}]}"));

        Reply dependants = get(BASE + "Deps/dependencies/");
        assertOk(dependants);
        // The expected order is the model store first, then the mapping, which is named as
        // model.mapping.
        assertEquals(List.of("DepStore", "DepModel.dm"), texts(dependants.json(), "resourceName"));
        assertEquals(List.of("ModelStore", "Mapping"), texts(dependants.json(), "resourceType"));

        create("Deps2", "JDBC", "ID");
        // Repointing mapping dm at Deps2 should move the mapping dependency: Deps keeps only
        // DepStore, and Deps2 gains DepModel.dm.
        assertOk(call("PUT", "configuration/model/mapping/DepModel/dm", "{\"mappingType\":\"MappingSimple\",\"name\":\"dm\","
                + "\"mappedModelName\":\"DepModel\",\"entityTables\":[{\"name\":\"Customer\",\"selectTransform\":{\"select\":["
                + column("Deps2", "id", "ID") + "],\"from\":[{\"baseViewName\":\"Deps2\",\"tableName\":\"CUSTOMERS\"}]}}],\"joinTables\":[]}"));
        assertEquals(List.of("DepStore"), texts(get(BASE + "Deps/dependencies/").json(), "resourceName"));
        assertEquals(List.of("DepModel.dm"), texts(get(BASE + "Deps2/dependencies/").json(), "resourceName"));

        // The datasource endpoint returns the base view name with the data source name and type
        // given at creation.
        JsonNode lineage = get(BASE + "Deps/datasource/").json();
        assertEquals("Deps", lineage.get("baseViewName").asText());
        assertEquals("sample", lineage.at("/sourceInfo/dataSourceName").asText());
        assertEquals("JDBC", lineage.at("/sourceInfo/dataSourceType").asText());
    }

    @Test
    public void resyncAddsThenModifiesTheInternalModelStore() throws Exception {
        String sync = "configuration/sync/internalDataStore";
        // The sync body has no type, yet the stored view reports internalDataStore and is added to
        // model store VIDataMart.
        assertOk(call("POST", sync, baseView("Internal", null, "ID")));
        assertEquals("internalDataStore", get(BASE + "Internal").json().at("/dataSourceInfo/dataSourceType").asText());
        JsonNode store = get("configuration/virtualdatastore/VIDataMart").json();
        assertEquals(List.of("Internal"), texts(store.get("viewsList"), "name"));

        // A second sync of the same name with an extra column updates the columns, and VIDataMart
        // still lists Internal exactly once.
        assertOk(call("POST", sync, baseView("Internal", null, "ID", "NAME")));
        assertEquals(List.of("ID", "NAME"), texts(get(BASE + "Internal/metadata/CUSTOMERS/columns/").json(), "name"));
        store = get("configuration/virtualdatastore/VIDataMart").json();
        assertEquals(List.of("Internal"), texts(store.get("viewsList"), "name"));
    }

    @Test
    public void missingModelsAndTablesAndTakenNames() throws Exception {
        // Reading, updating or deleting an unknown base view gives 404, as does an unknown table
        // inside an existing view.
        assertEquals(404, get(BASE + "Missing").status);
        assertEquals(404, call("PUT", BASE + "Missing", baseView("Missing", null, "ID")).status);
        assertEquals(404, call("DELETE", BASE + "Missing", null).status);
        create("Taken", "JDBC", "ID");
        assertEquals(404, get(BASE + "Taken/metadata/table/NOPE").status);
        assertEquals(404, get(BASE + "Taken/metadata/NOPE/columns/").status);

        // Names are shared between physical and logical models: a clash in either direction is
        // 409, and the refused logical model is not created.
        assertEquals(409, call("POST", BASE + "JDBC", baseView("Taken", "JDBC", "ID")).status);
        assertOk(call("POST", "configuration/model/logical", logicalModel("LogicalTaken")));
        assertEquals(409, call("POST", BASE + "JDBC", baseView("LogicalTaken", "JDBC", "ID")).status);
        assertEquals(409, call("POST", "configuration/model/logical", logicalModel("Taken")).status);
        assertEquals(404, get("configuration/model/logical/Taken").status);
    }

    @Test
    public void badConfigurationsAreServerErrors() throws Exception {
        // A body that is not JSON is reported as 500, not 4xx.
        assertEquals(500, call("POST", BASE + "JDBC", "{not json").status);
        create("Kept", "JDBC", "ID");
        // A PUT under Kept whose body names Other is refused with 500. The checks below show that
        // Kept keeps its single column and that Other is not created.
        assertEquals(500, call("PUT", BASE + "Kept", baseView("Other", null, "ID", "NAME")).status);
        assertEquals(List.of("ID"), texts(get(BASE + "Kept/metadata/CUSTOMERS/columns/").json(), "name"));
        assertEquals(404, get(BASE + "Other").status);
    }

    @Test
    public void deniedPermissionsAreForbidden() throws Exception {
        // Denials are keyed by entity type, resource name and permission.
        StandInSecurityManager security = host.getBean("productSecurityManager", StandInSecurityManager.class);
        String type = "Metadata Insights.Physical Model";
        create("Guarded", "JDBC", "ID");
        try {
            security.deny(type, "Denied", ProductSecurityPermission.CREATE);
            security.deny(type, "Guarded", ProductSecurityPermission.READ);
            security.deny(type, "Guarded", ProductSecurityPermission.WRITE);
            security.deny(type, "Guarded", ProductSecurityPermission.DELETE);
            assertEquals(403, call("POST", BASE + "JDBC", baseView("Denied", "JDBC", "ID")).status);
            assertEquals(403, get(BASE + "Guarded").status);
            // A read denial also hides the name from the names list.
            assertFalse(texts(get(BASE + "names/").json(), null).contains("Guarded"));
            assertEquals(403, call("PUT", BASE + "Guarded", baseView("Guarded", null, "ID", "NAME")).status);
            assertEquals(403, call("DELETE", BASE + "Guarded", null).status);
        } finally {
            // Runs even when an assertion fails, so no denial outlasts this block.
            security.allowAll();
        }
        // After access is restored, Denied turns out never to have been created, and Guarded is
        // unchanged by the refused PUT and DELETE.
        assertEquals(404, get(BASE + "Denied").status);
        assertEquals(List.of("ID"), texts(get(BASE + "Guarded/metadata/CUSTOMERS/columns/").json(), "name"));
    }
}
