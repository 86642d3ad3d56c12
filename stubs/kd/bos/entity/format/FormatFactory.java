/* Stand-in for the host platform (kd.bos.*): gives the formatter of a format kind. */
package kd.bos.entity.format;

import java.text.Format;

public class FormatFactory {
    public static FormatFactory get(FormatTypes type) {
        return new FormatFactory();
    }

    public Format getFormat(FormatObject formatObject) {
        return formatObject.getNumberFormat();
    }
}
