/* Stand-in for the host platform (kd.bos.*): a reference to a row of another (base data) entity. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public class BasedataProp extends DynamicProperty {
    private String baseEntityId;
    private String displayProp;
    private String numberProp;
    private LongProp refIdProp;
    private String refIdPropName;
    private MainEntityType complexType;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setNumberProp(String numberProp) {
        this.numberProp = numberProp;
    }

    public void setRefIdProp(LongProp refIdProp) {
        this.refIdProp = refIdProp;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }

    public void setComplexType(MainEntityType complexType) {
        this.complexType = complexType;
    }
}
