/*
 * Maps error codes to text; only 56 has its own wording.
 */
package openlink.jdbc4;

public class OPLMessage {
    public static String getMessage(int n) {
        return n == 56 ? "No server type (SVT) given" : "Error " + n;
    }
}
