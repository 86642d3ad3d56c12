/* Stand-in for the host platform (kd.bos.*): the view of a tree list. */
package kd.bos.list;

public class ITreeListView {
    private final ITreeModel treeModel = new ITreeModel();

    public ITreeModel getTreeModel() {
        return treeModel;
    }
}
