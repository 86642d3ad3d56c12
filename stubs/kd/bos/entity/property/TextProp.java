/* Stand-in for the host platform (kd.bos.*): a text property. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextProp extends DynamicProperty {
    private int minLength;
    private int maxLength;

    public void setMinLenth(int minLength) {
        this.minLength = minLength;
    }

    public void setMaxLenth(int maxLength) {
        this.maxLength = maxLength;
    }
}
