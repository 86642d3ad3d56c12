/* Stand-in for the host platform (kd.bos.*): listens to clicks. */
package kd.bos.form.control.events;

public interface ClickListener {
    default void beforeClick(BeforeClickEvent evt) {
    }
}
