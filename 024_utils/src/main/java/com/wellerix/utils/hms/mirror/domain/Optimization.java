/*
 * Holds one optimization flag, skip, which stays false unless set.
 */
package com.wellerix.utils.hms.mirror.domain;

import lombok.Data;

@Data
public class Optimization {
    private boolean skip;
}
