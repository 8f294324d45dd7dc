package com.wellerix.utils.hms.mirror.domain.preferences;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The language model in use: provider and model name.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LlmModelConfig {
    private LlmProviderType provider;
    private String modelName;
}
