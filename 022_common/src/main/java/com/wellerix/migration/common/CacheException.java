package com.wellerix.migration.common;

/**
 * Thrown when a settings file that the Cache needs cannot be read.
 */
public class CacheException extends RuntimeException {

  public CacheException(String message, Throwable cause) {
    super(message, cause);
  }
}
