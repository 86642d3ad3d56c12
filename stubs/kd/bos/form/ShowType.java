/* Stand-in for the host platform (kd.bos.*): how a form opens. */
package kd.bos.form;

public enum ShowType {
    Modal
}
