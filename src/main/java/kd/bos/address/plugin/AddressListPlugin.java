/*
 * Adds behaviour to the address list: a hyperlink opens the address edit page in a modal window, a
 * toolbar check marks every row with enable '1' as pending and works out each one's valid value in
 * the background, and disabling asks for confirmation before it disables only rows that have no
 * references. The pending marker '2' and checkdate written by checkAddress are read again in
 * beforeBindData, which changes rows that are still pending after more than an hour to '3'. A
 * nested data provider and the export hook limit both the list and the export to rows with enable
 * '1'.
 */
package kd.bos.address.plugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.StatusConvert;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 地址列表插件
 *
 */
public class AddressListPlugin extends AbstractListPlugin {

    /**
     * 编辑的地址id
     */
    private static final String EDIT_ADDRESS_ID = "editAddressId";

    /**
     * 地址编辑页面
     */
    private static final String ADDRESS_INFO_PAGE = "address_info_page";

    /**
     * 来源
     */
    private static final String FROM = "from";

    /**
     * 超链接"hyperLink"
     */
    private static final String HYPERLINK = "HyperLink";

    /**
     * 是否有效
     */
    private static final String VALID = "valid";

    /**
     * 最后检查日期
     */
    private static final String CHECKDATE = "checkdate";

    /**
     * 地址实体
     */
    private static final String CTS_ADDRESS = "cts_address";

    /**
     * 地址校验按钮
     */
    private static final String ADDRESS_CHECK = "address_check";

    /**
     * Static, so one single-thread pool is shared by every instance of this plugin; check runs
     * started from several list views wait in a queue and run one at a time.
     */
    private static final ThreadPool threadPool = ThreadPools.newFixedThreadPool("address", 1);

    /**
     * Opens address_info_page itself, passing the clicked row's primary key under editAddressId
     * and the constant HyperLink under from, and then cancels the event so the list's usual bill
     * page does not also open.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The cast expects the event to come from a bill list row; getCurrentRow supplies the key
        // of the row that was clicked.
        BillListHyperLinkClickEvent hyperLinkClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        Object primaryKeyValue = hyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setCustomParam(EDIT_ADDRESS_ID, primaryKeyValue);
        formShowParameter.setFormId(ADDRESS_INFO_PAGE);
        formShowParameter.setCustomParam(FROM, HYPERLINK);
        // 打开模态窗口
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.Modal);
        formShowParameter.setOpenStyle(openStyle);

        // 显示表单
        this.getView().showForm(formShowParameter);
        // 取消原单据界面打开
        args.setCancel(true);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // Only the address_check item does anything here; any other key reaches default and the
        // event is left as it was.
        switch (itemKey) {
            // 地址检查
            case ADDRESS_CHECK:
                checkAddress();
                break;
            default:
                break;
        }
    }

    /**
     * 地址校验
     */
    private void checkAddress() {
        // Only rows with enable '1' are checked, the same condition that the data provider and
        // export use, so the check covers exactly the rows the list can show.
        QFilter qFilter = new QFilter("enable", "=", '1');
        // Only valid and checkdate are loaded, because these are the only fields this method and
        // the background task write besides the key.
        DynamicObject[] addresses = BusinessDataServiceHelper.load(CTS_ADDRESS, VALID + "," + CHECKDATE, qFilter.toArray());
        // Filled only inside the background task, which is the only code that reads it after the
        // lambda captures it.
        List<DynamicObject> updates = new ArrayList<>(1000);
        Date now = new Date();
        // This pass runs on the caller's thread and uses one timestamp for all rows: each row gets
        // the pending value '2' and now is written to checkdate. beforeBindData compares against
        // this time to find checks that ran too long.
        for (int i = 0; i < addresses.length; i++) {
            addresses[i].set(VALID, '2');
            addresses[i].set(CHECKDATE, now);
        }
        SaveServiceHelper.update(addresses);
        BillList billlistap = this.getView().getControl("billlistap");
        // Refreshes before the background work starts, so the list already shows every row as
        // pending.
        billlistap.refresh();
        // 在线程池中异步校验引用状态
        Runnable runnable = () -> {
            // 准备更新的数据
            for (int j = 0; j < addresses.length; j++) {
                DynamicObject address = addresses[j];
                // Makes one reference lookup per address, so a list of 500 rows means 500 calls,
                // all on the single pool thread.
                boolean refrenced = BaseDataRefrenceHelper.isRefrenced(CTS_ADDRESS, address.getPkValue());
                // 按引用状态设置有效性
                address.set(VALID, '1');
                if (!refrenced) {
                    address.set(VALID, '0');
                }
                updates.add(address);
            }
            // 更新地址信息
            DynamicObject[] dynamicObjects = new DynamicObject[updates.size()];
            for (int k = 0; k < updates.size(); k++) {
                dynamicObjects[k] = updates.get(k);
            }
            SaveServiceHelper.update(dynamicObjects);
        };
        // execute returns at once, so the notification below appears before the check is done; the
        // list is not refreshed when the task finishes, which is why the tip tells the user to
        // refresh.
        threadPool.execute(runnable);
        String tip = ResManager.loadKDString("地址检查已开始，请稍后刷新列表查看更新状态。",
                "AddressListPlugin_2",
                "bos-address-formplugin",
                new Object[0]);
        this.getView().showSuccessNotification(tip);
    }


    /**
     * Handles only StatusConvert operations. For the disable key it shows a confirmation with
     * callback id disable and cancels the operation, and the disabling itself is done later in
     * confirmCallBack.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if (!(source instanceof StatusConvert)) {
            return;
        }
        String operateKey = ((StatusConvert) args.getSource()).getOperateKey();
        if ("disable".equals(operateKey)) {
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(operateKey, this);
            confirmCallBacks.setView(this.getView());
            String tip = ResManager.loadKDString("删除相关记录后，将无法恢复，确认要删除吗？",
                    "AddressListPlugin_0",
                    "bos-address-formplugin",
                    new Object[0]);
            this.getView().showConfirm(tip, MessageBoxOptions.OKCancel, confirmCallBacks);
            // Cancelling keeps the standard disable from running on all selected rows, including
            // rows that are referenced.
            args.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Does the work only when the disable callback is answered with Yes. For any other id or
        // answer it still falls through to the lines at the end that clear the selection and
        // refresh.
        if ("disable".equals(callBackId) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            // 选中的行
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            // 利于查找
            HashSet<Object> errorPkIds = new HashSet<>(16);
            // 利于添加
            List<Object> successPkIds = new ArrayList<>(10);
            // 利于更新
            List<DynamicObject> dynamicObjects = new ArrayList<>(10);
            // 主键id
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            // 查询引用数据
            Map<Object, BaseDataCheckRefrenceResult> checkMap = BaseDataRefrenceHelper.checkRefrenced(CTS_ADDRESS,
                    primaryKeyValues,
                    null,
                    null,
                    null);
            for (int i = 0; i < selectedRows.size(); i++) {
                // 当前行
                ListSelectedRow listSelectedRow = selectedRows.get(i);
                // 当前id
                Object primaryKeyValue = listSelectedRow.getPrimaryKeyValue();
                // 当前行是否被引用
                BaseDataCheckRefrenceResult refenceObj = checkMap.get(primaryKeyValue);
                // A key with no entry in the map is handled as not referenced and goes to the
                // success side.
                if (refenceObj != null && refenceObj.isRefence()) {
                    // 添加失败错误id
                    errorPkIds.add(listSelectedRow.getNumber());
                } else {
                    // 添加未被引用的id
                    successPkIds.add(primaryKeyValue);
                    // The new object carries only id and enable, so the update below writes enable
                    // '0' to an existing row found by id.
                    DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(CTS_ADDRESS);
                    dynamicObject.set("id", primaryKeyValue);
                    dynamicObject.set("enable", '0');
                    dynamicObjects.add(dynamicObject);
                }
            }
            // The result dialog appears only when at least one row was rejected; if every row
            // succeeds, the user sees only the refreshed list.
            if (errorPkIds.size() > 0) {
                OperationResult operationResult = new OperationResult();
                ValidateResultCollection validateResultCollection = new ValidateResultCollection();
                ValidateResult validateResult = new ValidateResult();
                validateResultCollection.addValidateError("disable", validateResult);
                validateResultCollection.setErrorPkIds(errorPkIds);
                List<OperateErrorInfo> operateErrorInfos = new ArrayList<>(10);
                validateResult.setAllErrorInfo(operateErrorInfos);
                operationResult.setValidateResult(validateResultCollection);
                // The count is all selected rows: with 5 selected and 2 referenced, the dialog
                // reports 5 rows, 2 errors and 3 success keys.
                operationResult.setBillCount(selectedRows.size());
                for (Object errorPkId : errorPkIds) {
                    OperateErrorInfo errorInfo = new OperateErrorInfo();
                    errorInfo.setLevel(ErrorLevel.Error);
                    // The %s receives the number followed by ": ", for example "A001: " in front
                    // of the message.
                    errorInfo.setMessage(String.format(ResManager.loadKDString("%s地址数据已被引用，不可删除。",
                            "AddressListPlugin_1",
                            "bos-address-formplugin",
                            new Object[0]), errorPkId + ": "));
                    operateErrorInfos.add(errorInfo);
                }
                operationResult.setSuccessPkIds(successPkIds);
                this.getView().showOperationResult(operationResult);
            }
            if (successPkIds.size() != 0) {
                // 批量禁用地址数据
                DynamicObject[] dys = new DynamicObject[successPkIds.size()];
                // successPkIds and dynamicObjects gain one entry each in the same branch, so the
                // array length always equals the list size.
                for (int i = 0; i < dynamicObjects.size(); i++) {
                    dys[i] = dynamicObjects.get(i);
                }
                SaveServiceHelper.update(dys);
            }
        }
        // Clears the selection and refreshes after every confirmation answer, so later actions
        // start with nothing selected.
        getSelectedRows().clear();
        BillList billlistap = this.getView().getControl("billlistap");
        billlistap.refresh();
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // The provider is set before super runs, so the list is built with the filtered provider
        // below.
        args.setListDataProvider(new AddressListDataProvider());
        super.beforeCreateListDataProvider(args);
    }


    /**
     * 重写数据提供器，来实现控制快捷过滤查询条件
     */
    static class AddressListDataProvider extends ListDataProvider {
        @Override
        public List<QFilter> getQFilters() {
            List<QFilter> qFilters = super.getQFilters();
            // Adds enable '1' to the list super returns, on top of the quick filters the user
            // chose, so rows with enable '0' never appear in the list.
            qFilters.add(new QFilter("enable", "=", '1'));
            return qFilters;
        }
    }

    @Override
    public void beforeQueryOfExport(BeforeQueryOfExportEvent e) {
        // The enable '1' condition is added to the export's own filters, matching what the list
        // shows.
        QFilter qFilter = new QFilter("enable", "=", '1');
        e.setFilters(ArrayUtils.add(e.getFilters(), qFilter));
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Runs on each data bind and changes rows left at the pending value '2' whose checkdate is
        // more than an hour old to '3'. For example, a check begun at 10:00 that has not saved by
        // an 11:05 bind becomes '3'. If the background task saves later, it still writes '0' or
        // '1' over that value.
        super.beforeBindData(e);
        Date now = new Date();

        // DateUtils.addHours(now, -1) gives the cutoff: only checkdate values strictly before one
        // hour ago match.
        QFilter qFilter = new QFilter("enable", "=", '1').and(new QFilter(VALID, "=", "2")).and(new QFilter(CHECKDATE, "<", DateUtils.addHours(now, -1)));
        DynamicObject[] addresses = BusinessDataServiceHelper.load(CTS_ADDRESS, VALID, qFilter.toArray());
        for (int i = 0; i < addresses.length; i++) {
            // 超过一个小时未校验状态改为校验超时
            addresses[i].set(VALID, '3');
        }
        // Runs even when no rows match; the array is then empty.
        SaveServiceHelper.update(addresses);
    }
}
