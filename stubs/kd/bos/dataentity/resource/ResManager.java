/* Stand-in for the host platform (kd.bos.*): localized text lookup; returns the text it is given. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
