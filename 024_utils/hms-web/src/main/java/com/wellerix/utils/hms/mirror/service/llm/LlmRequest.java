/*
 * Carries the prompt, an optional system prompt and the sampling limits that LlmProviderManager
 * copies into each provider's request body.
 */
package com.wellerix.utils.hms.mirror.service.llm;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A prompt sent to a language model.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LlmRequest {
    private String systemPrompt;
    private String prompt;
    private Integer maxTokens;
    private Double temperature;
    private boolean stream;

    /**
     * Leaves the system prompt, token limit and temperature null. A null system prompt adds no
     * system message or field.
     */
    public static LlmRequest completion(String prompt) {
        return LlmRequest.builder().prompt(prompt).build();
    }

    public static LlmRequest withSystem(String systemPrompt, String prompt) {
        return LlmRequest.builder().systemPrompt(systemPrompt).prompt(prompt).build();
    }
}
