/* Stand-in for the host platform (kd.bos.*): the layout metadata of a control; createControl gives it as the client reads it. */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public abstract class ControlAp<T> {
    protected final Map<String, Object> settings = new LinkedHashMap<>();

    public String getKey() {
        return (String) settings.get("key");
    }

    public void setKey(String key) {
        settings.put("key", key);
    }

    public void setId(String id) {
        settings.put("id", id);
    }

    public void setName(LocaleString name) {
        settings.put("name", name.toString());
    }

    public Map<String, Object> createControl() {
        return new LinkedHashMap<>(settings);
    }

    public abstract Control buildRuntimeControl();
}
