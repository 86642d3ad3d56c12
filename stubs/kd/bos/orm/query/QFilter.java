/*
 * Stand-in for the host platform (kd.bos.*): a filter on an entity's properties. It becomes
 * parameterised SQL on the entity's table; "entry.field" and "ref.field" become sub-queries.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

public class QFilter implements Serializable {

    private String property;
    private String cp;
    private Object value;
    private List<String> joins = new ArrayList<>();
    private List<QFilter> nests = new ArrayList<>();

    private QFilter() {
    }

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        joins.add(" AND ");
        nests.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        joins.add(" OR ");
        nests.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Host side: the SQL condition on the type's table, adding its values to params. */
    public String toSql(MainEntityType type, List<Object> params) {
        String sql;
        int dot = property.indexOf('.');
        int first = 0;
        if (dot > 0) {
            String head = property.substring(0, dot);
            QFilter inner = new QFilter(property.substring(dot + 1), cp, value);
            MainEntityType entry = type.entries.get(head);
            if (entry != null) {
                // Conditions AND-ed next to this one on the same entry hold on one entry row.
                for (; first < nests.size() && " AND ".equals(joins.get(first)) && nests.get(first).nests.isEmpty()
                        && nests.get(first).property.startsWith(head + "."); first++) {
                    QFilter nest = nests.get(first);
                    inner.and(nest.property.substring(dot + 1), nest.cp, nest.value);
                }
                sql = "fid IN (SELECT fid FROM " + entry.table + " WHERE " + inner.toSql(entry, params) + ")";
            } else {
                MainEntityType ref = EntityMetadataCache.getDataEntityType(((BasedataProp) type.getProperty(head)).getBaseEntityId());
                sql = type.column(head) + " IN (SELECT fid FROM " + ref.table + " WHERE " + inner.toSql(ref, params) + ")";
            }
        } else {
            sql = type.column(property) + condition(params);
        }
        for (int i = first; i < nests.size(); i++) {
            sql = "(" + sql + joins.get(i) + nests.get(i).toSql(type, params) + ")";
        }
        return sql;
    }

    private String condition(List<Object> params) {
        String op = cp.trim().toLowerCase();
        if (op.endsWith("in")) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
            if (values.isEmpty()) {
                return op.startsWith("not") ? " IS NULL OR 1 = 1" : " IS NULL AND 1 = 0";
            }
            params.addAll(values);
            return " " + op.toUpperCase() + " (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
        }
        if (value == null) {
            return "=".equals(op) ? " IS NULL" : " IS NOT NULL";
        }
        params.add(value);
        return " " + op.toUpperCase() + " ?";
    }
}
