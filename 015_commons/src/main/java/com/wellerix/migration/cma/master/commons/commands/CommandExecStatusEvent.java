package com.wellerix.migration.cma.master.commons.commands;

import java.io.Serializable;

import lombok.Builder;

/**
 * Object to pass all the command's execution details to the views.
 */
@Builder
public record CommandExecStatusEvent(Long executionId, String state, String outputContent,
                                     String errorContent) implements Serializable {
}
