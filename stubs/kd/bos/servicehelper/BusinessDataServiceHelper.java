/* Stand-in for the host platform (kd.bos.*): loads whole data entities from the store. */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final int DEPTH = 2;

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        // This stub ignores the fields argument and loads every property of the entity, unlike the
        // platform, which loads only the listed properties.
        return ORM.load(EntityMetadataCache.getDataEntityType(entity), filters, null, DEPTH).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, "id", new QFilter("id", "=", pk).toArray());
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> found = ORM.load(EntityMetadataCache.getDataEntityType(entity), filters, null, DEPTH);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Nothing is cached in this stub, so each FromCache call reads the store again, unlike the
     * platform, which serves these calls from its data cache.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
        return loadSingle(entity, fields, filters);
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return loadSingle(entity, "id", filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entity) {
        return loadFromCache(entity, "id", new QFilter("id", "in", pks).toArray());
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        return loadFromCache(entity, fields, filters, null);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        ORM.load(EntityMetadataCache.getDataEntityType(entity), filters, orderBy, DEPTH).forEach(o -> map.put(o.getPkValue(), o));
        return map;
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }
}
