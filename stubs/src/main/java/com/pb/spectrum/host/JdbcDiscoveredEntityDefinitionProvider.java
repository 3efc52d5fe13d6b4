// Stands in for the discovery module's catalogue (DiscoveredEntityDefinitionProvider): the tables, views, columns and foreign keys of the host's connections, read from JDBC DatabaseMetaData when asked.
package com.pb.spectrum.host;

import com.pb.spectrum.discovery.common.configuration.ColumnProperty;
import com.pb.spectrum.discovery.common.configuration.DiscoveredRelationship;
import com.pb.spectrum.discovery.common.configuration.Entity;
import com.pb.spectrum.discovery.common.configuration.EntityType;
import com.pb.spectrum.discovery.common.configuration.TableProperty;
import com.pb.spectrum.discovery.common.configuration.ViewProperty;
import com.pb.spectrum.metadata.federation.suggestions.common.ConsolidationException;
import com.pb.spectrum.metadata.federation.suggestions.common.DiscoveredEntityDefinition;
import com.pb.spectrum.metadata.federation.suggestions.common.DiscoveredEntityDefinitionProvider;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Discovered entity ids: {@code <connection>.<schema>.<table>} for a table or view, {@code <tableId>.<column>}
 * for a column. Only foreign keys are discovered as relationships (OUT, on the referencing table).
 */
public class JdbcDiscoveredEntityDefinitionProvider implements DiscoveredEntityDefinitionProvider {

    private static final Set<String> SYSTEM_SCHEMAS = Set.of("INFORMATION_SCHEMA", "PG_CATALOG", "SYS", "SYSIBM",
            "SYSCAT", "SYSSTAT", "SYSTEM", "MYSQL", "PERFORMANCE_SCHEMA");

    private Connections connections;

    public void setConnections(Connections connections) {
        this.connections = connections;
    }

    @Override
    public DiscoveredEntityDefinition getDiscoveredEntityDefinition(String tableId) throws ConsolidationException {
        for (Connections.NamedConnection connection : connectionsOf(tableId)) {
            try (Connection jdbc = connections.open(connection.getName())) {
                DatabaseMetaData metaData = jdbc.getMetaData();
                for (DiscoveredTable table : readTables(connection, metaData)) {
                    if (table.entity.getId().equals(tableId)) {
                        return new DiscoveredEntityDefinition(table.entity, readColumns(connection, metaData, table));
                    }
                }
            } catch (SQLException e) {
                throw failure(connection, e);
            }
        }
        return new DiscoveredEntityDefinition(null, new ArrayList<>());
    }

    @Override
    public List<Entity> getDiscoveredConnectionTables(String connectionName) throws ConsolidationException {
        Connections.NamedConnection connection = connections.get(connectionName);
        if (connection == null) {
            throw new ConsolidationException("Unknown connection: " + connectionName);
        }
        try (Connection jdbc = connections.open(connectionName)) {
            return readTables(connection, jdbc.getMetaData()).stream().map(table -> table.entity)
                    .collect(Collectors.toList());
        } catch (SQLException e) {
            throw failure(connection, e);
        }
    }

    @Override
    public List<Entity> findDiscoveredConnectionTables(String connectionName, String searchQuery)
            throws ConsolidationException {
        return getDiscoveredConnectionTables(connectionName).stream().filter(nameContains(searchQuery))
                .collect(Collectors.toList());
    }

    @Override
    public List<Entity> findDiscoveredTables(List<String> tableIds) throws ConsolidationException {
        Map<String, Entity> found = new LinkedHashMap<>();
        for (Connections.NamedConnection connection : connections.list()) {
            if (tableIds.stream().noneMatch(id -> id.startsWith(connection.getName() + "."))) {
                continue;
            }
            try (Connection jdbc = connections.open(connection.getName())) {
                for (DiscoveredTable table : readTables(connection, jdbc.getMetaData())) {
                    if (tableIds.contains(table.entity.getId())) {
                        found.put(table.entity.getId(), table.entity);
                    }
                }
            } catch (SQLException e) {
                throw failure(connection, e);
            }
        }
        return tableIds.stream().filter(found::containsKey).map(found::get).collect(Collectors.toList());
    }

    @Override
    public Entity getDiscoveredEntitiesById(String id) throws ConsolidationException {
        for (Connections.NamedConnection connection : connectionsOf(id)) {
            try (Connection jdbc = connections.open(connection.getName())) {
                DatabaseMetaData metaData = jdbc.getMetaData();
                for (DiscoveredTable table : readTables(connection, metaData)) {
                    if (table.entity.getId().equals(id)) {
                        return table.entity;
                    }
                    if (id.startsWith(table.entity.getId() + ".")) {
                        for (Entity column : readColumns(connection, metaData, table)) {
                            if (column.getId().equals(id)) {
                                return column;
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                throw failure(connection, e);
            }
        }
        return null;
    }

    @Override
    public List<Entity> getDiscoveredTableOrViews(String searchTerm, int offset, int limit)
            throws ConsolidationException {
        List<Entity> matches = new ArrayList<>();
        for (Connections.NamedConnection connection : connections.list()) {
            try (Connection jdbc = connections.open(connection.getName())) {
                for (DiscoveredTable table : readTables(connection, jdbc.getMetaData())) {
                    if (nameContains(searchTerm).test(table.entity)) {
                        matches.add(table.entity);
                    }
                }
            } catch (SQLException e) {
                throw failure(connection, e);
            }
        }
        return page(matches, offset, limit);
    }

    @Override
    public List<Entity> getDiscoveredColumns(String searchTerm, int offset, int limit) throws ConsolidationException {
        List<Entity> matches = new ArrayList<>();
        for (Connections.NamedConnection connection : connections.list()) {
            try (Connection jdbc = connections.open(connection.getName())) {
                DatabaseMetaData metaData = jdbc.getMetaData();
                for (DiscoveredTable table : readTables(connection, metaData)) {
                    readColumns(connection, metaData, table).stream().filter(nameContains(searchTerm))
                            .forEach(matches::add);
                }
            } catch (SQLException e) {
                throw failure(connection, e);
            }
        }
        return page(matches, offset, limit);
    }

    private List<Connections.NamedConnection> connectionsOf(String id) {
        return connections.list().stream().filter(connection -> id.startsWith(connection.getName() + "."))
                .collect(Collectors.toList());
    }

    private static Predicate<Entity> nameContains(String term) {
        String lowerTerm = term == null ? "" : term.toLowerCase(Locale.ROOT);
        return entity -> entity.getName().toLowerCase(Locale.ROOT).contains(lowerTerm);
    }

    private static List<Entity> page(List<Entity> entities, int offset, int limit) {
        return entities.stream().skip(Math.max(offset, 0)).limit(Math.max(limit, 0)).collect(Collectors.toList());
    }

    private static ConsolidationException failure(Connections.NamedConnection connection, SQLException e) {
        return new ConsolidationException("Cannot read the catalogue of connection " + connection.getName() + ": "
                + e.getMessage(), e);
    }

    private static String tableId(String connectionName, String schema, String table) {
        return schema == null ? connectionName + "." + table : connectionName + "." + schema + "." + table;
    }

    /* The user tables and views of the connection, with their foreign keys. */
    private static List<DiscoveredTable> readTables(Connections.NamedConnection connection, DatabaseMetaData metaData)
            throws SQLException {
        List<DiscoveredTable> tables = new ArrayList<>();
        try (ResultSet rs = metaData.getTables(null, null, "%", null)) {
            while (rs.next()) {
                String catalog = rs.getString("TABLE_CAT");
                String schemaInSource = rs.getString("TABLE_SCHEM");
                String schema = schemaInSource != null ? schemaInSource : catalog;
                String tableType = String.valueOf(rs.getString("TABLE_TYPE")).toUpperCase(Locale.ROOT);
                if (schema != null && SYSTEM_SCHEMAS.contains(schema.toUpperCase(Locale.ROOT))
                        || tableType.contains("SYSTEM")) {
                    continue;
                }
                EntityType type;
                TableProperty properties;
                if (tableType.contains("VIEW")) {
                    type = EntityType.VIEW;
                    properties = new ViewProperty();
                } else if (tableType.equals("TABLE") || tableType.equals("BASE TABLE")) {
                    type = EntityType.TABLE;
                    properties = new TableProperty();
                } else {
                    continue;
                }
                String name = rs.getString("TABLE_NAME");
                properties.setDataSourceConnectionName(connection.getName());
                properties.setDataSourceConnectionType(connection.getType());
                properties.setSourceConnectionName(connection.getName());
                properties.setSourceId(connection.getName());
                properties.setSchema(schema);
                Map<String, String> translatorProperties = new LinkedHashMap<>();
                translatorProperties.put("SCHEMA", schema);
                properties.setEntityTranslatorPropertiesMap(translatorProperties);
                Map<String, String> schemaProperties = new LinkedHashMap<>();
                schemaProperties.put("SCHEMA", schema);
                schemaProperties.put("TYPE", type.name());
                properties.setEntitySchemaPropertiesMap(schemaProperties);
                Entity entity = new Entity(tableId(connection.getName(), schema, name), name, name, type, properties);
                tables.add(new DiscoveredTable(entity, catalog, schemaInSource));
            }
        }
        for (DiscoveredTable table : tables) {
            if (table.entity.getType() == EntityType.TABLE) {
                ((TableProperty) table.entity.getProperties())
                        .setRelationshipObjectList(readForeignKeys(connection, metaData, table));
            }
        }
        return tables;
    }

    /* One OUT relationship per column pair of each foreign key the table holds. */
    private static List<DiscoveredRelationship> readForeignKeys(Connections.NamedConnection connection,
            DatabaseMetaData metaData, DiscoveredTable table) throws SQLException {
        List<DiscoveredRelationship> relationships = new ArrayList<>();
        try (ResultSet rs = metaData.getImportedKeys(table.catalog, table.schemaInSource, table.entity.getName())) {
            while (rs.next()) {
                String primaryTableName = rs.getString("PKTABLE_NAME");
                String primarySchema = rs.getString("PKTABLE_SCHEM");
                String primaryTableId = tableId(connection.getName(),
                        primarySchema != null ? primarySchema : rs.getString("PKTABLE_CAT"), primaryTableName);
                String primaryColumnName = rs.getString("PKCOLUMN_NAME");
                String fkColumnName = rs.getString("FKCOLUMN_NAME");
                DiscoveredRelationship relationship = new DiscoveredRelationship();
                relationship.setFkdirection(DiscoveredRelationship.FKDIRECTION.OUT);
                relationship.setFkTableIdNameMap(Collections.singletonMap(table.entity.getId(), table.entity.getName()));
                relationship.setFkColumnIdNameMap(
                        Collections.singletonMap(table.entity.getId() + "." + fkColumnName, fkColumnName));
                relationship.setPrimaryUniqueTableIdNameMap(Collections.singletonMap(primaryTableId, primaryTableName));
                relationship.setPrimaryUniqueColumnIdNameMap(
                        Collections.singletonMap(primaryTableId + "." + primaryColumnName, primaryColumnName));
                relationships.add(relationship);
            }
        }
        return relationships;
    }

    private static List<Entity> readColumns(Connections.NamedConnection connection, DatabaseMetaData metaData,
            DiscoveredTable table) throws SQLException {
        List<Entity> columns = new ArrayList<>();
        String escape = metaData.getSearchStringEscape();
        String tableName = table.entity.getName();
        try (ResultSet rs = metaData.getColumns(table.catalog, escape(table.schemaInSource, escape),
                escape(tableName, escape), "%")) {
            while (rs.next()) {
                if (!tableName.equals(rs.getString("TABLE_NAME"))
                        || table.schemaInSource != null && !table.schemaInSource.equals(rs.getString("TABLE_SCHEM"))) {
                    continue;
                }
                String name = rs.getString("COLUMN_NAME");
                int sqlType = rs.getInt("DATA_TYPE");
                ColumnProperty properties = new ColumnProperty();
                properties.setDataSourceConnectionName(connection.getName());
                properties.setDataSourceConnectionType(connection.getType());
                properties.setSourceId(table.entity.getId());
                properties.setSourceTableName(tableName);
                properties.setNativeType(rs.getString("TYPE_NAME"));
                properties.setRuntimeType(runtimeType(sqlType));
                properties.setSpectrumDataType(spectrumType(sqlType));
                properties.setPrecision(integer(rs, "COLUMN_SIZE"));
                properties.setScale(integer(rs, "DECIMAL_DIGITS"));
                properties.setRadix(integer(rs, "NUM_PREC_RADIX"));
                columns.add(new Entity(table.entity.getId() + "." + name, name, name, EntityType.COLUMN, properties));
            }
        }
        return columns;
    }

    private static String escape(String name, String escape) {
        if (name == null || escape == null || escape.isEmpty()) {
            return name;
        }
        return name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
    }

    private static Integer integer(ResultSet rs, String column) throws SQLException {
        int value = rs.getInt(column);
        return rs.wasNull() ? null : value;
    }

    /** The data-virtualization runtime type of a JDBC type. */
    static String runtimeType(int sqlType) {
        switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                return "string";
            case Types.CLOB:
            case Types.NCLOB:
                return "clob";
            case Types.BIT:
            case Types.BOOLEAN:
                return "boolean";
            case Types.TINYINT:
                return "byte";
            case Types.SMALLINT:
                return "short";
            case Types.INTEGER:
                return "integer";
            case Types.BIGINT:
                return "long";
            case Types.REAL:
                return "float";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "double";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "bigdecimal";
            case Types.DATE:
                return "date";
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return "time";
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return "timestamp";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return "varbinary";
            case Types.BLOB:
                return "blob";
            default:
                return "object";
        }
    }

    /** The Spectrum data type of a JDBC type. */
    static String spectrumType(int sqlType) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "boolean";
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return "integer";
            case Types.BIGINT:
                return "long";
            case Types.REAL:
                return "float";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "double";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "bigdecimal";
            case Types.DATE:
                return "date";
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return "time";
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return "datetime";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "bytearray";
            default:
                return "string";
        }
    }

    /* A discovered table or view with its names as the JDBC catalogue knows them. */
    private static final class DiscoveredTable {

        private final Entity entity;
        private final String catalog;
        private final String schemaInSource;

        private DiscoveredTable(Entity entity, String catalog, String schemaInSource) {
            this.entity = entity;
            this.catalog = catalog;
            this.schemaInSource = schemaInSource;
        }
    }
}
