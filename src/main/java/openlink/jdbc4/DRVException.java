package openlink.jdbc4;

/** An error raised by the native driver. */
public class DRVException extends Exception {
    /**
     * The message becomes this exception's getMessage() text.
     */
    public DRVException(String msg) {
        super(msg);
    }
}
