/*
 * Plays the host platform's part: for each job it opens the form the plug-in belongs to, creates
 * the real plug-in, fires the events the host would fire and prints what comes out.
 * Arguments: job names (default: all, in order) and optionally a .sql file of rows to add first.
 */
package example;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import geocoder.ReverseGeocodingServer;
import kd.bos.address.plugin.AddressInfoDynamicFieldPagePlugin;
import kd.bos.address.plugin.AddressListPlugin;
import kd.bos.address.plugin.ZoneTypeListPlugin;
import kd.bos.address.util.AddressUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.StatusConvert;
import kd.bos.ext.form.control.MapControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.identity.IdentityCardNoTreeListPlugin;
import kd.bos.list.BillList;
import kd.bos.name.util.NameUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.preinsdata.RepairGLNameServiceImpl2;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Each job is a static method with no parameters, named like the job but with underscores for
 * dashes; main finds it by reflection, so renaming a method breaks the matching JOBS entry.
 * AddressListJobsTest reuses openList, select and column.
 */
public class HostExample {

    /**
     * Default run order when no job is named. The jobs share one store and several of them write
     * to it (zonetype_disable, address_disable, address_page), so each job sees whatever rows
     * earlier jobs changed.
     */
    static final String[] JOBS = {"identity-tree", "repair-names", "zonetype-disable", "address-open", "address-check",
        "address-disable", "address-enabled-only", "address-page", "map-pick", "address-util", "name-util"};

    /**
     * Reads the arguments in one pass: a name ending in .sql runs as a script at once, and
     * anything else is queued as a job. For "address-check extra.sql" the script still runs first,
     * because no job starts until every argument has been read.
     */
    public static void main(String[] args) throws Exception {
        List<String> jobs = new ArrayList<>();
        for (String arg : args) {
            if (arg.endsWith(".sql")) {
                DB.runScript(arg);
            } else {
                jobs.add(arg);
            }
        }
        // An empty queue means every job of JOBS in order; named jobs run in the order given, and
        // a name may repeat.
        for (String job : jobs.isEmpty() ? Arrays.asList(JOBS) : jobs) {
            System.out.println("== " + job + " ==");
            // The methods are static, so invoke gets a null receiver. An unknown name throws
            // NoSuchMethodException, and an exception inside a job arrives wrapped in
            // InvocationTargetException; either one ends main before the remaining jobs.
            HostExample.class.getDeclaredMethod(job.replace("-", "_")).invoke(null);
        }
    }

    static void out(String label, Object value) {
        // String.valueOf prints null as "null". Only CRLF pairs are escaped, so "a\r\nb" prints on
        // one line as a\r\nb, while a lone \n still breaks the line.
        System.out.println("  " + label + ": " + String.valueOf(value).replace("\r\n", "\\r\\n"));
    }

    /** Opens a list form of the entity with its grid and tree, the plug-in attached. */
    static IFormView openList(String entity, AbstractFormPlugin plugin) {
        // The view has no parent form. The grid and tree are registered under the fixed keys
        // billlistap and treeview before the plug-in is attached, and zonetype_disable reads the
        // grid back by that key.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(entity);
        IFormView view = new IFormView(parameter, null);
        BillList list = new BillList();
        list.setKey("billlistap");
        view.addControl(list);
        TreeView tree = new TreeView();
        tree.setKey("treeview");
        view.addControl(tree);
        plugin.setView(view);
        return view;
    }

    /** The rows the user selected in a list, with their numbers from the store. */
    static ListSelectedRowCollection select(String entity, Long... ids) {
        // Loads each id on its own with loadSingle to get its number; the rows keep the order of
        // the ids passed in.
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Long id : ids) {
            rows.add(new ListSelectedRow(id, BusinessDataServiceHelper.loadSingle(id, entity).getString("number")));
        }
        return rows;
    }

    /** number=field of the rows with the ids, or of all rows when none are given. */
    static String column(String entity, String fields, Long... ids) {
        StringBuilder text = new StringBuilder();
        // With no ids the filter array is null and the query covers every row; otherwise a single
        // "id in" filter limits it.
        QFilter[] filters = ids.length == 0 ? null : new QFilter("id", "in", ids).toArray();
        // Rows come back sorted by number. The fields argument is both appended to the selected
        // columns and read back as one property, so callers pass a single field. Example: enable
        // of 1041, 1043 and 1044 gives "TZ1=0 TZ3=1 TZ4=0"; trim drops the trailing space, and no
        // rows give "".
        for (DynamicObject row : QueryServiceHelper.query(entity, "number," + fields, filters, "number")) {
            text.append(row.getString("number")).append("=").append(row.getString(fields)).append(" ");
        }
        return text.toString().trim();
    }

    static void identity_tree() {
        IdentityCardNoTreeListPlugin plugin = new IdentityCardNoTreeListPlugin();
        IFormView view = openList("cts_personal_identity", plugin);
        // Fires the toolbar setup before initialize, in that order, before anything the plug-in
        // did is read.
        plugin.initTreeToolbar(new EventObject(view));
        plugin.initialize();
        out("hidden", view.visible);
        List<Object> params = new ArrayList<>();
        // Takes the first filter of the tree model, so the job expects initialize to have left at
        // least one.
        QFilter filter = plugin.getTreeListView().getTreeModel().getTreeFilter().get(0);
        // toSql fills params with the bound values, which are printed after the SQL text.
        out("tree filter", filter.toSql(EntityMetadataCache.getDataEntityType("cts_personal_identity"), params) + " " + params);
    }

    static void repair_names() {
        // Runs the service with string arguments, then reads two localized rows straight from
        // their tables to show what it wrote; each query yields null when its row is missing.
        out("result", new RepairGLNameServiceImpl2().beforeExecuteSqlWithResult("1.0", "1", "basedata", "upgrade.sql"));
        out("zh_CN usage of ZT01", DB.query(DBRoute.basedata, "SELECT fusage FROM t_cts_zonetype_config_l WHERE fid = 41 AND flocaleid = 'zh_CN'",
                rs -> rs.next() ? rs.getString(1) : null));
        out("zh_CN texts of W01", DB.query(DBRoute.basedata, "SELECT fname || '/' || fnewname FROM t_cts_wordentry_l WHERE fid = 121",
                rs -> rs.next() ? rs.getString(1) : null));
    }

    static void zonetype_disable() {
        ZoneTypeListPlugin plugin = new ZoneTypeListPlugin();
        IFormView view = openList("cts_zonetype_config", plugin);
        // Disable goes in as a Donothing operation on three selected rows. The tests show the
        // plug-in removes refused rows from this same collection, which is why its size is printed
        // after the call.
        ListSelectedRowCollection rows = select("cts_zonetype_config", 42L, 43L, 44L);
        plugin.beforeDoOperation(new BeforeDoOperationEventArgs(new Donothing("disable"), rows));
        out("shown", view.messages);
        out("left in the operation", rows.size());
        out("enable", column("cts_zonetype_config", "enable", 42L, 43L, 44L));
        // refreshCount counts grid refreshes; the tests expect exactly one after a disable.
        out("list refreshed", ((BillList) view.getControl("billlistap")).refreshCount);
    }

    static void address_open() {
        AddressListPlugin plugin = new AddressListPlugin();
        IFormView view = openList("cts_address", plugin);
        // The click event carries the selected row of address 61. Afterwards the forms opened from
        // the view, and the cancel flag of args, show whether the plug-in replaced the default
        // hyperlink handling.
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(select("cts_address", 61L).get(0)));
        plugin.billListHyperLinkClick(args);
        out("opened", view.shownForms);
        out("default page cancelled", args.isCancel());
    }

    static void address_check() throws InterruptedException {
        AddressListPlugin plugin = new AddressListPlugin();
        IFormView view = openList("cts_address", plugin);
        out("valid before", column("cts_address", "valid"));
        // A bind comes before the toolbar click. The tests show that a bind turns enabled
        // addresses pending for over an hour into state 3.
        plugin.beforeBindData(new EventObject(view));
        out("valid after a bind (A004 pending since 2026-01-01)", column("cts_address", "valid"));
        plugin.beforeItemClick(new BeforeItemClickEvent(view, "address_check"));
        out("shown", view.messages);
        // The check finishes in the background, so the job polls every 100 ms while any address is
        // still in state 2. It gives up after 100 rounds (about 10 s) and prints whatever is
        // stored by then.
        for (int i = 0; i < 100 && QueryServiceHelper.exists("cts_address", new QFilter("valid", "=", "2").toArray()); i++) {
            Thread.sleep(100);
        }
        out("valid after the background check", column("cts_address", "valid"));
    }

    static void address_disable() {
        AddressListPlugin plugin = new AddressListPlugin();
        IFormView view = openList("cts_address", plugin);
        // Runs the disable twice, answering No and then Yes. The rows are selected again and added
        // to the plug-in's selection each round, because the tests show that selection is empty
        // after an answer.
        for (MessageBoxResult answer : new MessageBoxResult[]{MessageBoxResult.No, MessageBoxResult.Yes}) {
            ListSelectedRowCollection rows = select("cts_address", 61L, 62L);
            plugin.getSelectedRows().addAll(rows);
            BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new StatusConvert("disable"), rows);
            // The tests show the standard disable is cancelled here and a confirmation is shown
            // instead; any stored change happens only when answerConfirm delivers the answer.
            plugin.beforeDoOperation(args);
            out("standard disable cancelled", args.isCancel());
            view.answerConfirm(answer);
            out("answered " + answer + ", enable", column("cts_address", "enable", 61L, 62L));
        }
        out("shown", view.messages);
    }

    static void address_enabled_only() {
        AddressListPlugin plugin = new AddressListPlugin();
        IFormView view = openList("cts_address", plugin);
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(view);
        // The plug-in adds its filters to the list data provider, and the job queries with them to
        // print the numbers the list would hold.
        plugin.beforeCreateListDataProvider(args);
        out("list rows", QueryServiceHelper.query("cts_address", "number",
                args.getListDataProvider().getQFilters().toArray(new QFilter[0])).stream().map(r -> r.getString("number")).toList());
        BeforeQueryOfExportEvent export = new BeforeQueryOfExportEvent();
        // The export starts with one filter on first-level division 101, and the query then uses
        // whatever filters the plug-in leaves on the event.
        export.setFilters(new QFilter("admindivisionid1", "=", 101L).toArray());
        plugin.beforeQueryOfExport(export);
        out("export rows of 广东省", QueryServiceHelper.query("cts_address", "number", export.getFilters()).stream().map(r -> r.getString("number")).toList());
    }

    /** Opens the form the user works in: its country and one custom parameter. */
    static IFormView openParent(String param, Object value, Long countryId) {
        // Sets only this one custom parameter. The model uses the bos_user entity type, and its
        // country field gets the bd_country row loaded by the given id.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam(param, value);
        IFormView parent = new IFormView(parameter, null);
        parent.setModel(new IDataModel(EntityMetadataCache.getDataEntityType("bos_user"), parent.plugins));
        parent.getModel().setValue("country", BusinessDataServiceHelper.loadSingle(countryId, "bd_country"));
        return parent;
    }

    /** Opens a name entry page of the name format, from a parent whose source is bos_user. */
    static AbstractFormPlugin openNamePage(Long formatId, Long countryId) {
        // The name page gets a plain AbstractFormPlugin with no handlers of its own, which only
        // links NameUtil to the view; its parent carries source=bos_user and the country.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("nameconfigformatid", formatId);
        IFormView view = new IFormView(parameter, openParent("source", "bos_user", countryId));
        view.setModel(new IDataModel(EntityMetadataCache.getDataEntityType("cts_name"), view.plugins));
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(view);
        return plugin;
    }

    /** Opens the dynamic address page for the model and country, from a parent form whose country is CN. */
    static IFormView openAddressPage(AddressInfoDynamicFieldPagePlugin plugin, Long editAddressId, String from) {
        // The parent's country is always id 1, and the page always uses address configuration 21
        // with country 1. editAddressId is set only when given, so null opens a new address and an
        // id edits that stored address.
        IFormView parent = openParent("from", from, 1L);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("address_info_page");
        parameter.setCustomParam("addrconfigid", 21L);
        parameter.setCustomParam("addrcountryid", 1L);
        parameter.setCustomParam("sourceEntityId", "bos_user");
        if (editAddressId != null) {
            parameter.setCustomParam("editAddressId", editAddressId);
        }
        IFormView view = new IFormView(parameter, parent);
        // Registers fourteen containers, flex0 to flex13, plus the save and cancel buttons and the
        // map control, before the plug-in is attached.
        for (int i = 0; i <= 13; i++) {
            Container flex = new Container();
            flex.setKey("flex" + i);
            view.addControl(flex);
        }
        view.addControl(new Button("save", "opt_save"));
        view.addControl(new Button("cancle", "opt_cancle"));
        MapControl map = new MapControl();
        map.setKey("mapcontrolap");
        view.addControl(map);
        plugin.setView(view);
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
        // Follows the host's order: control metadata first, then the entity type. The model is
        // built from typeArgs.getNewEntityType(), so it holds the fields of the type the plug-in
        // returned rather than of address_info_page as loaded.
        plugin.loadCustomControlMetas(metas);
        GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(EntityMetadataCache.getDataEntityType("address_info_page"));
        plugin.getEntityType(typeArgs);
        view.setModel(new IDataModel(typeArgs.getNewEntityType(), view.plugins));
        // Registers listeners before any data exists. afterCreateNewData then runs between
        // beginInit and endInit, and beforeBindData comes last.
        plugin.registerListener(new EventObject(view));
        view.getModel().beginInit();
        plugin.afterCreateNewData(new EventObject(view));
        view.getModel().endInit();
        plugin.beforeBindData(new EventObject(view));
        // Prints each panel as its id followed by the keys of its items.
        out("panels", metas.getItems().stream().map(panel -> panel.get("id") + "" + ((List<?>) panel.get("items")).stream()
                .map(item -> ((Map<?, ?>) item).get("key")).toList()).toList());
        return view;
    }

    static String values(IFormView view, String... keys) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : keys) {
            Object value = view.getModel().getValue(key);
            // Base data values show by their name and other values as they are; LinkedHashMap
            // keeps the keys in the order given.
            values.put(key, value instanceof DynamicObject ? ((DynamicObject) value).getString("name") : value);
        }
        return values.toString();
    }

    /** The user opens the field's F7, a new request to the host; the names it lists. */
    static List<String> f7(IFormView view, String key) {
        // newRequest starts a new host request before showF7, whose rows are reduced to their
        // names.
        view.newRequest();
        return ((BasedataEdit) view.getControl(key)).showF7().stream().map(r -> r.getString("name")).toList();
    }

    static void address_page() {
        AddressInfoDynamicFieldPagePlugin plugin = new AddressInfoDynamicFieldPagePlugin();
        IFormView view = openAddressPage(plugin, null, null);
        out("must input", view.controlMetadata);
        out("F7 of level 2 with nothing chosen lists", f7(view, "admindivisionid2"));
        // Picks only level 3 (103), then reads levels 1 and 2 to show what the plug-in filled
        // above it. The level-2 F7 and the forms shown come next.
        view.getModel().setValue("admindivisionid3", 103L);
        out("after choosing 天河区", values(view, "admindivisionid1", "admindivisionid2", "admindivisionid3"));
        out("F7 of level 2 lists", f7(view, "admindivisionid2") + " in " + view.shownForms);
        // After level 1 changes to 106, all three levels and the level-3 F7 are read to show what
        // the change cleared or narrowed.
        view.getModel().setValue("admindivisionid1", 106L);
        out("after choosing 湖北省", values(view, "admindivisionid1", "admindivisionid2", "admindivisionid3"));
        out("F7 of level 3 lists", f7(view, "admindivisionid3"));
        view.getModel().setValue("admindivisionid3", 108L);
        view.getModel().setValue("detail", "中山路100号");
        ((Button) view.getControl("save")).click();
        // These are the messages from the first save, made while longitude and latitude were never
        // set.
        out("zero coordinates", view.messages);
        // Coordinates are given as strings with ten decimals. The second save returns the new id
        // through returnedData, which is then used to load the stored name.
        view.getModel().setValue("longitude", "113.3312345678");
        view.getModel().setValue("latitude", "23.1312345678");
        ((Button) view.getControl("save")).click();
        out("saved and returned", view.returnedData + ", closed " + view.closed);
        out("stored", BusinessDataServiceHelper.loadSingle(view.returnedData, "cts_address").getString("name"));

        // Edits address 61 and changes only the detail, so save asks for confirmation. Answering
        // No leaves the page open with focus on longitude; a second save answered Yes stores the
        // change.
        IFormView edit = openAddressPage(new AddressInfoDynamicFieldPagePlugin(), 61L, null);
        out("edit loads", values(edit, "admindivisionid3", "detail", "longitude"));
        edit.getModel().setValue("detail", "天河路2号");
        ((Button) edit.getControl("save")).click();
        out("address changed, coordinates not", edit.messages);
        edit.answerConfirm(MessageBoxResult.No);
        out("answered No: focus on longitude", edit.getControl("longitude").settings + ", closed " + edit.closed);
        ((Button) edit.getControl("save")).click();
        edit.answerConfirm(MessageBoxResult.Yes);
        out("answered Yes: saved", edit.returnedData + ", closed " + edit.closed);

        // The reverse case: only longitude changes, and answering No moves the focus to the first
        // division.
        IFormView moved = openAddressPage(new AddressInfoDynamicFieldPagePlugin(), 61L, null);
        moved.getModel().setValue("longitude", "113.34");
        ((Button) moved.getControl("save")).click();
        out("coordinates changed, address not", moved.messages);
        moved.answerConfirm(MessageBoxResult.No);
        out("answered No: focus on the first division", moved.getControl("admindivisionid1").settings.get("focus"));

        // Opens address 62 with from=HyperLink and reads whether save is visible; the cancel click
        // returns true, leaving the closing to the host.
        IFormView viewOnly = openAddressPage(new AddressInfoDynamicFieldPagePlugin(), 62L, "HyperLink");
        out("opened from a hyperlink, save visible", viewOnly.visible.get("save"));
        boolean goesOn = ((Button) viewOnly.getControl("cancle")).click();
        out("cancel left to the host, which closes", goesOn);
    }

    static void map_pick() throws Exception {
        // Starts a local reverse geocoding server and points row 31's map URL at it. The finally
        // block stops the server even when the job fails, but the changed URL stays in the store.
        ReverseGeocodingServer server = new ReverseGeocodingServer();
        try {
            DB.execute("UPDATE t_cts_advance_address_map SET fmapurl = ? WHERE fid = 31", server.url());
            IFormView view = openAddressPage(new AddressInfoDynamicFieldPagePlugin(), null, null);
            Map<String, Object> point = new HashMap<>();
            // The selection handed to the map control is a mutable map with lat and lng, plus an
            // address text.
            point.put("point", new HashMap<>(Map.of("lat", 23.1345, "lng", 113.3330)));
            point.put("address", "广东省广州市天河区天河路385号");
            ((MapControl) view.getControl("mapcontrolap")).select(point);
            // Reads the fields filled from the pick, then the page cache entry saveValueCache.
            out("filled", values(view, "admindivisionid1", "admindivisionid2", "admindivisionid3", "detail", "longitude", "latitude"));
            out("kept for fields not on the form", view.getPageCache().get("saveValueCache"));
            out("shown", view.messages);
        } finally {
            server.stop();
        }
    }

    static void address_util() throws Exception {
        // Calls the static helpers with configuration 21 and country 1, with divisions 106 and 107
        // loaded as base data objects.
        DynamicObject config = BusinessDataServiceHelper.loadSingle(21L, "cts_addressconfig");
        Map<String, Object> address = new HashMap<>();
        address.put("admindivisionid1", BusinessDataServiceHelper.loadSingle(106L, "bd_admindivision"));
        address.put("admindivisionid2", BusinessDataServiceHelper.loadSingle(107L, "bd_admindivision"));
        address.put("detail", "中山路2号");
        address.put("zipcode", "430061");
        out("format", AddressUtil.getAddressFormatStr(address, 21L, 1L));
        out("preview", AddressUtil.getPreviewFormatStr(config, 1L));
        out("line count", AddressUtil.getLineCountByAddrConfig(config, 1L));
        out("field metas", SerializationUtils.toJsonString(AddressUtil.buildAddressFieldMetas(1L, config)));
        // Writes the configuration with Java serialization and Base64-encodes it into the preview
        // parameter, next to addrconfigid -1. writeObject throws NotSerializableException if any
        // object it reaches is not serializable.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream stream = new ObjectOutputStream(bytes)) {
            stream.writeObject(config);
        }
        FormShowParameter preview = new FormShowParameter();
        preview.setCustomParam("addrconfigid", -1L);
        preview.setCustomParam("addrcountryid", 1L);
        preview.setCustomParam("address_config_preview_model", Base64.getEncoder().encodeToString(bytes.toByteArray()));
        out("preview model fields", AddressUtil.buildAddressFieldMetas(preview, null).size());
        // Converts reverse-geocoding JSON with district, street, street number, adcode and
        // location for country 1 and configuration 21.
        out("map address", AddressUtil.convertMapAddress("{\"addressComponent\":{\"district\":\"南山区\",\"street\":\"科技园路\","
                + "\"street_number\":\"8号\",\"adcode\":\"440305\"},\"location\":{\"lat\":22.53,\"lng\":113.93}}", 1L, 21L));
        out("pre-config list", AddressUtil.getPreConfigList().size() + " rows");
        out("pre-config 16", AddressUtil.getPreConfigById(16L).getString("type"));
        out("country and division pre-configs", AddressUtil.getCountryAndAdminPreConfigIds());
        out("division level pre-configs", AddressUtil.getAdminLevelPreConfigList().size() + " rows");
        out("max level of CN, US", AddressUtil.getMaxAdminLevelByCountryIds(Arrays.asList(1L, 2L)));
        out("level 3 under 广东省", AddressUtil.getChildIdListByAdminDivisonIdAndLevel(101L, 1, 3));
    }

    static void name_util() throws Exception {
        // Fills title, last name and first name on a name page of format 95 for country 1, saves
        // it through NameUtil, and loads the stored name by the returned id.
        AbstractFormPlugin plugin = openNamePage(95L, 1L);
        plugin.getModel().setValue("title", "先生");
        plugin.getModel().setValue("lastname", "张");
        plugin.getModel().setValue("firstname", "三");
        Long id = NameUtil.saveName(plugin);
        out("saved name", BusinessDataServiceHelper.loadSingle(id, "cts_name").getString("name"));
        // The remaining calls only read name formats and styles for countries 1 and 2, by id and
        // by number.
        Map<String, String> name = new HashMap<>(Map.of("title", "Dr.", "firstname", "Ada", "lastname", "Lovelace"));
        out("format NF02", "[" + NameUtil.getNameFormatStr(96L, name) + "]");
        out("default style of CN, US", NameUtil.getDefaultNameStyleId(1L) + ", " + NameUtil.getDefaultNameStyleId(2L));
        out("styles of CN", NameUtil.getCountryNameTextStyles(1L));
        out("country default of CN, US", NameUtil.getCountryDefaultNameStyleId(1L) + ", " + NameUtil.getCountryDefaultNameStyleId(2L));
        out("global default", NameUtil.getGlobalDefaultNameStyleId(new QFilter("enable", "=", "1")));
        out("default style of US by number", NameUtil.getCountryDefaultNameStyleId("US", null).getString("number"));
        out("NF01 allowed for CN, US", NameUtil.checkCountryNameStyle("CN", "NF01") + ", " + NameUtil.checkCountryNameStyle("US", "NF01"));
        out("structure NS01", SerializationUtils.toJsonString(NameUtil.getNameStyleConfig(91L, Map.of("lastname", "王"))));
        out("must input of NS01", NameUtil.getStructNameMustInputField("NS01"));
    }
}
