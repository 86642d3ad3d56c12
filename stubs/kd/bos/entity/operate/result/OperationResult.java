/* Stand-in for the host platform (kd.bos.*): the outcome of an operation: counts, keys and errors. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    public int billCount;
    public List<Object> successPkIds = new ArrayList<>();
    /** Host side: errors of the operation itself, beside the validation errors. */
    public final List<IOperateInfo> errors = new ArrayList<>();
    private ValidateResultCollection validateResult = new ValidateResultCollection();

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    public void setValidateResult(ValidateResultCollection validateResult) {
        this.validateResult = validateResult;
    }

    public boolean isSuccess() {
        return getAllErrorOrValidateInfo().isEmpty();
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> all = new ArrayList<>(errors);
        validateResult.results.values().forEach(r -> all.addAll(r.allErrorInfo));
        return all;
    }
}
