/*
 * Wraps one socket to host:port. The constructor opens it, SetupSSL can then replace it with a TLS
 * layer over it, and Close shuts it.
 */
package openlink.jdbc4;

import java.io.IOException;
import java.net.Socket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** A client on one socket to host:port. */
public class OPLRPCClient {
    protected String host;
    protected int port;
    protected Socket sock;

    public OPLRPCClient(String host, int port) throws IOException {
        this.host = host;
        this.port = port;
        sock = new Socket(host, port);
    }

    /** Puts the open socket under TLS. */
    public void SetupSSL() throws IOException {
        // Passing true for autoClose makes closing the TLS socket also close the plain one beneath
        // it.
        sock = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(sock, host, port, true);
        ((SSLSocket) sock).startHandshake();
    }

    public void Close() {
        try {
            // Any IOException is dropped, so Close never throws.
            sock.close();
        } catch (IOException e) {
        }
    }
}
