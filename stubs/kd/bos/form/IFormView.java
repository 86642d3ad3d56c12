/*
 * Stand-in for the host platform (kd.bos.*): an open form. It keeps its controls (asking the
 * plug-ins through onGetControl for keys it does not hold), the visibility, messages, confirms,
 * opened forms and metadata updates it was given, so the host can read what a plug-in did.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * A concrete class in this stub, whereas the host platform declares IFormView as an interface that
 * its form views implement.
 */
public class IFormView {
    private final FormShowParameter formShowParameter;
    private IDataModel model;
    private final IFormView parentView;
    private final IPageCache pageCache = new IPageCache();
    private final IClientViewProxy clientViewProxy = new IClientViewProxy();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<String> built = new ArrayList<>();
    public final List<AbstractFormPlugin> plugins = new ArrayList<>();
    public final Map<String, Boolean> visible = new HashMap<>();
    public final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    public final List<String> messages = new ArrayList<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public ConfirmCallBackListener confirm;
    public Object returnedData;
    public boolean closed;
    public int viewUpdates;

    public IFormView(FormShowParameter formShowParameter, IFormView parentView) {
        this.formShowParameter = formShowParameter;
        this.parentView = parentView;
    }

    /** Host side: gives the form its data, once the plug-ins have settled its entity type. */
    public void setModel(IDataModel model) {
        this.model = model;
    }

    /** Host side: adds a control of the form's layout. */
    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            plugins.forEach(p -> p.onGetControl(args));
            control = args.getControl();
            if (control != null) {
                addControl(control);
                built.add(key);
            }
        }
        return (T) control;
    }

    /** Host side: a new request from the client; controls the plug-ins built are built again, listeners registered again. */
    public void newRequest() {
        built.forEach(controls::remove);
        built.clear();
        controls.values().forEach(c -> c.listeners.clear());
        plugins.forEach(p -> p.registerListener(new EventObject(this)));
    }

    public void createControlIndex(List<Control> items) {
        items.forEach(c -> controls.putIfAbsent(c.getKey(), c));
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public IDataModel getModel() {
        return model;
    }

    public IFormView getParentView() {
        return parentView;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return type == IClientViewProxy.class ? (T) clientViewProxy : null;
    }

    public void setVisible(Boolean isVisible, String... keys) {
        for (String key : keys) {
            visible.put(key, isVisible);
        }
    }

    public void showSuccessNotification(String text) {
        messages.add("success: " + text);
    }

    public void showErrorNotification(String text) {
        messages.add("error: " + text);
    }

    public void showTipNotification(String text) {
        messages.add("tip: " + text);
    }

    public void showOperationResult(OperationResult result) {
        StringBuilder text = new StringBuilder("result: " + result.billCount + " rows, done " + result.successPkIds);
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            text.append("; ").append(info.getMessage());
        }
        messages.add(text.toString());
    }

    public void showConfirm(String text, MessageBoxOptions options, ConfirmCallBackListener listener) {
        messages.add("confirm (" + options + "): " + text);
        confirm = listener;
    }

    /** Host side: the user answers the open confirm box. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirm;
        confirm = null;
        listener.plugin.confirmCallBack(new MessageBoxClosedEvent(this, listener.callBackId, result));
    }

    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    public void updateView() {
        viewUpdates++;
    }

    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    public void close() {
        closed = true;
    }
}
