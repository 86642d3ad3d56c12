/*
 * Builds and uses the address form layout described by an address model (cts_addressconfig): which
 * fields show, their labels, widths, types and line breaks, plus the text rendering of an address
 * and the saving of an address record. The layout is built in a fixed order:
 * calculateLoadAdminLevel caps the administrative division depth by the country's enabled levels,
 * checkIsShow collects the shown division levels, createLineWrapList turns each shown structure
 * row into an AddressFieldMetadata, and lineWrap assigns row breaks. saveAddress, getFormatStr and
 * checkLatitudeLongitude read that layout through buildAddressFieldMetas, which keeps it as JSON
 * in the page cache. Formatting walks the model's format rows and appends each included field's
 * prefix, value, suffix and optional trailing space. Further helpers flatten a map search JSON
 * result into field values and query the pre-configuration table and division level tables.
 */
package kd.bos.address.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.address.entity.AddressFieldMetadata;
import kd.bos.address.enums.AddressFieldLengthEnum;
import kd.bos.address.enums.AddressFiledTypeEnum;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.id.ID;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 地址处理工具类
 *
 */
public class AddressUtil {

	/**
	 * 拼装实体：地址基础数据预配置表
	 */
	private static final String CTS_ADDRESS_PRE_CONFIG = "cts_addresspreconfig";
	
	/**
	 * Property and key names used on the address record and the pre-configuration rows;
	 * SELECT_FIELDS is the column list for getPreConfigList.
	 */
	private static final String ID_KEY = "id";
	private static final String SOURCE = "source";
	private static final String NUMBER = "number";
	private static final String NAME = "name";
	private static final String SELECT_FIELDS = "id,number,name";
	/**
	 * Custom parameter keys of the form show parameter that carry the address model id, the
	 * country id and the source entity written into the saved record.
	 */
	private static final String ADDR_CONFIG_ID = "addrconfigid";
	private static final String ADDR_COUNTRY_ID = "addrcountryid";
	private static final String SOURCE_ENTITY_ID = "sourceEntityId";
	
	/**
	 * 地址
	 */
	private static final String CTS_ADDRESS = "cts_address";
	/**
	 * 地址模型
	 */
	private static final String CTS_ADDRESS_CONFIG = "cts_addressconfig";

	/**
	 * Columns of a row in the model's format entry: whether the field is included, whether it
	 * starts a new line, prefix, suffix, and an optional attribute whose columnname replaces the
	 * base data name.
	 */
	private static final String FORMAT_ENTRY_ENTITY = "formatentryentity";
	private static final String FORMAT_IS_INCLUDE = "formatisinclude";
	private static final String FORMAT_IS_NEW_LINE = "formatisnewline";
	private static final String FORMAT_PREFIX = "formatprefix";
	private static final String FORMAT_SUFFIX = "formatsuffix";
	private static final String FORMAT_REPLACEA_ATTR = "formatreplaceattr";

	/**
	 * Written before a formatted piece whose format row asks for a new line, both in the stored
	 * address text and in the preview.
	 */
	private static final String LINE_FEED = "\r\n";

	private static final String STRUCT_ENTRY_ENTITY = "structentryentity";
	/**
	 * The shown flag is compared as its string form against TRUE in checkIsShow and
	 * createLineWrapList.
	 */
	private static final String STRUCT_IS_SHOW = "structisshow";
	private static final String STRUCT_IS_REQUIRED = "structisrequired";
	private static final String TRUE = "true";

	/**
	 * Links a structure row to its row in the pre-configuration table; that row's number becomes
	 * the field key.
	 */
	private static final String STRUCT_PRE_CONFIG_ID = "structpreconfigid";
	private static final String BD_COUNTRY = "bd_country";

	/**
	 * Structure row columns for the user label, a forced line break and a length code (see
	 * LENGTH_SHORT and the following constants).
	 */
	private static final String STRUCT_USER_DEFINE_TAG = "structuserdefinetag";
	private static final String STRUCT_IS_NEW_LINE = "structisnewline";
	private static final String STRUCT_LENGTH_SPEC = "structlengthspec";
	
	/**
	 * Prefix of division field keys; handleAdminDivisionBaseData appends a level to build a
	 * previous key, e.g. level 2 gives "admindivisionid2", and getAdminLevelPreConfigList uses it
	 * as a like pattern.
	 */
	private static final String ADMINDIVISION_ID = "admindivisionid";
	private static final String LEVEL = "level";

	/**
	 * Length codes of a structure row; createLineWrapList maps them to the length enum and
	 * lineWrap counts them as widths 1, 2 and 3 of a row that holds 3.
	 */
	private static final String LENGTH_SHORT = "1";
	private static final String LENGTH_MEDIUM = "2";
	private static final String LENGTH_LONG = "3";

	/**
	 * Columns of the saved address record for the model, the creating user and the creation time.
	 */
	private static final String CONFIG_ID = "configid";
	private static final String CREATOR_ID = "creatorid";
	private static final String CREATE_TIME = "createtime";

	private static final String FORMAT_PRE_CONFIG_ID = "formatpreconfigid";

	/**
	 * Page cache key under which buildAddressFieldMetas stores the built field list as a JSON
	 * string.
	 */
	private static final String BUILD_ADDRESS_FIELD_METAS_CACHE = "buildAddressFieldMetasCache";

	private static final String COUNTRY_ID = "countryid";

	private static final String BASE_TYPE = "basetype";

	/**
	 * Column alias of the MAX(FLEVEL) query in getMaxAdminLevelByCountryIds.
	 */
	private static final String MAX_LEVEL = "maxLevel";

	/**
	 * Column of the replace-attribute object naming the base data property to print in place of
	 * its name.
	 */
	private static final String COLUMN_NAME = "columnname";
	
	/**
	 * 预览格式化字符串属性，间隔分隔符
	 */
	private static final char SPACE_SEPARATOR = ' ';

	/**
	 * 格式化数据是否包含空白，“是”时末尾加个空格
	 */
	private static final String FORMAT_CONTAIN_BLANK = "containblank";

	/**
	 * 启用状态
	 */
	private static final String ENABLE = "enable";

	/**
	 * Filter field on division level records, and also the previous key given to the highest shown
	 * division level.
	 */
	private static final String COUNTRY = "country";
	
	private static final String BD_ADMINDIVISIONLEVEL = "bd_admindivisionlevel";
	
	/**
	 * Read both from a pre-configuration row (its division level) and from the model (the chosen
	 * maximum level).
	 */
	private static final String ADMIN_LEVEL = "adminlevel";
	
	private static final String IS_CONTAIN_ADMIN = "iscontainadmin";
	
	private static final String PARENT = "parent";
	
	private static final String BD_ADMINDIVISION = "bd_admindivision";
	
	/**
	 * Page cache key whose JSON map of property names to values is applied to the record in
	 * saveAddress after the field values are copied.
	 */
	private static final String SAVE_VALUE_CACHE = "saveValueCache";

	/**
	 * 保存地址
	 * @param pageCache
	 * @param view
	 * @param dataModel
	 * @param isPC
	 * @return
	 */
	public static boolean saveAddress(IPageCache pageCache, IFormView view, IDataModel dataModel, boolean isPC){

		// Only the PC client runs the zero latitude and longitude check; other clients go straight
		// on to building the record.
		if (isPC && !checkLatitudeLongitude(pageCache, view, dataModel)) {
			return false;
		}
		
		// The model id parameter is cast to Long as it is, whereas the country id is parsed from
		// its string form, so the country parameter may arrive as a string or a number.
		Long addrConfigId = (Long)view.getFormShowParameter().getCustomParam(ADDR_CONFIG_ID);

		Long addrCountryId = Long.valueOf(view.getFormShowParameter().getCustomParam(ADDR_COUNTRY_ID).toString());

		String sourceEntityId = (String) view.getFormShowParameter().getCustomParam(SOURCE_ENTITY_ID);

		MainEntityType type = EntityMetadataCache.getDataEntityType(CTS_ADDRESS);
		DynamicObject addressSaveDy = new DynamicObject(type);
		// The id is generated before saving so that, on success, the same value can be returned to
		// the parent view.
		Long id = ID.genLongId();
		addressSaveDy.set(ID_KEY, id);
		addressSaveDy.set(SOURCE, sourceEntityId);
		addressSaveDy.set(COUNTRY_ID, BusinessDataServiceHelper.loadSingle(addrCountryId, BD_COUNTRY));
		addressSaveDy.set(CONFIG_ID, BusinessDataServiceHelper.loadSingle(addrConfigId, CTS_ADDRESS_CONFIG));
		
		// Each shown field's value is copied from the form's data entity under the same key;
		// fields not in the layout stay unset.
		List<AddressFieldMetadata> fields = buildAddressFieldMetas(view.getFormShowParameter(), pageCache);
		for (AddressFieldMetadata metadata : fields) {
			addressSaveDy.set(metadata.getFieldKey(), dataModel.getDataEntity().get(metadata.getFieldKey()));
		}
		// The stored name is the full formatted address text built from the same layout and model.
		String name = getFormatStr(view, pageCache, addrConfigId, dataModel, addrCountryId);

		// Text longer than 1024 characters stops the save with an error notice; nothing is
		// written.
		if(name.length() > 1024){
			String msg = ResManager.loadKDString("地址文本超长（最大长度：1024），请更正后保存。","AddressUtil_0",
					"bos-address-formplugin");
			view.showErrorNotification(msg);
			return false;
		}

		// Cached values override whatever was copied from the model. A decimal property gets a
		// BigDecimal rounded half up to its scale, e.g. "3.14159" with scale 2 becomes 3.14; every
		// other property is set with the raw string.
		if(pageCache != null && pageCache.get(SAVE_VALUE_CACHE) != null){
			Map<String,String> map = (Map<String, String>) SerializationUtils.fromJsonString(pageCache.get(SAVE_VALUE_CACHE), Map.class);
			map.forEach((propName , value) -> {
				DynamicProperty property = addressSaveDy.getDynamicObjectType().getProperty(propName);
				if(property instanceof DecimalProp){
					DecimalProp decimalProp = (DecimalProp)property;
					BigDecimal val = new BigDecimal(value);
					val = val.setScale(decimalProp.getScale(), BigDecimal.ROUND_HALF_UP);
					addressSaveDy.set(propName,val);
				}else{
					addressSaveDy.set(propName,value);
				}
			});
		}
		// Set after the cached overrides, so a cached entry for the name, enable, creator or
		// create time is replaced here.
		addressSaveDy.set(NAME,name);
		addressSaveDy.set(ENABLE, '1');
		addressSaveDy.set(CREATOR_ID, RequestContext.get().getCurrUserId());
		addressSaveDy.set(CREATE_TIME, new Date());

		// Saves through the standard save operation, so the entity's own validations run on the
		// new record.
		OperationResult operationResult = OperationServiceHelper.executeOperate("save", CTS_ADDRESS,
				new DynamicObject[]{addressSaveDy}, OperateOption.create());

		if(operationResult.isSuccess()){
			// The parent view receives the id generated above.
			view.returnDataToParent(id);
			return true;
		}else{
			// Messages of all errors and validation failures are joined with no separator into one
			// notice.
			StringBuilder stringBuilder = new StringBuilder();
			for (IOperateInfo info : operationResult.getAllErrorOrValidateInfo()) {
				stringBuilder.append(info.getMessage());
			}
			view.showErrorNotification(stringBuilder.toString());
			return false;
		}
	}

	/**
	 * 必录校验经纬度是否是0
	 * @param pageCache
	 * @param view
	 * @param dataModel
	 * @return
	 */
	private static boolean checkLatitudeLongitude(IPageCache pageCache, IFormView view, IDataModel dataModel) {
		
		List<AddressFieldMetadata> fields = buildAddressFieldMetas(view.getFormShowParameter(), pageCache);
		
		// Only the longitude and latitude fields that are marked required are checked; a value
		// comparing equal to zero, such as 0 or 0.000, puts the field's label in the list.
		List<String> errorFieldList = fields.stream().filter(field -> {
			if (("longitude".equals(field.getFieldKey()) || "latitude".equals(field.getFieldKey())) && field.getMustInput()) {
				BigDecimal val = (BigDecimal) dataModel.getDataEntity().get(field.getFieldKey());
				return val.compareTo(BigDecimal.ZERO) == 0;
			}
			return false;
		}).map(AddressFieldMetadata::getFieldName).collect(Collectors.toList());
		
		// Both labels, when both fail, are joined with "、" into one tip and the save is refused.
		if (errorFieldList.size() != 0) {
			String errorTips = String.format(ResManager.loadKDString("%s暂不支持录入0。",
					"AddressUtil_1", "bos-address-formplugin"), String.join("、", errorFieldList));
			view.showTipNotification(errorTips);
			return false;
		}
		
		return true;
		
	}

	/**
	 * return addressFieldMetadata list
	 * @param addrConfigId
	 * @param addrCountryId
	 * @return
	 */
	private static List<AddressFieldMetadata> getAddressFieldMetas(Long addrConfigId, Long addrCountryId){
		
		// Same pipeline as buildAddressFieldMetas(Long, DynamicObject), but the model is loaded by
		// id and no page cache is used.
		DynamicObject addrConfigDy = BusinessDataServiceHelper.loadSingle(addrConfigId, CTS_ADDRESS_CONFIG);

		DynamicObjectCollection addrSturctConfigColl = addrConfigDy.getDynamicObjectCollection(STRUCT_ENTRY_ENTITY);
		
		List<AddressFieldMetadata> list = new ArrayList<>();

		//行政区数据最大载入层级：根据国家和地址模型的配置来确定行政区基础数据录入框显示的最大层级
		int loadMaxAdminLevel = calculateLoadAdminLevel(addrCountryId, addrConfigDy);
		
		//显示的行政区级别信息：根据级别信息来构建下一级与上一级行政区的关系（priviousKey）
		TreeSet<Integer> admindivisionLevelInfoSet = new TreeSet<>();
		
		// checkIsShow must fill the level set before createLineWrapList, because each division
		// field's previous key is taken from that set.
		checkIsShow(addrSturctConfigColl, loadMaxAdminLevel, admindivisionLevelInfoSet);
		
		createLineWrapList(addrSturctConfigColl, loadMaxAdminLevel, addrCountryId, admindivisionLevelInfoSet, list);
		
		// Breaks are assigned only after the whole list exists, since a field's break depends on
		// the widths of the fields before it.
		lineWrap(list);
		
		return list;
	}

	/**
	 * 根据地址模型返回地址需要占用的行数
	 * @param addrConfigDy
	 * @param addrCountryId
	 * @return
	 */
	public static int getLineCountByAddrConfig(DynamicObject addrConfigDy, Long addrCountryId) {
		// Builds the same layout as buildAddressFieldMetas and then counts its rows.
		DynamicObjectCollection addrSturctConfigColl = addrConfigDy.getDynamicObjectCollection(STRUCT_ENTRY_ENTITY);
		
		List<AddressFieldMetadata> list = new ArrayList<>();

		//行政区数据最大载入层级：根据国家和地址模型的配置来确定行政区基础数据录入框显示的最大层级
		int loadMaxAdminLevel = calculateLoadAdminLevel(addrCountryId, addrConfigDy);

		//显示的行政区级别信息：根据级别信息来构建下一级与上一级行政区的关系（priviousKey）
		TreeSet<Integer> admindivisionLevelInfoSet = new TreeSet<>();

		checkIsShow(addrSturctConfigColl, loadMaxAdminLevel, admindivisionLevelInfoSet);

		createLineWrapList(addrSturctConfigColl, loadMaxAdminLevel, addrCountryId, admindivisionLevelInfoSet, list);

		lineWrap(list);

		// The first field always opens row one and each later field flagged nextLine opens
		// another. Widths short, short, long, medium with no preset breaks are flagged false,
		// false, true, true by lineWrap, giving 3; an empty layout gives 0.
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			AddressFieldMetadata metadata = list.get(i);
			if (i == 0 || (i > 0 && metadata.getNextLine())) {
				count++;
			}
		}

		return count;
	}

	/**
	 * 根据模板获取预览地址内容
	 * @param formView
	 * @param pageCache
	 * @param addrConfigId
	 * @param dataModel
	 * @param addrCountryId
	 * @return
	 */
	private static String getFormatStr(IFormView formView, IPageCache pageCache, Long addrConfigId, IDataModel dataModel,Long addrCountryId) {
		// Reads the layout through the page cache, so the text matches the fields shown on the
		// form.
		List<AddressFieldMetadata> structMetadataList = buildAddressFieldMetas(formView.getFormShowParameter(), pageCache);
		return getFormatStr(structMetadataList, dataModel.getDataEntity(), addrConfigId,addrCountryId);
	}

	/**
	 * 根据模板获取预览地址内容
	 * @param structMetadataList
	 * @param dataEntity
	 * @param addrConfigId
	 * @param addrCountryId
	 * @return
	 */
	public static String getFormatStr(List<AddressFieldMetadata> structMetadataList, Object dataEntity, Long addrConfigId, Long addrCountryId) {
		// Keys of the shown fields; format rows of fields outside this set are skipped, except
		// country rows.
		Set<String> showFieldIdSet = new HashSet<>(16);
		for (AddressFieldMetadata field : structMetadataList) {
			showFieldIdSet.add(field.getFieldKey());
		}

		StringBuilder sb = new StringBuilder();
		DynamicObject addrConfigDy = BusinessDataServiceHelper.loadSingle(addrConfigId, CTS_ADDRESS_CONFIG);
		DynamicObjectCollection coll = addrConfigDy.getDynamicObjectCollection(FORMAT_ENTRY_ENTITY);
		// 包含在格式中的行政区格式行，按行政区级别从大到小排列
		List<DynamicObject> adminDivisionFormatList = new ArrayList<>();
		// The reversed comparator orders division rows by level number from largest to smallest;
		// if two included rows share a level, the later one is kept.
		TreeMap<Integer, DynamicObject> adminDivisionFormatMap = new TreeMap<>((a, b) -> b - a);
		for (DynamicObject dy : coll) {
			if (dy.getBoolean(FORMAT_IS_INCLUDE)) {
				DynamicObject addrPreConfigDy = BusinessDataServiceHelper.loadSingle(dy.getDynamicObject(FORMAT_PRE_CONFIG_ID).getLong(ID_KEY), CTS_ADDRESS_PRE_CONFIG);
				if (isAdminDivisionBaseData(addrPreConfigDy)) {
					adminDivisionFormatMap.put(addrPreConfigDy.getInt(ADMIN_LEVEL), dy);
				}
			}
		}
		adminDivisionFormatList.addAll(adminDivisionFormatMap.values());
		int index = -1;
		DynamicObject lastAdminDivisionFormatDy = null;
		// Finds the first division in that order whose field is shown and has a non-null value,
		// i.e. the one with the largest level number that holds data.
		for (int i = 0; i < adminDivisionFormatList.size(); i++) {
			DynamicObject formatDy = adminDivisionFormatList.get(i);
			DynamicObject addrPreConfigDy = BusinessDataServiceHelper.loadSingle(formatDy.getDynamicObject(FORMAT_PRE_CONFIG_ID).getLong(ID_KEY), CTS_ADDRESS_PRE_CONFIG);
			if (showFieldIdSet.contains(addrPreConfigDy.getString(NUMBER))) {
				Object value = null;
				if (dataEntity instanceof DynamicObject) {
					// On a DynamicObject the country key is never read, so a country row always
					// counts as having no value here; a Map entity is read for every key.
					if(!COUNTRY_ID.equals(addrPreConfigDy.getString(NUMBER))){
						value = ((DynamicObject)dataEntity).get(addrPreConfigDy.getString(NUMBER));
					}
				} else if (dataEntity instanceof Map) {
					value = ((Map)dataEntity).get(addrPreConfigDy.getString(NUMBER));
				} else {
					throw new RuntimeException("dataEntity type must is Map or DynamicObject");
				}
				if (value != null) {
					index = i;
					lastAdminDivisionFormatDy = formatDy;
					break;
				}
			}
		}
		// When a division with a larger level number than the one found has a line break
		// configured, the break moves to the found division. Example: levels 1 to 4, data only up
		// to level 2, a break on level 4: the level 2 row gets the break. This edits the loaded
		// format row in memory, which the rendering loop below then reads.
		if (index != -1) {
			// 找到有值的最低一级行政区；若比它更低级别的行政区配置了换行，则由它换行
			for (int i = 0; i < index; i++) {
				DynamicObject formatDy = adminDivisionFormatList.get(i);
				if (formatDy.getBoolean(FORMAT_IS_NEW_LINE)) {
					if (lastAdminDivisionFormatDy != null) {
						lastAdminDivisionFormatDy.set(FORMAT_IS_NEW_LINE, Boolean.TRUE);
					}
					break;
				}
			}
		}
		// Renders in the format entry's own order, not the division order used above.
		for (DynamicObject dy : coll) {
			DynamicObject addrPreConfigDy = BusinessDataServiceHelper.loadSingle(dy.getDynamicObject(FORMAT_PRE_CONFIG_ID).getLong(ID_KEY), CTS_ADDRESS_PRE_CONFIG);
			// Country rows stay even when no country field is shown, because their text comes from
			// the country id rather than from the entity.
			if(!showFieldIdSet.contains(addrPreConfigDy.getString(NUMBER)) && !isCountryBaseData(addrPreConfigDy)){
				continue;
			}
			if (dy.getBoolean(FORMAT_IS_INCLUDE)) {
				Object value = null;
				if (dataEntity instanceof DynamicObject) {
					if (!COUNTRY_ID.equals(addrPreConfigDy.getString(NUMBER))) {
						value = ((DynamicObject) dataEntity).get(addrPreConfigDy.getString(NUMBER));
					}
				} else if (dataEntity instanceof Map) {
					value = ((Map) dataEntity).get(addrPreConfigDy.getString(NUMBER));
				} else {
					throw new RuntimeException("dataEntity type must is Map or DynamicObject");
				}
				// The value is resolved here and handed over; for a DynamicObject the country
				// value stays null, which the country branch does not use.
				sb.append(getFormatStr(addrPreConfigDy, dy, value, addrCountryId));
			}
		}
		return sb.toString();
	}

	/**
	 * 根据模板获取预览地址内容
	 * @param dataEntity
	 * @param addrConfigId
	 * @param addrCountryId
	 * @return
	 */
	public static String getAddressFormatStr(Object dataEntity, Long addrConfigId,Long addrCountryId){
		// Builds the layout straight from the model and country, for callers without a form.
		List<AddressFieldMetadata> structMetadataList = getAddressFieldMetas(addrConfigId, addrCountryId);
		return getFormatStr(structMetadataList, dataEntity, addrConfigId, addrCountryId);
	}

	/**
	 * Renders one format row. Country rows load the country by id and ignore the value, other base
	 * data expects a DynamicObject value, type "3" fields expect a BigDecimal, and any other field
	 * expects a String.
	 */
	private static String getFormatStr(DynamicObject addrPreConfigDy, DynamicObject dy , Object value, Long addrCountryId) {
		String str;
		if(isBaseData(addrPreConfigDy)){
			if (isCountryBaseData(addrPreConfigDy)) {
				str = getCountryBaseDataFormatStr(dy, addrCountryId);
			} else {
				DynamicObject basedataDy = (DynamicObject)value;
				str = getBasedataFormatStr(dy,basedataDy);
			}
		}else{
			if("3".equals(addrPreConfigDy.getString("type"))){
				BigDecimal contentVal = (BigDecimal) value;
				// The number format is fetched through the integration service and forced to
				// exactly 8 fraction digits, so 1.5 prints with eight decimals in the format's own
				// separators.
				FormatObject formatObject = InteServiceHelper.getFormat(494148073165990912L);
				formatObject.getNumberFormat().setMaximumFractionDigits(8);
				formatObject.getNumberFormat().setMinimumFractionDigits(8);
				String content = FormatFactory.get(FormatTypes.Number).getFormat(formatObject).format(contentVal);
				str = getTextFormatStr(dy,content);
			}else{
				String content = (String)value;
				str = getTextFormatStr(dy,content);
			}
		}
		return str;
	}
	
	/**
	 * 获取预览的地址格式化字符串
	 *
	 * @param addrConfigDy
	 * @param addrCountryId
	 * @return
	 */
	public static String getPreviewFormatStr(DynamicObject addrConfigDy,Long addrCountryId) {

		// Produces a template preview rather than data: each included field shows as its label
		// between "&lt;" and "&gt;", wrapped in its prefix, suffix, optional new line and trailing
		// space.
		DynamicObjectCollection structList = addrConfigDy.getDynamicObjectCollection(STRUCT_ENTRY_ENTITY);
		DynamicObjectCollection formatList = addrConfigDy.getDynamicObjectCollection(FORMAT_ENTRY_ENTITY);

		StringBuilder sb = new StringBuilder();
		
		//行政区数据最大载入层级：根据国家和地址模型的配置来确定行政区基础数据录入框显示的最大层级
		int loadMaxAdminLevel = calculateLoadAdminLevel(addrCountryId, addrConfigDy);

		Set<Object> addressPreConfigIdSet = new HashSet<>();

		for (DynamicObject format : formatList) {
			addressPreConfigIdSet.add(format.getDynamicObject(FORMAT_PRE_CONFIG_ID).getPkValue());
		}
		// Loads all referenced pre-configuration rows in one cached call, keyed by primary key.
		Map<Object, DynamicObject> addressPreConfigMap = BusinessDataServiceHelper.loadFromCache(addressPreConfigIdSet.toArray(new Object[0]), CTS_ADDRESS_PRE_CONFIG);
		for (DynamicObject format : formatList) {
			DynamicObject struct = null;
			DynamicObject preFieldConfigDy = addressPreConfigMap.get(format.getDynamicObject(FORMAT_PRE_CONFIG_ID).getPkValue());
			// Format rows whose pre-configuration row was not found are left out of the preview.
			if (preFieldConfigDy == null) {
				continue;
			}
			if (isAdminDivisionBaseData(preFieldConfigDy)) {
				int adminlevel = preFieldConfigDy.getInt(ADMIN_LEVEL);
				//当前行政区级别大于最大载入层级不需要拼接
				if (adminlevel > loadMaxAdminLevel) {
					continue;
				}
			}
			// Finds the structure row for the same pre-configuration row so its user label can be
			// used; stays null when none matches.
			for (DynamicObject structDy : structList) {
				if (((DynamicObject) format.get(FORMAT_PRE_CONFIG_ID)).getPkValue().equals(((DynamicObject) structDy.get(STRUCT_PRE_CONFIG_ID)).getPkValue())) {
					struct = structDy;
					break;
				}
			}
			// Example: prefix empty, label "City", suffix "," and the blank flag set append
			// "&lt;City&gt;, ".
			if (format.getBoolean(FORMAT_IS_INCLUDE)) {// 格式化是否包括
				if (format.getBoolean(FORMAT_IS_NEW_LINE)) {// 是否换行
					sb.append(LINE_FEED);
				}
				String formatprefix = getFormatPrefix(format);
				sb.append(formatprefix);
				sb.append("&lt;");
				sb.append(getContent(struct, format,addrCountryId));
				sb.append("&gt;");
				String formatsuffix = getFormatSuffix(format);
				sb.append(formatsuffix);
				if (format.getBoolean(FORMAT_CONTAIN_BLANK)) {
					sb.append(SPACE_SEPARATOR);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Chooses the placeholder label: the field name for a country, the country's level name for a
	 * division (field name if blank), otherwise the user label of the structure row.
	 */
	private static String getContent(DynamicObject struct, DynamicObject format, Long addrCountryId) {
		DynamicObject preFieldConfigDy = BusinessDataServiceHelper.loadSingle(format.getDynamicObject(FORMAT_PRE_CONFIG_ID).getLong(ID_KEY), CTS_ADDRESS_PRE_CONFIG);
		String tag = "";
		//国家直接取字段名称
		if (isCountryBaseData(preFieldConfigDy)) {
			tag = preFieldConfigDy.getString(NAME);
		} 
		//行政区取行政区级别名称，为空取字段名称
		else if (isAdminDivisionBaseData(preFieldConfigDy)) {
			tag = getAdminDivisionLevelName(addrCountryId, preFieldConfigDy);
			if(StringUtils.isBlank(tag)){
				tag = preFieldConfigDy.getString(NAME);
			}
		}
		//其他取用户自定义名称，为空取字段名称
		else if (struct == null || StringUtils.isBlank(tag = struct.getString(STRUCT_USER_DEFINE_TAG))) {
			tag = preFieldConfigDy.getString(NAME);
		}
		return tag;
	}

	private static String getBasedataFormatStr(DynamicObject dy,DynamicObject basedataDy) {

		// A missing base data value renders as an empty string, so its new line, prefix and suffix
		// are dropped too.
		if(basedataDy == null){
			return "";
		}else{
           StringBuilder sb = new StringBuilder();
           if (dy.getBoolean(FORMAT_IS_NEW_LINE)) {// 是否换行
              sb.append(LINE_FEED);
           }
           String formatprefix = getFormatPrefix(dy);
           sb.append(formatprefix);
           String basedataStr;
           // With a replace attribute set, the property named by its columnname is printed instead
           // of the base data's name.
           Object o = dy.get(FORMAT_REPLACEA_ATTR);
		   if(o != null){
			   String attr = ((DynamicObject)o).getString(COLUMN_NAME);
			   basedataStr = basedataDy.getString(attr);
		   }else{
			   basedataStr = basedataDy.getString(NAME);
		   }
          sb.append(basedataStr);
          String formatsuffix = getFormatSuffix(dy);
          sb.append(formatsuffix);
          if(dy.getBoolean(FORMAT_CONTAIN_BLANK)){//数据是否包含空白
             sb.append(SPACE_SEPARATOR);
          }
          return sb.toString();
        } 
    }
	
	private static String getCountryBaseDataFormatStr(DynamicObject dy,Long countryId) {
		// Loaded again for every country row rendered; a country id that finds nothing renders as
		// an empty string.
		DynamicObject countryDy = BusinessDataServiceHelper.loadSingle(countryId, BD_COUNTRY);
		if(countryDy == null){
			return "";
		}else{
           StringBuilder sb = new StringBuilder();
           if (dy.getBoolean(FORMAT_IS_NEW_LINE)) {// 是否换行
              sb.append(LINE_FEED);
           }
           String formatprefix = getFormatPrefix(dy);
           sb.append(formatprefix);
           String basedataStr;
			Object o = dy.get(FORMAT_REPLACEA_ATTR);
			if(o != null){
				String attr = ((DynamicObject)o).getString(COLUMN_NAME);
				basedataStr = countryDy.getString(attr);
			}else{
				basedataStr = countryDy.getString(NAME);
			}
          sb.append(basedataStr);
          String formatsuffix = getFormatSuffix(dy);
          sb.append(formatsuffix);
          if (dy.getBoolean(FORMAT_CONTAIN_BLANK)) {// 数据是否包含空白
			  sb.append(SPACE_SEPARATOR);
		  }
          return sb.toString();
        }
	}
	
	private static String getTextFormatStr(DynamicObject dy,String content) {
		  StringBuilder sb = new StringBuilder();
		  // Blank text renders as nothing at all, so empty fields leave no prefix, suffix, break
		  // or space behind.
		  if(!StringUtils.isBlank(content)){//不为空
		     if (dy.getBoolean(FORMAT_IS_NEW_LINE)) {// 是否换行
				 sb.append(LINE_FEED);
			 }
			 String formatprefix = getFormatPrefix(dy);
			 sb.append(formatprefix);
  			 sb.append(content);
			 String formatsuffix = getFormatSuffix(dy);
			 sb.append(formatsuffix);
			 if (dy.getBoolean(FORMAT_CONTAIN_BLANK)) {// 数据是否包含空白
         	 	sb.append(SPACE_SEPARATOR);
			 }
         }
		return sb.toString();
  }

	/**
	 * A blank prefix, including one made only of spaces, is returned as an empty string;
	 * getFormatSuffix does the same for the suffix.
	 */
	private static String getFormatPrefix(DynamicObject dy) {
    	String formatprefix = dy.getString(FORMAT_PREFIX);
		if(!StringUtils.isBlank(formatprefix)){
			 return formatprefix;
		}
		return "";
    }
	
	private static String getFormatSuffix(DynamicObject dy) {
		String formatsuffix = dy.getString(FORMAT_SUFFIX);
		if(!StringUtils.isBlank(formatsuffix)){
			return formatsuffix;
		}
		return "";
    }

	/**
	 * 根据界面参数组装构建的列表对象<br>
	 * 结果会被标准序列化工具缓存（缓存的是JSON字符串）<br>
	 * 调用标准序列化工具反序列化出结果返回
	 *
	 * @param formShowParameter
	 * @param pageCache         用于将结果缓存（可为空）
	 * @return
	 */
	public static List<AddressFieldMetadata> buildAddressFieldMetas(FormShowParameter formShowParameter, IPageCache pageCache) {
		// Without a model id there is no layout and an empty list is returned, before the country
		// id is read.
		Object addrConfigIdObj = formShowParameter.getCustomParam(ADDR_CONFIG_ID);
		if (addrConfigIdObj == null) {
			return new ArrayList<>(10);
		}
		Long addrConfigId = Long.valueOf(addrConfigIdObj.toString());
		Long addrCountryId = Long.valueOf(formShowParameter.getCustomParam(ADDR_COUNTRY_ID).toString());
		// The cache key is fixed and not tied to the model or country, so the first list built for
		// a page is reused for the rest of its life.
		if (pageCache != null && pageCache.get(BUILD_ADDRESS_FIELD_METAS_CACHE) != null) {
			String str = pageCache.get(BUILD_ADDRESS_FIELD_METAS_CACHE);
			return SerializationUtils.fromJsonStringToList(str, AddressFieldMetadata.class);
		}
		DynamicObject addrConfigDy;
		// A model id of -1 means preview: the model arrives Base64-serialized in the
		// address_config_preview_model parameter instead of being loaded.
		if (addrConfigId.longValue() == -1) {
			addrConfigDy = (DynamicObject)SerializationUtils.deSerializeFromBase64((String)formShowParameter.getCustomParam("address_config_preview_model"));
		} else {
			addrConfigDy = BusinessDataServiceHelper.loadSingle(addrConfigId, CTS_ADDRESS_CONFIG);
		}
		List<AddressFieldMetadata> list = buildAddressFieldMetas(addrCountryId, addrConfigDy);
		if (pageCache != null) {
			// Stored as JSON, so each cache hit returns a freshly deserialized list that callers
			// may change without touching the cache.
			pageCache.put(BUILD_ADDRESS_FIELD_METAS_CACHE, SerializationUtils.toJsonString(list));
		}
		return list;
	}

	/**
	 * 根据地址模型对象构建列表对象
	 * 
	 * @param addrCountryId
	 * @param addrConfigDy
	 * @return
	 */
	public static List<AddressFieldMetadata> buildAddressFieldMetas(Long addrCountryId, DynamicObject addrConfigDy) {
		DynamicObjectCollection addrSturctConfigColl = addrConfigDy.getDynamicObjectCollection(STRUCT_ENTRY_ENTITY);
		
		List<AddressFieldMetadata> list = new ArrayList<>();

		//行政区数据最大载入层级：根据国家和地址模型的配置来确定行政区基础数据录入框显示的最大层级
		int loadMaxAdminLevel = calculateLoadAdminLevel(addrCountryId, addrConfigDy);
		
		//显示的行政区级别信息：根据级别信息来构建下一级与上一级行政区的关系（priviousKey）
		TreeSet<Integer> admindivisionLevelInfoSet = new TreeSet<>();
		
		checkIsShow(addrSturctConfigColl, loadMaxAdminLevel, admindivisionLevelInfoSet);
		
		createLineWrapList(addrSturctConfigColl, loadMaxAdminLevel, addrCountryId, admindivisionLevelInfoSet, list);
		
		lineWrap(list);
		
		return list;
	}

	/**
	 * 根据地图的查询结果返回地址模型拼接字段数据信息
	 * @param result
	 * @param addrContryId
	 * @param addrConfigId
	 * @return
	 */
	public static Map<String, Object> convertMapAddress(String result, Long addrContryId, Long addrConfigId) {
		// Maps a map search result onto address fields using the mapping rows of the SYSTEM_PRESET
		// record of cts_advance_address.
		Map<String,Object> addressMap = new HashMap<>();
		String selectProperties = "id,mapfieldmappingentry.id,mapfieldmappingentry.addressconfigfield,mapfieldmappingentry.maptipsfield,mapfieldmappingentry.admindivisionnumber";
		QFilter advanceAddressQFilter = new QFilter("number","=","SYSTEM_PRESET");
		DynamicObject advanceAddress = BusinessDataServiceHelper.loadSingleFromCache("cts_advance_address",selectProperties,advanceAddressQFilter.toArray());
		try {
			ObjectMapper jackson = new ObjectMapper();
			JsonNode node = jackson.readTree(result);
			Map<String, String> resultMap = new HashMap<>();
			// Flattens the whole JSON tree into path-to-text pairs that the mapping rows refer to
			// by path.
			jsonLeaf(resultMap, null, node);

			DynamicObject addrConfigDy = BusinessDataServiceHelper.loadSingle(addrConfigId, CTS_ADDRESS_CONFIG);
			// Only keys of fields shown in this model may receive plain text values.
			List<AddressFieldMetadata> fields = buildAddressFieldMetas(addrContryId, addrConfigDy);
			Set<String> propertyMap = fields.stream().map(AddressFieldMetadata::getFieldKey).collect(Collectors.toSet());

			for (DynamicObject mapping : advanceAddress.getDynamicObjectCollection("mapfieldmappingentry")) {
				String mapTipsField = mapping.getString("maptipsfield");
				// A tips field may name several paths joined by "&"; their non-blank values are
				// concatenated with no separator, e.g. city "A" and district "B" give "AB".
				String[] split = mapTipsField.split("&");
				StringBuilder builder = new StringBuilder();
				for (String s : split) {
					if(StringUtils.isNotBlank(resultMap.get(s))){
						builder.append(resultMap.get(s));
					}
				}
				String addressConfigField = mapping.getString("addressconfigfield");
				// For division mappings the concatenated text is matched against the division
				// column named by admindivisionnumber, and the found id is put under
				// "admindivision"; a later division mapping that finds a match replaces an earlier
				// one.
				if(addressConfigField.contains("admindivision")){
					String adminDivisionNumber = mapping.getString("admindivisionnumber");
					QFilter admindivisionQFilter = new QFilter(adminDivisionNumber,"=",builder.toString());
					DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(BD_ADMINDIVISION,
							"id,longnumber",admindivisionQFilter.toArray());
					if(dynamicObject != null){
						addressMap.put("admindivision",dynamicObject.getString(ID_KEY));
					}
				}else{
					// Blank text and fields not in the layout are not put in the result.
					if(StringUtils.isNotBlank(builder.toString()) && propertyMap.contains(addressConfigField)){
						addressMap.put(addressConfigField,builder.toString());
					}
				}
			}
		}catch (Exception e){
			addressMap = new HashMap<>();
		}
		return addressMap;
	}

	/**
	 * Recursively flattens JSON into leaf paths: object keys joined by dots and array items as
	 * key[i]. Example: {"a":{"b":1},"c":[2,3]} yields a.b=1, c[0]=2, c[1]=3.
	 */
	private static void jsonLeaf(Map<String, String> map, String key, JsonNode node){
		if(node.isValueNode()){
			map.put(key,node.asText());
		}
		if(node.isObject()){
			Iterator<Map.Entry<String,JsonNode>> it = node.fields();
			while (it.hasNext()){
				Map.Entry<String,JsonNode> entry = it.next();
				String newKey = entry.getKey();
				if(StringUtils.isNotBlank(key)){
					newKey = key + "." + newKey;
				}
				jsonLeaf(map,newKey,entry.getValue());
			}
		}
		if (node.isArray()){
			for(int i = 0;i < node.size(); i++){
				jsonLeaf(map,key+"["+i+"]",node.get(i));
			}
		}
	}
	
	/**
	 * 检查地址配置信息中是否显示，并将显示的、不超过最大载入层级的行政区级别放入集合
	 * @param addrSturctConfigColl
	 * @param loadMaxAdminLevel
	 * @param admindivisionLevelInfoSet
	 */
	private static void checkIsShow(DynamicObjectCollection addrSturctConfigColl, int loadMaxAdminLevel,
			TreeSet<Integer> admindivisionLevelInfoSet) {
		// Each structure row loads its pre-configuration row from cache; rows whose lookup returns
		// nothing are ignored.
		for (DynamicObject addrStructConfigDy : addrSturctConfigColl) {
			
			Map<Object, DynamicObject> dyMap = BusinessDataServiceHelper.loadFromCache(new Long[] {
						((DynamicObject) addrStructConfigDy.get(STRUCT_PRE_CONFIG_ID)).getLong(ID_KEY)},
					CTS_ADDRESS_PRE_CONFIG);
			
			if (dyMap != null && dyMap.size() > 0) {
				DynamicObject preFieldConfigDy = (DynamicObject) dyMap.values().toArray()[0];
				
				String isshow = addrStructConfigDy.getString(STRUCT_IS_SHOW);
				
				// Hidden rows are skipped before any level check.
				if (!isshow.equals(TRUE)) {
					continue;
				}
				
				int adminlevel = preFieldConfigDy.getInt(ADMIN_LEVEL);
				
				// The level check runs for every row, but only division base data rows add their
				// level to the set.
				if (adminlevel > loadMaxAdminLevel) {
					continue;
				}
				
				if (isAdminDivisionBaseData(preFieldConfigDy)) {
					admindivisionLevelInfoSet.add(adminlevel);
				}
			}
			
		}
	}

	/**
	 * 创建地址字段展示的描述列表（未处理换行）<br/>
	 * admindivisionLevelInfoSet中存放着显示的行政区级别，用于设置上一级行政区
	 * @param addrSturctConfigColl
	 * @param loadMaxAdminLevel
	 * @param addrCountryId
	 * @param admindivisionLevelInfoSet
	 * @param list
	 */
	private static void createLineWrapList(DynamicObjectCollection addrSturctConfigColl,
			int loadMaxAdminLevel, Long addrCountryId, 
			TreeSet<Integer> admindivisionLevelInfoSet, List<AddressFieldMetadata> list) {
		// All level names for the country are loaded once and looked up by level for each division
		// field.
		Map<Integer, String> adminDivisionLevelNames = getAdminDivisionLevelNames(addrCountryId);
		boolean hideAdminDivisionHasNextLine = false;
		for (DynamicObject addrStructConfigDy : addrSturctConfigColl) {
			DynamicObject preFieldConfigDy = BusinessDataServiceHelper.loadSingleFromCache(
					((DynamicObject) addrStructConfigDy.get(STRUCT_PRE_CONFIG_ID)).getLong(ID_KEY),
					CTS_ADDRESS_PRE_CONFIG);
			
			String isshow = addrStructConfigDy.getString(STRUCT_IS_SHOW);
			
			if (!isshow.equals(TRUE)) {
				continue;
			}
			
			if (isAdminDivisionBaseData(preFieldConfigDy)) {
				int adminlevel = preFieldConfigDy.getInt(ADMIN_LEVEL);
				
				// A division deeper than the cap gets no field; a line break configured on it is
				// remembered and applied after the loop.
				if (adminlevel > loadMaxAdminLevel) {
					if (addrStructConfigDy.getBoolean(STRUCT_IS_NEW_LINE)) {
						hideAdminDivisionHasNextLine = true;
					}
					continue;
				}
			}

			AddressFieldMetadata addressFieldMetadata = new AddressFieldMetadata();

			// Required and forced-break flags are taken from the structure row as they are;
			// lineWrap may later add breaks.
			addressFieldMetadata.setMustInput((Boolean) addrStructConfigDy.get(STRUCT_IS_REQUIRED));
			addressFieldMetadata.setNextLine((Boolean) addrStructConfigDy.get(STRUCT_IS_NEW_LINE));
			
			if (isAdminDivisionBaseData(preFieldConfigDy)) {
				// A division is labelled with the country's name for its level, falling back to
				// the pre-configuration name when none is set.
				String tag = adminDivisionLevelNames.get(preFieldConfigDy.getInt(ADMIN_LEVEL));
				if(StringUtils.isBlank(tag)){
					tag = preFieldConfigDy.getString(NAME);
				}
				addressFieldMetadata.setFieldName(tag);
			} else {
				String tag = addrStructConfigDy.getString(STRUCT_USER_DEFINE_TAG);
				if (StringUtils.isBlank(tag)) {
					tag = preFieldConfigDy.getString(NAME);
				}
				addressFieldMetadata.setFieldName(tag);
			}

			// An unknown or other length code leaves the width at SHORT.
			AddressFieldLengthEnum lengthEnum = AddressFieldLengthEnum.SHORT;
			String length = addrStructConfigDy.getString(STRUCT_LENGTH_SPEC);

			if (length.equals(LENGTH_SHORT)) {
				lengthEnum = AddressFieldLengthEnum.SHORT;
			} else if (length.equals(LENGTH_MEDIUM)) {
				lengthEnum = AddressFieldLengthEnum.MEDIUM;
			} else if (length.equals(LENGTH_LONG)) {
				lengthEnum = AddressFieldLengthEnum.LONG;
			}
			addressFieldMetadata.setFieldLength(lengthEnum);

			addressFieldMetadata.setFieldKey(preFieldConfigDy.getString(NUMBER));

			AddressFiledTypeEnum fieldType = AddressFiledTypeEnum.TEXT;

			// Only division base data becomes BASEDATA with a previous key and level filter; other
			// base data such as a country keeps the TEXT type but records its base data entity id,
			// and type "3" becomes DECIMAL.
			if (isBaseData(preFieldConfigDy)) {
				if (isAdminDivisionBaseData(preFieldConfigDy)) {
					fieldType = AddressFiledTypeEnum.BASEDATA;
					handleAdminDivisionBaseData(preFieldConfigDy, addressFieldMetadata, admindivisionLevelInfoSet);
				}
				addressFieldMetadata.setBaseDataEntityId(preFieldConfigDy.getString(BASE_TYPE));
			} else {
				if("3".equals(preFieldConfigDy.getString("type"))){
					fieldType = AddressFiledTypeEnum.DECIMAL;
				}
			}
			addressFieldMetadata.setFieldType(fieldType);

			list.add(addressFieldMetadata);
			
		}
		// The remembered break goes to the shown field with the largest positive division level,
		// so the hidden level's break is not lost.
		if (hideAdminDivisionHasNextLine) {
			// 被隐藏的行政区配置了换行时，由显示的最低一级行政区换行
			List<AddressFieldMetadata> adminDivisionList = list.stream()
					.filter(meta -> meta.getAdminDivisionLevel() > 0)
					.sorted(Comparator.comparingInt(AddressFieldMetadata::getAdminDivisionLevel))
					.collect(Collectors.toList());
			if (adminDivisionList.size() > 0) {
				if (!adminDivisionList.get(adminDivisionList.size() - 1).getNextLine()) {
					adminDivisionList.get(adminDivisionList.size() - 1).setNextLine(Boolean.TRUE);
				}
			}
		}
	}
	
	/**
	 * 设置行政区的上一个行政区级别数据
	 * @param preFieldConfigDy
	 * @param addressFieldMetadata
	 * @param admindivisionLevelInfoSet
	 */
	private static void handleAdminDivisionBaseData(DynamicObject preFieldConfigDy,
			AddressFieldMetadata addressFieldMetadata, TreeSet<Integer> admindivisionLevelInfoSet) {

		Integer level = preFieldConfigDy.getInt(ADMIN_LEVEL);
			
		QFilter qFilter = new QFilter(LEVEL, "=", level);
		
		// lower gives the largest shown level below this one. With shown levels {1, 3}, level 3
		// gets "admindivisionid1" and level 1, having none below it, gets "country".
		Integer priviousLevel = admindivisionLevelInfoSet.lower(level);
		if (priviousLevel != null) {
			String previousKey = ADMINDIVISION_ID + priviousLevel;
			addressFieldMetadata.setPriviousKey(previousKey);
		} else {
			addressFieldMetadata.setPriviousKey(COUNTRY);
		}

		addressFieldMetadata.setAdminDivisionLevel(level);
		
		// The filter limits this field's base data choices to divisions of its own level.
		addressFieldMetadata.setqFilters(Collections.singletonList(qFilter));

	}

	/**
	 * 地址展示字段的换行逻辑处理<br/>
	 * 数字表示该字段占的长度，列表中的每一行的字段总长度限制在3以内，否则换行<br/>
	 * 处理后，当某一字段需要换行时，该字段对应的nextLine属性设为true
	 * @param addressFields
	 */
	private static void lineWrap(List<AddressFieldMetadata> addressFields) {
		// Rows hold a total width of 3; short, medium and long count as 1, 2 and 3.
		int lineMaxlength = 0;
		for (AddressFieldMetadata metadata : addressFields) {
			int fieldLength = 1;
			if (AddressFieldLengthEnum.LONG == metadata.getFieldLength()) {
				fieldLength = 3;
			} else if (AddressFieldLengthEnum.MEDIUM == metadata.getFieldLength()) {
				fieldLength = 2;
			}

			// A forced break starts a new row whose used width is this field's width.
			if (metadata.getNextLine()) {
				lineMaxlength = fieldLength;
				continue;
			}

			// A field that does not fit is flagged to start a new row. Widths 2 then 2: the second
			// gives 2 + 2 = 4 > 3, so it breaks and the row's width becomes 2.
			if ((lineMaxlength + fieldLength) > 3) {
				lineMaxlength = fieldLength;
				metadata.setNextLine(Boolean.TRUE);
			} else {
				lineMaxlength += fieldLength;
			}
		}
	}
	
	/**
	 * 获取行政区级别名称（没有有效的配置时，显示行政区预配置表维护的名称）
	 * @return
	 */
	private static String getAdminDivisionLevelName(Long addrCountryId, DynamicObject preFieldConfigDy) {
		// Looks up the enabled level record for this country and the field's level, loading all
		// languages so the name comes out in the current locale.
		int adminlevel = preFieldConfigDy.getInt(ADMIN_LEVEL);
		
		QFilter enableFilter = new QFilter(ENABLE,"=","1");
		QFilter countryFilter = new QFilter(COUNTRY,"=",addrCountryId);
		QFilter levelFilter = new QFilter(LEVEL,"=",adminlevel);
		
		ORM orm = ORM.create();
		orm.hint().setLoadMultiLang(true);
		DynamicObjectCollection adminLevelDyArray = orm.query(BD_ADMINDIVISIONLEVEL, "id,name",
				new QFilter[] {enableFilter, countryFilter, levelFilter });
		// The first matching record wins; with no record the pre-configuration name is used.
		if (adminLevelDyArray.size() > 0) {
			return adminLevelDyArray.get(0).getLocaleString(NAME).toString();
		} else {
			return preFieldConfigDy.getString(NAME);
		}
	}
	
	/**
	 * 根据国家ID，获取该国家下行政区级别对应名称<br>
	 * 没有配置，忽略，其他调用方需做容错处理（例如找到的值为空，用默认名称替代）
	 * @param addrCountryId
	 * @return
	 */
	private static Map<Integer, String> getAdminDivisionLevelNames(Long addrCountryId) {
		QFilter enableFilter = new QFilter(ENABLE, "=", "1");
		QFilter countryFilter = new QFilter(COUNTRY, "=", addrCountryId);

		ORM orm = ORM.create();
		orm.hint().setLoadMultiLang(true);
		DynamicObjectCollection adminLevelDyArray = orm.query(BD_ADMINDIVISIONLEVEL, "id,name,level",
				new QFilter[] {enableFilter, countryFilter });
		
		Map<Integer, String> levelToNameMap = new HashMap<>();
		
		// When several enabled records share a level, the first one returned keeps its name.
		for (DynamicObject obj : adminLevelDyArray) {
			int level = obj.getInt(LEVEL);
			if (!levelToNameMap.containsKey(level)) {
				levelToNameMap.put(level, obj.getLocaleString(NAME).toString());
			}
		}
		return levelToNameMap;
	}
	
	/**
	 * 计算行政区数据（文本形式和基础数据形式）最大载入层级：根据国家和地址模型的配置来确定
	 * @param countryId
	 * @param addrConfigDy
	 * @return
	 */
	private static int calculateLoadAdminLevel(Long countryId, DynamicObject addrConfigDy) {
		
		// 0 is returned when the model has no admin level set, so every division field with a
		// positive level is then dropped.
		int loadAdminLevel = 0;
		
		Boolean isContainAdmin = addrConfigDy.getBoolean(IS_CONTAIN_ADMIN);
		String adminLevel = addrConfigDy.getString(ADMIN_LEVEL);
		
		if (isContainAdmin != null && !StringUtils.isBlank(adminLevel)) {
			
			int adminDivisionCountryMaxLevel = 0;

			// Collects the levels of the country's enabled division levels with a direct query on
			// the basedata route.
			String sql = "SELECT fid,flevel FROM t_bd_admindivisionlevel WHERE fenable = '1' AND fcountryid = ?";
			List<Map<String,Object>> adminLevelList = new ArrayList<>();
			DB.query(DBRoute.basedata, sql, new Object[]{countryId}, rs -> {
				while (rs.next()) {
					Map<String,Object> levelRow = new HashMap<>();
					levelRow.put("id",rs.getLong("FID"));
					levelRow.put("level",rs.getInt("FLEVEL"));
					adminLevelList.add(levelRow);
				}
				return adminLevelList;
			});
			for(Map<String,Object> map : adminLevelList){
				Integer level = (Integer)map.get("level");
				adminDivisionCountryMaxLevel = Math.max(adminDivisionCountryMaxLevel, level);
			}
			
			// The model's level is capped at the country's deepest enabled level: a model at 4 for
			// a country with levels 1 to 3 gives 3, and a country without enabled levels gives 0.
			int selectedAdminLevel = Integer.parseInt(adminLevel);
			if (selectedAdminLevel > adminDivisionCountryMaxLevel) {
				loadAdminLevel = adminDivisionCountryMaxLevel;
			} else {
				loadAdminLevel = selectedAdminLevel;
			}
		}
		return loadAdminLevel;
	}
	
	/**
	 * 字段是否是基础数据
	 * @param preFieldConfigDy
	 * @return
	 */
	private static boolean isBaseData(DynamicObject preFieldConfigDy) {
		// Pre-configuration type "2" marks base data fields; isAdminDivisionBaseData and
		// isCountryBaseData narrow it by the base data entity.
		String type = preFieldConfigDy.getString("type");
		if ("2".equals(type)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 字段类型是行政区
	 * @param preFieldConfigDy
	 * @return
	 */
	private static boolean isAdminDivisionBaseData(DynamicObject preFieldConfigDy) {
		if (isBaseData(preFieldConfigDy) && BD_ADMINDIVISION.equals(preFieldConfigDy.getString(BASE_TYPE))) {
			return true;
		}
		return false;
	}
	
	/**
	 * 字段类型是国家
	 * @param preFieldConfigDy
	 * @return
	 */
	private static boolean isCountryBaseData(DynamicObject preFieldConfigDy) {
		if (isBaseData(preFieldConfigDy) && BD_COUNTRY.equals(preFieldConfigDy.getString(BASE_TYPE))) {
			return true;
		}
		return false;
	}

	/**
	 * 获取地址-预配置表全量数据，返回List<Map>，按排序顺序
	 * @return
	 */
	public static List<Map<String,Object>> getPreConfigList(){
		// Returns every pre-configuration row in FSEQ order, with no filter.
		DynamicObjectCollection dycoll = QueryServiceHelper.query(CTS_ADDRESS_PRE_CONFIG, SELECT_FIELDS, null, "FSEQ ASC");
		List<Map<String,Object>> list = new ArrayList<>();
		for(DynamicObject dy : dycoll){
			Map<String,Object> map = new HashMap<>();
			map.put(ID_KEY,dy.getLong(ID_KEY));
			map.put(NUMBER, dy.getString(NUMBER));
			map.put(NAME,dy.getString(NAME));
			list.add(map);
		}
		return list;
	}


	/**
	 * 获取地址-预配置表元数据行的数据
	 * @param id
	 * @return
	 */
	public static DynamicObject getPreConfigById(Long id){
		QFilter[] qFilters = new QFilter[]{new QFilter(ID_KEY, "=", id)};
		String selectField = "type, basetype";
		// Returns only the type and base type columns of the single matching row.
		return QueryServiceHelper.queryOne(CTS_ADDRESS_PRE_CONFIG, selectField,qFilters);
	}

	/**
	 * 获取-预配置表中国家和行政区字段对应数据的id
	 * @return
	 */
	public static List<String> getCountryAndAdminPreConfigIds(){
		// Selects base data rows whose entity is a country or a division; ids come back as
		// strings.
		QFilter[] qFilters = new QFilter[]{new QFilter("type", "=", '2'), new QFilter(BASE_TYPE, "in", Arrays.asList(BD_COUNTRY,BD_ADMINDIVISION))};
		String selectField = "id";
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(CTS_ADDRESS_PRE_CONFIG, selectField, qFilters);
		return dynamicObjects.stream().map(e -> e.getString(ID_KEY)).collect(Collectors.toList());
	}

	/**
	 * 返回行政区级别字段对应的预配置数据
	 * @return
	 */
	public static List<Map<String,Object>> getAdminLevelPreConfigList(){
		List<Map<String,Object>> list = new ArrayList<>();
		// Matches pre-configuration rows whose number starts with the division key prefix.
		QFilter qFilter = new QFilter(NUMBER, "like", ADMINDIVISION_ID+"%");
		DynamicObjectCollection dys = QueryServiceHelper.query(CTS_ADDRESS_PRE_CONFIG,"id,number,name",new QFilter[]{qFilter});
		for(DynamicObject dy : dys){
			Map<String,Object> map = new HashMap<>();
			map.put(ID_KEY,dy.getLong(ID_KEY));
			map.put(NUMBER, dy.getString(NUMBER));
			map.put(NAME,dy.getString(NAME));
			list.add(map);
		}
		return list;
	}

	/**
	 * 最大层级
	 * @param countryIds
	 * @return
	 */
	public static int getMaxAdminLevelByCountryIds(List countryIds) {
		// An empty or null list gives 0 without a query.
		if (CollectionUtils.isEmpty(countryIds)) {
			return 0;
		}

		// 国家id通过参数绑定传入
		String placeholders = String.join(",", Collections.nCopies(countryIds.size(), "?"));
		String sql = String.format("SELECT MAX(FLEVEL) maxLevel FROM T_BD_ADMINDIVISIONLEVEL WHERE FENABLE = '1' AND FCOUNTRYID IN (%s)",
				placeholders);
		List<Integer> res = new ArrayList<>(10);
		DB.query(DBRoute.basedata, sql, countryIds.toArray(), rs -> {
			while (rs.next()) {
				res.add(rs.getInt(MAX_LEVEL));
			}
			return res;
		});
		// MAX over no rows is SQL NULL, which getInt reads as 0, so countries without enabled
		// levels also give 0.
		if (!CollectionUtils.isEmpty(res)) {
			return res.get(0);
		}

		return 0;
	}

	/**
	 * 根据行政区id查询adminLevel级别的子级行政区到targetLevel级别，返回的是对应级别行政区id集合
	 * @param adminId
	 * @param adminLevel
	 * @param targetLevel
	 * @return
	 */
	public static List<Long> getChildIdListByAdminDivisonIdAndLevel(long adminId,int adminLevel,
			int targetLevel) {
		
		// Walks down one level at a time: each pass replaces the list with the children at level i
		// of the ids found in the pass before. From a level 1 id with target 3 the result is its
		// level 3 grandchildren.
		List<Long> idList = new ArrayList<>();
		idList.add(adminId);
		
		for (int i = adminLevel + 1; i <= targetLevel; i++) {
			
			QFilter qFilter = new QFilter(LEVEL, "=", i).and(new QFilter(PARENT,"in",idList));
			
			// 查出行政区对应的子级id
			DynamicObject[] dyArray = BusinessDataServiceHelper
					.loadFromCache(BD_ADMINDIVISION, "id", qFilter.toArray()).values()
					.toArray(new DynamicObject[0]);

			// A level without children ends the walk with an empty list; when the target is not
			// deeper than adminLevel the list holds just adminId.
			if (dyArray.length == 0) {
				return new ArrayList<>();
			}
			idList = new ArrayList<>(16);
			for (DynamicObject dy : dyArray) {
				idList.add(dy.getLong(ID_KEY));
			}
		}
		return idList;
	}
	
}
