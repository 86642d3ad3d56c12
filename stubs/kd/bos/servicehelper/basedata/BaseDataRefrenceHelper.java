/*
 * Stand-in for the host platform (kd.bos.*): tells whether rows of other tables point at a row,
 * through the columns the schema marks as references to its entity.
 */
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BaseDataRefrenceHelper {

    public static boolean isRefrenced(String entity, Object pk) {
        String sql = "SELECT TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC'"
                + " AND (REMARKS = ? OR REMARKS LIKE ?)";
        List<String> checks = DB.query(DBRoute.basedata, sql, new Object[]{entity, "%:" + entity}, rs -> {
            List<String> list = new ArrayList<>();
            while (rs.next()) {
                list.add("SELECT 1 FROM " + rs.getString(1) + " WHERE " + rs.getString(2) + " = ?");
            }
            return list;
        });
        for (String check : checks) {
            if (DB.query(DBRoute.basedata, check, new Object[]{pk}, rs -> rs.next())) {
                return true;
            }
        }
        return false;
    }

    /** The three trailing options (entities and fields to skip, extra options) are not used here. */
    public static Map<Object, BaseDataCheckRefrenceResult> checkRefrenced(String entity, Object[] pks, Set<String> skipEntities,
            Set<String> skipFields, Map<String, Object> options) {
        Map<Object, BaseDataCheckRefrenceResult> results = new HashMap<>();
        for (Object pk : pks) {
            results.put(pk, new BaseDataCheckRefrenceResult(isRefrenced(entity, pk)));
        }
        return results;
    }
}
