/* Stand-in for the host platform (kd.bos.*): the metadata of a text field. */
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field {
    public void setMinLength(int length) {
        settings.put("minLength", length);
    }

    public void setMaxLength(int length) {
        settings.put("maxLength", length);
    }
}
