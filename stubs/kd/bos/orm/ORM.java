/*
 * Stand-in for the host platform (kd.bos.*): reads and writes data entities in the store, with
 * their references, entries and multilingual texts.
 */
package kd.bos.orm;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public class ORM {

    private boolean loadMultiLang;

    public static ORM create() {
        return new ORM();
    }

    public ORM hint() {
        return this;
    }

    public void setLoadMultiLang(boolean loadMultiLang) {
        this.loadMultiLang = loadMultiLang;
    }

    public DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null, loadMultiLang);
    }

    /** Host side: flat rows holding the listed fields; a reference gives its id. */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, boolean multiLang) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject full : load(type, filters, orderBy, 0)) {
            DynamicObject row = new DynamicObject(null);
            for (String field : fields.split(",")) {
                String name = field.trim();
                Object value = full.get(name);
                if (value instanceof DynamicObject) {
                    value = ((DynamicObject) value).getPkValue();
                } else if (value instanceof LocaleString && !multiLang) {
                    value = value.toString();
                }
                row.set(name, value);
            }
            rows.add(row);
        }
        return rows;
    }

    /** Host side: whole entities, references loaded to the given depth. */
    public static List<DynamicObject> load(MainEntityType type, QFilter[] filters, String orderBy, int depth) {
        List<Object> params = new ArrayList<>();
        String sql = "SELECT * FROM " + type.table + " WHERE " + where(type, filters, params);
        if (orderBy != null) {
            List<String> order = new ArrayList<>();
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                order.add(type.column(words[0]) + (words.length > 1 ? " " + words[1] : ""));
            }
            sql += " ORDER BY " + String.join(",", order);
        }
        List<DynamicObject> result = DB.query(DBRoute.basedata, sql, params.toArray(), rs -> read(type, rs));
        for (DynamicObject object : result) {
            fill(type, object, depth);
            for (String entry : type.entries.keySet()) {
                MainEntityType entryType = type.entries.get(entry);
                String order = entryType.getProperty("seq") != null ? " ORDER BY fseq" : "";
                List<DynamicObject> rows = DB.query(DBRoute.basedata, "SELECT * FROM " + entryType.table + " WHERE fid = ?" + order,
                        new Object[]{object.getPkValue()}, rs -> read(entryType, rs));
                for (DynamicObject row : rows) {
                    fill(entryType, row, depth);
                }
                object.getDynamicObjectCollection(entry).addAll(rows);
            }
            object.changed.clear();
        }
        return result;
    }

    private static List<DynamicObject> read(MainEntityType type, ResultSet rs) throws Exception {
        List<DynamicObject> rows = new ArrayList<>();
        while (rs.next()) {
            DynamicObject row = new DynamicObject(type);
            for (DynamicProperty property : type.properties.values()) {
                row.set(property.getName(), rs.getObject(property.column));
            }
            rows.add(row);
        }
        return rows;
    }

    private static void fill(MainEntityType type, DynamicObject object, int depth) {
        for (DynamicProperty property : type.properties.values()) {
            Object value = object.get(property.getName());
            if (property instanceof BasedataProp && value != null) {
                MainEntityType refType = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
                DynamicObject ref = new DynamicObject(refType);
                ref.set("id", value);
                if (depth > 0) {
                    List<DynamicObject> found = load(refType, new QFilter("id", "=", value).toArray(), null, depth - 1);
                    ref = found.isEmpty() ? null : found.get(0);
                }
                object.set(property.getName(), ref);
            } else if (property.multiLang) {
                LocaleString text = new LocaleString(value == null ? null : value.toString());
                DB.query(DBRoute.basedata, "SELECT flocaleid, " + property.column + " FROM " + type.table + "_l WHERE fid = ?",
                        new Object[]{object.getPkValue()}, rs -> {
                            while (rs.next()) {
                                if (rs.getString(2) != null && !rs.getString(2).isEmpty()) {
                                    text.put(rs.getString(1), rs.getString(2));
                                }
                            }
                            return null;
                        });
                object.set(property.getName(), text);
            }
        }
    }

    private static String where(MainEntityType type, QFilter[] filters, List<Object> params) {
        List<String> conditions = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    conditions.add("(" + filter.toSql(type, params) + ")");
                }
            }
        }
        return conditions.isEmpty() ? "1 = 1" : String.join(" AND ", conditions);
    }

    /**
     * Host side: writes the properties set on each entity; a row that is not there yet is inserted
     * when insert is true, with a new id if it has none.
     */
    public static void save(DynamicObject[] objects, boolean insert) {
        for (DynamicObject object : objects) {
            MainEntityType type = object.getDynamicObjectType();
            Object id = object.getPkValue();
            boolean exists = id != null && DB.query(DBRoute.basedata, "SELECT 1 FROM " + type.table + " WHERE fid = ?",
                    new Object[]{id}, ResultSet::next);
            if (!exists && !insert) {
                continue;
            }
            if (id == null || "0".equals(id.toString())) {
                object.set("id", ID.genLongId());
            }
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (String name : object.changed) {
                if (type.entries.containsKey(name) || exists && "id".equals(name)) {
                    continue;
                }
                DynamicProperty property = type.getProperty(name);
                if (property == null) {
                    throw new IllegalArgumentException(type.getName() + " has no field " + name);
                }
                if (property.column != null) {
                    columns.add(property.column);
                    values.add(object.get(name));
                }
            }
            if (exists && !columns.isEmpty()) {
                values.add(object.getPkValue());
                DB.execute("UPDATE " + type.table + " SET " + String.join(" = ?, ", columns) + " = ? WHERE fid = ?", values.toArray());
            } else if (!exists) {
                DB.execute("INSERT INTO " + type.table + " (" + String.join(",", columns) + ") VALUES ("
                        + String.join(",", java.util.Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
            }
            object.changed.clear();
        }
    }
}
