/* Stand-in for the host platform (kd.bos.*): a control of a form, with its key, view and settings. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

public class Control {
    private String key;
    private IFormView view;
    /** Host side: the settings the plug-in gave the control. */
    public final Map<String, Object> settings = new LinkedHashMap<>();
    /** Host side: the listeners plug-ins added in this request. */
    public final List<Object> listeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
