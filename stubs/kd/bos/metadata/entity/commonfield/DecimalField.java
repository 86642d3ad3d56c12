/* Stand-in for the host platform (kd.bos.*): the metadata of a decimal field. */
package kd.bos.metadata.entity.commonfield;

public class DecimalField extends Field {
    public void setDataScope(String scope) {
        settings.put("dataScope", scope);
    }

    public void setPrecision(int precision) {
        settings.put("precision", precision);
    }

    public void setScale(int scale) {
        settings.put("scale", scale);
    }

    public void setZeroShow(boolean zeroShow) {
        settings.put("zeroShow", zeroShow);
    }
}
