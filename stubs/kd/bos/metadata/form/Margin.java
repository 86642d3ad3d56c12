/* Stand-in for the host platform (kd.bos.*): the margin of a control's style. */
package kd.bos.metadata.form;

public class Margin {
    public String top;
    public String bottom;

    public void setTop(String top) {
        this.top = top;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }
}
