/* Stand-in for the host platform (kd.bos.*): a user's display format settings. */
package kd.bos.entity.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FormatObject {
    private final DecimalFormat numberFormat = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

    public DecimalFormat getNumberFormat() {
        return numberFormat;
    }
}
