/* Stand-in for the host platform (kd.bos.*): the style of a control. */
package kd.bos.metadata.form;

public class Style {
    public Margin margin;

    public void setMargin(Margin margin) {
        this.margin = margin;
    }
}
