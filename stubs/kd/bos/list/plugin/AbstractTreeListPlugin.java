/* Stand-in for the host platform (kd.bos.*): the base of a tree list plug-in. */
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.list.ITreeListView;

public class AbstractTreeListPlugin extends AbstractListPlugin {
    private final ITreeListView treeListView = new ITreeListView();

    public ITreeListView getTreeListView() {
        return treeListView;
    }

    public void initTreeToolbar(EventObject e) {
    }
}
