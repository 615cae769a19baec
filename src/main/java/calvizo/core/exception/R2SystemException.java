/*
 * Checked exception that carries an underlying cause, such as the I/O failures raised by the HTTP
 * helper.
 */
package calvizo.core.exception;

/**
 * SDS内部の処理で発生した例外をラップする
 */
public class R2SystemException extends Exception {

    private static final long serialVersionUID = 1L;

    public R2SystemException(Throwable cause) {
        super(cause);
    }
}
