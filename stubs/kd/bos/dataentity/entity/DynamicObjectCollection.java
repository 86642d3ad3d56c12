/* Stand-in for the host platform (kd.bos.*): the rows of an entry or of a query. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
