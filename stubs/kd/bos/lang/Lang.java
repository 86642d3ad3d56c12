/* Stand-in for the host platform (kd.bos.*): the language of the current user. */
package kd.bos.lang;

public enum Lang {
    zh_CN,
    en_US;

    public static Lang get() {
        return zh_CN;
    }
}
