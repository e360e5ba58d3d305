package openlink.jdbc4;

import java.io.IOException;
import java.util.Properties;

/** The agent a broker mapped for a connection. */
public class RPCApi extends OPLRPCClient implements Api {
    /**
     * domain and props are ignored. Only host and port choose the socket.
     */
    public RPCApi(String domain, int port, String host, Properties props) throws IOException {
        super(host, port);
    }
}
