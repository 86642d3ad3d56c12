package kd.bos.address.enums;

/**
 * Kind of editor an address field is built with: plain text, base data (F7) or decimal.
 */
public enum AddressFiledTypeEnum {
    TEXT,
    BASEDATA,
    DECIMAL
}
