/*
 * Stand-in for the host platform (kd.bos.*): the data of an open form. setValue converts the value
 * to the property's type (a base data id becomes its row), marks the data changed and tells the
 * form's plug-ins, except between beginInit and endInit.
 */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A concrete class in this stub, whereas the host platform declares IDataModel as an interface
 * that its data models implement.
 */
public class IDataModel {
    private final DynamicObject dataEntity;
    private final List<AbstractFormPlugin> plugins;
    private boolean init;

    public IDataModel(MainEntityType type, List<AbstractFormPlugin> plugins) {
        this.dataEntity = new DynamicObject(type);
        this.plugins = plugins;
        type.properties.values().stream().filter(p -> p instanceof DecimalProp)
                .forEach(p -> dataEntity.set(p.getName(), BigDecimal.ZERO));
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    public void setValue(String key, Object value) {
        DynamicProperty property = dataEntity.getDynamicObjectType().getProperty(key);
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            value = BusinessDataServiceHelper.loadSingle(value, ((BasedataProp) property).getBaseEntityId());
        } else if (property instanceof DecimalProp && !(value instanceof BigDecimal)) {
            value = value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
        }
        Object old = dataEntity.get(key);
        dataEntity.set(key, value);
        if (init) {
            return;
        }
        dataEntity.getDataEntityState().setDirty(true);
        if (!Objects.equals(old, value)) {
            if (property == null) {
                property = new DynamicProperty();
                property.setName(key);
            }
            PropertyChangedArgs args = new PropertyChangedArgs(property, new ChangeData[]{new ChangeData(old, value)});
            plugins.forEach(p -> p.propertyChanged(args));
        }
    }

    public void beginInit() {
        init = true;
    }

    public void endInit() {
        init = false;
    }
}
