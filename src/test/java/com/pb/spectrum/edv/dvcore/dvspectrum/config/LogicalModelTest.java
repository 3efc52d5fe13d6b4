/*
 * Exercises the logical model resources end to end: create, read, list, update, delete, copy,
 * mapping listings, dependants, previews, the HTTP status of each failure and the forbidden answer
 * when a permission is denied. All tests share one host per class and a Sales physical model over
 * CUSTOMERS, so models created by one test stay visible to the next, and each test uses its own
 * names. Permissions are switched through the host's security manager bean and restored in a
 * finally block.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.host.StandInSecurityManager;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LogicalModelTest extends HostTestCase {

    private static final String LM = "configuration/model/logical";
    private static final String ENTITY_CUSTOMER = "{'name':'Customer','attributes':[{'name':'id','type':'integer'},"
            + "{'name':'name','type':'string'}]}";

    /**
     * Sales supplies the CUSTOMERS columns every mapping selects from, and its name also clashes
     * with a logical model of the same name in errorsAreMappedToStatuses.
     */
    @BeforeClass
    public static void physicalModel() throws Exception {
        assertEquals(200, call("POST", "configuration/baseview/JDBC", q("{'baseViewName':'Sales','dataSourceInfo':{'dataSourceName':"
                + "'sample','dataSourceType':'JDBC'},'tableMetadata':{'CUSTOMERS':{'entityItemMetadata':{'name':'CUSTOMERS',"
                + "'entityColumns':[{'name':'CUSTOMER_ID'},{'name':'NAME'}]}}}}")).status);
    }

    private static String q(String json) {
        return json.replace('\'', '"');
    }

    /**
     * Builds a model with the given Customer entity, an Order entity and a places link from
     * Customer to Order carrying a since attribute.
     */
    private static String model(String name, String customer) {
        return q("{'name':'" + name + "','entities':[" + customer + ",{'name':'Order','attributes':[{'name':'orderId','type':'integer'},"
                + "{'name':'amount','type':'decimal'}]}],'links':[{'name':'places','sourceEntity':{'name':'Customer'},'targetEntity':"
                + "{'name':'Order'},'attributes':[{'name':'since','type':'date'}]}]}");
    }

    private static String column(String name, String sourceColumn) {
        // A null source column gives a null-typed column, which leaves the attribute unmapped.
        String source = sourceColumn == null ? "{'columnType':'null'}" : "{'columnType':'simple','sourceColumnInfo':"
                + "{'baseViewName':'Sales','tableName':'CUSTOMERS','columnName':'" + sourceColumn + "'}}";
        return "{'columnType':'renamed','name':'" + name + "','metaviewColumn':" + source + "}";
    }

    private static void createMapping(String model, String mapping, String... columns) throws Exception {
        // A simple mapping with a single Customer entity table over Sales.CUSTOMERS and no join
        // tables.
        assertEquals(200, call("POST", "configuration/model/mapping", q("{'mappingType':'MappingSimple','name':'" + mapping
                + "','mappedModelName':'" + model + "','entityTables':[{'name':'Customer','selectTransform':{'select':["
                + String.join(",", columns) + "],'from':[{'baseViewName':'Sales','tableName':'CUSTOMERS'}]}}],'joinTables':[]}")).status);
    }

    private static List<String> texts(JsonNode array, String field) {
        List<String> values = new ArrayList<>();
        // A null field reads each node's own text; path() gives empty text for a missing field
        // instead of throwing.
        array.forEach(node -> values.add(field == null ? node.asText() : node.path(field).asText()));
        return values;
    }

    @Test
    public void createdModelReadsBackAndIsListed() throws Exception {
        assertEquals(200, call("POST", LM, model("Retail", ENTITY_CUSTOMER)).status);

        JsonNode model = get(LM + "/Retail").json();
        assertEquals("Retail", model.get("name").asText());
        assertEquals(List.of("Customer", "Order"), texts(model.get("entities"), "name"));
        assertEquals(List.of("id", "name"), texts(model.at("/entities/0/attributes"), "name"));
        assertEquals("decimal", model.at("/entities/1/attributes/1/type").asText());
        JsonNode link = model.at("/links/0");
        assertEquals("places", link.get("name").asText());
        assertEquals("Customer", link.at("/sourceEntity/name").asText());
        assertEquals("Order", link.at("/targetEntity/name").asText());
        assertEquals("since", link.at("/attributes/0/name").asText());
        assertEquals("date", link.at("/attributes/0/type").asText());

        assertTrue(texts(get(LM + "/names").json(), null).contains("Retail"));
        // The tables resource lists entity names in model order.
        assertEquals("[\"Customer\",\"Order\"]", get(LM + "/Retail/tables").body);
        createMapping("Retail", "byId", column("id", "CUSTOMER_ID"));
        // The full listing also holds other tests' models, so it is searched for Retail and fails
        // only if none is found.
        for (JsonNode info : get(LM).json()) {
            if (info.get("name").asText().equals("Retail")) {
                // The modification date set when storing is expected to serialize as a number.
                assertTrue(info.get("lastModifiedDateTime").isNumber());
                assertEquals(List.of("byId"), texts(info.get("mappings"), "name"));
                // The mapping names Sales as its source model, the physical model its entity table
                // reads from.
                assertEquals("Sales", info.at("/mappings/0/sourceModels/0").asText());
                return;
            }
        }
        throw new AssertionError("Retail is not listed");
    }

    @Test
    public void updatedModelReadsBackAndDeleteTakesItsMappings() throws Exception {
        assertEquals(200, call("POST", LM, model("Shop", ENTITY_CUSTOMER)).status);
        createMapping("Shop", "m1", column("id", "CUSTOMER_ID"));
        // Renames Customer's second attribute from name to email by string replacement on the
        // entity JSON.
        String customer = ENTITY_CUSTOMER.replace("'name','type':'string'", "'email','type':'string'");
        assertEquals(200, call("PUT", LM + "/Shop", model("Shop", customer)).status);
        // The PUT replaces the attribute list rather than merging into it.
        assertEquals(List.of("id", "email"), texts(get(LM + "/Shop").json().at("/entities/0/attributes"), "name"));

        assertEquals(200, call("DELETE", LM + "/Shop", null).status);
        assertEquals(404, get(LM + "/Shop").status);
        assertFalse(texts(get(LM + "/names").json(), null).contains("Shop"));
        // Deleting the model also takes its mappings: the listing is empty and m1 is gone.
        assertEquals("[]", get(LM + "/Shop/mappings").body);
        assertEquals(404, get("configuration/model/mapping/Shop/m1").status);
    }

    @Test
    public void copyTakesTheMappingsOnlyWhenAsked() throws Exception {
        assertEquals(200, call("POST", LM, model("Source", ENTITY_CUSTOMER)).status);
        createMapping("Source", "m1", column("id", "CUSTOMER_ID"));

        // The last segment says whether mappings come along; with true, m1 is copied with its
        // mapped model name switched to the copy.
        assertEquals(200, call("POST", LM + "/Source/copy/WithMappings/true", null).status);
        assertEquals(List.of("Customer", "Order"), texts(get(LM + "/WithMappings").json().get("entities"), "name"));
        JsonNode copied = get("configuration/model/mapping/list/WithMappings").json();
        assertEquals(List.of("m1"), texts(copied, "name"));
        assertEquals("WithMappings", copied.at("/0/mappedModelName").asText());
        assertEquals("CUSTOMER_ID", get("configuration/model/mapping/WithMappings/m1").json()
                .at("/entityTables/0/selectTransform/select/0/metaviewColumn/sourceColumnInfo/columnName").asText());

        assertEquals(200, call("POST", LM + "/Source/copy/Bare/false", null).status);
        assertEquals("[\"Customer\",\"Order\"]", get(LM + "/Bare/tables").body);
        assertEquals("[]", get(LM + "/Bare/mappings").body);
        // Copying onto Bare again conflicts, as that name now exists.
        assertEquals(409, call("POST", LM + "/Source/copy/Bare/true", null).status);
    }

    @Test
    public void mappingsDependantsAndPreview() throws Exception {
        assertEquals(200, call("POST", LM, model("Sold", ENTITY_CUSTOMER)).status);
        // A model used by no store has an empty dependant list.
        assertEquals("[]", get(LM + "/Sold/dependencies/").body);
        // ids maps id to CUSTOMER_ID and leaves name unmapped; names maps only name.
        createMapping("Sold", "ids", column("id", "CUSTOMER_ID"), column("name", null));
        createMapping("Sold", "names", column("name", "NAME"));
        assertEquals(200, call("POST", "configuration/model/mapping/union", q("{'type':'ModelMappingUnion','name':'both',"
                + "'mappedModelName':'Sold','unionType':'UNION','mappingNames':['ids','names']}")).status);
        // The union both is not among the listed mappings.
        assertEquals("[\"ids\",\"names\"]", get(LM + "/Sold/mappings").body);

        assertEquals(200, call("POST", "configuration/virtualdatastore/", q("{'name':'SoldStore','type':'simple','viewsList':"
                + "[{'type':'Logical','name':'Sold','selectedMapping':'ids','union':false}]}")).status);
        // Once the store selects mapping ids of Sold, it is listed as a ModelStore dependant.
        assertEquals(q("[{'resourceName':'SoldStore','resourceType':'ModelStore'}]"), get(LM + "/Sold/dependencies/").body);

        JsonNode preview = get(LM + "/preview/Sold/ids").json();
        // Previewing ids keeps only the mapped attribute id, dropping the unmapped name.
        assertEquals(List.of("Customer"), texts(preview.get("entities"), "name"));
        assertEquals(List.of("id"), texts(preview.at("/entities/0/attributes"), "name"));
        JsonNode union = get(LM + "/preview/Sold/both").json();
        assertEquals(List.of("Customer"), texts(union.get("entities"), "name"));
        // The union covers both mappings, so both attributes appear; their order is not fixed,
        // hence the size and containsAll checks.
        List<String> attributes = texts(union.at("/entities/0/attributes"), "name");
        assertEquals(2, attributes.size());
        assertTrue(attributes.containsAll(List.of("id", "name")));
    }

    @Test
    public void errorsAreMappedToStatuses() throws Exception {
        assertEquals(200, call("POST", LM, model("Taken", ENTITY_CUSTOMER)).status);
        // A repeated name conflicts, and so does Sales, the physical model's name.
        assertEquals(409, call("POST", LM, model("Taken", ENTITY_CUSTOMER)).status);
        assertEquals(409, call("POST", LM, model("Sales", ENTITY_CUSTOMER)).status);
        assertEquals(409, call("POST", LM + "/Taken/copy/Sales/false", null).status);
        assertEquals(404, get(LM + "/Missing").status);
        // Update, delete and dependencies of a missing model all answer 404, and the failed update
        // does not create it.
        assertEquals(404, call("PUT", LM + "/Missing", model("Missing", ENTITY_CUSTOMER)).status);
        assertEquals(404, call("DELETE", LM + "/Missing", null).status);
        assertEquals(404, get(LM + "/Missing/dependencies/").status);
        assertFalse(texts(get(LM + "/names").json(), null).contains("Missing"));
    }

    @Test
    public void deniedPermissionsAnswerForbidden() throws Exception {
        assertEquals(200, call("POST", LM, model("Guarded", ENTITY_CUSTOMER)).status);
        // Each deny first resets to all allowed, so only one permission is denied at a time.
        try {
            deny("Locked", ProductSecurityPermission.CREATE);
            assertEquals(403, call("POST", LM, model("Locked", ENTITY_CUSTOMER)).status);
            // Copying onto Locked is refused because CREATE is checked on the target name.
            assertEquals(403, call("POST", LM + "/Guarded/copy/Locked/false", null).status);
            deny("Guarded", ProductSecurityPermission.READ);
            assertEquals(403, get(LM + "/Guarded").status);
            // Denied READ also hides the model from the name list and the full listing.
            assertFalse(texts(get(LM + "/names").json(), null).contains("Guarded"));
            assertFalse(texts(get(LM).json(), "name").contains("Guarded"));
            deny("Guarded", ProductSecurityPermission.WRITE);
            assertEquals(403, call("PUT", LM + "/Guarded", model("Guarded", "{'name':'Customer','attributes':[]}")).status);
            deny("Guarded", ProductSecurityPermission.DELETE);
            assertEquals(403, call("DELETE", LM + "/Guarded", null).status);
        } finally {
            // The host lives for the whole class, so permissions are restored even when an
            // assertion fails, leaving other tests unaffected.
            security().allowAll();
        }
        // The refused PUT left Guarded's attributes intact, and the refused creates left no Locked
        // model.
        assertEquals(List.of("id", "name"), texts(get(LM + "/Guarded").json().at("/entities/0/attributes"), "name"));
        assertEquals(404, get(LM + "/Locked").status);
    }

    private static StandInSecurityManager security() {
        return host.getBean("productSecurityManager", StandInSecurityManager.class);
    }

    private static void deny(String model, ProductSecurityPermission permission) {
        security().allowAll();
        // The type string must equal the one the logical model manager checks against.
        security().deny("Metadata Insights.Logical Model", model, permission);
    }
}
