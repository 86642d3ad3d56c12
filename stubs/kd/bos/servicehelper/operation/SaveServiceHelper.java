/* Stand-in for the host platform (kd.bos.*): writes data entities to the store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] objects) {
        ORM.save(objects, true);
        return objects;
    }

    /** Writes only the properties set on each entity to its existing row. */
    public static void update(DynamicObject[] objects) {
        ORM.save(objects, false);
    }
}
