/* Stand-in for the host platform (kd.bos.*): listens to map picks. */
package kd.bos.ext.form.control.events;

public interface MapSelectListener {
    default void select(MapSelectEvent evt) {
    }
}
