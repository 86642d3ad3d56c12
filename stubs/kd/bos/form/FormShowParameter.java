/* Stand-in for the host platform (kd.bos.*): what a form is opened with: its id, custom parameters and style. */
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormShowParameter {
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private final FormConfig formConfig = new FormConfig();
    private String formId;
    private OpenStyle openStyle = new OpenStyle();

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public FormConfig getFormConfig() {
        return formConfig;
    }

    @Override
    public String toString() {
        return formId + " " + openStyle.getShowType() + " " + customParams;
    }
}
