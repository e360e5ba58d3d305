/*
 * Opens and closes agent connections in one of two ways: a domain listed in domain_list loads a
 * native library and connects through CApi, while any other domain maps a session through an
 * OPLBroker and talks through RPCApi. connectAgent reads its settings from the Properties, picks
 * the path, and registers each successful connection in the static conns table keyed by its Api
 * agent. disconnectAgent finds the entry by agent, tears it down the same way it was opened, and
 * removes it.
 */
package openlink.jdbc4;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * internal client connect class
 *
 */
public class OPLClientConn {
    /**
     * Maps each live agent to its OPLClientConn so disconnectAgent can find the connection from
     * the agent alone.
     */
    private static Hashtable<Object, Object> conns = new Hashtable<>();
    /**
     * Holds the library names already passed to System.loadLibrary; only the presence of a key
     * matters, not its value.
     */
    private static Hashtable<Object, Object> loadedLibs = new Hashtable<>();

    /**
     * Set from the broker after each successful RPC connect; being static, it keeps only the
     * latest value.
     */
    protected static int hmap;

    protected OPLBroker broker;
    protected boolean isBridge;

    protected Api agent;
    private int refcount;
    protected int hConn; // Remote connection handle

    /**
     * Keys are upper-case domain names and values are suffixes for the native library name; a
     * domain not found here takes the RPC path.
     */
    protected static Hashtable domain_list = new Hashtable(50);


    static {
        // Generic ODBC
        domain_list.put("ODBC", "odbc");
        domain_list.put("UDBC", "udbc");
        domain_list.put("ORACLE7", "ora7");
        domain_list.put("ORACLE8", "ora8");
        domain_list.put("INGRES6", "ing6");
        domain_list.put("OPENINGRES1", "oig1");
        domain_list.put("INGRESII", "oig2");
        domain_list.put("PROGRESS8", "pro8");
        domain_list.put("SYBASE11", "syb11");
        domain_list.put("SYBASE10", "syb10");
        domain_list.put("SYBASE4", "syb4");
        domain_list.put("SQLSERVER6", "sql6");
        domain_list.put("SQLSERVER7", "sql7");
        domain_list.put("SQLSERVER2000", "sql2k");
        domain_list.put("INFORMIX5", "inf5");
        domain_list.put("INFORMIX7", "inf7");
        domain_list.put("INFORMIX2000", "inf2k");
        domain_list.put("INFORMIX10", "inf10");
        domain_list.put("INFORMIX11", "inf11");
        domain_list.put("DB2", "db2");
    }

    public static OPLClientConn connectAgent(String domain, int port, Properties props, String host, boolean sslEnabled)
            throws IOException {

        Object mapping = null;
        String sslChar;
        String uid = null, pwd = null, svt = null, db = null, libName;
        boolean readonly = false;
        String appln = null;
        String opts = "";
        String lDomain;

        if (sslEnabled)
            sslChar = "W\177\1\1";
        else
            sslChar = "";

        uid = props.getProperty("UID", "");
        pwd = props.getProperty("PWD", "");
        svt = props.getProperty("SVT", "");
        db = props.getProperty("DATABASE", "");
        opts = props.getProperty("OPTIONS", "");
        readonly = OPLUtility.getBoolAttr(props, "READONLY", false);
        appln = props.getProperty("APPLICATION", "opljdbc4");

        // Upper-casing makes the lookup case-insensitive, so "oracle8" finds the "ora8" suffix.
        lDomain = domain.toUpperCase();
        mapping = domain_list.get(lDomain);

        if (mapping != null) { // Direct driver
            libName = props.getProperty("DRIVER");

            boolean msVM = System.getProperty("java.vendor").startsWith("Microsoft");

            // Without a DRIVER property on a non-Microsoft VM, ODBC gives "opljodbc4" and ORACLE8
            // gives "oplj3ora8"; on a Microsoft VM ORACLE8 gives "oplmsj4ora8".
            if (libName == null) { // No preset value
                if (msVM)
                    libName = "oplmsj4" + mapping;
                else if (lDomain.equals("ODBC") || lDomain.equals("UDBC"))
                    libName = "oplj" + mapping + "4";
                else
                    libName = "oplj3" + mapping;
            }

            // Library loading

            synchronized (loadedLibs) {
                // Checking and loading under one lock keeps two threads from loading the same
                // library; if loadLibrary throws, the name is not recorded, so a later connect
                // tries again.
                if (loadedLibs.get(libName) == null) {

                    System.loadLibrary(libName);
                    loadedLibs.put(libName, "");
                }
            }

            OPLClientConn c = new OPLClientConn();
            CApi iApi = new CApi(host);

            c.agent = iApi;
            c.isBridge = true;

            try {
                // A DRVException is rethrown as IOException, and the connection is then never
                // added to conns.
                c.hConn = iApi.dbsv_connect(svt, db, opts, sslChar, uid, pwd, readonly, appln);
            } catch (DRVException e) {
                throw new IOException(e.getMessage());
            }

            conns.put(c.agent, c);
            return c;
        } else { // RPC

            OPLClientConn c = new OPLClientConn();
            OPLBroker br = c.broker = new OPLBroker(domain, port, host, props);

            c.isBridge = false;
            boolean ssl = OPLUtility.getBoolAttr(props, "USESSL", false);

            try {
                // An empty SVT fails before any map call, and the catch below still closes the
                // broker.
                if (svt.isEmpty())
                    throw new IOException(OPLMessage.getMessage(56));

                if (ssl)
                    br.SetupSSL();

                br.Map(svt, db, opts, sslChar, uid, pwd, readonly, appln);

                // The agent uses br.port, not the port argument.
                RPCApi iApi = new RPCApi(domain, br.port, host, props);

                if (ssl)
                    iApi.SetupSSL();

                c.agent = iApi;

            } catch (IOException e) {
                // Any IOException in the block closes the broker before rethrowing, so a failed
                // connect leaves no broker open.
                br.Close();
                throw e;
            }

            // These handles are read only after Map has succeeded.
            hmap = br.hmap;
            c.hConn = br.hdbc;

            conns.put(c.agent, c);
            return c;
        }
    }

    /**
     * An agent that is not in conns is ignored.
     */
    public static void disconnectAgent(Api agent, int hmapRef) {
        OPLClientConn clientConn = null;

        if (conns != null)
            clientConn = (OPLClientConn) conns.get(agent);

        if (clientConn != null) {
            if (clientConn.isBridge == false) {
                if (clientConn.broker != null) {
                    // The caller's map handle is put back on the broker so that Unmap acts on it.
                    clientConn.broker.hmap = hmapRef;

                    try {
                        // Unmap errors are ignored so the agent and broker are still closed.
                        clientConn.broker.Unmap();
                    } catch (IOException e) {
                    }
                    ((OPLRPCClient) clientConn.agent).Close();

                    clientConn.broker.Close();
                }
            } else {
                // Errors here are ignored, so the entry is still removed below.
                try {
                    ((CApi) clientConn.agent).dbsv_endconnect(clientConn.hConn);
                } catch (Exception e) {
                }
            }

            conns.remove(agent);
        }
    }

}
