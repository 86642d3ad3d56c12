/* Stand-in for the host platform (kd.bos.*): gives a list its rows; getQFilters holds the user's quick filters. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    public List<QFilter> getQFilters() {
        return new ArrayList<>();
    }
}
