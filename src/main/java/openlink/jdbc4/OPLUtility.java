package openlink.jdbc4;

import java.util.Properties;

public class OPLUtility {
    /** yes, true or 1 is true; def when absent. */
    public static boolean getBoolAttr(Properties props, String name, boolean def) {
        String v = props.getProperty(name);
        // Other text, e.g. "no" or "2", gives false, not def.
        return v == null ? def : v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true") || v.equals("1");
    }
}
