/* Stand-in for the host platform (kd.bos.*): lets a list plug-in set the filters of an export. */
package kd.bos.form.events;

import kd.bos.orm.query.QFilter;

public class BeforeQueryOfExportEvent {
    private QFilter[] filters = new QFilter[0];

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
