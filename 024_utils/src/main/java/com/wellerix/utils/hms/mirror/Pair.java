package com.wellerix.utils.hms.mirror;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * One generated SQL statement: what it does (description, used in logs) and the statement itself (action).
 */
@Getter
@ToString
@AllArgsConstructor
public class Pair {
    private final String description;
    private final String action;
}
