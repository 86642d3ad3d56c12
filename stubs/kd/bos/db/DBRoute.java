/* Stand-in for the host platform (kd.bos.*): names the database route; there is one store here. */
package kd.bos.db;

public class DBRoute {
    public static final DBRoute basedata = new DBRoute();
}
