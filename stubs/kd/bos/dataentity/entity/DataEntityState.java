/* Stand-in for the host platform (kd.bos.*): whether a data entity was changed by the user. */
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class DataEntityState implements Serializable {
    private boolean dirty;

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean getDataEntityDirty() {
        return dirty;
    }
}
