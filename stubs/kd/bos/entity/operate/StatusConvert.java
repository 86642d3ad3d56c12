/* Stand-in for the host platform (kd.bos.*): the StatusConvert operation of a list. */
package kd.bos.entity.operate;

public class StatusConvert {
    private final String operateKey;

    public StatusConvert(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
