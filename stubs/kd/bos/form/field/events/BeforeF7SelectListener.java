/* Stand-in for the host platform (kd.bos.*): listens to F7s about to open. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
