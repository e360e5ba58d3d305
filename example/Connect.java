/*
 * Command-line example that turns every argument after the third into a property, connects through
 * OPLClientConn.connectAgent with the domain, port and host, prints the connection handle, and
 * prints the map handle only when a broker was used, then disconnects.
 */
package openlink.jdbc4;

import java.util.Properties;

/** Connect DOMAIN HOST PORT [KEY=VALUE ...] */
public class Connect {
    public static void main(String[] args) {
        Properties props = new Properties();
        // The split limit of 2 keeps any later '=' in the value, so "A=b=c" sets A to "b=c". An
        // argument without '=' throws here, outside the try.
        for (int i = 3; i < args.length; i++)
            props.setProperty(args[i].split("=", 2)[0], args[i].split("=", 2)[1]);
        try {
            OPLClientConn c = OPLClientConn.connectAgent(args[0], Integer.parseInt(args[2]), props, args[1], false);
            int hmap = OPLClientConn.hmap;
            System.out.println("connection " + c.hConn + (c.broker != null ? ", map " + hmap : ""));
            OPLClientConn.disconnectAgent(c.agent, hmap);
            System.out.println("disconnected");
        } catch (Exception e) {
            System.out.println("failed: " + e);
        }
    }
}
