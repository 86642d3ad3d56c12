/*
 * Stand-in for the host platform (kd.bos.*): name format look-ups for importing names, answered
 * from the store's name formats, their countries and structures.
 */
package kd.bos.i18n.mservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BatchImportNameCtlHelper {

    private static final String FORMAT = "cts_nameconfigformat";

    /** The enabled format flagged default for the country (by number, else by name), else the global default. */
    public static DynamicObject getCountryDefaultNameStyleId(String countryNumber, String countryName) {
        QFilter countryFilter = StringUtils.isNotBlank(countryNumber) ? new QFilter("number", "=", countryNumber)
                : new QFilter("name", "=", countryName);
        DynamicObject country = BusinessDataServiceHelper.loadSingle("bd_country", "id", countryFilter.toArray());
        QFilter enable = new QFilter("enable", "=", "1");
        if (country != null) {
            DynamicObject format = BusinessDataServiceHelper.loadSingle(FORMAT, "id", new QFilter[]{enable,
                    new QFilter("country.country", "=", country.getPkValue()).and("country.isdefault", "=", "1")});
            if (format != null) {
                return format;
            }
        }
        return BusinessDataServiceHelper.loadSingle(FORMAT, "id", new QFilter[]{enable, new QFilter("isglobaldefault", "=", "1")});
    }

    /** Whether the format is offered for the country, or is the enabled global default. */
    public static boolean checkCountryNameStyle(String countryNumber, String styleNumber) {
        DynamicObject format = BusinessDataServiceHelper.loadSingle(FORMAT, "id", new QFilter("number", "=", styleNumber).toArray());
        if (format == null) {
            return false;
        }
        if (format.getBoolean("enable") && format.getBoolean("isglobaldefault")) {
            return true;
        }
        return format.getDynamicObjectCollection("country").stream()
                .anyMatch(row -> countryNumber.equals(row.getDynamicObject("country").getString("number")));
    }

    /** The field numbers of the structure's shown and required fields. */
    public static List<String> getStructNameMustInputField(String number) {
        List<String> fields = new ArrayList<>();
        DynamicObject struct = BusinessDataServiceHelper.loadSingle("cts_nameconfigstruct", "id", new QFilter("number", "=", number).toArray());
        if (struct != null) {
            for (DynamicObject row : struct.getDynamicObjectCollection("entryentity")) {
                if (row.getBoolean("isshow") && row.getBoolean("isrequired")) {
                    fields.add(row.getDynamicObject("preconfigid").getString("number"));
                }
            }
        }
        return fields;
    }
}
