/* Stand-in for the host platform (kd.bos.*): one property of an entity type, and its column. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class DynamicProperty implements Serializable {

    private String name;
    /** Host side: the store column of the property, or null when it is not stored. */
    public String column;
    /** Host side: whether the store also keeps the text per locale in the entity's _l table. */
    public boolean multiLang;
    protected boolean mustInput;
    protected LocaleString displayName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDbIgnore(boolean dbIgnore) {
        if (dbIgnore) {
            column = null;
        }
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }
}
