package com.wellerix.utils.hms.mirror.exceptions;

/**
 * Thrown when the account is locked after too many failed logins.
 */
public class AccountLockedException extends RuntimeException {

    public AccountLockedException(String message) {
        super(message);
    }
}
