/*
 * Builds an address entry form at runtime from the field metadata that AddressUtil returns, and
 * lets the user edit or create an address with it. getEntityType registers one property per field
 * on a cloned entity type. loadCustomControlMetas and beforeBindData lay the fields out in flex
 * panels, and onGetControl supplies the runtime editors. Administrative-division fields cascade up
 * and down by their long numbers and have their required flags recomputed. A map pick
 * reverse-geocodes a point over HTTP and fills the fields. Every property change is mirrored into
 * the parent view's page cache so a new form can restore it. Saving is done by
 * AddressUtil.saveAddress rather than the default operation, and a confirm box appears when only
 * the address or only the coordinates changed.
 */
package kd.bos.address.plugin;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.address.entity.AddressFieldMetadata;
import kd.bos.address.enums.AddressFieldLengthEnum;
import kd.bos.address.enums.AddressFiledTypeEnum;
import kd.bos.address.util.AddressUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ext.form.control.MapControl;
import kd.bos.ext.form.control.events.MapSelectEvent;
import kd.bos.ext.form.control.events.MapSelectListener;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.HttpClientUtils;

public class AddressInfoDynamicFieldPagePlugin extends AbstractFormPlugin implements ClickListener, BeforeF7SelectListener {

    private static final Log log = LogFactory.getLog(AddressInfoDynamicFieldPagePlugin.class);
    private static final String BD_ADMINDIVISION = "bd_admindivision";
    private static final String COUNTRY = "country";
    private static final String ADDRESS_FORMAT = "addressformat";
    private static final String OPT_SAVE = "opt_save";
    private static final String OPT_CANCLE = "opt_cancle";
    private static final String FIELD_FLEX = "flex";
    private static final String PANEL = "panel";
    private static final String SAVE = "save";
    private static final String CANCLE = "cancle";
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    private static final String SYSTEM_PRESET_NUMBER = "SYSTEM_PRESET";
    private static final String ADVANCE_ADDRESS_CONFIG = "cts_advance_address";
    private static final String MAP_CONFIG_ENTRY = "mapconfigentry";
    private static final String MAP_FIELD_MAPPING_ENTRY = "mapfieldmappingentry";
    private static final String PARENT_ID = "parent_id";
    private static final String ID = "_id";
    /**
     * Bounds applied to dynamic text fields: every text property gets minimum 0, and 100 is the
     * maximum length used when no per-key length is configured.
     */
    private static final Integer MINLENGTH = 0;
    private static final Integer MAXLENGTH = 100;
    private static final Integer FONTSIZE = 14;
    /**
     * Custom show parameter holding the address id; its presence puts the page in edit status, and
     * a non-zero value makes afterCreateNewData load that cts_address record.
     */
    private static final String EDIT_ADDRESS_ID = "editAddressId";
    private static final String CTS_ADDRESS = "cts_address";
    private static final String MAP_CONTROL_AP = "mapcontrolap";
    private static final String ADDR_CONFIG_ID = "addrconfigid";
    private static final String ADDR_COUNTRY_ID = "addrcountryid";
    private static final String HYPERLINK_REMARK = "HyperLink";
    /**
     * Key in the parent view's page cache under which a JSON map of field key to last entered
     * value is kept, so a newly opened form can be prefilled.
     */
    private static final String PROPERTY_VALUE_CACHE = "propertyValueCache";
    /**
     * Key in this page's cache for a JSON map of values picked from the map for fields that are
     * not built on the form; it is reset on every map pick.
     */
    private static final String SAVE_VALUE_CACHE = "saveValueCache";
    /**
     * Keys whose changes set ADMIN_DIVISION_CHANGED and trigger the division cascade and the
     * required-flag refresh in propertyChanged; countryid is included alongside the six division
     * levels.
     */
    private static final Set<String> admindivisions = new HashSet<>(7);
    private static final String F7_LIST_FORM_ID = "bos_listf7";
    private static final String ADMIN_DIVISION_ID = "admindivisionid";
    private static final String MODEL_TYPE_PC = "form";
    private static final String LAT = "latitude";
    private static final String LNG = "longitude";
    private static final String EDIT_STATUS = "EDIT";
    private static final String CREATE_STATUS = "CREATE";
    private static final String PAGE_STATUS = "PAGE_STATUS";
    private static final String LONG_NUMBER = "longnumber";
    private static final String LEVEL = "level";
    private static final String ITEM = "item";
    private static final String ENABLE = "enable";
    /**
     * Page cache flag set to "true" after any key in admindivisions changes, which forces a save
     * in beforeClick even when the model reports no dirty data.
     */
    private static final String ADMIN_DIVISION_CHANGED = "admindivisionchanged";
    /**
     * Model type used by isPCView only when no view is attached yet; it is null unless
     * setModelType was called, and null counts as not PC.
     */
    private String modelType;

    /**
     * Field keys whose changes are not treated as address changes when deciding whether to ask
     * about unchanged coordinates.
     */
    private static final String[] NOT_BELONG_ADDRESS_FIELDS = {"configid", "countryid", LAT, LNG};

    static {
        admindivisions.add("countryid");
        admindivisions.add("admindivisionid1");
        admindivisions.add("admindivisionid2");
        admindivisions.add("admindivisionid3");
        admindivisions.add("admindivisionid4");
        admindivisions.add("admindivisionid5");
        admindivisions.add("admindivisionid6");
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    /**
     * Registers the save and cancel click handlers, a BeforeF7Select hook on every base-data field
     * that has a non-blank preceding key, and on PC the map selection handler.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 添加事件监听
        this.addClickListeners(SAVE, CANCLE);
        List<AddressFieldMetadata> addressFieldMetadatas = buildAddressFieldMetas();
        if (addressFieldMetadatas != null && addressFieldMetadatas.size() > 0) {
            for (int i = 0; i < addressFieldMetadatas.size(); i++) {
                AddressFieldMetadata addressFieldMetadata = addressFieldMetadatas.get(i);
                String fieldKey = addressFieldMetadata.getFieldKey();
                AddressFiledTypeEnum fieldType = addressFieldMetadata.getFieldType();
                String priviousKey = addressFieldMetadata.getPriviousKey();
                // Only base-data fields that depend on a preceding field get the hook, because
                // beforeF7Select switches division F7s to the list form.
                if (AddressFiledTypeEnum.BASEDATA == fieldType && StringUtils.isNotBlank(priviousKey)) {
                    BasedataEdit basedataEdit = (BasedataEdit) this.getControl(fieldKey);
                    basedataEdit.addBeforeF7SelectListener(this);
                }
            }
        }

        // Map picking exists only on PC, so mobile forms never add the map listener.
        if (isPCView()) {
            getInfo();
        }
    }

    /**
     * Fills the new model either from the stored address (edit) or from values cached in the
     * parent view (create).
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        List<AddressFieldMetadata> list = buildAddressFieldMetas();
        Long editAddressId = (Long) this.getView().getFormShowParameter().getCustomParam(EDIT_ADDRESS_ID);

        // 修改页面
        if (editAddressId != null && editAddressId != 0) {
            // Copies each configured field from the saved record; a record that can no longer be
            // loaded leaves the form empty but still in edit handling.
            DynamicObject addressDy = BusinessDataServiceHelper.loadSingle(editAddressId, CTS_ADDRESS);
            if (addressDy != null) {
                for (AddressFieldMetadata metadata : list) {
                    Object defaultValue = addressDy.get(metadata.getFieldKey());
                    this.getModel().setValue(metadata.getFieldKey(), defaultValue);
                }
            }
            // When the parent form was opened with "from" equal to HyperLink, the form is
            // view-only, so the save button is hidden.
            Object from = this.getView().getParentView().getFormShowParameter().getCustomParam("from");
            if (HYPERLINK_REMARK.equals(from)) {
                this.getView().setVisible(Boolean.FALSE, new String[]{SAVE});
            }
            // Clearing the dirty flag after loading makes an untouched edit form close without
            // saving in beforeClick.
            this.getModel().getDataEntity().getDataEntityState().setDirty(false);
            return;
        }

        // 新建页面
        if (this.getView().getParentView() == null) {
            return;
        }
        IPageCache iPageCache = this.getView().getParentView().getPageCache();
        if (iPageCache == null) {
            return;
        }
        // The cache is written by setPropertyValueCache; only keys that match a field configured
        // now are restored, so stale keys from another configuration are ignored.
        String valueCache = iPageCache.get(PROPERTY_VALUE_CACHE);
        if (valueCache != null) {
            Map<String, Object> map = SerializationUtils.fromJsonString(valueCache, Map.class);
            Set<String> keySet = map.keySet();
            for (AddressFieldMetadata metadata : list) {
                if (keySet.contains(metadata.getFieldKey())) {
                    this.getModel().setValue(metadata.getFieldKey(), map.get(metadata.getFieldKey()));
                }
            }
        }
    }

    /**
     * Intercepts the save button: an unchanged edit just closes; otherwise the plugin saves by
     * itself, after an optional confirm about address and coordinates.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        String key = ((Button) evt.getSource()).getOperationKey();
        if (OPT_SAVE.equals(key)) {
            // All three must hold to skip saving: edit status, no dirty data, and no division
            // change flag; the division cascade runs inside beginInit/endInit, so that flag is
            // needed to force the save.
            if (EDIT_STATUS.equals(this.getPageCache().get(PAGE_STATUS)) && !this.getModel().getDataEntity().getDataEntityState().getDataEntityDirty()
                && !"true".equals(getPageCache().get(ADMIN_DIVISION_CHANGED))) {
                this.getView().close();
                return;
            }
            Boolean isShow = Boolean.FALSE;
            // The change flags are only honoured when interestToShowLatTip is true; in every other
            // case isShow stays false and the save happens directly.
            Map<Boolean, String> isShowMap = this.isShowConfirmPage();
            if (interestToShowLatTip()) {
                isShow = isShowMap.keySet().stream().findFirst().orElse(Boolean.FALSE);
            }
            // With a confirm box, saving is postponed to confirmCallBack, whose callback id is the
            // ChangedEnum name chosen here.
            if (isShow) {
                String changedName = isShowMap.values().stream().findFirst().orElse("");
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(changedName, this);
                confirmCallBacks.setView(this.getView());
                String tipMsg = "";
                if (changedName.equals(ChangedEnum.ADDRESS_CHANGED.name())) {
                    tipMsg = ResManager.loadKDString("检测到您修改了地址信息但未修改经纬度，确认保存？", "AddressInfoDynamicFieldPagePlugin_0", "bos-address-formplugin");
                } else if (changedName.equals(ChangedEnum.LNG_OR_LAT_CHANGED.name())) {
                    tipMsg = ResManager.loadKDString("检测到您修改了经纬度但未修改地址信息，确认保存？", "AddressInfoDynamicFieldPagePlugin_1", "bos-address-formplugin");
                }
                this.getView().showConfirm(tipMsg, MessageBoxOptions.YesNo, confirmCallBacks);
            }
            // 取消默认保存行为，由插件自行保存
            evt.setCancel(true);
            // Cancelling the default save and then calling tryCloseView makes
            // AddressUtil.saveAddress the only save path when no confirm is needed.
            if (!isShow) {
                this.tryCloseView();
            }
        }
    }

    /**
     * Returns true only on PC, with a latitude control present, in edit status, and when the
     * stored coordinates are not both zero; this gates both recording the change flags and showing
     * the confirm.
     */
    private boolean interestToShowLatTip() {
        // 在移动端，不支持经纬度拾取
        if (!isPCView()) {
            return false;
        }
        // 未开启经纬度拾取，不管了
        Control control = this.getView().getControl(LAT);
        if (control == null) {
            return false;
        }
        // 在编辑状态下才判断，在新建状态是要手动输入经纬度的
        if (!EDIT_STATUS.equals(this.getPageCache().get(PAGE_STATUS))) {
            return false;
        }
        // 经纬度都为0时不提示
        BigDecimal lat = (BigDecimal) this.getModel().getValue(LAT);
        BigDecimal lng = (BigDecimal) this.getModel().getValue(LNG);
        // Zero compared with BigDecimal.compareTo ignores scale, so 0 and 0.00000000 both count as
        // unset.
        if (BigDecimal.ZERO.compareTo(lat) == 0 && BigDecimal.ZERO.compareTo(lng) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Adds one custom-metadata entry per laid-out panel, with id flex0, flex1 and so on, so the
     * client renders the same panels that beforeBindData fills on the server.
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);

        List<Map<String, Object>> items = e.getItems();

        // No view or page cache exists yet at this stage, so the metadata is built from the show
        // parameter alone, with a null cache.
        List<AddressFieldMetadata> byAddressCountry = AddressUtil.buildAddressFieldMetas((FormShowParameter) e.getSource(), null);
        List<FlexPanelAp> controls = flexPanelList(byAddressCountry, e);

        // The panel index i becomes the container id suffix, which must line up with the flex
        // containers that beforeBindData looks up by the same index.
        for (int i = 0; i < controls.size(); i++) {
            Map<String, Object> mapHead = new HashMap<>();
            mapHead.put("id", FIELD_FLEX + i);
            mapHead.put("items", controls.get(i).createControl().get("items"));
            items.add(mapHead);
        }
    }

    /**
     * 动态构建字段信息
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs getEntityTypeEventArgs) {
        // Works on a clone so the dynamic properties are added to this form's entity type only and
        // the original type is left unchanged.
        MainEntityType oldMainType = getEntityTypeEventArgs.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            // A clone failure is rethrown as a KDException with an empty error code and the
            // original message.
            throw new KDException(exp, new ErrorCode("", exp.getMessage()));
        }
        registDynamicProps(newMainType);
        getEntityTypeEventArgs.setNewEntityType(newMainType);
    }

    /**
     * 判断是否为PC端界面
     */
    private boolean isPCView() {
        // Uses the attached view's form config, or modelType when there is no view yet.
        return isPCView(null);
    }

    /**
     * Decides PC versus mobile from the event source when one is given, otherwise from the view or
     * the modelType field; only the model type "form" counts as PC.
     */
    private boolean isPCView(LoadCustomControlMetasArgs e) {
        String modelType = MODEL_TYPE_PC;
        if (e == null) {
            if (getView() == null) {
                modelType = this.getModelType();
            } else {
                modelType = getView().getFormShowParameter().getFormConfig().getModelType();
            }
        } else {
            FormShowParameter formShowParameter = null;
            // If the event source is not a FormShowParameter, modelType keeps its initial value
            // "form" and the result is PC.
            if (e.getSource() instanceof FormShowParameter) {
                formShowParameter = (FormShowParameter) e.getSource();
                modelType = formShowParameter.getFormConfig().getModelType();
            }
        }
        return MODEL_TYPE_PC.equals(modelType);
    }

    /**
     * Supplies the runtime editor for a dynamically registered field when the view asks for a
     * control by key; keys that are not address fields fall through to the default lookup.
     */
    @Override
    public void onGetControl(OnGetControlArgs controlArgs) {
        // Collectors.toMap throws on duplicate field keys, so the metadata is expected to hold
        // each key once.
        List<AddressFieldMetadata> fields = buildAddressFieldMetas();
        Map<String, AddressFieldMetadata> keyMap =
            fields.stream().collect(Collectors.toMap(AddressFieldMetadata::getFieldKey, Function.identity()));
        String key = controlArgs.getKey();
        AddressFieldMetadata addressFieldMetadata = keyMap.get(key);
        if (addressFieldMetadata == null) {
            return;
        }
        String fieldKey = addressFieldMetadata.getFieldKey();
        AddressFiledTypeEnum fieldType = addressFieldMetadata.getFieldType();
        String baseDataEntityId = addressFieldMetadata.getBaseDataEntityId();
        List<QFilter> qFilters = addressFieldMetadata.getqFilters();
        String priviousKey = addressFieldMetadata.getPriviousKey();

        if (AddressFiledTypeEnum.TEXT == fieldType) {
            TextEdit textEdit = new TextEdit();
            textEdit.setKey(fieldKey);
            textEdit.setView(this.getView());
            controlArgs.setControl(textEdit);
        }

        if (AddressFiledTypeEnum.DECIMAL == fieldType) {
            DecimalEdit decimalEdit = new DecimalEdit();
            decimalEdit.setKey(fieldKey);
            decimalEdit.setView(this.getView());
            controlArgs.setControl(decimalEdit);
        }

        // Base-data fields become F7 editors that show the name property, search by number, and
        // allow multiple selection and batch fill.
        if (AddressFiledTypeEnum.BASEDATA == fieldType) {
            BasedataEdit basedataEdit = new BasedataEdit();
            basedataEdit.setKey(fieldKey);
            basedataEdit.setF7Click(true);
            basedataEdit.setF7BatchFill(true);
            basedataEdit.setFieldKey(fieldKey);
            basedataEdit.setItemByNumber(baseDataEntityId);
            basedataEdit.setF7MultipleSelect(true);
            basedataEdit.setView(this.getView());
            basedataEdit.setModel(this.getModel());
            basedataEdit.setShowUsed(true);
            basedataEdit.setDisplayProp(AddressInfoDynamicFieldPagePlugin.NAME);
            basedataEdit.setEditSearchProp(AddressInfoDynamicFieldPagePlugin.NUMBER);
            // The metadata filters are copied so that the added preceding-field filter never
            // changes the metadata's own list.
            List<QFilter> qFilterList = new ArrayList<>(qFilters);

            // 存在前置项时，根据前置项的取值追加过滤条件
            if (priviousKey != null) {
                // The test here is for null only, while registerListener also skips blank keys, so
                // an empty preceding key still goes through handlePriviousKey.
                handlePriviousKey(addressFieldMetadata, priviousKey, qFilterList);
            }
            basedataEdit.setQFilters(qFilterList);
            controlArgs.setControl(basedataEdit);
        }
    }

    /**
     * Reads the system preset advanced address config, the record whose number is SYSTEM_PRESET,
     * to decide whether the map is shown.
     */
    private void makeMapCanMarkerDraggable() {
        String selectProperties = "id,enablemap";
        QFilter advanceAddressQFilter = new QFilter(NUMBER, "=", SYSTEM_PRESET_NUMBER);
        DynamicObject advanceAddress =
            BusinessDataServiceHelper.loadSingleFromCache(ADVANCE_ADDRESS_CONFIG, selectProperties, advanceAddressQFilter.toArray());
        // When the config is missing or enablemap is false, the map control is hidden instead.
        if (advanceAddress != null && advanceAddress.getBoolean("enablemap")) {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("canMarkerDraggble", Boolean.TRUE);
            dataMap.put("k", MAP_CONTROL_AP);
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            // Sends an update action "u" to the client for the map control with canMarkerDraggble
            // set, so the user can drag the marker.
            proxy.addAction("u", dataMap);
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{MAP_CONTROL_AP});
        }
    }

    /**
     * Attaches a selection listener to the map control, but only when the form is shown inside a
     * parent view.
     */
    private void getInfo() {
        IDataModel iDataModel = this.getView().getModel();
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            MapControl mapCtl = this.getView().getControl(MAP_CONTROL_AP);
            mapCtl.addSelectListener(new MapSelectListener() {
                @Override
                public void select(MapSelectEvent evt) {

                    // Clearing first means every field left unmapped by the pick ends up empty,
                    // not holding the previous address.
                    try {
                        clearAllText();
                        setSelectData(evt.getPoint(), iDataModel);
                    } catch (Exception e) {
                        // A failed lookup is logged and shown, so the user knows why the fields
                        // are cleared.
                        log.error(e.getMessage(), e);
                        getView().showErrorNotification(ResManager.loadKDString("地图选点获取地址信息失败。", "AddressInfoDynamicFieldPagePlugin_2", "bos-address-formplugin"));
                    }
                    // The interface's default select still runs after the plugin's own handling.
                    MapSelectListener.super.select(evt);
                }
            });
        }
    }

    /**
     * 清除所有已填数据
     */
    private void clearAllText() {
        // Sets every configured field to null, including base-data and coordinate fields, so each
        // one fires its own change handling.
        List<AddressFieldMetadata> list = buildAddressFieldMetas();
        for (AddressFieldMetadata metadata : list) {
            this.getModel().setValue(metadata.getFieldKey(), null);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // The callback id is the ChangedEnum name from beforeClick; Yes saves and closes, No moves
        // focus to the field the user most likely forgot.
        if (ChangedEnum.ADDRESS_CHANGED.name().equals(messageBoxClosedEvent.getCallBackId())) {
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                tryCloseView();
            } else {
                // After declining the address-changed prompt, focus goes to longitude so the
                // coordinates can be updated.
                DecimalEdit decimalEdit = (DecimalEdit) this.getControl(LNG);
                decimalEdit.setFocus(true);
            }
        } else if (ChangedEnum.LNG_OR_LAT_CHANGED.name().equals(messageBoxClosedEvent.getCallBackId())) {
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                tryCloseView();
            } else {
                // After declining the coordinates-changed prompt, focus goes to the first division
                // field so the address can be updated.
                BasedataEdit basedataEdit = (BasedataEdit) this.getControl("admindivisionid1");
                basedataEdit.setFocus(true);
            }
        }
    }

    /**
     * The view closes only when AddressUtil.saveAddress reports success; on failure the form stays
     * open with the user's data.
     */
    private void tryCloseView() {
        if (AddressUtil.saveAddress(this.getPageCache(), this.getView(), this.getModel(), isPCView())) {
            this.getView().close();
        }
    }

    /**
     * 根据返回的json data填充地址数据
     */
    @SuppressWarnings("unchecked")
    private void setSelectData(Map<String, Object> map, IDataModel iDataModel) throws JsonProcessingException {
        // Builds a "lat,lng" string; explicit latitude and longitude keys override a nested point,
        // for example latitude 30.5 and longitude 114.3 give "30.5,114.3".
        String location = null;
        Object pointObj = map.get("point");
        if (pointObj instanceof HashMap) {
            Map<String, Object> point = (HashMap) pointObj;
            location = point.get("lat") + "," + point.get("lng");
        }
        if (map.containsKey(LAT) && map.containsKey(LNG)) {
            location = map.get(LAT) + "," + map.get(LNG);
        }
        if (StringUtils.isNotBlank(location)) {
            String selectProperties =
                "id," + MAP_CONFIG_ENTRY + ".id," + MAP_CONFIG_ENTRY + ".mapkey," + MAP_CONFIG_ENTRY + ".mapurl," + MAP_CONFIG_ENTRY
                    + ".mapconfigtype," + MAP_FIELD_MAPPING_ENTRY + ".id," + MAP_FIELD_MAPPING_ENTRY + ".addressconfigfield," + MAP_FIELD_MAPPING_ENTRY
                    + ".mapinterfacefield," + MAP_FIELD_MAPPING_ENTRY + ".admindivisionnumber";
            QFilter advanceAddressQFilter = new QFilter(NUMBER, "=", SYSTEM_PRESET_NUMBER);
            DynamicObject advanceAddress =
                BusinessDataServiceHelper.loadSingleFromCache(ADVANCE_ADDRESS_CONFIG, selectProperties, advanceAddressQFilter.toArray());

            // 获取当前系统预设下的地图配置作为获取详细信息的API
            DynamicObject mapConfig = null;
            // The loop does not break, so when several entries have map config type "1" the last
            // one wins.
            for (DynamicObject dynamicObject : advanceAddress.getDynamicObjectCollection(MAP_CONFIG_ENTRY)) {
                // 取配置类型为1的地图配置
                if ("1".equals(dynamicObject.getString("mapconfigtype"))) {
                    mapConfig = dynamicObject;
                }
            }
            assert mapConfig != null;
            String mapKey = mapConfig.getString("mapkey");
            String mapUrl = mapConfig.getString("mapurl");
            // A missing key or URL ends the fill silently, and the caller has already cleared the
            // fields.
            if (StringUtils.isBlank(mapKey) || StringUtils.isBlank(mapUrl)) {
                return;
            }

            // The reverse-geocoding request is a GET to the configured URL with the location, the
            // configured key as "ak", and output set to json.
            Map<String, Object> param = new HashMap<>();
            param.put("location", location);
            param.put("ak", mapKey);
            param.put("output", "json");
            // Only the "result" node of the response is flattened, so every mapping path below is
            // relative to it, for example addressComponent.city.
            String result = HttpClientUtils.get(mapUrl, param);

            // 使用Jackson解析json，构建树形结构进行处理
            ObjectMapper jackson = new ObjectMapper();
            // 获取result节点下的全部内容
            JsonNode node = jackson.readTree(result).get("result");
            // 将树形结构转为扁平结构，为之后获取行政区划节点和填充编辑框的值做准备
            Map<String, String> resultMap = new HashMap<>();
            jsonLeaf(resultMap, null, node);

            // 暂存表单上未构建的字段的值，缓存的存在形式：Map<属性id, 属性值>
            Map<String, String> valueMap = new HashMap<>(16);
            List<AddressFieldMetadata> fields = buildAddressFieldMetas();
            Set<String> propertyMap = fields.stream().map(AddressFieldMetadata::getFieldKey).collect(Collectors.toSet());

            // The selected address text minus the first matches of the province, city and district
            // names becomes the detail field; for example "ProvCityDistRoad 1" with those three
            // names becomes "Road 1".
            String address = (String)map.get("address");
            // 根据坐标返回的地址信息，将省市区地址去除，只剩详细地址，设置详细地址属性的值
            if (StringUtils.isNotBlank(address)) {
                String province = resultMap.get("addressComponent.province");
                String city = resultMap.get("addressComponent.city");
                String district = resultMap.get("addressComponent.district");
                province = province == null ? "" : province;
                city = city == null ? "" : city;
                district = district == null ? "" : district;
                // replaceFirst treats each name as a regular expression, and an empty name
                // replaces the empty match at the start, leaving the text unchanged.
                address = address.replaceFirst(province, "");
                address = address.replaceFirst(city, "");
                address = address.replaceFirst(district, "");
                if (propertyMap.contains("detail")) {
                    iDataModel.setValue("detail", address);
                }
            }
            // The stash of values for fields not built on the form is reset here, so values from
            // an earlier pick never carry over.
            this.getPageCache().put(SAVE_VALUE_CACHE, null);
            for (DynamicObject mapping : advanceAddress.getDynamicObjectCollection(MAP_FIELD_MAPPING_ENTRY)) {
                try {
                    // 本地化地址字段进行映射，获取到地址字段对应的接口返回字段
                    String mapInterfaceField = mapping.getString("mapinterfacefield");
                    // A mapping can join several response paths with "&"; the non-blank values are
                    // concatenated with no separator, so "a.street&a.number" with "Main St" and
                    // "12" yields "Main St12".
                    String[] split = mapInterfaceField.split("&");
                    StringBuilder builder = new StringBuilder();
                    // 配置可以选择多个返回属性根据分隔符拼接，需要循环获取属性值
                    for (String s : split) {
                        if (StringUtils.isNotBlank(resultMap.get(s))) {
                            builder.append(resultMap.get(s));
                        }
                    }

                    // 获取地址字段，判断是行政区划字段则单独处理，普通字段则进行赋值
                    String addressConfigField = mapping.getString("addressconfigfield");
                    // A division field is filled from the matched division's whole ancestry rather
                    // than from the text itself.
                    if (addressConfigField.contains("admindivision")) {
                        String adminDivisionNumber = mapping.getString("admindivisionnumber");
                        // The property used for the lookup comes from the mapping row, so the
                        // joined response text is matched against that division property.
                        QFilter admindivisionQFilter = new QFilter(adminDivisionNumber, "=", builder.toString());
                        DynamicObject dynamicObject =
                            BusinessDataServiceHelper.loadSingleFromCache(BD_ADMINDIVISION, "id,longnumber", admindivisionQFilter.toArray());
                        if (dynamicObject != null) {
                            String longnumber = dynamicObject.getString(LONG_NUMBER);
                            // Splits the matched division's long number into its segments and
                            // loads every division whose number is one of them, requesting
                            // ascending level order.
                            String[] longNumberSegments = longnumber.split("\\.");
                            QFilter longnumberQFilter = new QFilter(NUMBER, "in", longNumberSegments);
                            DynamicObject[] dynamicObjects =
                                BusinessDataServiceHelper.loadFromCache(BD_ADMINDIVISION, "id,longnumber", longnumberQFilter.toArray(), "level asc")
                                    .values().toArray(new DynamicObject[0]);
                            // The i-th loaded division goes to admindivisionid(i+1); levels that
                            // are not built on the form are stashed in valueMap under the same
                            // key.
                            for (int i = 0; i < dynamicObjects.length; i++) {
                                if (propertyMap.contains(ADMIN_DIVISION_ID + (i + 1))) {
                                    iDataModel.setValue(ADMIN_DIVISION_ID + (i + 1), dynamicObjects[i].getString("id"));
                                } else {
                                    valueMap.put(ADMIN_DIVISION_ID + (i + 1), dynamicObjects[i].getString("id"));
                                }
                            }
                        }
                    } else {
                        // Blank mapped values are skipped, so they never overwrite the field
                        // cleared earlier.
                        if (StringUtils.isNotBlank(builder.toString())) {
                            // 构建完成后进行赋值设置，需要兼容部分地址字段未构造的情况
                            if (propertyMap.contains(addressConfigField)) {
                                iDataModel.setValue(addressConfigField, builder.toString());
                            } else {
                                valueMap.put(addressConfigField, builder.toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Each mapping row fails on its own: an error is logged and the remaining rows
                    // are still applied.
                    log.error(e.getMessage(), e);
                }
            }
            // The stash is written only when something was stashed, so after an empty pick the key
            // holds the null set above.
            if (this.getPageCache() != null && !valueMap.isEmpty()) {
                this.getPageCache().put(SAVE_VALUE_CACHE, SerializationUtils.toJsonString(valueMap));
            }
        }
    }

    /**
     * 扁平化树结构，将全部不含子节点的叶子节点解析出来，用于获取所需属性 <br>
     * 该方法为递归调用，循环遍历全部节点，寻找叶子节点
     *
     * @param map 返回的存储叶子节点的map对象
     * @param key 父节点的key值
     * @param node 当前节点
     */
    private static void jsonLeaf(Map<String, String> map, String key, JsonNode node) {
        // 判断node节点是否是叶子节点，是则存入map
        if (node.isValueNode()) {
            // Leaves are stored under their dotted path, for example {"a":{"b":"x"}} gives "a.b"
            // to "x"; numbers and booleans are stored as their text.
            map.put(key, node.asText());
        }
        // 是ObjectNode则取出每一个键值对，不同父节点下可能存在相同key，需要父节点和key值一同拼接存入Map中
        if (node.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> it = node.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> entry = it.next();
                // 根据父节点情况选用不同的父节点和key值拼接方式
                String newKey = entry.getKey();
                if (StringUtils.isNotBlank(key)) {
                    // The parent path is prefixed only when non-blank, so top-level keys are
                    // stored without a leading dot.
                    newKey = key + "." + newKey;
                }
                jsonLeaf(map, newKey, entry.getValue());
            }
        }
        // 是ArrayNode则直接遍历节点，数组没有key只有下标可以使用
        if (node.isArray()) {
            for (int i = 0; i < node.size(); i++) {
                // Array elements get an index suffix, for example {"pois":[{"name":"y"}]} gives
                // "pois[0].name" to "y".
                jsonLeaf(map, key + "[" + i + "]", node.get(i));
            }
        }
    }

    /**
     * 处理存在前置项的字段F7的基础过滤条件 <br>
     * 根据前置项的类型设置基础过滤
     */
    private void handlePriviousKey(AddressFieldMetadata addressFieldMetadata, String priviousKey, List<QFilter> qFilterList) {
        // 假如前置项为国家对象，可以直接进行过滤
        if (priviousKey.equals(COUNTRY)) {
            // Filters by the country selected on the parent form; with no parent view no filter is
            // added and the F7 shows all divisions the metadata filters allow.
            IFormView parentView = this.getView().getParentView();
            if (parentView == null) {
                return;
            }
            DynamicObject country = (DynamicObject) parentView.getModel().getValue(COUNTRY);
            Object value = country.getPkValue();
            QFilter qFilter = new QFilter(COUNTRY, "=", value);
            qFilterList.add(qFilter);
        } else {
            // This field's own level; only division fields with a lower level value can narrow its
            // choices.
            int adminDivisionLevel = addressFieldMetadata.getAdminDivisionLevel();

            // 进入这条逻辑的情况是前置项为行政区划对象，前置项比本身的层级要高
            List<AddressFieldMetadata> addressFieldMetadataList = buildAddressFieldMetas();

            // 过滤出全部的层级大于0的，也就是非国家的行政区划对象，因为只需要判断行政区划对象的值是否为空即可
            // 如果都为空则使用国家属性的值来过滤
            // 如果不为空则取最后一个存在值的上级行政区划对象下的所有下级行政区划对象
            List<AddressFieldMetadata> adminDivisionList =
                addressFieldMetadataList.stream().filter(metadata -> metadata.getAdminDivisionLevel() > 0).collect(Collectors.toList());

            // 倒序迭代行政区划字段的List，找到从最后一个向前第一个有值的行政区划字段并使用其id填充过滤信息
            for (int i = adminDivisionList.size() - 1; i >= 0; i--) {
                // Walks division fields in metadata order from the end, so the last filled field
                // above this level in that order decides the filter.
                AddressFieldMetadata adminDivision = adminDivisionList.get(i);
                if (adminDivision.getAdminDivisionLevel() < adminDivisionLevel) {
                    DynamicObject parentVal = (DynamicObject) this.getModel().getValue(adminDivision.getFieldKey());
                    if (parentVal != null) {
                        // Restricts the F7 to the ids AddressUtil returns for the parent's id, the
                        // parent's level and this field's level; for example with level 1 set to X
                        // and level 2 empty, a level 3 field lists X's level 3 descendants.
                        List<Long> idList = AddressUtil.getChildIdListByAdminDivisonIdAndLevel((Long)parentVal.getPkValue(), adminDivision.getAdminDivisionLevel(), adminDivisionLevel);
                        qFilterList.add(new QFilter("id", "in", idList));
                        return;
                    }
                }
            }

            // 如果迭代完成没有进入过滤，说明全部的上级行政区划字段都为空，则使用国家信息进行前置项过滤
            IFormView parentView = this.getView().getParentView();
            if (parentView == null) {
                return;
            }
            DynamicObject country = (DynamicObject) parentView.getModel().getValue(COUNTRY);
            Object value = country.getPkValue();
            QFilter qFilter = new QFilter(COUNTRY, "=", value);
            qFilterList.add(qFilter);
        }
    }

    /**
     * Sets page status, builds the dynamic field controls into the fixed flex containers,
     * configures the map and then the division required flags.
     */
    @Override
    public void beforeBindData(EventObject e) {
        // 初始化当前页面的操作状态，主要是为了判定是修改需要对值变更提醒而新建情况则无需
        if (this.getView().getFormShowParameter().getCustomParam(EDIT_ADDRESS_ID) != null) {
            // Edit status depends only on the parameter being present; it drives the
            // unchanged-close shortcut and the coordinate prompts.
            this.getPageCache().put(PAGE_STATUS, EDIT_STATUS);
        } else {
            this.getPageCache().put(PAGE_STATUS, CREATE_STATUS);
        }

        List<AddressFieldMetadata> fields = buildAddressFieldMetas();
        List<FlexPanelAp> controls = flexPanelList(fields);
        // 将dom元素翻译成能在页面生效的control
        for (int i = 0; i < controls.size(); i++) {
            // The flex containers must already exist in the form layout; the runtime controls
            // built from each FlexPanelAp are added into the container with the same index.
            Container container = this.getView().getControl(FIELD_FLEX + i);
            List<Control> items = container.getItems();
            Container runtimeContainer = (Container)controls.get(i).buildRuntimeControl();
            items.addAll(runtimeContainer.getItems());
            // Indexing the new items lets later getControl calls find the dynamic fields by key.
            this.getView().createControlIndex(container.getItems());
        }
        // 全部用完的还隐藏掉
        int size = controls.size();
        // Containers from the number of used panels up to flex13 are hidden, so the layout holds
        // at most fourteen panels, flex0 to flex13.
        for (int i = size; i <= 13; i++) {
            this.getView().setVisible(Boolean.FALSE, new String[]{FIELD_FLEX + i});
        }
        // The required flags are computed last, after the fields exist and the values from
        // afterCreateNewData are in the model.
        makeMapCanMarkerDraggable();

        // 最后再处理一下行政区划对象们的必填性变更
        initAdminDivisionMustInput();
    }

    /**
     * Recomputes which required division fields are actually required, based on whether enabled
     * divisions exist below the deepest enabled value already chosen.
     */
    private void initAdminDivisionMustInput() {
        List<AddressFieldMetadata> adminDivisionList = new ArrayList<>();
        for (AddressFieldMetadata addressField : buildAddressFieldMetas()) {
            if (addressField.getAdminDivisionLevel() > 0) {
                adminDivisionList.add(addressField);
            }
        }
        // Sorted by level so that list position matches depth from the top level down.
        adminDivisionList.sort(Comparator.comparingInt(AddressFieldMetadata::getAdminDivisionLevel));

        if (adminDivisionList.size() > 0) {
            int index = -1;
            DynamicObject parentVal = null;
            // Finds the deepest field holding an enabled division; disabled selections are treated
            // as empty.
            for (int i = adminDivisionList.size() - 1; i >= 0; i--) {
                AddressFieldMetadata adminDivisionField = adminDivisionList.get(i);
                DynamicObject adminDivisionVal = (DynamicObject)this.getModel().getValue(adminDivisionField.getFieldKey());
                if (adminDivisionVal != null && adminDivisionVal.getBoolean(ENABLE)) {
                    index = i;
                    parentVal = adminDivisionVal;
                    break;
                }
            }
            // Nothing is chosen, so each required field stays required only if its country has an
            // enabled division at that level.
            if (index == -1) {
                if (this.getView().getParentView() == null) {
                    return;
                }
                DynamicObject country = (DynamicObject) this.getView().getParentView().getModel().getValue(COUNTRY);
                Long countryId = (Long) country.getPkValue();
                for (AddressFieldMetadata adminDivisionField : adminDivisionList) {
                    if (adminDivisionField.getMustInput()) {
                        // For example, a country whose enabled divisions stop at level 2 makes
                        // level 3 and deeper optional.
                        if (!hasChildLevelAdminDivision(countryId, adminDivisionField.getAdminDivisionLevel())) {
                            updateControlMustInput(adminDivisionField.getFieldKey(), false);
                        } else {
                            updateControlMustInput(adminDivisionField.getFieldKey(), true);
                        }
                    }
                }
            } else {
                // Only fields configured as required are touched; optional fields are never made
                // required here.
                for (int i = 0; i < adminDivisionList.size(); i++) {
                    AddressFieldMetadata adminDivisionField = adminDivisionList.get(i);
                    if (adminDivisionField.getMustInput()) {
                        // Levels at or above the deepest chosen one are required because they hold
                        // or imply values.
                        if (i <= index) {
                            updateControlMustInput(adminDivisionField.getFieldKey(), true);
                        } else {
                            String parentNumber = parentVal != null ? parentVal.getString(NUMBER) : " ";
                            // Deeper levels are required only if the chosen division has enabled
                            // descendants at that level.
                            if (!hasChildLevelAdminDivision(parentNumber, adminDivisionField.getAdminDivisionLevel())) {
                                updateControlMustInput(adminDivisionField.getFieldKey(), false);
                            } else {
                                updateControlMustInput(adminDivisionField.getFieldKey(), true);
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean hasChildLevelAdminDivision(String parentNum, int childLevel) {
        // Matches long numbers that contain the parent number as a whole dot-bounded segment, for
        // example parent "B" matches "A.B.C" and "B.C" but not "AB.C" or "A.B".
        QFilter numberFilter = new QFilter(LONG_NUMBER, "like", "%." + parentNum + ".%").or(new QFilter(LONG_NUMBER, "like", parentNum + ".%"));
        QFilter levelFilter = new QFilter(LEVEL, "=", childLevel);
        QFilter enableFilter = new QFilter(ENABLE, "=", "1");
        DynamicObjectCollection dy = QueryServiceHelper.query(BD_ADMINDIVISION, "id", new QFilter[]{numberFilter, levelFilter, enableFilter});
        // True when at least one enabled division at the child level matches.
        return dy.size() != 0;
    }

    /**
     * Country variant: true when any enabled division of that country exists at the given level.
     */
    private boolean hasChildLevelAdminDivision(Long countryId, int childLevel) {
        QFilter countryFilter = new QFilter(COUNTRY, "=", countryId);
        QFilter levelFilter = new QFilter(LEVEL, "=", childLevel);
        QFilter enableFilter = new QFilter(ENABLE, "=", "1");
        DynamicObjectCollection dy = QueryServiceHelper.query(BD_ADMINDIVISION, "id", new QFilter[]{countryFilter, levelFilter, enableFilter});
        return dy.size() != 0;
    }

    private void updateControlMustInput(String key, boolean mustInput) {
        Map<String, Object> map = new HashMap<>();
        // Sends a metadata patch for the control under "item" whose "mi" entry carries the new
        // required state.
        map.put(ITEM, Collections.singletonMap("mi", mustInput));
        this.getView().updateControlMetadata(key, map);
    }

    /**
     * Registers one property per configured field on the cloned type; field keys must match the
     * controls built by flexPanelList and onGetControl.
     */
    private void registDynamicProps(MainEntityType newMainType) {
        List<AddressFieldMetadata> addressFields = buildAddressFieldMetas();
        for (int i = 0; i < addressFields.size(); i++) {
            String fieldKey = addressFields.get(i).getFieldKey();
            String fieldName = addressFields.get(i).getFieldName();
            Boolean mustInput = addressFields.get(i).getMustInput();
            AddressFiledTypeEnum fieldType = addressFields.get(i).getFieldType();
            String baseDataEntityId = addressFields.get(i).getBaseDataEntityId();

            if (AddressFiledTypeEnum.TEXT == fieldType) {
                TextProp textProp = new TextProp();
                textProp.setName(fieldKey);
                // Text and decimal properties are not stored in the database; the plugin saves
                // them itself through AddressUtil.saveAddress.
                textProp.setDbIgnore(true);
                // The 0 to 100 length range is applied only on PC; on mobile the text property
                // gets no length limits here.
                if (isPCView()) {
                    textProp.setMinLenth(MINLENGTH);
                    textProp.setMaxLenth(MAXLENGTH);
                }
                textProp.setMustInput(mustInput);
                textProp.setDisplayName(new LocaleString(fieldName));
                newMainType.registerSimpleProperty(textProp);
            }

            if (AddressFiledTypeEnum.DECIMAL == fieldType) {
                DecimalProp decimalProp = new DecimalProp();
                decimalProp.setName(fieldKey);
                decimalProp.setDbIgnore(true);
                decimalProp.setMustInput(mustInput);
                decimalProp.setDisplayName(new LocaleString(fieldName));
                // 经纬度的取值范围与精度设置
                if (LNG.equals(fieldKey)) {
                    decimalProp.setDataScope("[-180,180]");
                    decimalProp.setMin(new BigDecimal(-180));
                    decimalProp.setMax(new BigDecimal(180));
                    decimalProp.setInclMin(true);
                    decimalProp.setInclMax(true);
                    decimalProp.setPrecision(21);
                    decimalProp.setScale(8);
                } else if (LAT.equals(fieldKey)) {
                    decimalProp.setDataScope("[-90,90]");
                    decimalProp.setMin(new BigDecimal(-90));
                    decimalProp.setMax(new BigDecimal(90));
                    decimalProp.setInclMin(true);
                    decimalProp.setInclMax(true);
                    decimalProp.setPrecision(21);
                    decimalProp.setScale(8);
                }
                newMainType.registerSimpleProperty(decimalProp);
            }

            if (AddressFiledTypeEnum.BASEDATA == fieldType) {
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseDataEntityId);
                BasedataProp basedataProp = new BasedataProp();
                basedataProp.setName(fieldKey);
                basedataProp.setDisplayName(new LocaleString(fieldName));
                // The referenced entity comes from the metadata's base-data entity id; an unknown
                // id makes EntityMetadataCache unable to supply a type.
                basedataProp.setBaseEntityId(dataEntityType.getName());
                basedataProp.setDbIgnore(false);
                basedataProp.setDisplayProp(AddressInfoDynamicFieldPagePlugin.NAME);
                basedataProp.setNumberProp(AddressInfoDynamicFieldPagePlugin.NUMBER);
                // Each base-data property gets a companion long property holding the referenced
                // id, named by appending "_id", so admindivisionid1 gets admindivisionid1_id.
                LongProp longProp = new LongProp();
                longProp.setName(fieldKey + ID);
                longProp.setDbIgnore(true);
                basedataProp.setRefIdProp(longProp);
                basedataProp.setRefIdPropName(longProp.getName());
                basedataProp.setComplexType(dataEntityType);
                newMainType.addProperty(longProp);
                newMainType.addProperty(basedataProp);
            }
        }
    }

    /**
     * Layout for the runtime view, where isPCView reads the attached view.
     */
    private List<FlexPanelAp> flexPanelList(List<AddressFieldMetadata> addressFields) {
        return flexPanelList(addressFields, null);
    }

    /**
     * Groups fields into rows: a new panel starts at the first field and at every field flagged to
     * start a new line, so flags false, false, true, false give two panels of two fields each.
     */
    private List<FlexPanelAp> flexPanelList(List<AddressFieldMetadata> addressFields, LoadCustomControlMetasArgs e) {
        // 所有有效的Ap
        List<FlexPanelAp> flexPanelList = new ArrayList<>(15);
        FlexPanelAp flex = new FlexPanelAp();
        for (int i = 0; i < addressFields.size(); i++) {
            // 如果是第一个或者承载标记要求本元素另起一行
            if (i == 0 || (i > 0 && addressFields.get(i).getNextLine())) {
                flex = new FlexPanelAp();
                flex.setKey(PANEL);
                flexPanelList.add(flex);
                // Only the first panel gets the 50px top and bottom margin.
                if (i == 0) {
                    Style style = new Style();
                    Margin margin = new Margin();
                    margin.setBottom("50px");
                    margin.setTop("50px");
                    style.setMargin(margin);
                    flex.setStyle(style);
                }
            }
            List<ControlAp<?>> items = flex.getItems();
            String fieldKey = addressFields.get(i).getFieldKey();
            String fieldName = addressFields.get(i).getFieldName();
            Boolean mustInput = addressFields.get(i).getMustInput();
            AddressFiledTypeEnum fieldType = addressFields.get(i).getFieldType();
            String baseDataEntityId = addressFields.get(i).getBaseDataEntityId();
            AddressFieldLengthEnum fieldLength = addressFields.get(i).getFieldLength();
            if (AddressFiledTypeEnum.TEXT == fieldType) {
                FieldAp textField = textField(fieldKey, fieldName, fieldLength, mustInput, e);
                items.add(textField);
            }

            // Decimal (coordinate) fields are laid out only on PC, matching the map picking that
            // feeds them.
            if (AddressFiledTypeEnum.DECIMAL == fieldType && isPCView(e)) {
                FieldAp decimalField = decimalField(fieldKey, fieldName, fieldLength, mustInput, e);
                items.add(decimalField);
            }

            if (AddressFiledTypeEnum.BASEDATA == fieldType) {
                FieldAp basedataField = basedataField(fieldKey, fieldName, baseDataEntityId, fieldLength, mustInput, e);
                items.add(basedataField);
            }
        }
        return flexPanelList;
    }

    /**
     * Builds a base-data field layout; width is 230px on PC, or 490px for MEDIUM and 750px for
     * LONG, and left unset on mobile.
     */
    private FieldAp basedataField(String key, String name, String formid, AddressFieldLengthEnum length, Boolean mustInput,
        LoadCustomControlMetasArgs e) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(key);
        fieldAp.setKey(key);
        if (isPCView(e)) {
            fieldAp.setWidth(new LocaleString("230px"));
        }
        fieldAp.setFontSize(FONTSIZE);
        fieldAp.setFieldFontSize(FONTSIZE);
        fieldAp.setFireUpdEvt(true);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setQuickAddNew(false);
        BasedataField basedataField = new BasedataField();
        // 一定要设置id不然可能找不到字段
        basedataField.setId(key);
        basedataField.setAllowAutoList(true);
        basedataField.setCacheLookUpList(true);
        basedataField.setKey(key);
        basedataField.setBaseEntityId(formid);
        basedataField.setMustInput(mustInput);
        basedataField.setName(new LocaleString(name));
        fieldAp.setField(basedataField);
        // The length enum is checked after the default width, so MEDIUM and LONG override the
        // 230px.
        if (isPCView(e)) {
            if (AddressFieldLengthEnum.MEDIUM == length) {
                fieldAp.setWidth(new LocaleString("490px"));
            }
            if (AddressFieldLengthEnum.LONG == length) {
                fieldAp.setWidth(new LocaleString("750px"));
            }
        }
        return fieldAp;
    }

    /**
     * Builds a text field layout with the same width rules as basedataField and with its maximum
     * length taken from the per-key table when present.
     */
    private FieldAp textField(String key, String name, AddressFieldLengthEnum length, Boolean mustInput, LoadCustomControlMetasArgs e) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(key);
        fieldAp.setKey(key);
        if (isPCView(e)) {
            fieldAp.setWidth(new LocaleString("230px"));
        }
        fieldAp.setFontSize(FONTSIZE);
        fieldAp.setFieldFontSize(FONTSIZE);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setFireUpdEvt(true);
        TextField field = new TextField();
        // 一定要设置id不然可能找不到字段
        field.setId(key);
        field.setKey(key);
        field.setMustInput(mustInput);
        field.setName(new LocaleString(name));
        field.setMinLength(MINLENGTH);

        // Per-key maximum lengths are read from AddressImportPlugin's shared map.
        Map<String, Long> fieldLength = AddressImportPlugin.fieldLength;
        if (isPCView(e)) {
            Long maxLength = fieldLength.get(key);
            // On PC a key missing from the table falls back to 100.
            field.setMaxLength(maxLength != null ? maxLength.intValue() : MAXLENGTH);
            if (AddressFieldLengthEnum.MEDIUM == length) {
                fieldAp.setWidth(new LocaleString("490px"));
            }
            if (AddressFieldLengthEnum.LONG == length) {
                fieldAp.setWidth(new LocaleString("750px"));
            }
        }
        // The detail field gets its configured maximum even on mobile, where no other text field
        // receives a maximum here.
        Long detailMaxLength = fieldLength.get(key);
        if (detailMaxLength != null && "detail".equals(field.getKey())) {
            field.setMaxLength(detailMaxLength.intValue());
        }
        fieldAp.setField(field);
        return fieldAp;
    }

    /**
     * Builds a decimal field layout; it is only reached on PC because flexPanelList filters
     * decimals on mobile.
     */
    private FieldAp decimalField(String key, String name, AddressFieldLengthEnum length, Boolean mustInput, LoadCustomControlMetasArgs e) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(key);
        fieldAp.setKey(key);
        // The 230px default is set unconditionally and replaced below for MEDIUM or LONG.
        fieldAp.setWidth(new LocaleString("230px"));
        fieldAp.setFontSize(FONTSIZE);
        fieldAp.setFieldFontSize(FONTSIZE);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setFireUpdEvt(true);
        DecimalField field = new DecimalField();
        // 一定要设置id不然可能找不到字段
        field.setId(key);
        field.setKey(key);
        field.setMustInput(mustInput);
        field.setName(new LocaleString(name));
        // 经纬度的取值范围与精度设置
        if (LNG.equals(key)) {
            field.setDataScope("[-180,180]");
            field.setPrecision(21);
            field.setScale(8);
            field.setZeroShow(false);
        } else if (LAT.equals(key)) {
            field.setDataScope("[-90,90]");
            field.setPrecision(21);
            field.setScale(8);
            field.setZeroShow(false);
        }
        fieldAp.setField(field);
        // Unlike the other builders, width is not conditioned on PC here, since callers already
        // are.
        if (AddressFieldLengthEnum.MEDIUM == length) {
            fieldAp.setWidth(new LocaleString("490px"));
        }
        if (AddressFieldLengthEnum.LONG == length) {
            fieldAp.setWidth(new LocaleString("750px"));
        }
        return fieldAp;
    }

    /**
     * Rebuilt from the show parameter and page cache on every call, so each handler sees the
     * current configuration.
     */
    private List<AddressFieldMetadata> buildAddressFieldMetas() {
        return AddressUtil.buildAddressFieldMetas(getView().getFormShowParameter(), getPageCache());
    }

    /**
     * Division F7 selections open the list form rather than the default F7 form.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        List<AddressFieldMetadata> addressFieldMetadatas = buildAddressFieldMetas();
        Map<String, AddressFieldMetadata> addressFieldMetadataMap =
            addressFieldMetadatas.stream().collect(Collectors.toMap(AddressFieldMetadata::getFieldKey, Function.identity()));

        String propertyName = evt.getProperty().getName();

        // Matched by substring, so every property whose name contains admindivisionid is switched.
        if (StringUtils.isNotBlank(propertyName) && propertyName.contains(ADMIN_DIVISION_ID)) {
            // 行政区划字段使用列表F7选数
            evt.getFormShowParameter().setFormId(F7_LIST_FORM_ID);
        }
    }

    private void setPropertyValueCache(String name, Object newValue) {
        // Without a parent view there is nowhere to keep values, so nothing is recorded.
        if (this.getView().getParentView() == null) {
            return;
        }

        Map<String, Object> map;
        IPageCache iPageCache = this.getView().getParentView().getPageCache();
        String valueCache = iPageCache.get(PROPERTY_VALUE_CACHE);
        if (null == valueCache) {
            map = new HashMap<>(16);
        } else {
            map = SerializationUtils.fromJsonString(valueCache, Map.class);
        }
        // Base-data values are cached as their id only, which is what afterCreateNewData later
        // passes back to setValue.
        if (newValue instanceof DynamicObject) {
            map.put(name, ((DynamicObject) newValue).get("id"));
        } else {
            map.put(name, newValue);
        }
        // The whole map is reserialized on each change, merging the new value with the keys
        // already cached.
        iPageCache.put(PROPERTY_VALUE_CACHE, SerializationUtils.toJsonString(map));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Records every change for reuse, sets the coordinate and address change flags, and
        // cascades division changes.
        String name = e.getProperty().getName();
        // 无论在什么情况下都记下所有的属性变更
        setPropertyValueCache(name, e.getChangeSet()[0].getNewValue());

        // Each flag is recorded only while interestToShowLatTip holds, so it never affects new or
        // mobile forms.
        if (LAT.equals(name)) {
            logChangingInPageCache(ChangedEnum.LNG_OR_LAT_CHANGED);
        } else if (LNG.equals(name)) {
            logChangingInPageCache(ChangedEnum.LNG_OR_LAT_CHANGED);
        }

        // Any field other than the config, the country and the coordinates counts as an address
        // change.
        if (Arrays.stream(NOT_BELONG_ADDRESS_FIELDS).noneMatch(item -> item.equals(name))) {
            // 配置、国家、经纬度以外的字段变更视为地址变更
            logChangingInPageCache(ChangedEnum.ADDRESS_CHANGED);
        }

        // The cascade runs before the required flags are recomputed so those flags see the
        // cascaded values.
        if (admindivisions.contains(name)) {
            getPageCache().put(ADMIN_DIVISION_CHANGED, "true");
            adminDivisionChange(name);
            initAdminDivisionMustInput();
        }
    }

    /**
     * Keeps the division levels consistent after one level changes: parents are filled from the
     * new value's long number, and non-descendant children are cleared.
     */
    private void adminDivisionChange(String name) {
        // Every exit path calls endInit and updateView to pair with this beginInit.
        this.getModel().beginInit();
        AddressFieldMetadata adminDivision = null;
        List<AddressFieldMetadata> adminDivisionList = new ArrayList<>();
        List<AddressFieldMetadata> addressFieldList = buildAddressFieldMetas();
        for (int i = 0; i < addressFieldList.size(); i++) {
            AddressFieldMetadata addressField = addressFieldList.get(i);
            if (addressField.getAdminDivisionLevel() > 0) {
                adminDivisionList.add(addressField);
            }
        }
        adminDivisionList.sort(Comparator.comparingInt(AddressFieldMetadata::getAdminDivisionLevel));
        int index = -1;
        // Finds the changed field's position in the level-sorted list; countryid has no position
        // here, so a country change cascades nothing.
        for (int i = 0; i < adminDivisionList.size(); i++) {
            AddressFieldMetadata adminDivisionField = adminDivisionList.get(i);
            if (adminDivisionField.getFieldKey().equals(name)) {
                adminDivision = adminDivisionField;
                index = i;
            }
        }
        // Parents are looked up per level; for example choosing level 3 with long number "A.B.C"
        // sets level 1 to division "A" at level 1 and level 2 to "B" at level 2.
        if(adminDivision != null){
            DynamicObject adminDivisionVal = (DynamicObject) this.getModel().getValue(adminDivision.getFieldKey());
            if (adminDivisionVal != null) {
                for (int i = 0; i < index; i++) {
                    AddressFieldMetadata parentAdminDivision = adminDivisionList.get(i);
                    DynamicObject parentAdminDivisionVal =
                        getParentAdminDivision(parentAdminDivision.getAdminDivisionLevel(),adminDivisionVal);
                    setAdminDivisionVal(parentAdminDivision.getFieldKey(), parentAdminDivisionVal);
                }
                // Children are checked from the next level down, and the walk stops at the first
                // empty child, leaving deeper levels as they are.
                for (int i = index + 1; i < adminDivisionList.size(); i++) {
                    AddressFieldMetadata childAdminDivision = adminDivisionList.get(i);
                    DynamicObject childAdminDivisionVal = (DynamicObject) this.getModel().getValue(childAdminDivision.getFieldKey());
                    if (childAdminDivisionVal == null) {
                        this.getModel().endInit();
                        this.getView().updateView();
                        return;
                    }
                    // A child that is not under the new value is cleared, and the walk continues
                    // to deeper levels.
                    if (!hasParentChildRelation(adminDivisionVal,childAdminDivisionVal)) {
                        setAdminDivisionVal(childAdminDivision.getFieldKey(), null);
                    }
                }
            } else {
                // A cleared value clears itself again and every deeper level.
                for (int i = index; i < adminDivisionList.size(); i++) {
                    setAdminDivisionVal(adminDivisionList.get(i).getFieldKey(), null);
                }
            }
        }
        this.getModel().endInit();
        this.getView().updateView();
    }

    /**
     * Cache update comes before setValue so the parent cache mirrors cascaded values as well as
     * typed ones.
     */
    private void setAdminDivisionVal(String fieldKey, Object val) {
        this.setPropertyValueCache(fieldKey, val);
        this.getModel().setValue(fieldKey, val);
    }

    /**
     * True when the parent's long number is a dot-bounded prefix or segment group of the child's;
     * parent "A.B" and child "A.B.C" match via startsWith "A.B.".
     */
    private boolean hasParentChildRelation(DynamicObject parent, DynamicObject child) {
        String childLongNumber = child.getString(LONG_NUMBER);
        String parentLongNumber = parent.getString(LONG_NUMBER);
        return childLongNumber.contains("."+parentLongNumber+".") || childLongNumber.startsWith(parentLongNumber+".");
    }

    private DynamicObject getParentAdminDivision(int level, DynamicObject adminDivisionVal) {
        String longNumber = adminDivisionVal.getString(LONG_NUMBER);
        String[] numberArray = longNumber.split("\\.");
        // Takes the long number segment at position level minus 1, so level 1 gives the first
        // segment; a long number with fewer segments than the level throws.
        String number = numberArray[level-1];
        QFilter numberFilter = new QFilter(NUMBER, "=", number);
        QFilter levelFilter = new QFilter(LEVEL, "=", level);
        // Matched by number and level together, returning null when no such division exists, which
        // then clears that parent field.
        DynamicObject adminDivision = BusinessDataServiceHelper.loadSingleFromCache(BD_ADMINDIVISION, new QFilter[]{numberFilter, levelFilter});
        return adminDivision;
    }

    /**
     * The enum name is the page cache key, read back by isShowConfirmPage.
     */
    private void logChangingInPageCache(Enum<ChangedEnum> changedEnum) {
        if (interestToShowLatTip()) {
            this.getPageCache().put(changedEnum.name(), Boolean.TRUE.toString());
        }
    }

    /**
     * Returns a single entry: TRUE with the changed kind when exactly one of the two flags is set,
     * otherwise FALSE with null.
     */
    private Map<Boolean, String> isShowConfirmPage() {
        Map<Boolean, String> result = new HashMap<>(1);
        boolean isAddressChanged =
            Optional.ofNullable(this.getPageCache().get(ChangedEnum.ADDRESS_CHANGED.name())).map(Boolean::parseBoolean).orElse(Boolean.FALSE);
        boolean isLatOrLngChanged =
            Optional.ofNullable(this.getPageCache().get(ChangedEnum.LNG_OR_LAT_CHANGED.name())).map(Boolean::parseBoolean).orElse(Boolean.FALSE);
        // 只有地址与经纬度其中之一发生变更时才提示
        boolean val = isAddressChanged ^ isLatOrLngChanged;
        // Example: address changed and coordinates not gives TRUE with ADDRESS_CHANGED; both
        // changed or neither gives FALSE, since XOR is then false.
        if (val && isAddressChanged) {
            result.put(Boolean.TRUE, ChangedEnum.ADDRESS_CHANGED.name());
        } else if (val) {
            result.put(Boolean.TRUE, ChangedEnum.LNG_OR_LAT_CHANGED.name());
        } else {
            result.put(Boolean.FALSE, null);
        }
        return result;
    }

    /**
     * The constant names serve both as page cache flag keys and as confirm callback ids.
     */
    enum ChangedEnum {
        // 地址改了
        ADDRESS_CHANGED,
        // 经纬度改了
        LNG_OR_LAT_CHANGED;
    }
}
