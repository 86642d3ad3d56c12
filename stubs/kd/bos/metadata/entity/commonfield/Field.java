/* Stand-in for the host platform (kd.bos.*): the metadata of a field. */
package kd.bos.metadata.entity.commonfield;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class Field {
    public final Map<String, Object> settings = new LinkedHashMap<>();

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

    public void setMustInput(boolean mustInput) {
        settings.put("mustInput", mustInput);
    }
}
