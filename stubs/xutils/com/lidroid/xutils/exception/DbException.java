/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: only the members this app calls. */
package com.lidroid.xutils.exception;

/**
 * Unchecked: the app catches it around calls that declare nothing.
 */
public class DbException extends RuntimeException {
    public DbException(String message) {
        super(message);
    }
}
