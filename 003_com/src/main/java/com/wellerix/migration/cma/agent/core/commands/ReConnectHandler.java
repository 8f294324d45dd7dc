/*
 * Callback with a single reconnect action, usable as a lambda.
 */
package com.wellerix.migration.cma.agent.core.commands;

@FunctionalInterface
public interface ReConnectHandler {
  void connect();
}
