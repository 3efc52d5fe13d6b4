/*
 * Drives discovery over HTTP: listing a data source's tables and columns, suggesting source
 * columns for model attributes, fetching discovered tables, suggesting joins from foreign keys and
 * previewing rows of mapped entities and joins. Each database is a fresh in-memory H2 instance
 * registered as a host connection. Database hr, where EMP.DEPT_ID references DEPT.ID, is built
 * once for the class together with the HrView physical model over both tables. JSON is written
 * with single quotes that post turns into double quotes, and failures are expected as status 500
 * with the error code in the body.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.pb.spectrum.host.Connections;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DiscoveryTest extends HostTestCase {

    private static final String MAPPING = "configuration/model/mapping/";
    /**
     * Discovered tables are addressed by connection, schema and table name joined with dots.
     */
    private static final String EMP = "hr.PUBLIC.EMP";
    private static final String DEPT = "hr.PUBLIC.DEPT";

    /**
     * JUnit 4 runs the base class's startHost before this method, so host exists when the
     * connection is registered.
     */
    @BeforeClass
    public static void createDatabase() throws Exception {
        connection("hr", "CREATE TABLE DEPT(ID INT PRIMARY KEY, DNAME VARCHAR(30))",
                "CREATE TABLE EMP(EID INT PRIMARY KEY, ENAME VARCHAR(30), DEPT_ID INT REFERENCES DEPT(ID))",
                "INSERT INTO DEPT VALUES (1, 'Sales'), (2, 'Audit')", "INSERT INTO EMP VALUES (10, 'Ann', 1), (11, 'Bob', 2)");
        // Registers HrView over EMP with ENAME and DEPT_ID and over DEPT with ID and DNAME; the
        // previews below read these tables through it.
        assertEquals(200, post("configuration/baseview/H2", "{'baseViewName':'HrView','dataSourceInfo':"
                + "{'dataSourceName':'hr','dataSourceType':'H2'},'tableMetadata':{" + physical("EMP", "ENAME", "DEPT_ID")
                + "," + physical("DEPT", "ID", "DNAME") + "}}").status);
    }

    @Test
    public void dataSourceSchemaAndTableColumns() throws Exception {
        Reply schema = get("configuration/datasource/H2/hr");
        assertEquals(200, schema.status);
        // Tables come back sorted by name, so index 1 is EMP.
        assertEquals(List.of("DEPT", "EMP"), values(schema.json(), "entityName"));
        assertEquals("PUBLIC", schema.json().get(1).at("/entityProperties/SCHEMA").asText());
        assertEquals("TABLE", schema.json().get(1).at("/entityProperties/TYPE").asText());

        // The table is asked for in lower case yet must resolve to EMP, with its columns in
        // declared order.
        Reply columns = get("configuration/datasource/H2/hr/emp/columns?SCHEMA=PUBLIC");
        assertEquals(200, columns.status);
        assertEquals(List.of("EID", "ENAME", "DEPT_ID"), values(columns.json(), "name"));

        // An unknown schema and an unknown connection give distinct error codes.
        assertFailure("SDF_CFG_DS_012", get("configuration/datasource/H2/hr/EMP/columns?SCHEMA=OTHER"));
        assertFailure("SDF_CFG_DS_001", get("configuration/datasource/H2/nowhere"));
    }

    @Test
    public void suggestionsForEntityAndLinkAttributes() throws Exception {
        // Creates the Staff model, whose attribute names echo the hr column names.
        assertEquals(200, post("configuration/model/logical", "{'name':'Staff','entities':["
                + "{'name':'Employee','attributes':[{'name':'eid','type':'integer'},{'name':'ename','type':'string'}]},"
                + "{'name':'Department','attributes':[{'name':'dname','type':'string'}]}],'links':[{'name':'worksIn',"
                + "'sourceEntity':{'name':'Employee'},'targetEntity':{'name':'Department'},"
                + "'attributes':[{'name':'dept_id','type':'integer'}]}]}").status);

        // Only the listed attribute ename is asked for, and its single suggestion is the column
        // id, the table id plus the column name.
        Reply entity = post(MAPPING + "suggestions", "{'modelName':'Staff','entityName':'Employee','attributeList':['ename']}");
        assertEquals(200, entity.status);
        assertEquals(List.of("ename"), values(entity.json(), "attributeName"));
        assertEquals(List.of(EMP + ".ENAME"), values(entity.json().get(0).get("suggestedColumns"), "id"));

        // For a link the source entity is named in lower case and still resolves; the link's own
        // attribute dept_id is matched to EMP.DEPT_ID.
        Reply link = post(MAPPING + "suggestions", "{'modelName':'Staff','link':true,'entityName':'worksIn',"
                + "'sourceEntityName':'employee','targetEntityName':'Department'}");
        assertEquals(200, link.status);
        assertEquals(List.of("dept_id"), values(link.json(), "attributeName"));
        assertEquals(List.of(EMP + ".DEPT_ID"), values(link.json().get(0).get("suggestedColumns"), "id"));

        // An unknown model answers 404 rather than the 500 used for the other failures.
        assertEquals(404, post(MAPPING + "suggestions", "{'modelName':'Nobody','entityName':'Employee'}").status);
    }

    @Test
    public void discoveredTableDefinition() throws Exception {
        // The path ends with the full table id; the reply carries the bare table name and column
        // ids prefixed by that id.
        Reply definition = get(MAPPING + "discoveredEntity/table/" + EMP);
        assertEquals(200, definition.status);
        assertEquals("EMP", definition.json().at("/tableEntity/name").asText());
        assertEquals(List.of(EMP + ".EID", EMP + ".ENAME", EMP + ".DEPT_ID"), values(definition.json().get("columnList"), "id"));

        assertEquals(404, get(MAPPING + "discoveredEntity/table/hr.PUBLIC.NOPE").status);
    }

    @Test
    public void discoveredTablesOfConnectionAndSearch() throws Exception {
        Reply tables = get(MAPPING + "discoveredEntity/connection/hr");
        assertEquals(200, tables.status);
        // Ids are sorted, so index 1 below is EMP, whose foreign key shows as a relationship keyed
        // by the referenced DEPT id.
        assertEquals(List.of(DEPT, EMP), values(tables.json(), "id"));
        assertTrue(tables.json().at("/1/properties/relationshipObjectList/0/primaryUniqueTableIdNameMap").has(DEPT));

        // A trailing path segment filters the tables: dep, in lower case, matches DEPT but not
        // EMP.
        Reply found = get(MAPPING + "discoveredEntity/connection/hr/dep");
        assertEquals(200, found.status);
        assertEquals(List.of(DEPT), values(found.json(), "id"));

        assertFailure("SDF_CFG_MM_ENTITY_FETCH_FAILURE", get(MAPPING + "discoveredEntity/connection/nowhere"));
    }

    @Test
    public void joinSuggestionFollowsTheForeignKey() throws Exception {
        // DEPT is listed first, yet the single suggested join starts from EMP, the table holding
        // the foreign key, and compares DEPT_ID with DEPT.ID.
        Reply suggestion = get(MAPPING + "joinSuggestion?listTableIds=" + DEPT + "&listTableIds=" + EMP);
        assertEquals(200, suggestion.status);
        assertEquals(1, suggestion.json().size());
        JsonNode join = suggestion.json().get(0);
        assertEquals(EMP, join.at("/leftTableInfo/tableId").asText());
        assertEquals(DEPT, join.at("/joinComparisonCriteria/0/rightTableInfo/tableId").asText());
        JsonNode on = join.at("/joinComparisonCriteria/0/comparisonCriteriaList/0");
        assertEquals("DEPT_ID", on.at("/primaryOperand/sourceColumnInfo/columnName").asText());
        assertEquals("ID", on.at("/secondaryOperands/0/sourceColumnInfo/columnName").asText());

        // One table yields an empty array with 200, while no tables at all yield 204.
        Reply alone = get(MAPPING + "joinSuggestion?listTableIds=" + EMP);
        assertEquals(200, alone.status);
        assertEquals("[]", alone.body);
        assertEquals(204, get(MAPPING + "joinSuggestion").status);
    }

    @Test
    public void joinSuggestionGroupsJoinsSharingATable() throws Exception {
        // Builds org with foreign keys both ways between TEAM and MEMBER and one from BADGE to
        // MEMBER; TEAM exists before MEMBER, so its key to MEMBER is added by ALTER TABLE.
        connection("org", "CREATE TABLE TEAM(TID INT PRIMARY KEY, LEAD_ID INT)",
                "CREATE TABLE MEMBER(MID INT PRIMARY KEY, TEAM_ID INT REFERENCES TEAM(TID))",
                "ALTER TABLE TEAM ADD FOREIGN KEY (LEAD_ID) REFERENCES MEMBER(MID)",
                "CREATE TABLE BADGE(BID INT PRIMARY KEY, MEMBER_ID INT REFERENCES MEMBER(MID))");
        Reply suggestion = get(MAPPING + "joinSuggestion?listTableIds=org.PUBLIC.TEAM&listTableIds=org.PUBLIC.MEMBER"
                + "&listTableIds=org.PUBLIC.BADGE");
        assertEquals(200, suggestion.status);
        // All three tables must collapse into one join from TEAM, with MEMBER then BADGE on the
        // right; the body serves as the failure message.
        assertEquals(suggestion.body, 1, suggestion.json().size());
        JsonNode join = suggestion.json().get(0);
        assertEquals("org.PUBLIC.TEAM", join.at("/leftTableInfo/tableId").asText());
        List<String> rightTables = new ArrayList<>();
        join.get("joinComparisonCriteria").forEach(criteria -> rightTables.add(criteria.at("/rightTableInfo/tableId").asText()));
        assertEquals(List.of("org.PUBLIC.MEMBER", "org.PUBLIC.BADGE"), rightTables);
        // The TEAM-to-MEMBER criteria hold two comparisons, one per foreign key between the pair.
        assertEquals(2, join.at("/joinComparisonCriteria/0/comparisonCriteriaList").size());
    }

    @Test
    public void previewEntityAndJoinTables() throws Exception {
        // Previews the Employee entity, ENAME renamed to name, through HrView; rows() sorts, so
        // arrival order does not matter.
        Reply entity = post(MAPPING + "preview-entity", entityTable("HrView"));
        assertEquals(200, entity.status);
        assertEquals("name", entity.json().at("/columnNames/0").asText());
        assertEquals(List.of("Ann", "Bob"), rows(entity));

        // An inner join of EMP and DEPT on DEPT_ID equal to ID, in the same shape joinSuggestion
        // returns, with both sides named through HrView.
        String join = "{'criteriaType':'join','leftTableInfo':" + table("HrView", "EMP") + ",'joinComparisonCriteria':"
                + "[{'criteriaType':'joinComparison','joinType':'INNER','rightTableInfo':" + table("HrView", "DEPT")
                + ",'comparisonCriteriaList':[{'criteriaType':'basic','primaryOperand':" + column("HrView", "EMP", "DEPT_ID")
                + ",'comparisonOperator':'EQUALS','secondaryOperands':[" + column("HrView", "DEPT", "ID") + "]}]}]}";
        Reply joined = post(MAPPING + "preview-join", joinTable("HrView", join));
        assertEquals(200, joined.status);
        assertEquals(List.of("Ann,Sales", "Bob,Audit"), rows(joined));

        // An entity table over a physical model that does not exist fails with the entity-fetch
        // code.
        assertFailure("SDF_CFG_MM_ENTITY_FETCH_FAILURE", post(MAPPING + "preview-entity", entityTable("NoView")));
    }

    @Test
    public void previewJoinOfDiscoveredTablesWithSuggestedJoin() throws Exception {
        // The first suggestion is fed back unchanged as the join; with an empty view name table()
        // adds tableIds, so columns address the discovered hr tables directly.
        String join = get(MAPPING + "joinSuggestion?listTableIds=" + EMP + "&listTableIds=" + DEPT).json().get(0).toString();
        Reply joined = post(MAPPING + "preview-join", joinTable("", join));
        assertEquals(200, joined.status);
        assertEquals(List.of("Ann,Sales", "Bob,Audit"), rows(joined));
    }

    /* A new in-memory H2 database made by the statements, named as a connection of the host. */
    private static void connection(String name, String... statements) throws Exception {
        // System.nanoTime makes each call a new database even for a repeated name, and
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the JDBC connection below
        // closes.
        String url = "jdbc:h2:mem:" + name + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
        try (Connection jdbc = DriverManager.getConnection(url, "sa", ""); Statement sql = jdbc.createStatement()) {
            for (String statement : statements) {
                sql.execute(statement);
            }
        }
        // Registers the URL with the host's connections bean under the given name, by which the
        // tests then refer to it.
        host.getBean("connections", Connections.class).add(name, "H2", url, "sa", "");
    }

    /**
     * An Employee entity table selecting EMP.ENAME, renamed name, from the given physical model.
     */
    private static String entityTable(String view) {
        return "{'name':'Employee','selectTransform':{'select':[" + renamed("name", column(view, "EMP", "ENAME"))
                + "],'from':[" + table(view, "EMP") + "]}}";
    }

    /**
     * A worksIn join table selecting ENAME as emp and DNAME as dept from EMP and DEPT, with the
     * given join JSON inserted verbatim.
     */
    private static String joinTable(String view, String join) {
        return "{'name':'worksIn','selectTransform':{'select':[" + renamed("emp", column(view, "EMP", "ENAME")) + ","
                + renamed("dept", column(view, "DEPT", "DNAME")) + "],'from':[" + table(view, "EMP") + ","
                + table(view, "DEPT") + "],'join':" + join + "}}";
    }

    /* A column of the physical model, or with no model named, of the discovered table. */
    private static String column(String view, String table, String column) {
        // table() yields an object with a single closing brace, so the replace splices the column
        // in before it, e.g. {'baseViewName':'HrView','tableName':'EMP','columnName':'ENAME'}.
        return "{'columnType':'simple','sourceColumnInfo':" + table(view, table).replace("}", ",'columnName':'" + column + "'}") + "}";
    }

    /**
     * Only for an empty view is a tableId added, fixed to the hr connection and PUBLIC schema.
     */
    private static String table(String view, String table) {
        return "{'baseViewName':'" + view + "','tableName':'" + table + "'"
                + (view.isEmpty() ? ",'tableId':'hr.PUBLIC." + table + "'" : "") + "}";
    }

    private static String renamed(String name, String column) {
        return "{'columnType':'renamed','name':'" + name + "','metaviewColumn':" + column + "}";
    }

    private static String physical(String table, String... columns) {
        // String.join puts the separator between names, so ENAME and DEPT_ID give
        // [{'name':'ENAME'},{'name':'DEPT_ID'}] under the table's key.
        return "'" + table + "':{'entityProperties':{'SCHEMA':'PUBLIC'},'entityItemMetadata':{'name':'" + table
                + "','entityColumns':[{'name':'" + String.join("'},{'name':'", columns) + "'}]}}";
    }

    private static Reply post(String path, String json) throws Exception {
        // Every single quote becomes a double quote, so no value sent through here may contain an
        // apostrophe.
        return call("POST", path, json.replace('\'', '"'));
    }

    private static void assertFailure(String errorCode, Reply reply) {
        // Failures other than not-found reach the client as 500; the body is shown if the code is
        // missing.
        assertEquals(500, reply.status);
        assertTrue(reply.body, reply.body.contains(errorCode));
    }

    private static List<String> values(JsonNode array, String field) {
        List<String> values = new ArrayList<>();
        array.forEach(node -> values.add(node.get(field).asText()));
        return values;
    }

    private static List<String> rows(Reply reply) throws Exception {
        List<String> rows = new ArrayList<>();
        // Strips brackets and quotes, so ["Ann","Sales"] becomes Ann,Sales; the sort then removes
        // any dependence on row order.
        reply.json().get("rows").forEach(row -> rows.add(row.toString().replaceAll("[\\[\\]\"]", "")));
        Collections.sort(rows);
        return rows;
    }
}
