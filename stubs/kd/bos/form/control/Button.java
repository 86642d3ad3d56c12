/* Stand-in for the host platform (kd.bos.*): a button; a click asks its listeners first and reports whether it went on. */
package kd.bos.form.control;

import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;

public class Button extends Control {
    private final String operationKey;

    public Button(String key, String operationKey) {
        setKey(key);
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void addClickListener(ClickListener listener) {
        listeners.add(listener);
    }

    /** Host side: the user clicks; false when a listener cancelled the click. */
    public boolean click() {
        BeforeClickEvent event = new BeforeClickEvent(this);
        listeners.forEach(l -> ((ClickListener) l).beforeClick(event));
        return !event.isCancel();
    }
}
