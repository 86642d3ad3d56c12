/* Stand-in for the host platform (kd.bos.*): the outcome of an upgrade hook. */
package kd.bos.service.upgrade;

public class UpgradeResult {
    private boolean success;
    private String log;
    private String errorInfo;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    @Override
    public String toString() {
        return "success=" + success + (log == null ? "" : ", log=" + log) + (errorInfo == null ? "" : ", error=" + errorInfo);
    }
}
