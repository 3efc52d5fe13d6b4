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
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Discovered entity ids: {@code <connection>.<schema>.<table>} for a table or view, {@code <tableId>.<column>}
 * for a column. Only foreign keys are discovered as relationships (OUT, on the referencing table).
 */
public class JdbcDiscoveredEntityDefinitionProvider implements DiscoveredEntityDefinitionProvider {

    private Connections connections;

    public void setConnections(Connections connections) {
        this.connections = connections;
    }

    @Override
    public DiscoveredEntityDefinition getDiscoveredEntityDefinition(String tableId) throws ConsolidationException {
        return catalogue(connectionsOf(tableId)).stream().filter(table -> table.entity.getId().equals(tableId))
                .findFirst().map(table -> new DiscoveredEntityDefinition(table.entity, table.columns))
                .orElseGet(() -> new DiscoveredEntityDefinition(null, new ArrayList<>()));
    }

    @Override
    public List<Entity> getDiscoveredConnectionTables(String connectionName) throws ConsolidationException {
        Connections.NamedConnection connection = connections.get(connectionName);
        if (connection == null) {
            throw new ConsolidationException("Unknown connection: " + connectionName);
        }
        return tables(catalogue(List.of(connection)), entity -> true);
    }

    @Override
    public List<Entity> findDiscoveredConnectionTables(String connectionName, String searchQuery)
            throws ConsolidationException {
        return getDiscoveredConnectionTables(connectionName).stream().filter(nameContains(searchQuery))
                .collect(Collectors.toList());
    }

    @Override
    public List<Entity> findDiscoveredTables(List<String> tableIds) throws ConsolidationException {
        Map<String, Entity> found = tables(catalogue(connections.list()), entity -> tableIds.contains(entity.getId()))
                .stream().collect(Collectors.toMap(Entity::getId, entity -> entity));
        return tableIds.stream().filter(found::containsKey).map(found::get).collect(Collectors.toList());
    }

    @Override
    public Entity getDiscoveredEntitiesById(String id) throws ConsolidationException {
        List<DiscoveredTable> tables = catalogue(connectionsOf(id));
        return tables.stream().flatMap(table -> table.entitiesWithColumns().stream())
                .filter(entity -> entity.getId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public List<Entity> getDiscoveredTableOrViews(String searchTerm, int offset, int limit)
            throws ConsolidationException {
        return page(tables(catalogue(connections.list()), nameContains(searchTerm)), offset, limit);
    }

    @Override
    public List<Entity> getDiscoveredColumns(String searchTerm, int offset, int limit) throws ConsolidationException {
        List<Entity> columns = catalogue(connections.list()).stream().flatMap(table -> table.columns.stream())
                .filter(nameContains(searchTerm)).collect(Collectors.toList());
        return page(columns, offset, limit);
    }

    private List<Connections.NamedConnection> connectionsOf(String id) {
        return connections.list().stream().filter(connection -> id.startsWith(connection.getName() + "."))
                .collect(Collectors.toList());
    }

    private static List<Entity> tables(List<DiscoveredTable> tables, Predicate<Entity> filter) {
        return tables.stream().map(table -> table.entity).filter(filter).collect(Collectors.toList());
    }

    private static Predicate<Entity> nameContains(String term) {
        String lowerTerm = term == null ? "" : term.toLowerCase(Locale.ROOT);
        return entity -> entity.getName().toLowerCase(Locale.ROOT).contains(lowerTerm);
    }

    private static List<Entity> page(List<Entity> entities, int offset, int limit) {
        return entities.stream().skip(Math.max(offset, 0)).limit(Math.max(limit, 0)).collect(Collectors.toList());
    }

    /* The user tables and views of the connections, with their columns and foreign keys. */
    private List<DiscoveredTable> catalogue(List<Connections.NamedConnection> namedConnections)
            throws ConsolidationException {
        List<DiscoveredTable> tables = new ArrayList<>();
        for (Connections.NamedConnection connection : namedConnections) {
            try (Connection jdbc = connections.open(connection.getName())) {
                DatabaseMetaData metaData = jdbc.getMetaData();
                for (DiscoveredTable table : readTables(connection, metaData)) {
                    readColumns(connection, metaData, table);
                    if (table.entity.getType() == EntityType.TABLE) {
                        ((TableProperty) table.entity.getProperties())
                                .setRelationshipObjectList(readForeignKeys(connection, metaData, table));
                    }
                    tables.add(table);
                }
            } catch (SQLException e) {
                throw new ConsolidationException("Cannot read the catalogue of connection " + connection.getName()
                        + ": " + e.getMessage(), e);
            }
        }
        return tables;
    }

    private static String tableId(String connectionName, String schema, String table) {
        return schema == null ? connectionName + "." + table : connectionName + "." + schema + "." + table;
    }

    private static List<DiscoveredTable> readTables(Connections.NamedConnection connection, DatabaseMetaData metaData)
            throws SQLException {
        List<DiscoveredTable> tables = new ArrayList<>();
        try (ResultSet rs = metaData.getTables(null, null, "%", null)) {
            while (rs.next()) {
                String catalog = rs.getString("TABLE_CAT");
                String schemaInSource = rs.getString("TABLE_SCHEM");
                String schema = schemaInSource != null ? schemaInSource : catalog;
                String tableType = String.valueOf(rs.getString("TABLE_TYPE")).toUpperCase(Locale.ROOT);
                boolean view = tableType.contains("VIEW");
                if (!view && !tableType.equals("TABLE") && !tableType.equals("BASE TABLE")
                        || "INFORMATION_SCHEMA".equalsIgnoreCase(schema)) {
                    continue;
                }
                EntityType type = view ? EntityType.VIEW : EntityType.TABLE;
                TableProperty properties = view ? new ViewProperty() : new TableProperty();
                String name = rs.getString("TABLE_NAME");
                properties.setDataSourceConnectionName(connection.getName());
                properties.setDataSourceConnectionType(connection.getType());
                properties.setSourceConnectionName(connection.getName());
                properties.setSourceId(connection.getName());
                properties.setSchema(schema);
                Map<String, String> schemaProperties = new LinkedHashMap<>();
                schemaProperties.put("SCHEMA", schema);
                properties.setEntityTranslatorPropertiesMap(new LinkedHashMap<>(schemaProperties));
                schemaProperties.put("TYPE", type.name());
                properties.setEntitySchemaPropertiesMap(schemaProperties);
                Entity entity = new Entity(tableId(connection.getName(), schema, name), name, name, type, properties);
                tables.add(new DiscoveredTable(entity, catalog, schemaInSource));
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

    private static void readColumns(Connections.NamedConnection connection, DatabaseMetaData metaData,
            DiscoveredTable table) throws SQLException {
        String tableName = table.entity.getName();
        try (ResultSet rs = metaData.getColumns(table.catalog, table.schemaInSource, tableName, "%")) {
            while (rs.next()) {
                // the names are patterns: keep the columns of this very table
                if (!tableName.equals(rs.getString("TABLE_NAME"))
                        || table.schemaInSource != null && !table.schemaInSource.equals(rs.getString("TABLE_SCHEM"))) {
                    continue;
                }
                String name = rs.getString("COLUMN_NAME");
                String runtimeType = runtimeType(rs.getInt("DATA_TYPE"));
                ColumnProperty properties = new ColumnProperty();
                properties.setDataSourceConnectionName(connection.getName());
                properties.setDataSourceConnectionType(connection.getType());
                properties.setSourceId(table.entity.getId());
                properties.setSourceTableName(tableName);
                properties.setNativeType(rs.getString("TYPE_NAME"));
                properties.setRuntimeType(runtimeType);
                properties.setSpectrumDataType(spectrumType(runtimeType));
                properties.setPrecision(integer(rs, "COLUMN_SIZE"));
                properties.setScale(integer(rs, "DECIMAL_DIGITS"));
                properties.setRadix(integer(rs, "NUM_PREC_RADIX"));
                table.columns.add(new Entity(table.entity.getId() + "." + name, name, name, EntityType.COLUMN, properties));
            }
        }
    }

    private static Integer integer(ResultSet rs, String column) throws SQLException {
        int value = rs.getInt(column);
        return rs.wasNull() ? null : value;
    }

    /** The data-virtualization runtime type of a JDBC type. */
    private static String runtimeType(int sqlType) {
        switch (sqlType) {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
                return "string";
            case Types.BIT: case Types.BOOLEAN:
                return "boolean";
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
                return "integer";
            case Types.BIGINT:
                return "long";
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                return "double";
            case Types.NUMERIC: case Types.DECIMAL:
                return "bigdecimal";
            case Types.DATE:
                return "date";
            case Types.TIME:
                return "time";
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                return "timestamp";
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
                return "varbinary";
            default:
                return "object";
        }
    }

    /** The Spectrum data type of a runtime type. */
    private static String spectrumType(String runtimeType) {
        switch (runtimeType) {
            case "timestamp":
                return "datetime";
            case "varbinary":
                return "bytearray";
            case "object":
                return "string";
            default:
                return runtimeType;
        }
    }

    /* A discovered table or view with its names as the JDBC catalogue knows them, and its columns. */
    private static final class DiscoveredTable {

        private final Entity entity;
        private final String catalog;
        private final String schemaInSource;
        private final List<Entity> columns = new ArrayList<>();

        private DiscoveredTable(Entity entity, String catalog, String schemaInSource) {
            this.entity = entity;
            this.catalog = catalog;
            this.schemaInSource = schemaInSource;
        }

        private List<Entity> entitiesWithColumns() {
            List<Entity> entities = new ArrayList<>(columns);
            entities.add(0, entity);
            return entities;
        }
    }
}
