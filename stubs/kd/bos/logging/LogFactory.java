/* Stand-in for the host platform (kd.bos.*): gives the logger of a class. */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(type.getSimpleName());
    }
}
