package br.com.cylavo.promoter.exception;

/**
 * Checked exception thrown by the DAOs. The cause is kept.
 */
public class DAOException extends Exception {
    private static final long serialVersionUID = 1L;

    public DAOException(String msg, Throwable e) {
        super(msg, e);
    }
}
