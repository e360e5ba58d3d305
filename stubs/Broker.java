// Stand-in for the request broker and its agents (all under TLS with -Djavax.net.ssl.keyStore=...); no database.
import java.io.*;
import java.net.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;
import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;

public class Broker {
    static ServerSocketFactory factory = System.getProperty("javax.net.ssl.keyStore") == null
            ? ServerSocketFactory.getDefault() : SSLServerSocketFactory.getDefault();
    static ConcurrentHashMap<Integer, ServerSocket> agents = new ConcurrentHashMap<>();
    static AtomicInteger next = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        ServerSocket ss = factory.createServerSocket(Integer.parseInt(args[0]));
        System.out.println(ss.getLocalPort());
        while (true) {
            Socket s = ss.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    // Map and Unmap requests; an agent's client sends none
    static void serve(Socket s) {
        try (s) {
            var in = new DataInputStream(s.getInputStream());
            var out = new DataOutputStream(s.getOutputStream());
            while (true) {
                if (in.readUTF().equals("M")) {
                    String[] f = new String[9]; // domain, svt, db, opts, sslChar, uid, pwd, appln, readonly
                    for (int i = 0; i < 9; i++)
                        f[i] = in.readUTF();
                    if (f[1].isEmpty()) {
                        out.writeUTF("No server type given");
                        continue;
                    }
                    ServerSocket agent = factory.createServerSocket(0);
                    int h = next.incrementAndGet();
                    agents.put(h, agent);
                    new Thread(() -> {
                        try (agent) {
                            serve(agent.accept());
                        } catch (IOException e) {
                        }
                    }).start();
                    System.out.println("map " + h);
                    out.writeUTF("");
                    out.writeInt(agent.getLocalPort());
                    out.writeInt(h);
                    out.writeInt(h);
                } else {
                    int h = Integer.parseInt(in.readUTF());
                    ServerSocket agent = agents.remove(h);
                    out.writeUTF(agent == null ? "Unknown map handle " + h : "");
                    if (agent != null) {
                        agent.close();
                        System.out.println("unmap " + h);
                    }
                }
            }
        } catch (IOException e) {
        }
    }
}
