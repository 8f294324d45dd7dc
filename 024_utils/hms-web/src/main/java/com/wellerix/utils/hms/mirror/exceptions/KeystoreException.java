package com.wellerix.utils.hms.mirror.exceptions;

import lombok.Getter;

/**
 * Thrown when the master-password key store cannot be opened, read or written. The message names the
 * error code, the component and the detail.
 */
@Getter
public class KeystoreException extends RuntimeException {

    public enum ErrorCode {
        KEYSTORE_INITIALIZATION_FAILED("KS-001"),
        KEYSTORE_ACCESS_DENIED("KS-002"),
        KEYSTORE_WRONG_PASSWORD("KS-003"),
        KEYSTORE_CORRUPTED("KS-004"),
        KEY_GENERATION_FAILED("KS-005"),
        KEY_NOT_FOUND("KS-006"),
        ENCRYPTION_FAILED("KS-007");

        @Getter
        private final String code;

        ErrorCode(String code) {
            this.code = code;
        }
    }

    private final ErrorCode errorCode;
    private final String component;

    public KeystoreException(ErrorCode errorCode, String component, String detail, Throwable cause) {
        super("[" + errorCode.getCode() + "] " + component + ": " + detail, cause);
        this.errorCode = errorCode;
        this.component = component;
    }

    public KeystoreException(ErrorCode errorCode, String component, String detail) {
        this(errorCode, component, detail, null);
    }
}
