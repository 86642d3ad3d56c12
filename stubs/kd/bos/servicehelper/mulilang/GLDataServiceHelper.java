/*
 * Stand-in for the host platform (kd.bos.*): repairs multilingual texts. For each listed field it
 * gives every row of the entity a text in the locale's row of the t_x_l table, taken from the main
 * table; with fillBlank, a blank text already there is filled too.
 */
package kd.bos.servicehelper.mulilang;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class GLDataServiceHelper {

    public static String getDefaultLocaleId() {
        return "zh_CN";
    }

    public static void repairData(String entity, List<String> fields, String localeId, boolean fillBlank) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        String table = type.table;
        for (String field : fields) {
            String column = type.column(field);
            DB.execute("INSERT INTO " + table + "_l (fid, flocaleid, " + column + ") SELECT m.fid, ?, m." + column + " FROM " + table
                    + " m WHERE NOT EXISTS (SELECT 1 FROM " + table + "_l l WHERE l.fid = m.fid AND l.flocaleid = ?)", localeId, localeId);
            if (fillBlank) {
                DB.execute("UPDATE " + table + "_l l SET " + column + " = (SELECT m." + column + " FROM " + table + " m WHERE m.fid = l.fid)"
                        + " WHERE l.flocaleid = ? AND (l." + column + " IS NULL OR l." + column + " = '')", localeId);
            }
        }
    }
}
