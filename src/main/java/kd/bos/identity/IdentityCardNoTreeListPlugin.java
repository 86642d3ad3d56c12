/*
 * Turns a group tree list into a read-only view that shows only the groups used by personal
 * identity records. It hides the tree's new, edit and delete buttons and the include-lower option,
 * then queries the group column once and adds an id-in filter to the tree model.
 */
package kd.bos.identity;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.TreeView;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class IdentityCardNoTreeListPlugin extends AbstractTreeListPlugin {
    private static final String CTS_PERSONAL_IDENTITY = "cts_personal_identity";

    @Override
    public void initTreeToolbar(EventObject e)
    {
        super.initTreeToolbar(e);
        this.getView().setVisible(Boolean.FALSE,new String[]{"btnnew",
                "btnedit",
        "btndel"});
    }
    @Override
    public void initialize() {
        super.initialize();
        TreeView treeView = (TreeView) this.getControl("treeview");
        treeView.getView().setVisible(Boolean.FALSE,new String[]{"iscontainlower"});
        // Limit the tree to the groups referenced by personal identity records
        List<Long> ids = new ArrayList<Long>(10);
        // A null filter reads every row, so one group used by many records is added to the list
        // many times.
        DynamicObjectCollection rows = QueryServiceHelper.query(CTS_PERSONAL_IDENTITY, "group", null);
        for (DynamicObject row : rows) {
            Long groupId = row.getLong("group");
            // A row with group 0 or no group adds nothing.
            if(groupId != null && groupId>0){
                ids.add(groupId);
            }
        }
        QFilter qFilter = new QFilter("id", "in", ids);
        this.getTreeListView().getTreeModel().getTreeFilter().add(qFilter);
    }
}
