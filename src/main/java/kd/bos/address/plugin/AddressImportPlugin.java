package kd.bos.address.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Address import: holds the maximum lengths of the address text fields (their cts_address column
 * sizes), which the address page also applies to its text editors.
 */
public class AddressImportPlugin {

    public static final Map<String, Long> fieldLength = new HashMap<>();

    static {
        fieldLength.put("detail", 255L);
        fieldLength.put("zipcode", 20L);
    }
}
