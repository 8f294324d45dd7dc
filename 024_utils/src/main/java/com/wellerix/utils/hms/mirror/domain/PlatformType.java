package com.wellerix.utils.hms.mirror.domain;

/**
 * Cluster platforms a connection can point at.
 */
public enum PlatformType {
    CDH5,
    CDH6,
    CDP7_0,
    CDP7_1,
    CDP7_1_9_SP1,
    CDP7_2,
    CDP7_3
}
