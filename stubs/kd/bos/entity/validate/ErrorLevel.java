/* Stand-in for the host platform (kd.bos.*): error levels. */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error
}
