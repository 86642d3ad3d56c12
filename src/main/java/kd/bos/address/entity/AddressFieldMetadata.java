/*
 * A plain bean with no logic: each property is stored and returned as given, and nothing is
 * checked or defaulted. The Boolean flags mustInput and nextLine stay null until set, while
 * adminDivisionLevel starts at 0.
 */
package kd.bos.address.entity;

import java.util.List;

import kd.bos.address.enums.AddressFieldLengthEnum;
import kd.bos.address.enums.AddressFiledTypeEnum;
import kd.bos.orm.query.QFilter;

/**
 * One field of the address form layout built by AddressUtil; kept in the page cache as JSON.
 */
public class AddressFieldMetadata {

    private String fieldKey;
    private String fieldName;
    private AddressFiledTypeEnum fieldType;
    private AddressFieldLengthEnum fieldLength;
    private Boolean mustInput;
    private Boolean nextLine;
    /**
     * Holds another field's key as a bare string; the bean does not check that such a field
     * exists.
     */
    private String priviousKey;
    private int adminDivisionLevel;
    private String baseDataEntityId;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * through getqFilters.
     */
    private List<QFilter> qFilters;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public AddressFiledTypeEnum getFieldType() {
        return fieldType;
    }

    public void setFieldType(AddressFiledTypeEnum fieldType) {
        this.fieldType = fieldType;
    }

    public AddressFieldLengthEnum getFieldLength() {
        return fieldLength;
    }

    public void setFieldLength(AddressFieldLengthEnum fieldLength) {
        this.fieldLength = fieldLength;
    }

    public Boolean getMustInput() {
        return mustInput;
    }

    public void setMustInput(Boolean mustInput) {
        this.mustInput = mustInput;
    }

    public Boolean getNextLine() {
        return nextLine;
    }

    public void setNextLine(Boolean nextLine) {
        this.nextLine = nextLine;
    }

    public String getPriviousKey() {
        return priviousKey;
    }

    public void setPriviousKey(String priviousKey) {
        this.priviousKey = priviousKey;
    }

    public int getAdminDivisionLevel() {
        return adminDivisionLevel;
    }

    public void setAdminDivisionLevel(int adminDivisionLevel) {
        this.adminDivisionLevel = adminDivisionLevel;
    }

    public String getBaseDataEntityId() {
        return baseDataEntityId;
    }

    public void setBaseDataEntityId(String baseDataEntityId) {
        this.baseDataEntityId = baseDataEntityId;
    }

    public List<QFilter> getqFilters() {
        return qFilters;
    }

    public void setqFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }
}
