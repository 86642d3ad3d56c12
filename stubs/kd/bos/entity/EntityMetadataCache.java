/*
 * Stand-in for the host platform (kd.bos.*): builds entity types from the store's schema. Entity x
 * lives in table t_x (or the table whose comment names x), entry e of x in the table commented
 * "x.e" (rows linked by fid, keyed by fentryid, ordered by fseq), and multilingual texts in t_x_l.
 * Column fy is property y; a column comment "entity" or "name:entity" makes it a reference.
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            Map<String, String> tables = tableComments();
            String table = tables.entrySet().stream().filter(t -> name.equals(t.getValue())).map(Map.Entry::getKey)
                    .findFirst().orElse("t_" + name);
            type = build(name, tables.containsKey(table) ? table : null, "fid");
            for (Map.Entry<String, String> t : tables.entrySet()) {
                if (t.getValue() != null && t.getValue().startsWith(name + ".")) {
                    String entry = t.getValue().substring(name.length() + 1);
                    type.entries.put(entry, build(entry, t.getKey(), "fentryid"));
                }
            }
            TYPES.put(name, type);
        }
        return type;
    }

    private static MainEntityType build(String name, String table, String idColumn) {
        MainEntityType type = new MainEntityType(name, table);
        if (table == null) {
            return type;
        }
        Map<String, String[]> localeColumns = columns(table + "_l");
        for (Map.Entry<String, String[]> c : columns(table).entrySet()) {
            String column = c.getKey();
            String dataType = c.getValue()[0];
            String comment = c.getValue()[1];
            if (!"fentryid".equals(idColumn) || !"fid".equals(column)) {
                String propName = column.equals(idColumn) ? "id" : column.substring(1);
                DynamicProperty property;
                if (comment != null) {
                    String[] parts = comment.split(":");
                    BasedataProp ref = new BasedataProp();
                    ref.setBaseEntityId(parts[parts.length - 1]);
                    propName = parts.length > 1 ? parts[0] : propName;
                    property = ref;
                } else if (dataType.contains("CHAR")) {
                    property = new TextProp();
                } else if ("NUMERIC".equals(dataType) || "DECIMAL".equals(dataType)) {
                    property = new DecimalProp();
                    ((DecimalProp) property).setScale(Integer.parseInt(c.getValue()[2]));
                } else if ("BIGINT".equals(dataType)) {
                    property = new LongProp();
                } else {
                    property = new DynamicProperty();
                }
                property.setName(propName);
                property.column = column;
                property.multiLang = !"fid".equals(column) && localeColumns.containsKey(column);
                type.addProperty(property);
            }
        }
        return type;
    }

    private static Map<String, String> tableComments() {
        return DB.query(DBRoute.basedata, "SELECT TABLE_NAME, REMARKS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'", rs -> {
            Map<String, String> tables = new HashMap<>();
            while (rs.next()) {
                tables.put(rs.getString(1).toLowerCase(), blankToNull(rs.getString(2)));
            }
            return tables;
        });
    }

    /** Host side: the columns of a table: data type, comment and scale by lower-case name. */
    public static Map<String, String[]> columns(String table) {
        String sql = "SELECT COLUMN_NAME, DATA_TYPE, REMARKS, NUMERIC_SCALE FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION";
        return DB.query(DBRoute.basedata, sql, new Object[]{table == null ? "" : table.toUpperCase()}, rs -> {
            Map<String, String[]> columns = new LinkedHashMap<>();
            while (rs.next()) {
                columns.put(rs.getString(1).toLowerCase(), new String[]{rs.getString(2), blankToNull(rs.getString(3)), rs.getString(4)});
            }
            return columns;
        });
    }

    private static String blankToNull(String text) {
        return text == null || text.isEmpty() ? null : text;
    }
}
