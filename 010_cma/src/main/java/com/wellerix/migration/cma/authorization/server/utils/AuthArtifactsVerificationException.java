/*
 * Unchecked error raised when manual or generated auth data breaks a consistency rule.
 */
package com.wellerix.migration.cma.authorization.server.utils;

public class AuthArtifactsVerificationException extends RuntimeException {

    public AuthArtifactsVerificationException(String message) {
        super(message);
    }
}
