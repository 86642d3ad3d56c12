/* Stand-in for the host platform (kd.bos.*): a decimal property with its scale and range. */
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {
    private int scale = 10;
    private int precision = 23;
    private String dataScope;
    private BigDecimal min;
    private BigDecimal max;
    private boolean inclMin;
    private boolean inclMax;

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    public void setMin(BigDecimal min) {
        this.min = min;
    }

    public void setMax(BigDecimal max) {
        this.max = max;
    }

    public void setInclMin(boolean inclMin) {
        this.inclMin = inclMin;
    }

    public void setInclMax(boolean inclMax) {
        this.inclMax = inclMax;
    }
}
