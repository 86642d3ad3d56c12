/* Stand-in for the host platform (kd.bos.*): buttons of a message box. */
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel,
    YesNo
}
