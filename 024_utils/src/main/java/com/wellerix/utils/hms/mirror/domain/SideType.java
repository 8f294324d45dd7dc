/*
 * Three side choices: only LEFT, only RIGHT, or BOTH together.
 */
package com.wellerix.utils.hms.mirror.domain;

public enum SideType {
    BOTH,
    LEFT,
    RIGHT
}
