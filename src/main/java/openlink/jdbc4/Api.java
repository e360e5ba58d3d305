package openlink.jdbc4;

/** An agent a client connection talks to: the native driver (CApi) or a broker's agent (RPCApi). */
public interface Api {
}
