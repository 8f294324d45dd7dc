package com.wellerix.utils.hms.mirror.service.llm;

import com.wellerix.utils.hms.mirror.domain.preferences.LlmModelConfig;
import com.wellerix.utils.hms.mirror.domain.preferences.LlmPreferences;
import com.wellerix.utils.hms.mirror.domain.preferences.LlmProviderType;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.service.LlmPreferencesService;

import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * High-level service for LLM operations.
 * Provides a simplified API for common LLM use cases.
 */
@Slf4j
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
public class LlmService {

    private final LlmProviderManager providerManager;
    private final LlmPreferencesService preferencesService;

    public LlmService(LlmProviderManager providerManager,
                      LlmPreferencesService preferencesService) {
        this.providerManager = providerManager;
        this.preferencesService = preferencesService;
    }

    /**
     * Check if LLM is enabled.
     */
    public boolean isEnabled() {
        try {
            return preferencesService.getPreferences()
                    .map(LlmPreferences::isEnabled)
                    .orElse(false);
        } catch (RepositoryException e) {
            log.error("Failed to check if LLM is enabled", e);
            return false;
        }
    }

    /**
     * Check if LLM is configured with an active model.
     */
    public boolean isConfigured() {
        try {
            return preferencesService.getPreferences()
                    .map(LlmPreferences::isConfigured)
                    .orElse(false);
        } catch (RepositoryException e) {
            log.error("Failed to check if LLM is configured", e);
            return false;
        }
    }

    /**
     * Check if the LLM is configured AND the active provider is ready.
     */
    public boolean isReady() {
        try {
            // An absent preferences record means not ready, the same as an unconfigured model.
            LlmPreferences prefs = preferencesService.getPreferences().orElse(null);
            if (prefs == null || !prefs.isConfigured()) {
                return false;
            }
            return providerManager.isProviderReady(prefs.getActiveProvider());
        } catch (Exception e) {
            log.error("Failed to check if LLM is ready", e);
            return false;
        }
    }

    /**
     * Get the active model configuration.
     */
    public LlmModelConfig getActiveModel() {
        try {
            return preferencesService.getPreferences()
                    .map(LlmPreferences::getActiveModel)
                    .orElse(null);
        } catch (RepositoryException e) {
            log.error("Failed to get active model", e);
            return null;
        }
    }

    /**
     * Get the active provider type.
     */
    public LlmProviderType getActiveProvider() {
        try {
            return preferencesService.getPreferences()
                    .map(LlmPreferences::getActiveProvider)
                    .orElse(null);
        } catch (RepositoryException e) {
            log.error("Failed to get active provider", e);
            return null;
        }
    }

    /**
     * Send a completion request to the active model.
     */
    public LlmResponse complete(LlmRequest request) {
        try {
            LlmPreferences prefs = preferencesService.getPreferences().orElse(null);
            // The checks run in a fixed order: enabled, then configured, then provider readiness.
            // Each failure returns an error response with a distinct message instead of throwing.
            if (prefs == null || !prefs.isEnabled()) {
                return LlmResponse.error("LLM is not enabled. Please enable LLM in Preferences.", null);
            }
            if (!prefs.isConfigured()) {
                return LlmResponse.error("LLM is not configured. Please select an active model in Preferences.", null);
            }

            // Get provider and model from preferences
            LlmProviderType provider = prefs.getActiveProvider();
            String modelName = prefs.getActiveModelName();

            // Check if provider is actually running
            if (!providerManager.isProviderReady(provider)) {
                // The preferences may report a configured model without an active provider, so the
                // name falls back to "unknown" for the message.
                String providerName = (provider != null) ? provider.name() : "unknown";
                return LlmResponse.error(
                    "LLM provider '" + providerName + "' is not running or not accessible. " +
                    "Please start the LLM server or check your configuration.",
                    provider
                );
            }

            // Apply defaults from preferences if not set in request
            if (request.getMaxTokens() == null) {
                request.setMaxTokens(prefs.getMaxTokens());
            }
            if (request.getTemperature() == null) {
                request.setTemperature(prefs.getTemperature());
            }

            // The timing covers only the provider call. The preference lookup and readiness check
            // are not included.
            long startTime = System.currentTimeMillis();
            LlmResponse response = providerManager.complete(provider, modelName, request, prefs);
            response.setResponseTimeMs(System.currentTimeMillis() - startTime);

            return response;
        } catch (Exception e) {
            log.error("Failed to complete LLM request", e);
            // getActiveProvider() handles its own RepositoryException and returns null, so
            // building the error response here does not rethrow a repository failure. The message
            // from e may be null.
            return LlmResponse.error(e.getMessage(), getActiveProvider());
        }
    }

    /**
     * Send a streaming completion request.
     *
     * @param request    the LLM request
     * @param onToken    callback for each token
     * @param onComplete callback on completion
     */
    public void completeStream(LlmRequest request,
                               Consumer<String> onToken,
                               Consumer<LlmResponse> onComplete) {
        try {
            LlmPreferences prefs = preferencesService.getPreferences().orElse(null);
            // A missing preferences record counts as disabled. The error goes to onComplete, and
            // onToken is never called.
            if (prefs == null || !prefs.isEnabled()) {
                onComplete.accept(LlmResponse.error("LLM is not enabled", null));
                return;
            }
            if (!prefs.isConfigured()) {
                onComplete.accept(LlmResponse.error("LLM is not configured with an active model", null));
                return;
            }

            // This sets the caller's request object to streaming. A request reused later for
            // complete() will still carry the streaming flag.
            request.setStream(true);

            // Apply defaults
            if (request.getMaxTokens() == null) {
                request.setMaxTokens(prefs.getMaxTokens());
            }
            if (request.getTemperature() == null) {
                request.setTemperature(prefs.getTemperature());
            }

            // Unlike complete(), this does not check that the provider is ready first. Results and
            // failures are delivered only through onComplete, never as a return value or a thrown
            // exception.
            providerManager.completeStream(
                    prefs.getActiveProvider(),
                    prefs.getActiveModelName(),
                    request,
                    prefs,
                    onToken,
                    onComplete
            );

        } catch (Exception e) {
            log.error("Failed to stream LLM request", e);
            onComplete.accept(LlmResponse.error(e.getMessage(), getActiveProvider()));
        }
    }

    /**
     * Simple ask method - send a prompt and get a text response.
     *
     * @param prompt the prompt to send
     * @return the response content
     */
    public String ask(String prompt) {
        // complete() reports failures as error responses rather than exceptions, so this converts
        // any unsuccessful response into a RuntimeException carrying the response error.
        LlmResponse response = complete(LlmRequest.completion(prompt));
        if (response.isSuccess()) {
            return response.getContent();
        }
        throw new RuntimeException("LLM request failed: " + response.getError());
    }

    /**
     * Generate Hive-compatible SQL from a description.
     *
     * @param description description of what SQL is needed
     * @return generated SQL
     */
    public String generateSQL(String description) {
        // The system prompt asks for SQL only, so the content is returned without any stripping of
        // explanatory text.
        String systemPrompt = "You are an expert SQL developer specializing in Hive and SQL databases. " +
                "Generate only the SQL code without any explanation. Use Hive-compatible SQL syntax.";

        LlmResponse response = complete(LlmRequest.withSystem(systemPrompt, description));
        if (response.isSuccess()) {
            return response.getContent();
        }
        throw new RuntimeException("SQL generation failed: " + response.getError());
    }

    /**
     * Analyze a table and provide insights.
     *
     * @param tableDefinition the CREATE TABLE statement or description
     * @param question        specific question about the table
     * @return analysis response
     */
    public String analyzeTable(String tableDefinition, String question) {
        String systemPrompt = "You are an expert in Hive table analysis and optimization. " +
                "Analyze the given table definition and answer questions about it. " +
                "Be concise and specific.";

        // Blank lines separate the definition from the question. Null arguments become the text
        // "null" in the prompt.
        String prompt = "Table Definition:\n" + tableDefinition + "\n\nQuestion: " + question;

        LlmResponse response = complete(LlmRequest.withSystem(systemPrompt, prompt));
        if (response.isSuccess()) {
            return response.getContent();
        }
        throw new RuntimeException("Table analysis failed: " + response.getError());
    }
}
