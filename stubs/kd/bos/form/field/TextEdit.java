/* Stand-in for the host platform (kd.bos.*): the editor of a Text field. */
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
