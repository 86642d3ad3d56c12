/* Stand-in for the host platform (kd.bos.*): the grid of a list form; refresh reloads it. */
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {
    public int refreshCount;

    public void refresh() {
        refreshCount++;
    }
}
