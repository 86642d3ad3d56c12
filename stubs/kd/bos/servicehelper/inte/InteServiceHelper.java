/* Stand-in for the host platform (kd.bos.*): the display format of a format setting id (one plain number format here). */
package kd.bos.servicehelper.inte;

import kd.bos.entity.format.FormatObject;

public class InteServiceHelper {
    public static FormatObject getFormat(long formatId) {
        return new FormatObject();
    }
}
