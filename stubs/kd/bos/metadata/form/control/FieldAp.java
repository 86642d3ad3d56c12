/* Stand-in for the host platform (kd.bos.*): the layout of a field; at run time it becomes the field type's editor. */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldAp> {
    private Field field;

    public void setField(Field field) {
        this.field = field;
    }

    public void setWidth(LocaleString width) {
        settings.put("width", width.toString());
    }

    public void setFontSize(int size) {
        settings.put("fontSize", size);
    }

    public void setFieldFontSize(int size) {
        settings.put("fieldFontSize", size);
    }

    public void setFireUpdEvt(boolean fire) {
        settings.put("fireUpdEvt", fire);
    }

    public void setQuickAddNew(boolean quickAddNew) {
        settings.put("quickAddNew", quickAddNew);
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("field", field.settings);
        return control;
    }

    @Override
    public Control buildRuntimeControl() {
        Control edit = field instanceof BasedataField ? new BasedataEdit() : field instanceof DecimalField ? new DecimalEdit() : new TextEdit();
        edit.setKey(getKey());
        return edit;
    }
}
