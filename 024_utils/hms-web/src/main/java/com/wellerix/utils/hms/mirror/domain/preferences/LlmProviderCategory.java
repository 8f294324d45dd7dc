package com.wellerix.utils.hms.mirror.domain.preferences;

/**
 * Where a language-model provider runs: embedded in the program, on a local server, or hosted.
 */
public enum LlmProviderCategory {
    EMBEDDED,
    LOCAL,
    HOSTED
}
