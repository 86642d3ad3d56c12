/* Stand-in for the host platform (kd.bos.*): a text in several languages, keyed by locale id. */
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> {

    public LocaleString(String value) {
        put(Lang.get().name(), value);
    }

    @Override
    public String toString() {
        String value = get(Lang.get().name());
        if (value == null) {
            value = values().stream().filter(v -> v != null).findFirst().orElse("");
        }
        return value;
    }
}
