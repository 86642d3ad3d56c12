/*
 * Stand-in for the host platform (kd.bos.*): an entity type, its properties with their columns and
 * its entries, read by EntityMetadataCache from the store's schema.
 */
package kd.bos.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType implements Cloneable, Serializable {

    private final String name;
    /** Host side: the table the rows live in (null for a form with no table). */
    public final String table;
    public Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    public Map<String, MainEntityType> entries = new LinkedHashMap<>();

    public MainEntityType(String name, String table) {
        this.name = name;
        this.table = table;
    }

    public String getName() {
        return name;
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    public void registerSimpleProperty(DynamicProperty property) {
        addProperty(property);
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = (MainEntityType) super.clone();
        copy.properties = new LinkedHashMap<>(properties);
        copy.entries = new LinkedHashMap<>(entries);
        return copy;
    }

    /** Host side: the column of a property name, or a raw column name such as FSEQ. */
    public String column(String name) {
        DynamicProperty property = properties.get(name);
        if (property != null && property.column != null) {
            return property.column;
        }
        String raw = name.toLowerCase();
        if (EntityMetadataCache.columns(table).containsKey(raw)) {
            return raw;
        }
        throw new IllegalArgumentException(this.name + " has no field " + name);
    }
}
