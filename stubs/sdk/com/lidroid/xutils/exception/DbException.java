// Plain stand-in for the outside xUtils library's DbException (not the library itself).
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
