package com.wellerix.utils.hms.mirror.domain;

/**
 * Sides of a migration: LEFT is the source cluster, RIGHT the target; TRANSFER and SHADOW hold the
 * intermediate tables of data movement.
 */
public enum Environment {
    LEFT,
    RIGHT,
    TRANSFER,
    SHADOW
}
