package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.support.ConversionResult;

/**
 * Holds the conversion the current thread works on, so one shared instance serves requests that
 * run at the same time on different threads.
 */
public class ExecutionContextService {

    private final ThreadLocal<ConversionResult> conversionResult = new ThreadLocal<>();

    public void setConversionResult(ConversionResult conversionResult) {
        this.conversionResult.set(conversionResult);
    }

    /**
     * @throws IllegalStateException when no conversion was set on this thread
     */
    public ConversionResult getConversionResult() {
        ConversionResult result = conversionResult.get();
        if (result == null) {
            throw new IllegalStateException("No conversion is set for this thread");
        }
        return result;
    }
}
