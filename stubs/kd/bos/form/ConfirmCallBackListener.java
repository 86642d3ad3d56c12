/* Stand-in for the host platform (kd.bos.*): routes the answer of a confirm box to the plug-in that asked. */
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

public class ConfirmCallBackListener {
    public final String callBackId;
    public final AbstractFormPlugin plugin;
    private IFormView view;

    public ConfirmCallBackListener(String callBackId, AbstractFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
