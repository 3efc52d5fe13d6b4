// Stands in for the product's data-virtualization engine: answers a mapping preview with one SQL SELECT on the JDBC connection behind it.
package com.pb.spectrum.host;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityItemColumnMetadata;
import com.pb.spectrum.api.metadata.model.EntityItemMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.entity.EntityMetadataContainer;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProviderIntegrator;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.VirtualDataStoreResults;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimpleView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewColumnInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.*;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.*;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Previews one table of the temporary simple mapping named by {@code Select * from "<model>"."<table>"}: its select,
 * from, join and where become one SELECT over the tables' names in source, run on the one connection of the base
 * views. Only simple, renamed and null columns and the comparison criteria of the mapping model are understood.
 */
public class SqlPreviewEngine implements DataVirtualizationProviderIntegrator {

    private static final String PREVIEW_FAILURE = "SDF_ENGINE_PREVIEW_FAILURE";

    private static final Pattern MAPPING_TABLE =
            Pattern.compile("(?is)from\\s+\"(?:[^\"]|\"\")*\"\\s*\\.\\s*\"((?:[^\"]|\"\")*)\"\\s*$");

    private Connections connections;

    public void setConnections(Connections connections) {
        this.connections = connections;
    }

    @Override
    public VirtualDataStoreResults fetchPreviewResults(String query, int maxRows,
            Map<String, DataSourceInfo> dataSources, View... views) throws DataFederationEngineException {
        Map<String, BaseView> baseViews = new LinkedHashMap<>();
        TreeSet<String> connectionNames = new TreeSet<>();
        for (View view : views) {
            if (view instanceof BaseView baseView) {
                baseViews.put(view.getName(), baseView);
                connectionNames.add(baseView.getSourceInfo().getDataSourceName());
            }
        }
        if (connectionNames.size() != 1) {
            throw new DataFederationEngineException(PREVIEW_FAILURE, "The stand-in engine previews views over exactly"
                    + " one connection, not " + connectionNames);
        }
        List<String> columnNames = new ArrayList<>();
        String sql = new SelectBuilder(baseViews).build(mappingTable(query, views), columnNames);
        VirtualDataStoreResults results = new VirtualDataStoreResults();
        results.setColumnNames(columnNames);
        try (Connection connection = connections.open(connectionNames.first());
                Statement statement = connection.createStatement()) {
            statement.setMaxRows(maxRows);
            try (ResultSet rs = statement.executeQuery(sql)) {
                int count = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    List<Object> row = new ArrayList<>(count);
                    for (int i = 1; i <= count; i++) {
                        row.add(rs.getObject(i));
                    }
                    results.getRows().add(row);
                }
            }
        } catch (SQLException e) {
            throw new DataFederationEngineException(PREVIEW_FAILURE, "Preview query failed: " + sql + ": "
                    + e.getMessage(), e);
        }
        return results;
    }

    /* The select transform of the entity or join table the query names, among the temporary mappings. */
    private static TransformationMetadata mappingTable(String query, View[] views)
            throws DataFederationEngineException {
        Matcher matcher = MAPPING_TABLE.matcher(query);
        String name = matcher.find() ? matcher.group(1).replace("\"\"", "\"") : null;
        Map<String, TransformationMetadata> tables = new HashMap<>();
        for (View view : views) {
            if (view instanceof ModelMappingSimpleView mappingView) {
                ModelMappingSimple mapping = mappingView.getModelMapping();
                mapping.getEntityTables().forEach(table -> tables.putIfAbsent(table.getName(),
                        table.getSelectTransform()));
                mapping.getJoinTables().forEach(table -> tables.putIfAbsent(table.getName(),
                        table.getSelectTransform()));
            }
        }
        if (!tables.containsKey(name)) {
            throw new DataFederationEngineException(PREVIEW_FAILURE, "No mapping table " + name + " in query " + query);
        }
        return tables.get(name);
    }

    private static String quote(String identifier) {
        return identifier.startsWith("\"") ? identifier : "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static DataFederationEngineException unsupported(Object what) {
        return new DataFederationEngineException(PREVIEW_FAILURE, "Not supported by the stand-in engine: "
                + (what == null ? null : what.getClass().getSimpleName()));
    }

    /* Builds one SELECT, giving each source table an alias t0, t1, ... keyed by base view and table name. */
    private static final class SelectBuilder {

        private final Map<String, BaseView> baseViews;
        private final Map<String, String> aliases = new LinkedHashMap<>();

        private SelectBuilder(Map<String, BaseView> baseViews) {
            this.baseViews = baseViews;
        }

        private String build(TransformationMetadata transform, List<String> columnNames)
                throws DataFederationEngineException {
            StringBuilder from = new StringBuilder(" FROM ");
            JoinBasic join = transform.getJoin();
            if (join != null && join.getLeftTableInfo() != null) {
                from.append(table(join.getLeftTableInfo()));
                for (JoinComparisonCriteria joinCriteria : join.getJoinComparisonCriteria()) {
                    JoinComparisonCriteria.JoinTypes type = joinCriteria.getJoinType();
                    from.append(type == null ? " INNER" : ' ' + type.name().replace('_', ' ')).append(" JOIN ")
                            .append(table(joinCriteria.getRightTableInfo())).append(" ON ")
                            .append(all(joinCriteria.getComparisonCriteriaList(), " AND "));
                }
            } else {
                StringJoiner tables = new StringJoiner(", ");
                for (BaseViewTableInfo tableInfo : transform.getFrom()) {
                    tables.add(table(tableInfo));
                }
                from.append(tables);
            }
            StringJoiner select = new StringJoiner(", ", "SELECT ", "");
            for (MetaViewColumn column : transform.getSelect()) {
                select.add(operand(column) + " AS " + quote(column.getName()));
                columnNames.add(column.getName());
            }
            String where = transform.getWhere() == null ? "" : " WHERE " + criteria(transform.getWhere());
            return select + from.toString() + where;
        }

        private String criteria(ComparisonCriteria criteria) throws DataFederationEngineException {
            if (criteria instanceof BasicComparisonCriteria basic) {
                return operand(basic.getPrimaryOperand()) + ' ' + operator(basic) + ' '
                        + operand(basic.getSecondaryOperands().get(0));
            } else if (criteria instanceof AggregateComparisonCriteria aggregate) {
                return all(aggregate.getComparisonCriteriaList(), ' ' + aggregate.getAggregateOperator().name() + ' ');
            } else if (criteria instanceof NotComparisonCriteria not) {
                return "NOT (" + criteria(not.getComparisonCriteria()) + ")";
            }
            throw unsupported(criteria);
        }

        private String all(List<ComparisonCriteria> criteriaList, String operator)
                throws DataFederationEngineException {
            StringJoiner joined = new StringJoiner(operator, "(", ")").setEmptyValue("1 = 1");
            for (ComparisonCriteria criteria : criteriaList) {
                joined.add(criteria(criteria));
            }
            return joined.toString();
        }

        private static String operator(BasicComparisonCriteria basic) {
            return switch (basic.getComparisonOperator()) {
                case EQUALS -> "=";
                case NOT_EQUALS -> "<>";
                case LESS_THAN -> "<";
                case LESS_THAN_OR_EQUALS -> "<=";
                case GREATER_THAN -> ">";
                case GREATER_THAN_OR_EQUALS -> ">=";
            };
        }

        private String operand(MetaViewColumn column) throws DataFederationEngineException {
            if (column instanceof RenamedMetaViewColumn renamed) {
                return operand(renamed.getMetaviewColumn());
            } else if (column instanceof NullMetaViewColumn) {
                return "NULL";
            } else if (column instanceof SimpleMetaViewColumn simple) {
                BaseViewColumnInfo info = simple.getSourceColumnInfo();
                EntityItemMetadata table = baseView(info.getBaseViewName(), info.getTableName())
                        .getTable(info.getTableName());
                String nameInSource = table.getEntityColumns().stream()
                        .filter(c -> info.getColumnName().equals(c.getName()) && c.getNameInSource() != null)
                        .map(EntityItemColumnMetadata::getNameInSource).findFirst().orElse(info.getColumnName());
                return alias(info.getBaseViewName(), info.getTableName()) + '.' + quote(nameInSource);
            }
            throw unsupported(column);
        }

        private String table(BaseViewTableInfo tableInfo) throws DataFederationEngineException {
            EntityMetadataContainer container = baseView(tableInfo.getBaseViewName(), tableInfo.getTableName())
                    .getMetaData().getTableMetadata().get(tableInfo.getTableName());
            EntityItemMetadata table = container.getEntityItemMetadata();
            String name = quote(table.getNameInSource() != null ? table.getNameInSource() : table.getName());
            Map<String, String> properties = container.getEntityProperties();
            String schema = properties == null ? null : properties.get("SCHEMA");
            String qualified = schema == null || name.contains("\".\"") ? name : quote(schema) + '.' + name;
            return qualified + ' ' + alias(tableInfo.getBaseViewName(), tableInfo.getTableName());
        }

        private String alias(String baseViewName, String tableName) throws DataFederationEngineException {
            String key = baseView(baseViewName, tableName).getName() + '\u0000' + tableName;
            return aliases.computeIfAbsent(key, k -> "t" + aliases.size());
        }

        /* The named base view, or else the one base view holding the table (a from entry may lack its view name). */
        private BaseView baseView(String baseViewName, String tableName) throws DataFederationEngineException {
            BaseView named = baseViews.get(baseViewName);
            if (named != null && named.getTable(tableName) != null) {
                return named;
            }
            return baseViews.values().stream().filter(view -> view.getTable(tableName) != null).findFirst().orElseThrow(
                    () -> new DataFederationEngineException(PREVIEW_FAILURE, "No base view holds table " + tableName));
        }
    }
}
