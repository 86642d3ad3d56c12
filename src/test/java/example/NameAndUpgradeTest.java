/*
 * Checks three parts against the seeded store: the identity-card tree list plug-in's toolbar and
 * group filter, the upgrade service that rewrites default-locale texts, and NameUtil's saving,
 * formatting and style lookups. The upgrade test forces a failure by renaming a table, and it
 * renames the table back in finally so later queries on it still work. The expected ids and texts,
 * such as styles 91, 95 and 96, countries 1 and 2 and numbers NF01 and NS01, come from the seed
 * data.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.identity.IdentityCardNoTreeListPlugin;
import kd.bos.name.entity.NameConfigStruct;
import kd.bos.name.util.NameUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.preinsdata.RepairGLNameServiceImpl2;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class NameAndUpgradeTest {

    @Test
    void identityTreeHidesEditingAndKeepsGroupsInUse() {
        IdentityCardNoTreeListPlugin plugin = new IdentityCardNoTreeListPlugin();
        IFormView view = HostExample.openList("cts_personal_identity", plugin);
        // The toolbar is set up before initialize; afterwards btnnew, btnedit, btndel and
        // iscontainlower are all recorded as hidden.
        plugin.initTreeToolbar(new EventObject(view));
        plugin.initialize();
        assertEquals(Map.of("btnnew", false, "btnedit", false, "btndel", false, "iscontainlower", false), view.visible);
        List<Object> groups = new java.util.ArrayList<>();
        // Rendering the tree's first filter to SQL collects its bound values into groups; they
        // must include groups 9001 and 9002 and contain neither 0 nor null.
        plugin.getTreeListView().getTreeModel().getTreeFilter().get(0).toSql(EntityMetadataCache.getDataEntityType("cts_personal_identity"), groups);
        assertTrue(groups.containsAll(List.of(9001L, 9002L)));
        assertFalse(groups.contains(0L) || groups.contains(null));
    }

    /**
     * Returns the first column of the first row, or null when the query finds no row.
     */
    static String text(String sql) {
        return DB.query(DBRoute.basedata, sql, rs -> rs.next() ? rs.getString(1) : null);
    }

    @Test
    void upgradeRepairsDefaultLocaleTextsOrReportsTheFailure() {
        // On success the result reports true with a fixed log text.
        assertEquals("success=true, log=RepairGLDataServiceImpl2 Success.",
                new RepairGLNameServiceImpl2().beforeExecuteSqlWithResult("1", "1", "basedata", "a.sql").toString());
        // After the run, the zh_CN rows of the zone type, word entry and zone locale tables hold
        // these texts.
        assertEquals("按行政区划分", text("SELECT fusage FROM t_cts_zonetype_config_l WHERE fid = 41 AND flocaleid = 'zh_CN'"));
        assertEquals("地址/通讯地址", text("SELECT fname || '/' || fnewname FROM t_cts_wordentry_l WHERE fid = 121 AND flocaleid = 'zh_CN'"));
        assertEquals("华南物流区", text("SELECT ffullname FROM t_cts_zone_l WHERE fid = 51 AND flocaleid = 'zh_CN'"));
        // With the zone locale table gone, the service's SQL fails, and the service reports
        // success=false with the error text instead of throwing.
        DB.execute("ALTER TABLE t_cts_zone_l RENAME TO t_cts_zone_l_off");
        try {
            String result = new RepairGLNameServiceImpl2().beforeExecuteSqlWithResult("1", "1", "basedata", "a.sql").toString();
            assertTrue(result.startsWith("success=false, error=RepairGLDataServiceImpl2 fail: "), result);
        } finally {
            // Renaming the table back in finally keeps it for the rest of the run even when the
            // assertion fails.
            DB.execute("ALTER TABLE t_cts_zone_l_off RENAME TO t_cts_zone_l");
        }
    }

    @Test
    void saveNameStoresTheFormattedNameWithSourceAndCountry() {
        // Opens with style 96 and country 2, which the stored nameconfig and country later show.
        AbstractFormPlugin plugin = HostExample.openNamePage(96L, 2L);
        IDataModel model = plugin.getModel();
        model.setValue("title", "Dr.");
        model.setValue("firstname", "Ada");
        model.setValue("lastname", "Lovelace");
        model.setValue("middlename", "Hidden");
        // saveName writes the row and returns its id.
        var saved = BusinessDataServiceHelper.loadSingle(NameUtil.saveName(plugin), "cts_name");
        // The formatted text joins title, first name and last name with spaces, and it goes into
        // both name and number.
        assertEquals("Dr. Ada Lovelace", saved.getString("name"));
        assertEquals("Dr. Ada Lovelace", saved.getString("number"));
        assertEquals("bos_user 2 96", saved.getString("source") + " " + saved.getString("country") + " " + saved.getString("nameconfig"));
        assertEquals(null, saved.getString("middlename"), "fields the structure does not show are not copied");
    }

    @Test
    void nameFormattingSkipsExcludedAndEmptyFieldsAndNeedsAFormat() {
        Map<String, String> name = new HashMap<>(Map.of("title", "Dr.", "lastname", "李", "firstname", "白"));
        // Style 95 leaves out the title and puts lastname before firstname with no separator: "李"
        // + "白".
        assertEquals("李白", NameUtil.getNameFormatStr(95L, name));
        // With no values, only a single space remains.
        assertEquals(" ", NameUtil.getNameFormatStr(95L, new HashMap<>()));
        // A style id with no format, such as 999, throws instead of returning text.
        assertThrows(RuntimeException.class, () -> NameUtil.getNameFormatStr(999L, name));
    }

    @Test
    void nameStyleLookupsFollowTheSeededConfiguration() throws Exception {
        // Country 1 defaults to style 95 and country 2 to style 96, both here and through the
        // country-default lookup below.
        assertEquals(95L, NameUtil.getDefaultNameStyleId(1L));
        assertEquals(96L, NameUtil.getDefaultNameStyleId(2L));
        assertEquals(Set.of(95L, 96L), NameUtil.getCountryNameTextStyles(1L));
        assertEquals(95L, NameUtil.getCountryDefaultNameStyleId(1L));
        assertEquals(96L, NameUtil.getCountryDefaultNameStyleId(2L));
        // Among enabled styles, the global default is 96.
        assertEquals(96L, NameUtil.getGlobalDefaultNameStyleId(new QFilter("enable", "=", "1")));
        // Looked up by code, CN's default style has number NF01, which passes the country check
        // for CN but not for US.
        assertEquals("NF01", NameUtil.getCountryDefaultNameStyleId("CN", null).getString("number"));
        assertTrue(NameUtil.checkCountryNameStyle("CN", "NF01"));
        assertFalse(NameUtil.checkCountryNameStyle("US", "NF01"));
        // The must-input fields of structure NS01 come with lastname before firstname.
        assertEquals(List.of("lastname", "firstname"), NameUtil.getStructNameMustInputField("NS01"));
        // Style 91's fields take the given map's values as defaults, so lastname gets 王, while
        // title keeps its combo values and customer tag.
        List<NameConfigStruct> fields = NameUtil.getNameStyleConfig(91L, Map.of("lastname", "王"));
        assertEquals("[{\"fieldKey\":\"title\",\"fieldName\":\"称谓\",\"basedata\":false,\"formId\":null,\"mustInput\":false,"
                + "\"customerTag\":\"尊称\",\"defaultValue\":null,\"comboValues\":[\"先生\",\"女士\"]},"
                + "{\"fieldKey\":\"lastname\",\"fieldName\":\"姓\",\"basedata\":false,\"formId\":null,\"mustInput\":true,"
                + "\"customerTag\":null,\"defaultValue\":\"王\",\"comboValues\":null},"
                + "{\"fieldKey\":\"firstname\",\"fieldName\":\"名\",\"basedata\":false,\"formId\":null,\"mustInput\":true,"
                + "\"customerTag\":null,\"defaultValue\":null,\"comboValues\":null}]", SerializationUtils.toJsonString(fields));
    }
}
