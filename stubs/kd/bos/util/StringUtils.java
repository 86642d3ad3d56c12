/* Stand-in for the host platform (kd.bos.*): string checks, the same as the data entity ones. */
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
