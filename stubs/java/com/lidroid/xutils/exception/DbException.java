/* Stand-in for xUtils' DbException: thrown by DbUtils when an SQLite operation fails. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
