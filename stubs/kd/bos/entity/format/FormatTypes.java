/* Stand-in for the host platform (kd.bos.*): kinds of display format. */
package kd.bos.entity.format;

public enum FormatTypes {
    Number
}
