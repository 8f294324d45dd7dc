/*
 * Non-instantiable factory handing out a new SaveCommandStatusResponseObserver on every create
 * call.
 */
package com.wellerix.migration.cma.agent.core.commands;

public class SaveCommandStatusResponseObserverFactory {

  private SaveCommandStatusResponseObserverFactory() {
   //Utility class
  }

  public static SaveCommandStatusResponseObserver create() {

    return new SaveCommandStatusResponseObserver();
  }
}
