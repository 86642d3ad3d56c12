/*
 * Builds, formats, saves and looks up person names driven by configurable name formats. A name
 * format record points to a name structure whose visible entries decide which fields of a form's
 * data entity are copied into a new cts_name record, and the display string comes from NameUtil's
 * own getFormatName. Format lookup goes from a country-specific default, through the
 * country's allowed formats, to one enabled global default. The global default is reported as 0L
 * when none is found. The structure's visible fields are also turned into NameConfigStruct lists
 * for building input forms. Title and positional title get their choices from enabled cts_title
 * records.
 */
package kd.bos.name.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.i18n.mservice.BatchImportNameCtlHelper;
import kd.bos.lang.Lang;
import kd.bos.name.entity.NameConfigStruct;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

public class NameUtil {

    /**
     * Entity key of the name format records; saveName, getFormatName and the default-format
     * lookups all load from it.
     */
    private static final String CTS_NAME_CONFIG_FORMAT = "cts_nameconfigformat";

    /**
     * 保存姓名
     *
     * @return name id
     */
    public static Long saveName(AbstractFormPlugin plugin) {
        // The view must have been opened with a Long custom param "nameconfigformatid" and must
        // have a parent view, because source and country are read from that parent.
        IFormView view = plugin.getView();

        //名称格式配置标识
        Long nameConfigFormatId = (Long) view.getFormShowParameter().getCustomParam("nameconfigformatid");
        Object source = view.getParentView().getFormShowParameter().getCustomParams().get("source");
        Object country = view.getParentView().getModel().getValue("country");

        //获取国家对应格式
        DynamicObject configFormat = BusinessDataServiceHelper.loadSingle(nameConfigFormatId, CTS_NAME_CONFIG_FORMAT);
        //获取格式配置信息
        Long nameConfigStructId = (Long) ((DynamicObject) configFormat.get("nameconfig")).getPkValue();
        // The format only references its structure, so a second load is needed to reach the
        // structure's entry rows.
        DynamicObject configStruct = BusinessDataServiceHelper.loadSingle(nameConfigStructId, "cts_nameconfigstruct");
        DynamicObjectCollection structColl = (DynamicObjectCollection) configStruct.get("entryentity");

        MainEntityType type = EntityMetadataCache.getDataEntityType("cts_name");

        DynamicObject dataEntity = plugin.getView().getModel().getDataEntity();
        DynamicObject nameSaveDy = new DynamicObject(type);
        // Only entries flagged isshow are copied, so hidden fields never reach the saved name even
        // if the data entity holds values for them.
        for (DynamicObject structItem : structColl) {
            if (structItem.getBoolean("isshow")) {
                // The preset field's number doubles as the property key on both the form entity
                // and cts_name, so the two entity types must share those field keys.
                String key = ((DynamicObject) structItem.get("preconfigid")).getString("number");
                nameSaveDy.set(key, dataEntity.get(key));
            }
        }
        //姓名字符串
        String formatName = getFormatName(nameConfigFormatId, plugin.getView().getModel().getDataEntity());
        // Number and name both get the same formatted string, so the saved record can be found by
        // either.
        nameSaveDy.set("number", formatName);
        nameSaveDy.set("name", formatName);
        nameSaveDy.set("source", source);
        // The format's primary key is re-parsed through toString to store it as a Long, whatever
        // numeric type getPkValue returns.
        nameSaveDy.set("nameconfig", Long.valueOf(configFormat.getPkValue().toString()));
        nameSaveDy.set("country", country);
        //调用SaveService保存
        DynamicObject[] save = SaveServiceHelper.save(new DynamicObject[]{nameSaveDy});
        // Only one object is saved, so the first element of the result carries the new record's
        // id.
        return Long.valueOf(save[0].getPkValue().toString());
    }

    /**
     * 获取格式化后的字符串
     */
    @Deprecated
    private static String getFormatName(Long configFormatId, Object dataEntity) {
        //获取国家对应名称格式
        DynamicObject configFormat = BusinessDataServiceHelper.loadSingle(configFormatId, CTS_NAME_CONFIG_FORMAT);
        // A missing format is reported with a RuntimeException rather than returning an empty
        // name.
        if (configFormat == null) {
            throw new RuntimeException("this name config format is not exist");
        }

        //获取字符串
        StringBuilder sb = new StringBuilder();
        DynamicObjectCollection formatColl = (DynamicObjectCollection) configFormat.get("entryentity");
        // Entries are appended in collection order. For example, prefix "Dr. ", content "Li",
        // empty suffix and isspacesplit true give "Dr. Li ".
        for (DynamicObject formatItem : formatColl) {
            DynamicObject namePreField = (DynamicObject) formatItem.get("preconfigid");
            String content = null;
            // Values are read by the preset field number from either a DynamicObject or a Map. Any
            // other input type leaves content null, and that entry is skipped.
            if (dataEntity instanceof DynamicObject) {
                content = ((DynamicObject) dataEntity).getString(namePreField.getString("number"));
            } else if (dataEntity instanceof Map) {
                content = ((Map<String, String>) dataEntity).get(namePreField.getString("number"));
            }
            // An entry contributes only when it is marked isinclude and its value is non-empty, so
            // its prefix and suffix never appear on their own.
            boolean isInclude = formatItem.getBoolean("isinclude");
            if (isInclude && StringUtils.isNotEmpty(content)) {
                String prefix = formatItem.getString("prefix");
                String suffix = formatItem.getString("suffix");
                boolean isSpaceSplit = formatItem.getBoolean("isspacesplit");
                sb.append(StringUtils.isNotEmpty(prefix) ? prefix : "");
                sb.append(content);
                sb.append(StringUtils.isNotEmpty(suffix) ? suffix : "");
                sb.append(isSpaceSplit ? " " : "");
            }
        }
        String formatStr = sb.toString();
        // When nothing was appended, a single space is returned instead of an empty string.
        if (StringUtils.isEmpty(formatStr)) {
            formatStr = " ";
        }
        return formatStr;
    }

    /**
     * 获取格式化后的字符串
     */
    public static String getNameFormatStr(Long configFormatId, Map<String, String> dataEntity) {
        return getFormatName(configFormatId, dataEntity);
    }

    /**
     * 获取默认的国家对应名称格式ID，如果设置了全局默认，则无论如何最差的情况也能保证有一个可用的姓名格式ID
     */
    @Deprecated
    public static Long getDefaultNameStyleId(Long countryId) throws Exception {
        // Only enabled formats qualify, both for the country default and for the global fallback.
        QFilter enableFilter = new QFilter("enable", "=", "1");
        if (null != countryId) {
            QFilter countryFilter = new QFilter("country.fbasedataid", "=", countryId);
            QFilter defaultFilter = new QFilter("iscountrydefault", "=", "1");

            // country is matched through its fbasedataid sub-field. The record must also be
            // flagged as the country default and be enabled.
            DynamicObject defaultNameFormat = BusinessDataServiceHelper.loadSingle(CTS_NAME_CONFIG_FORMAT, "id",
                    new QFilter[]{countryFilter, defaultFilter, enableFilter});
            if (null != defaultNameFormat) {
                return Long.valueOf(defaultNameFormat.getPkValue().toString());
            }
        }
        //查找全局默认的
        return getGlobalDefaultNameStyleId(enableFilter);
    }

    /**
     * 获取当前国家对应的名称格式可选范围
     *
     * @param countryId 归属国家
     * @return 名称格式ID
     */
    public static Set<Long> getCountryNameTextStyles(Long countryId) {
        // Collects every format id linked to the country in the mapping table, then adds the
        // global default when one exists.
        String sql = "select fid from t_cts_nameconfigcountries where fcountry = " + countryId;
        Set<Long> ids = new HashSet<>(16);
        DB.query(DBRoute.basedata, sql, rs -> {
            while (rs.next()) {
                ids.add(rs.getLong("fid"));
            }
            return null;
        });
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // 0L from the global lookup means there is no enabled global default, so nothing is added
        // for it.
        Long id = getGlobalDefaultNameStyleId(enableFilter);
        if (id != 0L) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * 获取当前国家对应的默认名称格式，可能有可能没有（没有时，返回0L） 若未设置默认时，则会尝试返回全局默认
     *
     * @param countryId 归属国家
     * @return 名称格式ID
     */
    public static Long getCountryDefaultNameStyleId(Long countryId) {
        // If several rows are flagged default, the loop keeps the last one read.
        String sql = "select fid from t_cts_nameconfigcountries where fisdefault = '1' and fcountry = " + countryId;
        return DB.query(DBRoute.basedata, sql, rs -> {
            Long id = null;
            while (rs.next()) {
                id = rs.getLong("fid");
            }
            if (id != null) {
                return id;
            }
            // The global fallback runs inside the result-set callback, only when the country has
            // no default row. It can yield 0L.
            QFilter enableFilter = new QFilter("enable", "=", "1");
            return getGlobalDefaultNameStyleId(enableFilter);
        });
    }

    /**
     * 查找全局默认的姓名格式
     */
    public static Long getGlobalDefaultNameStyleId(QFilter enableFilter) {
        // Starts at 0L so that "no enabled global default" is returned as 0L rather than null.
        long nameStyleId = 0L;
        QFilter isGlobalDefaultFilter = new QFilter("isglobaldefault", "=", "1");
        DynamicObject globalDefaultFormat = BusinessDataServiceHelper.loadSingle(CTS_NAME_CONFIG_FORMAT, "id",
                new QFilter[]{isGlobalDefaultFilter, enableFilter});
        if (null != globalDefaultFormat) {
            nameStyleId = Long.parseLong(globalDefaultFormat.getPkValue().toString());
        }
        return nameStyleId;
    }

    /**
     * 获取默认名称格式
     *
     * @param countryNumber 国家编码
     * @param countryName   国家名称
     */
    public static DynamicObject getCountryDefaultNameStyleId(String countryNumber, String countryName) {
        return BatchImportNameCtlHelper.getCountryDefaultNameStyleId(countryNumber, countryName);
    }

    /**
     * 校验名称和地址SAVE方法传入的姓名格式是否在根据国家获取到的姓名格式范围内
     */
    public static boolean checkCountryNameStyle(String countryNumber, String styleNumber) {
        return BatchImportNameCtlHelper.checkCountryNameStyle(countryNumber, styleNumber);
    }

    /**
     * 获取名称异构的默认格式
     *
     * @param nameConfigStructId 名称异构ID
     */
    public static List<NameConfigStruct> getNameStyleConfig(Long nameConfigStructId, Map<String, String> defaultValueMap) {
        List<NameConfigStruct> nameConfigStructList = new ArrayList<>();

        // Joins each structure entry to its preset field and to that field's name in the current
        // locale, keeping only visible entries in their configured sequence.
        StringBuilder builder = new StringBuilder();
        builder.append(" SELECT namefieldL.fname,namefield.fnumber,fcustomlabel,ftype,fbdtype,fisrequired ");
        builder.append(" FROM t_cts_nameconfigstruct struct ");
        builder.append(" INNER JOIN t_cts_nameprefield namefield on struct.fpreconfigid = namefield.fid ");
        builder.append(" INNER JOIN t_cts_nameprefield_l namefieldL on namefield.fid = namefieldL.fid AND namefieldL.flocaleid = ? ");
        builder.append(" WHERE struct.fid = ? and struct.fisshow = '1' order by struct.fseq");

        // The parameters bind in placeholder order: first the locale for flocaleid, then the
        // structure id for struct.fid.
        DB.query(DBRoute.basedata, builder.toString(), new Object[]{Lang.get().name(), nameConfigStructId}, rs -> {
            while (rs.next()) {
                String number = rs.getString("fnumber");
                NameConfigStruct nameConfigStruct = new NameConfigStruct();
                if (defaultValueMap != null && !defaultValueMap.isEmpty()) {
                    nameConfigStruct.setDefaultValue(defaultValueMap.get(number));
                }
                nameConfigStruct.setFieldKey(number);
                nameConfigStruct.setFieldName(rs.getString("fname"));
                // An ftype of 1 marks the field as base data. Any other value is treated as a
                // plain field.
                nameConfigStruct.setBasedata(rs.getInt("ftype") == 1);
                nameConfigStruct.setFormId(rs.getString("fbdtype"));
                nameConfigStruct.setMustInput(rs.getBoolean("fisrequired"));
                nameConfigStruct.setCustomerTag(rs.getString("fcustomlabel"));
                // Only title and positionaltitle get a dropdown list, loaded from cts_title.
                if (isComboField(number)) {
                    nameConfigStruct.setComboValues(getComboItems(number));
                }
                nameConfigStructList.add(nameConfigStruct);
            }
            return nameConfigStructList;
        });
        // The callback filled this same list, so returning it here gives the rows in fseq order,
        // or an empty list.
        return nameConfigStructList;
    }

    /**
     * 是否为下拉项目的字段
     */
    private static boolean isComboField(String key) {
        if ("title".equals(key) || "positionaltitle".equals(key)) {
            return true;
        }
        return false;
    }

    /**
     * 获取下拉项目的内容
     */
    private static List<String> getComboItems(String key) {
        QFilter typeFilter = null;
        // title maps to type 0 and positionaltitle to type 1. Callers only pass keys accepted by
        // isComboField, so typeFilter is set.
        if (key.equals("title")) {
            typeFilter = new QFilter("type", "=", "0");
        } else if (key.equals("positionaltitle")) {
            typeFilter = new QFilter("type", "=", "1");
        }
        QFilter enableFilter = new QFilter("enable", "=", "1");
        ORM orm = ORM.create();
        // 加载多语言字段
        orm.hint().setLoadMultiLang(true);
        DynamicObjectCollection titleArray = orm.query("cts_title", "id,name", new QFilter[]{typeFilter, enableFilter});

        List<String> nameList = new ArrayList<>(10);
        for (DynamicObject title : titleArray) {
            nameList.add(title.getLocaleString("name").toString());
        }
        return nameList;
    }

    /**
     * 获取名称异构的必填字段
     */
    public static List<String> getStructNameMustInputField(String number) {
        return BatchImportNameCtlHelper.getStructNameMustInputField(number);
    }
}
