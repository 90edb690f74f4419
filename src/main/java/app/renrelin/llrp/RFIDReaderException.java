/*
 * Checked exception for reader failures; its four constructors pass a message, a cause or both
 * straight to Exception and add no state of their own.
 */
package app.renrelin.llrp;

public class RFIDReaderException extends Exception {

    private static final long serialVersionUID = -3693849803705149064L;

    public RFIDReaderException() {
    }

    public RFIDReaderException(String msg) {
        super(msg);
    }

    public RFIDReaderException(Throwable cause) {
        super(cause);
    }

    public RFIDReaderException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
