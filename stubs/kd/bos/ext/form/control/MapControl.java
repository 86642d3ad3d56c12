/* Stand-in for the host platform (kd.bos.*): a map control; a pick goes to its listeners. */
package kd.bos.ext.form.control;

import java.util.Map;

import kd.bos.ext.form.control.events.MapSelectEvent;
import kd.bos.ext.form.control.events.MapSelectListener;
import kd.bos.form.control.Control;

public class MapControl extends Control {
    public void addSelectListener(MapSelectListener listener) {
        listeners.add(listener);
    }

    /** Host side: the user picks a point. */
    public void select(Map<String, Object> point) {
        MapSelectEvent event = new MapSelectEvent(this, point);
        listeners.forEach(l -> ((MapSelectListener) l).select(event));
    }
}
