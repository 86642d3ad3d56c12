/* Stand-in for the host platform (kd.bos.*): the validation results of an operation. */
package kd.bos.entity.validate;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ValidateResultCollection {
    public final Map<String, ValidateResult> results = new LinkedHashMap<>();
    private Set<Object> errorPkIds;

    public void addValidateError(String key, ValidateResult result) {
        results.put(key, result);
    }

    public void setErrorPkIds(Set<Object> errorPkIds) {
        this.errorPkIds = errorPkIds;
    }
}
