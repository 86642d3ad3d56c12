/* Stand-in for the host platform (kd.bos.*): the editor of a field. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public void setFocus(boolean focus) {
        settings.put("focus", focus);
    }
}
