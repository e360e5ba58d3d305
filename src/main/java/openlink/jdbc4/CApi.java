package openlink.jdbc4;

/** The native driver; its methods live in the library that OPLClientConn loads. */
public class CApi implements Api {
    /**
     * The host argument is ignored.
     */
    public CApi(String host) {
    }

    public native int dbsv_connect(String svt, String db, String opts, String sslChar, String uid, String pwd,
            boolean readonly, String appln) throws DRVException;

    /**
     * Ends the connection with handle hdbc.
     */
    public native void dbsv_endconnect(int hdbc) throws DRVException;
}
