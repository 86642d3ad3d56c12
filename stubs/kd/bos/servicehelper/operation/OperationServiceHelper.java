/* Stand-in for the host platform (kd.bos.*): runs the save operation; a store error fails it. */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.ORM;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operation, String entity, DynamicObject[] objects, OperateOption option) {
        OperationResult result = new OperationResult();
        try {
            // This stub carries out only the save operation. Any other operation key gives a
            // failed result, whereas the platform runs whatever operation the entity defines.
            if (!"save".equals(operation)) {
                throw new IllegalArgumentException("operation " + operation + " is not offered on " + entity);
            }
            ORM.save(objects, true);
            List<Object> ids = new ArrayList<>();
            for (DynamicObject object : objects) {
                ids.add(object.getPkValue());
            }
            result.setSuccessPkIds(ids);
        } catch (RuntimeException e) {
            OperateErrorInfo error = new OperateErrorInfo();
            error.setLevel(ErrorLevel.Error);
            error.setMessage(e.getMessage());
            result.errors.add(error);
        }
        return result;
    }
}
