/*
 * Exercises the model-mapping configuration endpoints end to end through the hosted test
 * application. A one-time class setup posts a physical model "Sales" with CUSTOMERS and ORDERS
 * tables. Each test then creates its own logical model under a distinct name, because all tests
 * share the same host state. The builders write JSON with single quotes, and q turns them into
 * double quotes before the body is sent. Tests cover create, read, update, list and delete,
 * copies, the primary flag, unions, error statuses, failed discovery and permission denial. The
 * denial test always restores full access in a finally block.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnionView;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ModelMappingPersistenceManager;
import com.pb.spectrum.host.Connections;
import com.pb.spectrum.host.StandInSecurityManager;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static com.pb.spectrum.api.security.ProductSecurityPermission.CREATE;
import static com.pb.spectrum.api.security.ProductSecurityPermission.DELETE;
import static com.pb.spectrum.api.security.ProductSecurityPermission.READ;
import static com.pb.spectrum.api.security.ProductSecurityPermission.WRITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ModelMappingTest extends HostTestCase {

    /**
     * Base path for every mapping endpoint; the tests append sub paths such as /list/, /names,
     * /union and /copy/ to it.
     */
    private static final String MM = "configuration/model/mapping";
    /**
     * JSON Pointer from a read mapping to the select list of its first entity table.
     */
    private static final String SELECT = "/entityTables/0/selectTransform/select";
    /**
     * Relative pointer meant to follow "/entityTables/0" or "/joinTables/0"; it reaches the source
     * column name of the first selected column.
     */
    private static final String SOURCE = "/selectTransform/select/0/metaviewColumn/sourceColumnInfo/columnName";

    /**
     * Runs once for the class, so the Sales physical model is shared by every test and is never
     * deleted.
     */
    @BeforeClass
    public static void physicalModel() throws Exception {
        assertEquals(200, call("POST", "configuration/baseview/JDBC", q("{'baseViewName':'Sales','dataSourceInfo':{'dataSourceName':"
                + "'sample','dataSourceType':'JDBC'},'tableMetadata':{" + table("CUSTOMERS", "CUSTOMER_ID", "NAME") + ","
                + table("ORDERS", "ORDER_ID", "ORDER_DATE") + "}}")).status);
    }

    /**
     * Every single quote becomes a double quote, so values built through q cannot carry an
     * apostrophe.
     */
    private static String q(String json) {
        return json.replace('\'', '"');
    }

    /**
     * Builds one tableMetadata entry keyed by the table name. For example,
     * table("ORDERS","ORDER_ID","ORDER_DATE") gives
     * 'ORDERS':{'entityItemMetadata':{'name':'ORDERS','entityColumns':[{'name':'ORDER_ID'},{'name':'ORDER_DATE'}]}}.
     * The result is still single-quoted, so the caller must pass it through q.
     */
    private static String table(String name, String... columns) {
        return "'" + name + "':{'entityItemMetadata':{'name':'" + name + "','entityColumns':[{'name':'"
                + String.join("'},{'name':'", columns) + "'}]}}";
    }

    /**
     * Posts a logical model with entity Customer (id, name), entity Order (orderId) and link
     * "places" from Customer to Order carrying a date attribute "since". The mapping builders
     * target these names.
     */
    private static void createModel(String name) throws Exception {
        assertEquals(200, call("POST", "configuration/model/logical", q("{'name':'" + name + "','entities':[{'name':'Customer','attributes':"
                + "[{'name':'id','type':'integer'},{'name':'name','type':'string'}]},{'name':'Order','attributes':[{'name':'orderId',"
                + "'type':'integer'}]}],'links':[{'name':'places','sourceEntity':{'name':'Customer'},'targetEntity':{'name':'Order'},"
                + "'attributes':[{'name':'since','type':'date'}]}]}")).status);
    }

    /**
     * Columns come in pairs of logical name and source column. For example, ("since","ORDER_DATE")
     * yields one renamed column "since" over ORDER_DATE. An odd count makes columns[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String transform(String table, String... columns) {
        List<String> select = new ArrayList<>();
        for (int i = 0; i < columns.length; i += 2) {
            select.add("{'columnType':'renamed','name':'" + columns[i] + "','metaviewColumn':{'columnType':'simple','sourceColumnInfo':"
                    + "{'baseViewName':'Sales','tableName':'" + table + "','columnName':'" + columns[i + 1] + "'}}}");
        }
        // The from list always names the single given table of the Sales base view.
        return "{'select':[" + String.join(",", select) + "],'from':[{'baseViewName':'Sales','tableName':'" + table + "'}]}";
    }

    /**
     * The Customer entity table is built from the given column pairs over CUSTOMERS. The "places"
     * join table is always since over ORDERS.ORDER_DATE, so every mapping covers both the entity
     * and the link.
     */
    private static String mapping(String model, String name, String... customerColumns) {
        return q("{'mappingType':'MappingSimple','name':'" + name + "','mappedModelName':'" + model + "','entityTables':[{'name':"
                + "'Customer','selectTransform':" + transform("CUSTOMERS", customerColumns) + "}],'joinTables':[{'name':'places',"
                + "'selectTransform':" + transform("ORDERS", "since", "ORDER_DATE") + "}]}");
    }

    /**
     * For example, union("Shop","all","UNION","base","copied") gives mappingNames
     * ['base','copied'].
     */
    private static String union(String model, String name, String type, String... mappings) {
        return q("{'type':'ModelMappingUnion','name':'" + name + "','mappedModelName':'" + model + "','unionType':'" + type
                + "','mappingNames':['" + String.join("','", mappings) + "']}");
    }

    /**
     * Names the mapping to copy; the new name goes in the request path, not in this body.
     */
    private static String copyBody(String model, String name) {
        return q("{'type':'SingleModelMapping','name':'" + name + "','mappedModelName':'" + model + "'}");
    }

    private static StandInSecurityManager security() {
        return host.getBean("productSecurityManager", StandInSecurityManager.class);
    }

    /**
     * Resets to allow-all before denying, so each call replaces the previous denial instead of
     * adding to it. Only the model named "Guarded" is affected.
     */
    private static void deny(ProductSecurityPermission permission) {
        security().allowAll();
        security().deny("Metadata Insights.Logical Model", "Guarded", permission);
    }

    /**
     * Accepts arrays of plain strings or of objects with a name field. Both ["m1"] and
     * [{"name":"m1"}] yield [m1]; an object without a name gives "" through path.
     */
    private static List<String> names(JsonNode array) {
        List<String> values = new ArrayList<>();
        array.forEach(node -> values.add(node.isTextual() ? node.asText() : node.path("name").asText()));
        return values;
    }

    @Test
    public void mappingIsCreatedReadUpdatedListedAndDeleted() throws Exception {
        createModel("Retail");
        assertEquals(200, call("POST", MM, mapping("Retail", "m1", "id", "CUSTOMER_ID", "name", "NAME")).status);

        JsonNode read = get(MM + "/Retail/m1").json();
        // Joining model and name checks both fields in one assertion.
        assertEquals("Retail.m1", read.get("mappedModelName").asText() + "." + read.get("name").asText());
        assertEquals(List.of("id", "name"), names(read.at(SELECT)));
        assertEquals("CUSTOMER_ID", read.at("/entityTables/0" + SOURCE).asText());
        assertEquals("places", read.at("/joinTables/0/name").asText());
        assertEquals("ORDER_DATE", read.at("/joinTables/0" + SOURCE).asText());

        // The PUT body carries only the id pair, so the whole select list is replaced and "name"
        // disappears.
        assertEquals(200, call("PUT", MM + "/Retail/m1", mapping("Retail", "m1", "id", "CUSTOMER_ID")).status);
        assertEquals(List.of("id"), names(get(MM + "/Retail/m1").json().at(SELECT)));

        assertTrue(names(get(MM + "/names").json()).contains("m1"));
        JsonNode list = get(MM + "/list/Retail").json();
        assertEquals(List.of("m1"), names(list));
        // List entries report a type and the physical source models resolved from the mapping's
        // base views, here only Sales.
        assertEquals("SingleModelMapping", list.at("/0/type").asText());
        assertEquals("[\"Sales\"]", list.at("/0/sourceModels").toString());

        // After deletion, a read answers 404 and the model's list is exactly the empty JSON array.
        assertEquals(200, call("DELETE", MM + "/Retail/m1", null).status);
        assertEquals(404, get(MM + "/Retail/m1").status);
        assertEquals("[]", get(MM + "/list/Retail").body);
    }

    @Test
    public void copiedMappingAndItsDependants() throws Exception {
        createModel("Shop");
        assertEquals(200, call("POST", MM, mapping("Shop", "base", "id", "CUSTOMER_ID")).status);
        // The copy is created under the path name "copied" from mapping "base" in model Shop.
        assertEquals(200, call("POST", MM + "/copy/copied/", copyBody("Shop", "base")).status);
        JsonNode copy = get(MM + "/Shop/copied").json();
        // "base" was the first mapping in Shop and so holds the primary flag, which the copy does
        // not take over.
        assertFalse(copy.get("primaryMapping").asBoolean());
        assertEquals("CUSTOMER_ID", copy.at("/entityTables/0" + SOURCE).asText());
        assertEquals("places", copy.at("/joinTables/0/name").asText());

        // No dependants exist before the union and the store are added.
        assertEquals("[]", get(MM + "/Shop/base/MappingSimple/dependencies").body);
        assertEquals(200, call("POST", MM + "/union", union("Shop", "all", "UNION", "base", "copied")).status);
        // The store selects only "base", so the union is the sole dependant of "copied", while
        // "base" has both the union and the store.
        assertEquals(200, call("POST", "configuration/virtualdatastore/", q("{'name':'ShopStore','type':'simple',"
                + "'viewsList':[{'type':'Logical','name':'Shop','selectedMapping':'base','union':false}]}")).status);
        assertEquals(q("[{'resourceName':'all','resourceType':'ModelMappingUnion'},{'resourceName':'ShopStore','resourceType':"
                + "'ModelStore'}]"), get(MM + "/Shop/base/MappingSimple/dependencies").body);
        assertEquals(q("[{'resourceName':'all','resourceType':'ModelMappingUnion'}]"),
                get(MM + "/Shop/copied/MappingSimple/dependencies").body);
    }

    @Test
    public void firstMappingIsPrimaryUntilMovedOrDeleted() throws Exception {
        createModel("Primary");
        // 204 means the model has no mapping yet and so no primary.
        assertEquals(204, get(MM + "/Primary/getPrimary").status);
        assertEquals(200, call("POST", MM, mapping("Primary", "first", "id", "CUSTOMER_ID")).status);
        assertEquals(200, call("POST", MM, mapping("Primary", "second", "id", "CUSTOMER_ID")).status);
        // The first mapping created becomes primary; the second does not take over.
        assertEquals("\"first\"", get(MM + "/Primary/getPrimary").body);

        assertEquals(200, call("POST", MM + "/Primary/setPrimary/second", null).status);
        assertEquals("\"second\"", get(MM + "/Primary/getPrimary").body);
        // Exactly the mapping named "second" must carry the flag after the move.
        for (JsonNode info : get(MM + "/list/Primary").json()) {
            assertEquals(info.get("name").asText().equals("second"), info.get("primaryMapping").asBoolean());
        }

        // Deleting the primary mapping hands the flag back to the remaining mapping "first".
        assertEquals(200, call("DELETE", MM + "/Primary/second", null).status);
        assertEquals("\"first\"", get(MM + "/Primary/getPrimary").body);
        assertTrue(get(MM + "/Primary/first").json().get("primaryMapping").asBoolean());
    }

    @Test
    public void unionIsCreatedReadUpdatedListedAndDeleted() throws Exception {
        createModel("Joined");
        assertEquals(200, call("POST", MM, mapping("Joined", "a", "id", "CUSTOMER_ID")).status);
        assertEquals(200, call("POST", MM, mapping("Joined", "b", "name", "NAME")).status);
        assertEquals(200, call("POST", MM + "/union", union("Joined", "u", "UNION", "a", "b")).status);

        JsonNode read = get(MM + "/union/Joined/u").json();
        assertEquals("ModelMappingUnion", read.get("type").asText());
        assertEquals("UNION", read.get("unionType").asText());
        assertEquals(List.of("a", "b"), names(read.get("mappingNames")));
        assertTrue(names(get(MM + "/list/Joined").json()).containsAll(List.of("a", "b", "u")));
        assertTrue(names(get(MM + "/names").json()).contains("u"));
        // A union whose only member is another union, used to check that source models resolve
        // through nesting.
        assertEquals(200, call("POST", MM + "/union", union("Joined", "nested", "UNION", "u")).status);
        // Reads the nested union straight from the persistence manager bean rather than through
        // the endpoint.
        ModelMappingUnion nested = host.getBean("modelMappingPersistenceManager", ModelMappingPersistenceManager.class)
                .getModelMapping("Joined", "nested", ModelMappingUnion.class);
        // The view resolves nested to u, then to a and b, down to Sales. Both a and b use Sales,
        // yet the result holds that name once.
        assertEquals("[Sales]", new ModelMappingUnionView(nested).listSourceModels().stream().map(ModelInfo::getName).collect(
                Collectors.toList()).toString());

        // One PUT changes both the union type and the member list, from a and b to just b.
        assertEquals(200, call("PUT", MM + "/union/Joined/u", union("Joined", "u", "UNION_ALL", "b")).status);
        read = get(MM + "/union/Joined/u").json();
        assertEquals("UNION_ALL", read.get("unionType").asText());
        assertEquals(List.of("b"), names(read.get("mappingNames")));

        // The delete succeeds even though "nested" still names u as a member.
        assertEquals(200, call("DELETE", MM + "/union/Joined/u", null).status);
        assertEquals(404, get(MM + "/union/Joined/u").status);
    }

    @Test
    public void missingAndTakenNamesAnswerNotFoundAndConflict() throws Exception {
        createModel("Errors");
        assertEquals(200, call("POST", MM, mapping("Errors", "one", "id", "CUSTOMER_ID")).status);
        // A taken name answers 409 whether the new body is a simple mapping, a union or a copy.
        assertEquals(409, call("POST", MM, mapping("Errors", "one", "name", "NAME")).status);
        assertEquals(409, call("POST", MM + "/union", union("Errors", "one", "UNION", "one")).status);
        assertEquals(409, call("POST", MM + "/copy/one/", copyBody("Errors", "one")).status);
        // The conflicting requests left the original mapping unchanged, still selecting only id.
        assertEquals(List.of("id"), names(get(MM + "/Errors/one").json().at(SELECT)));

        // Every read, update, delete and dependency lookup on a missing mapping or union answers
        // 404, for both mapping type segments.
        assertEquals(404, get(MM + "/Errors/none").status);
        assertEquals(404, call("PUT", MM + "/Errors/none", mapping("Errors", "none", "id", "CUSTOMER_ID")).status);
        assertEquals(404, call("DELETE", MM + "/Errors/none", null).status);
        assertEquals(404, get(MM + "/Errors/none/MappingSimple/dependencies").status);
        assertEquals(404, get(MM + "/Errors/none/MappingUnion/dependencies").status);
        assertEquals(404, get(MM + "/union/Errors/none").status);
        assertEquals(404, call("PUT", MM + "/union/Errors/none", union("Errors", "none", "UNION", "one")).status);
        assertEquals(404, call("DELETE", MM + "/union/Errors/none", null).status);
    }

    @Test
    public void mappingOverATableThatCannotBeDiscoveredIsNotSaved() throws Exception {
        // With IFEXISTS=TRUE, H2 opens only an existing database, and no in-memory database "down"
        // is ever created, so connecting through "down" fails.
        host.getBean("connections", Connections.class).add("down", "H2", "jdbc:h2:mem:down;IFEXISTS=TRUE", "sa", "");
        // An empty baseViewName with a tableId of connection.schema.table makes the column refer
        // to a table that must be discovered through the connection.
        String transform = q("{'select':[{'columnType':'renamed','name':'id','metaviewColumn':{'columnType':'simple','sourceColumnInfo':"
                + "{'baseViewName':'','tableId':'down.PUBLIC.T','tableName':'T','columnName':'ID'}}}],'from':[{'baseViewName':'',"
                + "'tableId':'down.PUBLIC.T','tableName':'T'}]}");
        createModel("Unreachable");
        // Discovery fails both when the table sits under an entity and when it sits under a join,
        // and each answers 500.
        assertEquals(500, call("POST", MM, q("{'mappingType':'MappingSimple','name':'lost','mappedModelName':'Unreachable',"
                + "'entityTables':[{'name':'Customer','selectTransform':" + transform + "}],'joinTables':[]}")).status);
        assertEquals(500, call("POST", MM, q("{'mappingType':'MappingSimple','name':'lost','mappedModelName':'Unreachable',"
                + "'entityTables':[],'joinTables':[{'name':'places','selectTransform':" + transform + "}]}")).status);
        // Neither failed attempt left a mapping named "lost" behind.
        assertEquals(404, get(MM + "/Unreachable/lost").status);
    }

    @Test
    public void deniedPermissionsOnTheModelAnswerForbidden() throws Exception {
        createModel("Guarded");
        assertEquals(200, call("POST", MM, mapping("Guarded", "g", "id", "CUSTOMER_ID")).status);
        assertEquals(200, call("POST", MM + "/union", union("Guarded", "gu", "UNION", "g")).status);
        // The finally block restores full access so that a failed assertion cannot leave denials
        // active for later tests.
        try {
            deny(CREATE);
            // Create, read, write and delete are each denied in turn, and every guarded endpoint
            // answers 403, for mappings, unions and copies alike.
            assertEquals(403, call("POST", MM, mapping("Guarded", "h", "id", "CUSTOMER_ID")).status);
            assertEquals(403, call("POST", MM + "/union", union("Guarded", "hu", "UNION", "g")).status);
            assertEquals(403, call("POST", MM + "/copy/h/", copyBody("Guarded", "g")).status);
            deny(READ);
            assertEquals(403, get(MM + "/Guarded/g").status);
            assertEquals(403, get(MM + "/union/Guarded/gu").status);
            deny(WRITE);
            assertEquals(403, call("PUT", MM + "/Guarded/g", mapping("Guarded", "g", "name", "NAME")).status);
            assertEquals(403, call("PUT", MM + "/union/Guarded/gu", union("Guarded", "gu", "UNION_ALL", "g")).status);
            deny(DELETE);
            assertEquals(403, call("DELETE", MM + "/Guarded/g", null).status);
            assertEquals(403, call("DELETE", MM + "/union/Guarded/gu", null).status);
        } finally {
            security().allowAll();
        }
        // With access restored, the mapping still selects only id and the list holds exactly g and
        // gu, so none of the denied requests took effect.
        assertEquals(List.of("id"), names(get(MM + "/Guarded/g").json().at(SELECT)));
        assertEquals(List.of("g", "gu"), names(get(MM + "/list/Guarded").json()));
    }
}
