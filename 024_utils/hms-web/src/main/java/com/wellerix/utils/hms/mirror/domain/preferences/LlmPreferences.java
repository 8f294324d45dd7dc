/*
 * Stores the assistant's provider and model choice and its generation settings; the builder
 * defaults are embeddedPort 11434, maxTokens 2048 and temperature 0.2. The derived getters are
 * @JsonIgnore, so they stay out of the stored JSON.
 */
package com.wellerix.utils.hms.mirror.domain.preferences;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Which language model the assistant uses and how.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LlmPreferences {
    private boolean enabled;
    private LlmProviderType activeProvider;
    private String activeModelName;
    @Builder.Default
    private int embeddedPort = 11434;
    private String embeddedModelStorageDir;
    private String embeddedOllamaBinaryDir;
    @Builder.Default
    private int maxTokens = 2048;
    @Builder.Default
    private double temperature = 0.2;

    /**
     * Configured once a provider and a model are chosen.
     */
    @JsonIgnore
    public boolean isConfigured() {
        return activeProvider != null && activeModelName != null && !activeModelName.isBlank();
    }

    @JsonIgnore
    public boolean isEmbedded() {
        // This depends on the provider's category, not on the enabled flag, so a disabled
        // preference can still report embedded.
        return activeProvider != null && activeProvider.getCategory() == LlmProviderCategory.EMBEDDED;
    }

    @JsonIgnore
    public LlmModelConfig getActiveModel() {
        // Returns null until isConfigured holds, so callers must check for null.
        return isConfigured() ? LlmModelConfig.builder().provider(activeProvider).modelName(activeModelName).build() : null;
    }
}
