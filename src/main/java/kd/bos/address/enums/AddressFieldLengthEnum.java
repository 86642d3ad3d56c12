package kd.bos.address.enums;

/**
 * Width of an address field on its row: short, medium and long take 1, 2 and 3 of a row's 3 units.
 */
public enum AddressFieldLengthEnum {
    SHORT,
    MEDIUM,
    LONG
}
