/* Stand-in for the host platform (kd.bos.*): the configuration of a form; its model type is "form" on PC. */
package kd.bos.form;

public class FormConfig {
    public String modelType = "form";

    public String getModelType() {
        return modelType;
    }
}
