/* Stand-in for the host platform (kd.bos.*): the metadata of a base data field. */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field {
    public void setBaseEntityId(String entity) {
        settings.put("baseEntityId", entity);
    }

    public void setAllowAutoList(boolean allow) {
        settings.put("allowAutoList", allow);
    }

    public void setCacheLookUpList(boolean cache) {
        settings.put("cacheLookUpList", cache);
    }
}
