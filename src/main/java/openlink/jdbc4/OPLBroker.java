package openlink.jdbc4;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;

/** Maps a domain's connection to an agent, whose port it puts in port. */
public class OPLBroker extends OPLRPCClient {
    protected String domain;
    protected int hmap;
    protected int hdbc;

    public OPLBroker(String domain, int port, String host, Properties props) throws IOException {
        super(host, port);
        this.domain = domain;
    }

    public void Map(String svt, String db, String opts, String sslChar, String uid, String pwd, boolean readonly,
            String appln) throws IOException {
        DataInputStream in = request("M", domain, svt, db, opts, sslChar, uid, pwd, appln, "" + readonly);
        // Replaces the broker's port with the agent's, so later readers of port get the agent, not
        // this broker.
        port = in.readInt();
        hmap = in.readInt();
        hdbc = in.readInt();
    }

    public void Unmap() throws IOException {
        // The handle goes as decimal text. Before any Map it is 0.
        request("U", "" + hmap);
    }

    /** Sends the fields; the reply is an error text, empty on success, then the results. */
    private DataInputStream request(String... fields) throws IOException {
        // The stream is not buffered, so each writeUTF goes out at once and needs no flush.
        DataOutputStream out = new DataOutputStream(sock.getOutputStream());
        for (String s : fields)
            out.writeUTF(s);
        DataInputStream in = new DataInputStream(sock.getInputStream());
        // On an error, the reply has no result ints after the text.
        String err = in.readUTF();
        if (!err.isEmpty())
            throw new IOException(err);
        return in;
    }
}
