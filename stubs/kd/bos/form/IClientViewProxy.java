/* Stand-in for the host platform (kd.bos.*): the actions sent to the client, kept in order. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

public class IClientViewProxy {
    public final List<String> actions = new ArrayList<>();

    public void addAction(String action, Object data) {
        actions.add(action + " " + data);
    }
}
