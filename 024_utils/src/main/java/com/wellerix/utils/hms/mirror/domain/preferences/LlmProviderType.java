/*
 * Lists the LLM providers that can be configured, each fixed at creation with a category, a label
 * for display and a short configuration key. Whether a provider needs an API key follows from its
 * category alone, so only HOSTED entries need one and the EMBEDDED and LOCAL entries never do.
 * OpenAI compatibility is instead a hand-kept list that mixes hosted and local servers. Any new
 * constant must be placed in this list explicitly, or it will report false.
 */
package com.wellerix.utils.hms.mirror.domain.preferences;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "LLM provider type")
public enum LlmProviderType {

    @Schema(description = "Ollama managed by HMS-Mirror. Downloads and runs models locally.")
    OLLAMA_EMBEDDED(LlmProviderCategory.EMBEDDED, "Ollama (Embedded)", "ollama"),

    @Schema(description = "External Ollama installation. Connect to a running Ollama server.")
    OLLAMA_LOCAL(LlmProviderCategory.LOCAL, "Ollama (Local)", "ollama"),

    @Schema(description = "LM Studio local server. Connect to a running LM Studio instance.")
    LM_STUDIO(LlmProviderCategory.LOCAL, "LM Studio", "lm-studio"),

    @Schema(description = "LocalAI server. Connect to a LocalAI instance.")
    LOCAL_AI(LlmProviderCategory.LOCAL, "LocalAI", "localai"),

    @Schema(description = "Generic OpenAI-compatible local server.")
    OPENAI_COMPATIBLE_LOCAL(LlmProviderCategory.LOCAL, "OpenAI Compatible (Local)", "openai-compat"),

    @Schema(description = "OpenAI API (GPT models)")
    OPENAI(LlmProviderCategory.HOSTED, "OpenAI", "openai"),

    @Schema(description = "Anthropic API (Claude models)")
    ANTHROPIC(LlmProviderCategory.HOSTED, "Anthropic", "anthropic"),

    @Schema(description = "Google AI (Gemini models)")
    GOOGLE_AI(LlmProviderCategory.HOSTED, "Google AI", "google"),

    @Schema(description = "Azure OpenAI Service")
    AZURE_OPENAI(LlmProviderCategory.HOSTED, "Azure OpenAI", "azure-openai"),

    @Schema(description = "AWS Bedrock")
    AWS_BEDROCK(LlmProviderCategory.HOSTED, "AWS Bedrock", "aws-bedrock"),

    @Schema(description = "Groq Cloud (fast inference)")
    GROQ(LlmProviderCategory.HOSTED, "Groq", "groq"),

    @Schema(description = "Together AI")
    TOGETHER_AI(LlmProviderCategory.HOSTED, "Together AI", "together"),

    @Schema(description = "Fireworks AI")
    FIREWORKS(LlmProviderCategory.HOSTED, "Fireworks AI", "fireworks"),

    @Schema(description = "xAI Grok")
    GROK(LlmProviderCategory.HOSTED, "Grok (xAI)", "grok");

    private final LlmProviderCategory category;
    private final String displayName;
    /**
     * The key is not unique: OLLAMA_EMBEDDED and OLLAMA_LOCAL both use "ollama". A lookup by key
     * alone therefore cannot tell those two apart.
     */
    private final String configKey;

    LlmProviderType(LlmProviderCategory category, String displayName, String configKey) {
        this.category = category;
        this.displayName = displayName;
        this.configKey = configKey;
    }

    public LlmProviderCategory getCategory() {
        return category;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getConfigKey() {
        return configKey;
    }

    /**
     * Returns true if this provider uses OpenAI-compatible API format.
     */
    public boolean isOpenAICompatible() {
        // Enum constants are singletons, so identity comparison is enough here. Nine of the
        // fourteen constants are listed. OLLAMA_EMBEDDED, OLLAMA_LOCAL, ANTHROPIC, GOOGLE_AI and
        // AWS_BEDROCK return false.
        return this == OPENAI
                || this == AZURE_OPENAI
                || this == OPENAI_COMPATIBLE_LOCAL
                || this == LM_STUDIO
                || this == LOCAL_AI
                || this == GROQ
                || this == TOGETHER_AI
                || this == FIREWORKS
                || this == GROK;
    }

    /**
     * Returns true if this provider requires an API key.
     */
    public boolean requiresApiKey() {
        // Because this is derived from the category, a new HOSTED constant needs a key with no
        // change here. For example, GROQ returns true and LM_STUDIO returns false.
        return category == LlmProviderCategory.HOSTED;
    }
}
