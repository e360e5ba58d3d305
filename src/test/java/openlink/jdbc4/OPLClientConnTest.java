/*
 * Checks connectAgent and disconnectAgent on the native path and through a stub broker over TLS,
 * and checks getBoolAttr.
 */
package openlink.jdbc4;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Properties;
import javax.net.ssl.SSLSocket;
import org.junit.Test;

public class OPLClientConnTest {
    /**
     * Set from the stub broker's first output line; it stays 0 in the native test.
     */
    int port;

    /**
     * Arguments are key, value pairs; an odd count throws.
     */
    static Properties props(String... kv) {
        Properties p = new Properties();
        for (int i = 0; i < kv.length; i += 2)
            p.setProperty(kv[i], kv[i + 1]);
        return p;
    }

    OPLClientConn connect(String domain, Properties p) throws IOException {
        return OPLClientConn.connectAgent(domain, port, p, "localhost", false);
    }

    @Test
    public void nativeConnectAndDisconnect() throws Exception {
        Properties p = props("UID", "u");
        OPLClientConn a = connect("odbc", p);
        // While a is still open, a second connection is expected to get a different handle.
        assertNotEquals(a.hConn, connect("ODBC", p).hConn);
        OPLClientConn.disconnectAgent(a.agent, 0);
        OPLClientConn c = connect("ODBC", p);
        // After a is ended, the next connection is expected to reuse its handle number.
        assertEquals(a.hConn, c.hConn);
        OPLClientConn.disconnectAgent(a.agent, 0); // must not end c's handle
        assertNotEquals(c.hConn, connect("Oracle8", props("UID", "u", "DRIVER", "opljodbc4")).hConn);
        try {
            connect("ODBC", props());
            fail();
        } catch (IOException e) {
            // A missing UID is expected to fail the login.
            assertEquals("Login failed: no user name", e.getMessage());
        }
        try {
            connect("Oracle8", p);
            fail();
        } catch (UnsatisfiedLinkError e) {
            // Without DRIVER, Oracle8 is expected to try loading a native library named with
            // oplj3ora8, which is absent here.
            assertTrue(e.getMessage().contains("oplj3ora8"));
        }
    }

    @Test
    public void brokerConnectAndDisconnectWithSSL() throws Exception {
        String ks = "target/broker.p12";
        // waitFor makes sure the self-signed localhost key exists before it is used as both the
        // client trust store and the broker's key store.
        new ProcessBuilder("keytool", "-genkeypair", "-keystore", ks, "-storepass", "secret", "-keyalg", "RSA",
                "-dname", "CN=localhost").start().waitFor();
        System.setProperty("javax.net.ssl.trustStore", ks);
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        // Port 0 lets the system choose a free port, which the stub prints first.
        Process broker = new ProcessBuilder("java", "-Djavax.net.ssl.keyStore=" + ks,
                "-Djavax.net.ssl.keyStorePassword=secret", "stubs/Broker.java", "0").start();
        try {
            BufferedReader log = new BufferedReader(new InputStreamReader(broker.getInputStream()));
            port = Integer.parseInt(log.readLine());
            Properties p = props("SVT", "Sybase 12", "USESSL", "yes");
            OPLClientConn a = connect("Sybase", p);
            // hmap is static, so it is saved before the next connect replaces it.
            int hmapA = OPLClientConn.hmap;
            connect("Sybase", p);
            assertNotEquals(hmapA, OPLClientConn.hmap);
            assertTrue(((OPLRPCClient) a.agent).sock instanceof SSLSocket);
            // These skip the two map lines, so the next line read is the unmap.
            log.readLine();
            log.readLine();
            OPLClientConn.disconnectAgent(a.agent, hmapA);
            assertEquals("unmap " + hmapA, log.readLine());
            try {
                connect("Sybase", props("USESSL", "yes"));
                fail();
            } catch (IOException e) {
                // The expected text is OPLMessage's code 56 wording, not the stub's own reply
                // text.
                assertEquals("No server type (SVT) given", e.getMessage());
            }
        } finally {
            // Runs even when an assertion fails, so the broker process does not outlive the test.
            broker.destroy();
        }
    }

    @Test
    public void getBoolAttr() {
        Properties p = props("A", "Yes", "B", "no");
        // "Yes" counts as true regardless of case, "no" gives false, and the absent C falls back
        // to the default.
        assertTrue(OPLUtility.getBoolAttr(p, "A", false));
        assertFalse(OPLUtility.getBoolAttr(p, "B", true));
        assertTrue(OPLUtility.getBoolAttr(p, "C", true));
    }
}
