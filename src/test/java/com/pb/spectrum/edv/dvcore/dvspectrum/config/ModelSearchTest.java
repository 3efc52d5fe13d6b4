/*
 * Tests model search over logical models, physical models and tables discovered live through a
 * registered connection. A one-time setup creates an in-memory H2 database with an ITEMS table and
 * registers it as connection "stock". It then posts a physical model DepotView over ITEMS and a
 * logical model DepotModel. Search results are flattened by the helpers into
 * "type:model.entity.column" strings. The terms "DEPOT", "depot" and "Depot" all match the same
 * names.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.search.ModelSearchManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.search.ModelSearchResults;
import com.pb.spectrum.host.Connections;
import com.pb.spectrum.host.StandInSecurityManager;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ModelSearchTest extends HostTestCase {

    private static final String SEARCH = "configuration/model/search/";
    /**
     * Table id in connection.schema.table form, used both by discovered results and by mapping
     * columns that refer to ITEMS without a base view.
     */
    private static final String ITEMS = "stock.PUBLIC.ITEMS";

    @BeforeClass
    public static void createModels() throws Exception {
        // nanoTime makes the database name unique per run. DB_CLOSE_DELAY=-1 keeps the in-memory
        // database alive after the try block closes the only connection, which the registered
        // "stock" connection needs later.
        String url = "jdbc:h2:mem:search" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
        try (Connection jdbc = DriverManager.getConnection(url, "sa", ""); Statement sql = jdbc.createStatement()) {
            sql.execute("CREATE TABLE ITEMS(ITEM_ID INT PRIMARY KEY, DEPOT_NO VARCHAR(10))");
            sql.execute("INSERT INTO ITEMS VALUES (1, 'D1')");
        }
        host.getBean("connections", Connections.class).add("stock", "H2", url, "sa", "");
        assertEquals(200, post("configuration/baseview/H2", "{'baseViewName':'DepotView','dataSourceInfo':{'dataSourceName':"
                + "'stock','dataSourceType':'H2'},'tableMetadata':{'ITEMS':{'entityProperties':{'SCHEMA':'PUBLIC'},"
                + "'entityItemMetadata':{'name':'ITEMS','entityColumns':[{'name':'ITEM_ID','spectrumType':'integer'},"
                + "{'name':'DEPOT_NO','spectrumType':'string'}]}}}}").status);
        assertEquals(200, post("configuration/model/logical", "{'name':'DepotModel','entities':[{'name':'Depot',"
                + "'attributes':[{'name':'depotCode','type':'string'}]}]}").status);
    }

    @Test
    public void searchFindsLogicalPhysicalAndDiscoveredModelsByOneTerm() throws Exception {
        // The "logical" scope returns only logical matches, and the model, the entity and the
        // attribute each show up in their own list.
        Reply logical = get(SEARCH + "logical/DEPOT");
        assertEquals(200, logical.status);
        assertEquals(List.of("Logical:DepotModel"), models(logical.json()));
        assertEquals(List.of("Logical:DepotModel.Depot"), entities(logical.json()));
        assertEquals(List.of("Logical:DepotModel.Depot.depotCode"), columns(logical.json()));

        Reply physical = get(SEARCH + "physical/depot");
        assertEquals(200, physical.status);
        assertEquals(List.of("Physical:DepotView"), models(physical.json()));
        // Physical search also lists the column found by live discovery through "stock", after the
        // physical model's own column.
        assertEquals(List.of("Physical:DepotView.ITEMS.DEPOT_NO", "Discovery:stock.ITEMS.DEPOT_NO"), columns(physical.json()));
        // Index 1 is the discovered column, whose model info carries the table id as sourceId.
        assertEquals(ITEMS, physical.json().at("/matchedColumns/1/modelEntityInfo/modelInfo/sourceId").asText());

        // With no scope, logical and physical matches are combined; discovered tables add columns
        // but no entry to the model list.
        Reply all = get(SEARCH + "Depot");
        assertEquals(200, all.status);
        assertEquals(List.of("Logical:DepotModel", "Physical:DepotView"), models(all.json()));
        assertEquals(List.of("Logical:DepotModel.Depot.depotCode", "Physical:DepotView.ITEMS.DEPOT_NO",
                "Discovery:stock.ITEMS.DEPOT_NO"), columns(all.json()));
    }

    @Test
    public void physicalModelsGeneratedForADiscoveredMappingAreHidden() throws Exception {
        // An empty baseViewName with a tableId points the mapping at the ITEMS table itself, not
        // at DepotView.
        String column = "{'columnType':'simple','sourceColumnInfo':{'baseViewName':'','tableId':'" + ITEMS
                + "','tableName':'ITEMS','columnName':'DEPOT_NO'}}";
        assertEquals(200, post("configuration/model/mapping", "{'mappingType':'MappingSimple','name':'m1','mappedModelName':"
                + "'DepotModel','entityTables':[{'name':'Depot','selectTransform':{'select':[{'columnType':'renamed',"
                + "'name':'depotCode','metaviewColumn':" + column + "}],'from':[{'baseViewName':'','tableId':'" + ITEMS
                + "','tableName':'ITEMS'}]}}],'joinTables':[]}").status);

        // Saving the mapping generated a physical model named from model, mapping and connection,
        // here DepotModel_m1_stock.
        Reply generated = get("configuration/baseview/DepotModel_m1_stock");
        assertEquals(200, generated.status);
        assertEquals("stock", generated.json().at("/dataSourceInfo/dataSourceName").asText());
        // Index 1 because DEPOT_NO is the second column of ITEMS.
        assertEquals("DEPOT_NO", generated.json().at("/tableMetadata/ITEMS/entityItemMetadata/entityColumns/1/name").asText());
        Reply mapping = get("configuration/model/mapping/DepotModel/m1");
        // The stored mapping was rewritten to read from the generated base view.
        assertEquals("DepotModel_m1_stock", mapping.json().at("/entityTables/0/selectTransform/from/0/baseViewName").asText());

        // The generated model is left out of the names list and out of search results, which match
        // the unmapped case.
        Reply names = get("configuration/baseview/names/");
        assertEquals(200, names.status);
        assertEquals("[\"DepotView\"]", names.body);
        Reply physical = get(SEARCH + "physical/depot");
        assertEquals(List.of("Physical:DepotView"), models(physical.json()));
        assertEquals(List.of("Physical:DepotView.ITEMS.DEPOT_NO", "Discovery:stock.ITEMS.DEPOT_NO"), columns(physical.json()));
        assertEquals(List.of("Physical:DepotView.ITEMS", "Discovery:stock.ITEMS"), entities(get(SEARCH + "items").json()));

        // Deleting the mapping also deletes its generated physical model.
        assertEquals(200, call("DELETE", "configuration/model/mapping/DepotModel/m1", null).status);
        assertEquals(404, get("configuration/baseview/DepotModel_m1_stock").status);
    }

    @Test
    public void modelsTheUserMayNotReadAreLeftOutOfTheSearch() throws Exception {
        // VaultModel has a self-link with its own attribute, so the link shows up among entities
        // and its attribute among columns.
        assertEquals(200, post("configuration/model/logical", "{'name':'VaultModel','entities':[{'name':'Vault','attributes':"
                + "[{'name':'vaultKey','type':'string'}]}],'links':[{'name':'vaultLink','sourceEntity':{'name':'Vault'},"
                + "'targetEntity':{'name':'Vault'},'attributes':[{'name':'vaultSince','type':'date'}]}]}").status);
        StandInSecurityManager security = host.getBean("productSecurityManager", StandInSecurityManager.class);
        // READ is denied on VaultModel only; the finally block restores access even if an
        // assertion fails.
        security.deny("Metadata Insights.Logical Model", "VaultModel", ProductSecurityPermission.READ);
        try {
            JsonNode hidden = get(SEARCH + "logical/vault").json();
            assertEquals(List.of(), models(hidden));
            assertEquals(List.of(), entities(hidden));
            assertEquals(List.of(), columns(hidden));
        } finally {
            security.allowAll();
        }
        JsonNode shown = get(SEARCH + "logical/vault").json();
        assertEquals(List.of("Logical:VaultModel"), models(shown));
        assertEquals(List.of("Logical:VaultModel.Vault", "Logical:VaultModel.vaultLink"), entities(shown));
        assertEquals(List.of("Logical:VaultModel.Vault.vaultKey", "Logical:VaultModel.vaultLink.vaultSince"), columns(shown));
    }

    @Test
    public void resultsMergeIntoNewResults() {
        // Calls the search manager bean directly, without going through the endpoint.
        ModelSearchResults found = host.getBean("modelSearchManager", ModelSearchManager.class).search("Depot");
        ModelSearchResults merged = new ModelSearchResults();
        // Adding results into an empty instance copies all three lists; 2 models is the logical
        // and physical pair that "Depot" matches.
        merged.add(found);
        assertEquals(2, merged.getMatchedModels().size());
        assertEquals(found.getMatchedEntities(), merged.getMatchedEntities());
        assertEquals(found.getMatchedColumns(), merged.getMatchedColumns());
    }

    private static List<String> models(JsonNode results) {
        List<String> models = new ArrayList<>();
        results.get("matchedModels").forEach(model -> models.add(model(model)));
        return models;
    }

    private static List<String> entities(JsonNode results) {
        List<String> entities = new ArrayList<>();
        results.get("matchedEntities").forEach(entity -> entities.add(model(entity.get("modelInfo")) + "."
                + entity.at("/entityInfo/entityName").asText()));
        return entities;
    }

    private static List<String> columns(JsonNode results) {
        List<String> columns = new ArrayList<>();
        results.get("matchedColumns").forEach(column -> columns.add(model(column.at("/modelEntityInfo/modelInfo")) + "."
                + column.at("/modelEntityInfo/entityInfo/entityName").asText() + "." + column.at("/columnInfo/columnName").asText()));
        return columns;
    }

    /* type:name of a model, type:connection of a discovered entity. */
    private static String model(JsonNode info) {
        // An explicit JSON null name falls back to the connection name. A name field that is
        // absent makes get return null and throws a NullPointerException.
        return info.get("type").asText() + ":" + (info.get("name").isNull() ? info.get("dataSourceConnectionName") : info.get("name")).asText();
    }

    private static Reply post(String path, String json) throws Exception {
        // Applies the same single-to-double quote swap to every body this class posts.
        return call("POST", path, json.replace('\'', '"'));
    }
}
