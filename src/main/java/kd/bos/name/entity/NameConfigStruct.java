/*
 * A holder that can only be filled: it has setters but no getters, and no shown code reads it
 * back. The boolean flags start false and every other field starts null until set.
 */
package kd.bos.name.entity;

import java.util.List;

/**
 * One visible field of a name structure, as NameUtil.getNameStyleConfig hands it to a form builder.
 */
public class NameConfigStruct {

    private String fieldKey;
    private String fieldName;
    private boolean basedata;
    private String formId;
    private boolean mustInput;
    private String customerTag;
    private String defaultValue;
    /**
     * The setter keeps the caller's list itself, not a copy.
     */
    private List<String> comboValues;

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setBasedata(boolean basedata) {
        this.basedata = basedata;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setCustomerTag(String customerTag) {
        this.customerTag = customerTag;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setComboValues(List<String> comboValues) {
        this.comboValues = comboValues;
    }
}
