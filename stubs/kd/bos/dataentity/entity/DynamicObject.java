/*
 * Stand-in for the host platform (kd.bos.*): one data entity, its values by property name. It
 * remembers which properties were set, so an update writes only those.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.MainEntityType;

public class DynamicObject implements Serializable {

    private final MainEntityType type;
    private final Map<String, Object> values = new HashMap<>();
    /** Host side: the properties set since the entity was loaded or saved. */
    public final Set<String> changed = new LinkedHashSet<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(MainEntityType type) {
        this.type = type;
        if (type != null) {
            type.entries.keySet().forEach(entry -> values.put(entry, new DynamicObjectCollection()));
        }
    }

    public MainEntityType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
        changed.add(name);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        String value = getString(name);
        return value == null ? 0L : Long.parseLong(value);
    }

    public int getInt(String name) {
        String value = getString(name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof LocaleString ? (LocaleString) value : new LocaleString(value == null ? null : value.toString());
    }
}
