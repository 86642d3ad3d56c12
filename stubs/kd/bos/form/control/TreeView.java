/* Stand-in for the host platform (kd.bos.*): the tree of a tree list. */
package kd.bos.form.control;

public class TreeView extends Control {
}
