package com.wellerix.utils.hms.mirror.domain;

/**
 * How locations are translated to the target.
 */
public enum TranslationTypeEnum {
    /**
     * Locations are aligned with the target warehouse directories when they are known; otherwise the
     * path is kept and only the namespace changes.
     */
    ALIGNED
}
