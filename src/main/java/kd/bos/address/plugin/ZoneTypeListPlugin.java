/*
 * Takes over the disable operation of the zone type list. It sorts the selected rows into those
 * that are already disabled, those still used by a cts_zone row with enable '1', and those that
 * can be disabled. Rejected rows are taken out of the operation's selection and reported in one
 * OperationResult. The remaining rows get enable '0' written to cts_zonetype_config, and the user
 * sees either a success notice or the result dialog, after which the list is refreshed.
 */
package kd.bos.address.plugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 区域类型
 *
 */
public class ZoneTypeListPlugin extends AbstractListPlugin {

    /**
     * 禁用操作
     */
    private static final String DISABLE = "disable";
    /**
     * 区域实体编码常量
     */
    private static final String CTS_ZONE = "cts_zone";
    /**
     * 启用常量
     */
    private static final String ENABLE = "enable";
    /**
     * 主键字段
     */
    private static final String _ID = "id";

    /**
     * Handles only Donothing operations whose key is disable; this method does the disabling and
     * does not cancel args.
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if (!(source instanceof Donothing)) {
            return;
        }
        Donothing op = (Donothing) source;
        String operateKey = op.getOperateKey();
        if (DISABLE.equals(operateKey)) {
            HashSet<Object> errorPkIds = new HashSet<>(16);
            List<Object> successPkIds = new ArrayList<>(10);
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            int size = listSelectedData.size();
            OperationResult operationResult = new OperationResult();
            ValidateResultCollection validateResultCollection = new ValidateResultCollection();
            ValidateResult validateResult = new ValidateResult();
            // The result objects are linked together before the loop, so errors added to
            // operateErrorInfos later show up in the result without any further wiring.
            validateResultCollection.addValidateError(DISABLE, validateResult);
            validateResultCollection.setErrorPkIds(errorPkIds);
            List<OperateErrorInfo> operateErrorInfos = new ArrayList<>(10);
            validateResult.setAllErrorInfo(operateErrorInfos);
            operationResult.setValidateResult(validateResultCollection);
            // The count is the selection size taken before any rows are removed.
            operationResult.setBillCount(size);
            // Uses the iterator so rejected rows can be removed from args' selected data while the
            // loop runs.
            Iterator<ListSelectedRow> iterator = listSelectedData.iterator();
            while (iterator.hasNext()) {
                ListSelectedRow next = iterator.next();
                String number = next.getNumber();
                Object primaryKeyValue = next.getPrimaryKeyValue();
                QFilter qFilter = new QFilter(_ID, "=", primaryKeyValue);
                // Looks for this id in cts_zonetype_config with enable '0'; a non-null result
                // means the type is already disabled.
                QFilter[] qFilters = qFilter.and(ENABLE, "=", '0').toArray();
                DynamicObject dynamicObject = QueryServiceHelper.queryOne("cts_zonetype_config", _ID, qFilters);
                if (dynamicObject != null) {
                    OperateErrorInfo errorInfo = new OperateErrorInfo();
                    errorInfo.setLevel(ErrorLevel.Error);
                    errorInfo.setMessage(String.format(ResManager.loadKDString("%s数据已为禁用状态。",
                            "ZoneTypeListPlugin_0",
                            "bos-address-formplugin",
                            new Object[0]),
                            number + ": "));
                    operateErrorInfos.add(errorInfo);
                    // The row is removed and skipped, so an already-disabled type never reaches
                    // the zone check.
                    iterator.remove();
                    continue;
                }
                // 查询区域实体中是否存在可用的区域
                qFilters = new QFilter("zonetype", "=", primaryKeyValue).and(new QFilter(ENABLE, "=", '1')).toArray();
                boolean exists = QueryServiceHelper.exists(CTS_ZONE, qFilters);
                if (exists) {
                    OperateErrorInfo errorInfo = new OperateErrorInfo();
                    errorInfo.setLevel(ErrorLevel.Error);
                    errorInfo.setMessage(String.format(ResManager.loadKDString("%s存在可用的区域，请先禁用该类型的区域。",
                            "ZoneTypeListPlugin_1",
                            "bos-address-formplugin",
                            new Object[0]),
                            number + ": "));
                    // 添加错误信息
                    operateErrorInfos.add(errorInfo);
                    // 移除错误数据
                    iterator.remove();
                    continue;
                }
                // 符合条件
                successPkIds.add(primaryKeyValue);
            }
            operationResult.setSuccessPkIds(successPkIds);
            int ssize = successPkIds.size();
            DynamicObject[] dynamicObjects = new DynamicObject[ssize];
            // 禁用区域类型
            for (int i = 0; i < ssize; i++) {
                // Each object is built from the cts_zonetype_config metadata and carries only id
                // and enable, so the update writes enable '0' to the existing rows.
                DynamicObject dynamicObject = new DynamicObject(EntityMetadataCache.getDataEntityType("cts_zonetype_config"));
                dynamicObject.set(_ID, successPkIds.get(i));
                dynamicObject.set(ENABLE, '0');
                dynamicObjects[i] = dynamicObject;
            }
            // Skips the save when every row was rejected.
            if (ssize != 0) {
                SaveServiceHelper.update(dynamicObjects);
            }
            // size was taken before removals, so equal counts mean nothing was rejected. With 4
            // selected and 1 already disabled, the counts are 3 and 4, so the result dialog is
            // shown.
            if (size == ssize) {
                this.getView().showSuccessNotification(ResManager.loadKDString("禁用成功。",
                        "ZoneTypeListPlugin_2",
                        "bos-address-formplugin",
                        new Object[0]));
            } else {
                this.getView().showOperationResult(operationResult);
            }
            // Refreshes whether the outcome was success or a partial result, so the changed enable
            // values show up.
            BillList billlistap = this.getView().getControl("billlistap");
            billlistap.refresh();
        }
    }
}
