/*
 * Drives the address form plug-in headlessly through HostExample. The tests set model values,
 * click the save or cancel button and answer confirm boxes. They then read what the view recorded,
 * such as messages, shown forms, visibility, whether it closed and which id it returned, or they
 * load the saved row from the store. The store is one in-memory database for the whole run, so
 * saved rows and the map URL written by the map test stay for later tests. The map test points the
 * stored map URL at a local reverse-geocoding server and stops that server in finally. The last
 * test calls AddressUtil directly against the seeded configuration.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import geocoder.ReverseGeocodingServer;
import kd.bos.address.plugin.AddressInfoDynamicFieldPagePlugin;
import kd.bos.address.util.AddressUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.ext.form.control.MapControl;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class AddressPageTest {

    /**
     * A null record id and a null mode open a blank new address; the edit test passes 62L as the
     * id and "HyperLink" as the mode.
     */
    static IFormView newPage() {
        return HostExample.openAddressPage(new AddressInfoDynamicFieldPagePlugin(), null, null);
    }

    /**
     * Returns the click's result: the first test expects false after the plug-in has saved a new
     * address, while cancel, which is left to the host, gives true.
     */
    static boolean save(IFormView view) {
        return ((Button) view.getControl("save")).click();
    }

    static void fill(IFormView view, String detail) {
        // Only the third-level division is set; the first test shows that province and city are
        // then filled upward from it.
        view.getModel().setValue("admindivisionid3", 105L);
        view.getModel().setValue("detail", detail);
        // Coordinates go in as text and must be non-zero, or saving stops at the zero-coordinate
        // tip seen in the second test.
        view.getModel().setValue("longitude", "113.93");
        view.getModel().setValue("latitude", "22.53");
    }

    @Test
    void newAddressIsBuiltCascadedAndSavedWithItsFormattedName() {
        IFormView view = newPage();
        // A new page's item metadata for the third-level field holds "mi" = true; picking division
        // 109 sets it to false on the second-level field.
        assertEquals(Map.of("mi", true), view.controlMetadata.get("admindivisionid3").get("item"));
        view.getModel().setValue("admindivisionid1", 109L);
        assertEquals(Map.of("mi", false), view.controlMetadata.get("admindivisionid2").get("item"), "a division without children needs none");
        fill(view, "科技路9号");
        // The greedy pattern keeps what follows the last '=' up to the closing brace, e.g.
        // "{admindivisionid1=广东省}" gives "广东省", so this checks that both upper levels were filled
        // from district 105.
        assertEquals("广东省 深圳市", HostExample.values(view, "admindivisionid1").replaceAll(".*=(.*)}", "$1") + " "
                + HostExample.values(view, "admindivisionid2").replaceAll(".*=(.*)}", "$1"));
        // The second-level picker offers only the cities of the chosen province, and it is the
        // first form the page showed, a bos_listf7 list.
        assertEquals(List.of("广州市", "深圳市"), HostExample.f7(view, "admindivisionid2"));
        assertEquals("bos_listf7", view.shownForms.get(0).getFormId());
        // The row is written even though the click reports false; returnedData carries its id to
        // the loader.
        assertFalse(save(view));
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(view.returnedData, "cts_address");
        // The stored name is the formatted address: country, then province and city, a CRLF, then
        // district and detail.
        assertEquals("中国 广东省深圳市\r\n南山区 科技路9号", saved.getString("name"));
        assertEquals("1", saved.getString("enable"));
        assertTrue(view.closed);
    }

    @Test
    void savingRefusesZeroCoordinatesAndTextOver1024() {
        IFormView view = newPage();
        view.getModel().setValue("detail", "x");
        save(view);
        assertEquals("tip: 经度、纬度暂不支持录入0。", view.messages.get(0));
        // Detail alone is 1020 characters, under the limit, so the check counts more than the
        // detail: with the first test's layout, 15 characters come before it, 1035 in all.
        fill(view, "x".repeat(1020));
        save(view);
        assertEquals("error: 地址文本超长（最大长度：1024），请更正后保存。", view.messages.get(1));
        assertFalse(view.closed);
    }

    @Test
    void cachedMapValuesOverrideAndDecimalsRoundHalfUpToTheStoredScale() {
        IFormView view = newPage();
        fill(view, "科技路10号");
        // Values in the page cache under saveValueCache win over the model on save: the cached
        // longitude replaces 113.93, and zipcode, never set on the model, is added.
        view.getPageCache().put("saveValueCache", "{\"longitude\":\"113.123456785\",\"zipcode\":\"518057\"}");
        save(view);
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(view.returnedData, "cts_address");
        // The stored scale is 8 decimals: 113.12345678|5 rounds half up to 113.12345679.
        assertEquals(new BigDecimal("113.12345679"), saved.get("longitude"));
        assertEquals("518057", saved.getString("zipcode"));
    }

    @Test
    void editLoadsTheAddressAndAsksWhenOnlyTheAddressChanged() {
        IFormView edit = HostExample.openAddressPage(new AddressInfoDynamicFieldPagePlugin(), 62L, null);
        assertEquals("{admindivisionid3=武昌区, detail=中山路2号}", HostExample.values(edit, "admindivisionid3", "detail"));
        save(edit);
        // An edit with no changes closes without returning an id, so nothing is saved.
        assertTrue(edit.closed && edit.returnedData == null, "an untouched edit closes without saving");
        edit = HostExample.openAddressPage(new AddressInfoDynamicFieldPagePlugin(), 62L, null);
        edit.getModel().setValue("detail", "中山路3号");
        save(edit);
        // Changing only the address text while the coordinates stay the same asks for confirmation
        // before saving.
        assertEquals("confirm (YesNo): 检测到您修改了地址信息但未修改经纬度，确认保存？", edit.messages.get(0));
        edit.answerConfirm(MessageBoxResult.No);
        // Answering No keeps the page open and moves focus to longitude.
        assertEquals(true, edit.getControl("longitude").settings.get("focus"));
        assertFalse(edit.closed);
        IFormView moved = HostExample.openAddressPage(new AddressInfoDynamicFieldPagePlugin(), 62L, null);
        moved.getModel().setValue("latitude", "30.56");
        save(moved);
        // The reverse case, coordinates changed but not the address, asks the mirrored question;
        // answering Yes saves and closes.
        assertEquals("confirm (YesNo): 检测到您修改了经纬度但未修改地址信息，确认保存？", moved.messages.get(0));
        moved.answerConfirm(MessageBoxResult.Yes);
        assertTrue(moved.closed && moved.returnedData != null);
        IFormView viewOnly = HostExample.openAddressPage(new AddressInfoDynamicFieldPagePlugin(), 62L, "HyperLink");
        assertEquals(Boolean.FALSE, viewOnly.visible.get("save"));
        assertTrue(((Button) viewOnly.getControl("cancle")).click(), "cancel is left to the host");
    }

    @Test
    void mapPickFillsFieldsThroughTheConfiguredMappings() throws Exception {
        ReverseGeocodingServer server = new ReverseGeocodingServer();
        try {
            // Row 31 of the map table supplies the service URL the page calls, so it is pointed at
            // the local server before the page opens.
            DB.execute("UPDATE t_cts_advance_address_map SET fmapurl = ? WHERE fid = 31", server.url());
            IFormView view = newPage();
            Map<String, Object> point = new HashMap<>();
            point.put("point", new HashMap<>(Map.of("lat", 30.5501, "lng", 114.3102)));
            ((MapControl) view.getControl("mapcontrolap")).select(point);
            // The point is closest to 武昌区 at (30.55, 114.31): squared distance 0.0001² + 0.0002² =
            // 5e-8, root ≈ 0.000224, × 111000 / 10 ≈ 2.48, truncated to 2, plus 1 gives 3号, which
            // the mapping joins to street 中山路 as the detail.
            assertEquals("{admindivisionid1=湖北省, admindivisionid2=武汉市, admindivisionid3=武昌区, detail=中山路3号, latitude=30.5501}",
                    HostExample.values(view, "admindivisionid1", "admindivisionid2", "admindivisionid3", "detail", "latitude"));
            // Of the response, only the area code 420106 is kept, as zipcode in the page cache,
            // where the save step reads it as in the cached-values test.
            assertEquals("{\"zipcode\":\"420106\"}", view.getPageCache().get("saveValueCache"));
        } finally {
            server.stop();
        }
    }

    @Test
    void addressUtilGivesTextLayoutAndLookups() {
        DynamicObject config = BusinessDataServiceHelper.loadSingle(21L, "cts_addressconfig");
        Map<String, Object> address = new HashMap<>();
        address.put("admindivisionid1", BusinessDataServiceHelper.loadSingle(106L, "bd_admindivision"));
        address.put("detail", "中山路2号");
        // Only province 106 and detail are given; the result still begins with the country text
        // and a line break.
        assertEquals("中国 \r\n湖北省中山路2号", AddressUtil.getAddressFormatStr(address, 21L, 1L));
        assertEquals("&lt;国家&gt; &lt;省&gt;&lt;市&gt;&lt;区&gt; &lt;街道门牌&gt; (&lt;邮政编码&gt;)", AddressUtil.getPreviewFormatStr(config, 1L));
        assertEquals(4, AddressUtil.getLineCountByAddrConfig(config, 1L));
        // District 南山区 resolves to division id "105", and street plus number join into the detail;
        // text that is not JSON gives an empty map instead of an exception.
        assertEquals(Map.of("admindivision", "105", "detail", "科技园路8号"), AddressUtil.convertMapAddress(
                "{\"addressComponent\":{\"district\":\"南山区\",\"street\":\"科技园路\",\"street_number\":\"8号\"}}", 1L, 21L));
        assertEquals(Map.of(), AddressUtil.convertMapAddress("not json", 1L, 21L));
        // The highest division level among countries 1 and 2 is 3; an empty list gives 0.
        assertEquals(3, AddressUtil.getMaxAdminLevelByCountryIds(Arrays.asList(1L, 2L)));
        assertEquals(0, AddressUtil.getMaxAdminLevelByCountryIds(List.of()));
        // The descendants of 101 from level 1 down to level 3 are 103 and 105; 109 has none.
        assertEquals(List.of(103L, 105L), AddressUtil.getChildIdListByAdminDivisonIdAndLevel(101L, 1, 3));
        assertEquals(List.of(), AddressUtil.getChildIdListByAdminDivisonIdAndLevel(109L, 1, 2));
        assertEquals(List.of("11", "12", "13", "14", "15"), AddressUtil.getCountryAndAdminPreConfigIds());
        assertEquals(9, AddressUtil.getPreConfigList().size());
    }
}
