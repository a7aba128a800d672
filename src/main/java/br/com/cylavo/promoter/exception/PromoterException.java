package br.com.cylavo.promoter.exception;

/**
 * Checked exception. The two-argument constructor keeps the underlying cause.
 */
public class PromoterException extends Exception {
    private static final long serialVersionUID = 1412068256690153730L;

    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public PromoterException(String msg) {
        super(msg);
    }
    public PromoterException(String msg, Throwable e) {
        super(msg, e);
    }
}
