/*
 * JUnit tests that drive the zone type and address list plug-ins through HostExample's helpers,
 * firing the events the host would, then checking both what the view shows and what ends up in the
 * store. Most tests insert their own rows with ids from 1041 up through DB.execute and read them
 * back with HostExample.column. The hyperlink and list tests use stored rows 61, A001 and A003
 * instead. The check test has to poll, because the address check finishes in the background after
 * the click returns.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.address.plugin.AddressListPlugin;
import kd.bos.address.plugin.ZoneTypeListPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.StatusConvert;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class AddressListJobsTest {

    /**
     * checkdate is pasted into the SQL text rather than bound, so callers pass SQL expressions
     * such as NULL or DATEADD(...); number becomes "T" plus the id, which is what column prints,
     * for example T1061.
     */
    static void address(long id, String enable, String valid, String checkdate) {
        DB.execute("INSERT INTO t_cts_address (fid, fnumber, fname, fenable, fvalid, fcheckdate) VALUES (?, ?, ?, ?, ?, "
                + checkdate + ")", id, "T" + id, "test " + id, enable, valid);
    }

    @Test
    void disablingZoneTypesRefusesDisabledAndUsedOnesAndStoresTheRest() {
        // 1041 is already disabled, 1043 is used by the enabled zone 1051, and 1044 is free. Only
        // 1044 ends up disabled, both refusals go into one result message, the operation keeps one
        // row and the grid refreshes once.
        DB.execute("INSERT INTO t_cts_zonetype_config (fid, fnumber, fenable) VALUES (1041, 'TZ1', '0'), (1043, 'TZ3', '1'), (1044, 'TZ4', '1')");
        DB.execute("INSERT INTO t_cts_zone (fid, fnumber, fzonetype, fenable) VALUES (1051, 'TZONE', 1043, '1')");
        ZoneTypeListPlugin plugin = new ZoneTypeListPlugin();
        IFormView view = HostExample.openList("cts_zonetype_config", plugin);
        ListSelectedRowCollection rows = HostExample.select("cts_zonetype_config", 1041L, 1043L, 1044L);
        plugin.beforeDoOperation(new BeforeDoOperationEventArgs(new Donothing("disable"), rows));
        assertEquals("TZ1=0 TZ3=1 TZ4=0", HostExample.column("cts_zonetype_config", "enable", 1041L, 1043L, 1044L));
        assertEquals(List.of("result: 3 rows, done [1044]; TZ1: 数据已为禁用状态。; TZ3: 存在可用的区域，请先禁用该类型的区域。"), view.messages);
        assertEquals(1, rows.size());
        assertEquals(1, ((BillList) view.getControl("billlistap")).refreshCount);
    }

    @Test
    void disablingOnlyFreeZoneTypesShowsSuccess() {
        // When every selected type can be disabled, the plain success message is shown instead of
        // a result summary.
        DB.execute("INSERT INTO t_cts_zonetype_config (fid, fnumber, fenable) VALUES (1045, 'TZ5', '1')");
        ZoneTypeListPlugin plugin = new ZoneTypeListPlugin();
        IFormView view = HostExample.openList("cts_zonetype_config", plugin);
        plugin.beforeDoOperation(new BeforeDoOperationEventArgs(new Donothing("disable"), HostExample.select("cts_zonetype_config", 1045L)));
        assertEquals(List.of("success: 禁用成功。"), view.messages);
    }

    @Test
    void hyperlinkOpensTheAddressPageModal() {
        AddressListPlugin plugin = new AddressListPlugin();
        IFormView view = HostExample.openList("cts_address", plugin);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(HostExample.select("cts_address", 61L).get(0)));
        plugin.billListHyperLinkClick(args);
        // The address page opens modal with editAddressId and from=HyperLink, and args must come
        // back cancelled so the default hyperlink handling does not also run.
        assertEquals("address_info_page Modal {editAddressId=61, from=HyperLink}", view.shownForms.get(0).toString());
        assertTrue(args.isCancel());
    }

    @Test
    void checkMarksPendingThenStoresTheReferenceState() throws InterruptedException {
        // 1061 is referenced by identity 1071, 1062 is not, and 1063 is disabled. After the check,
        // 1061 ends at 1 and the other two at 0, and 1062 has a check date stored.
        address(1061, "1", "0", "NULL");
        address(1062, "1", "0", "NULL");
        address(1063, "0", "0", "NULL");
        DB.execute("INSERT INTO t_cts_personal_identity (fid, fnumber, faddressid) VALUES (1071, 'TP1', 1061)");
        AddressListPlugin plugin = new AddressListPlugin();
        IFormView view = HostExample.openList("cts_address", plugin);
        plugin.beforeItemClick(new BeforeItemClickEvent(view, "address_check"));
        // Polls every 50 ms while any address is still in state 2, for at most 100 rounds (about 5
        // s), before asserting.
        for (int i = 0; i < 100 && QueryServiceHelper.exists("cts_address", new QFilter("valid", "=", "2").toArray()); i++) {
            Thread.sleep(50);
        }
        assertEquals("T1061=1 T1062=0 T1063=0", HostExample.column("cts_address", "valid", 1061L, 1062L, 1063L));
        assertTrue(QueryServiceHelper.queryOne("cts_address", "checkdate", new QFilter("id", "=", 1062L).toArray()).get("checkdate") != null);
    }

    @Test
    void bindTurnsOnlyChecksPendingForOverAnHourIntoTimedOut() {
        // Two enabled rows have been pending for 61 and 59 minutes, and a disabled row for 61
        // minutes. Only the enabled row past the hour turns to 3.
        address(1064, "1", "2", "DATEADD(MINUTE, -61, CURRENT_TIMESTAMP)");
        address(1065, "1", "2", "DATEADD(MINUTE, -59, CURRENT_TIMESTAMP)");
        address(1066, "0", "2", "DATEADD(MINUTE, -61, CURRENT_TIMESTAMP)");
        AddressListPlugin plugin = new AddressListPlugin();
        plugin.beforeBindData(new EventObject(HostExample.openList("cts_address", plugin)));
        assertEquals("T1064=3 T1065=2 T1066=2", HostExample.column("cts_address", "valid", 1064L, 1065L, 1066L));
        // Puts 1065 back to state 0 once the assertion has passed.
        DB.execute("UPDATE t_cts_address SET fvalid = '0' WHERE fid = 1065");
    }

    @Test
    void disableAsksFirstAndSkipsReferencedAddresses() {
        // 1067 is referenced by identity 1072. Answering No leaves both rows enabled, while Yes
        // disables only 1068 and reports 1067 as referenced. In each round the standard disable
        // must be cancelled in favour of the confirmation, and the selection must be empty after
        // the answer.
        address(1067, "1", "0", "NULL");
        address(1068, "1", "0", "NULL");
        DB.execute("INSERT INTO t_cts_personal_identity (fid, fnumber, faddressid) VALUES (1072, 'TP2', 1067)");
        AddressListPlugin plugin = new AddressListPlugin();
        IFormView view = HostExample.openList("cts_address", plugin);
        for (MessageBoxResult answer : new MessageBoxResult[]{MessageBoxResult.No, MessageBoxResult.Yes}) {
            ListSelectedRowCollection rows = HostExample.select("cts_address", 1067L, 1068L);
            plugin.getSelectedRows().addAll(rows);
            BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new StatusConvert("disable"), rows);
            plugin.beforeDoOperation(args);
            assertTrue(args.isCancel());
            assertEquals("confirm (OKCancel): 删除相关记录后，将无法恢复，确认要删除吗？", view.messages.get(view.messages.size() - 1));
            view.answerConfirm(answer);
            assertEquals(answer == MessageBoxResult.No ? "T1067=1 T1068=1" : "T1067=1 T1068=0",
                    HostExample.column("cts_address", "enable", 1067L, 1068L));
            assertTrue(plugin.getSelectedRows().isEmpty());
        }
        assertEquals("result: 2 rows, done [1068]; T1067: 地址数据已被引用，不可删除。", view.messages.get(view.messages.size() - 1));
    }

    @Test
    void listAndExportHoldOnlyEnabledAddresses() {
        AddressListPlugin plugin = new AddressListPlugin();
        IFormView view = HostExample.openList("cts_address", plugin);
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(view);
        plugin.beforeCreateListDataProvider(args);
        BeforeQueryOfExportEvent export = new BeforeQueryOfExportEvent();
        // The export starts from A001 and A003. After the plug-in adds its filters only one row is
        // left, and the loop requires it to be A001 and enabled.
        export.setFilters(new QFilter("number", "in", List.of("A001", "A003")).toArray());
        plugin.beforeQueryOfExport(export);
        for (QFilter[] filters : List.of(args.getListDataProvider().getQFilters().toArray(new QFilter[0]), export.getFilters())) {
            List<DynamicObject> rows = QueryServiceHelper.query("cts_address", "number,enable", filters);
            assertTrue(rows.stream().anyMatch(r -> "A001".equals(r.getString("number"))));
            assertTrue(rows.stream().allMatch(r -> "1".equals(r.getString("enable"))));
        }
        assertEquals(1, QueryServiceHelper.query("cts_address", "number", export.getFilters()).size());
    }
}
