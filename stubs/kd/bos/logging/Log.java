/* Stand-in for the host platform (kd.bos.*): a logger writing to standard error. */
package kd.bos.logging;

public class Log {
    private final String name;

    public Log(String name) {
        this.name = name;
    }

    public void error(String message, Throwable e) {
        System.err.println("ERROR " + name + ": " + message + (e == null ? "" : " (" + e + ")"));
    }
}
