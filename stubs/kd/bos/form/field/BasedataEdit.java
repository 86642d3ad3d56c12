/*
 * Stand-in for the host platform (kd.bos.*): the F7 editor of a base data field. Opening it asks
 * its listeners, opens the pick list and lists the rows its filters allow.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BasedataEdit extends FieldEdit {
    private List<QFilter> qFilters = new ArrayList<>();
    private String entity;
    private IDataModel model;

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public void setItemByNumber(String entity) {
        this.entity = entity;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    public void setFieldKey(String fieldKey) {
        settings.put("fieldKey", fieldKey);
    }

    public void setF7Click(boolean value) {
        settings.put("f7Click", value);
    }

    public void setF7BatchFill(boolean value) {
        settings.put("f7BatchFill", value);
    }

    public void setF7MultipleSelect(boolean value) {
        settings.put("f7MultipleSelect", value);
    }

    public void setShowUsed(boolean value) {
        settings.put("showUsed", value);
    }

    public void setDisplayProp(String value) {
        settings.put("displayProp", value);
    }

    public void setEditSearchProp(String value) {
        settings.put("editSearchProp", value);
    }

    /** Host side: the user opens the F7; gives the rows it lists, or null when a listener cancelled. */
    public DynamicObjectCollection showF7() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(entity);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this,
                model.getDataEntity().getDynamicObjectType().getProperty(getKey()), parameter);
        listeners.forEach(l -> ((BeforeF7SelectListener) l).beforeF7Select(event));
        if (event.isCancel()) {
            return null;
        }
        getView().showForm(parameter);
        return QueryServiceHelper.query(entity, "id,number,name", qFilters.toArray(new QFilter[0]));
    }
}
