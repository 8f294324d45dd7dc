/*
 * Holds either a model's text or an error message, and success tells which one is set.
 */
package com.wellerix.utils.hms.mirror.service.llm;

import com.wellerix.utils.hms.mirror.domain.preferences.LlmProviderType;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A language model's answer.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LlmResponse {
    private boolean success;
    private String content;
    private String error;
    private LlmProviderType provider;
    private String model;
    private long responseTimeMs;

    /**
     * Sets no error, so callers should branch on success rather than on whether error is null.
     */
    public static LlmResponse success(String content, LlmProviderType provider, String model) {
        return LlmResponse.builder().success(true).content(content).provider(provider).model(model).build();
    }

    /**
     * Leaves content and model null. completeStream hands content to onToken only when success is
     * true.
     */
    public static LlmResponse error(String error, LlmProviderType provider) {
        return LlmResponse.builder().success(false).error(error).provider(provider).build();
    }
}
