/*
 * Response observer for the status stream that only traces each reply; completion, error and
 * waiting behaviour are inherited from BaseResponseObserver.
 */
package com.wellerix.migration.cma.agent.core.commands;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master_agent.v1.CommandStatusResponse;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SaveCommandStatusResponseObserver extends BaseResponseObserver<CommandStatusResponse> {

  @Override
  public void onNext(CommandStatusResponse response) {
    LOGGER.trace("Received response: {}", response);
  }
}
