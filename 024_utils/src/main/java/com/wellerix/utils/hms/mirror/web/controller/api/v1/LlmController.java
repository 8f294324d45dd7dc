/*
 * Exposes HTTP endpoints that report on, install and configure a command-line AI agent, and that
 * run one-shot analyses of connection errors, configurations, jobs and reports. Each analysis
 * endpoint forwards to runOneShotAnalysis. That method loads a prompt template from PromptService
 * and appends the request body as pretty-printed JSON. It runs the result through
 * OneShotAgentRunner, turns the answer into HTML with extractHtml, and keeps that HTML in the
 * in-memory reports map under a random id. Clients then fetch the page from getReport through the
 * returned reportUrl, so retrieval must reach the same running instance that did the analysis.
 * Both agent beans are optional, so each handler that uses one checks it for null first, and the
 * whole controller is only registered when the rocksdb property is "true".
 */
package com.wellerix.utils.hms.mirror.web.controller.api.v1;

import com.wellerix.utils.hms.mirror.chat.ClaudeCliManager;
import com.wellerix.utils.hms.mirror.chat.OneShotAgentRunner;
import com.wellerix.utils.hms.mirror.security.jwt.JwtUserPrincipal;
import com.wellerix.utils.hms.mirror.service.PromptService;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST controller for AI agent operations using the Claude Code CLI.
 * Provides endpoints for agent availability checking and one-shot LLM analysis
 * (diagnosing connections, analyzing configs, jobs, and reports).
 */
@CrossOrigin
@RestController
@RequestMapping(path = "/api/v1/preferences/llm")
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
@Tag(name = "AI Agent", description = "AI agent configuration and analysis endpoints")
@Slf4j
public class LlmController {

    /**
     * Required bean that resolves a template path such as "job/wizard/jobAnalyzer" to the prompt
     * text used by runOneShotAnalysis and getPromptTemplate.
     */
    @Autowired
    private PromptService promptService;

    /**
     * Optional bean that stays null when none is defined. In that case the install, recheck,
     * api-key and model endpoints answer 503, and getAgentStatus reports available as false with
     * only the agent key.
     */
    @Autowired(required = false)
    private ClaudeCliManager claudeCliManager;

    /**
     * Optional bean. When it is null or reports itself unavailable, every analysis endpoint
     * answers 503 through runOneShotAnalysis, and isLlmAvailable returns false for all its flags.
     */
    @Autowired(required = false)
    private OneShotAgentRunner oneShotAgentRunner;

    /**
     * Generated report pages keyed by a UUID string, written by runOneShotAnalysis and read by
     * getReport. It is a concurrent map because different request threads write and read it at
     * once. Its entries exist only in memory, so they are gone after a restart.
     */
    private final ConcurrentHashMap<String, String> reports = new ConcurrentHashMap<>();

    // ==================== Agent Status & Management ====================

    @Operation(summary = "Get AI agent status")
    @GetMapping("/agent/status")
    public ResponseEntity<Map<String, Object>> getAgentStatus() {
        Map<String, Object> response = new HashMap<>();
        // Availability needs both the optional manager and a positive CLI check. The extra keys
        // below are still filled in when the manager exists but the CLI is missing, so a client
        // can show the path and model even then.
        boolean available = claudeCliManager != null && claudeCliManager.isCliAvailable();
        response.put("available", available);
        response.put("agent", "claude");
        if (claudeCliManager != null) {
            response.put("cliPath", claudeCliManager.getCliPath());
            String version = claudeCliManager.getCliVersion();
            response.put("version", version != null ? version : null);
            String model = claudeCliManager.getModel();
            // A null or blank model is reported as "default", the same rule setAgentModel uses for
            // its echo.
            response.put("model", model != null && !model.isBlank() ? model : "default");
            String apiKey = claudeCliManager.getApiKey();
            // hasApiKey only tests for null, so an empty string set through setApiKey still counts
            // as a key being present.
            response.put("hasApiKey", apiKey != null);
            // Only keys longer than four characters get a masked form. The first four characters
            // are kept and each remaining one becomes an asterisk, so a 10-character key shows its
            // first 4 characters followed by 6 asterisks. Shorter keys produce no maskedApiKey
            // entry at all.
            if (apiKey != null && apiKey.length() > 4) {
                response.put("maskedApiKey", apiKey.substring(0, 4) + "*".repeat(apiKey.length() - 4));
            }
            // The auth status is only queried once the CLI is known to be available, so the auth
            // key is absent otherwise.
            if (available) {
                Map<String, Object> authStatus = claudeCliManager.getAuthStatus();
                response.put("auth", authStatus);
            }
        }
        return ResponseEntity.ok(response);
    }

    @Operation(summary = "Install Claude Code CLI")
    @PostMapping("/agent/install")
    public ResponseEntity<Map<String, Object>> installAgent() {
        Map<String, Object> response = new HashMap<>();
        if (claudeCliManager == null) {
            response.put("success", false);
            response.put("error", "Agent manager not configured.");
            return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).body(response);
        }
        // Success is read from the returned text: output starting with "Error:" counts as a
        // failure. Either way the answer is 200 with the full output passed through.
        String result = claudeCliManager.installCli();
        boolean success = !result.startsWith("Error:");
        response.put("success", success);
        response.put("output", result);
        // Availability and version are read after the install call, so the client sees the state
        // that resulted from it.
        response.put("available", claudeCliManager.isCliAvailable());
        response.put("version", claudeCliManager.getCliVersion());
        return ResponseEntity.ok(response);
    }

    @Operation(summary = "Re-check CLI availability")
    @PostMapping("/agent/recheck")
    public ResponseEntity<Map<String, Object>> recheckAgent() {
        Map<String, Object> response = new HashMap<>();
        if (claudeCliManager == null) {
            response.put("success", false);
            response.put("error", "Agent manager not configured.");
            return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).body(response);
        }
        // The recheck runs before the reads below so they reflect the fresh result. Once the
        // manager exists, success is always true, whatever the CLI state turns out to be.
        claudeCliManager.recheckCli();
        response.put("success", true);
        response.put("available", claudeCliManager.isCliAvailable());
        response.put("version", claudeCliManager.getCliVersion());
        return ResponseEntity.ok(response);
    }

    @Operation(summary = "Set Anthropic API key")
    @PostMapping("/agent/api-key")
    public ResponseEntity<Map<String, Object>> setApiKey(@RequestBody Map<String, String> request) {
        Map<String, Object> response = new HashMap<>();
        if (claudeCliManager == null) {
            response.put("success", false);
            response.put("error", "Agent manager not configured.");
            return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).body(response);
        }
        // The key is passed through as given and is null if the body has no "apiKey" entry.
        // hasApiKey is then read back from the manager rather than from the request.
        String key = request.get("apiKey");
        claudeCliManager.setApiKey(key);
        response.put("success", true);
        response.put("hasApiKey", claudeCliManager.getApiKey() != null);
        return ResponseEntity.ok(response);
    }

    @Operation(summary = "Check if AI analysis is available")
    @GetMapping("/available")
    public ResponseEntity<Map<String, Object>> isLlmAvailable() {
        Map<String, Object> response = new HashMap<>();
        // All five flags carry the same value, decided only by the one-shot runner.
        // claudeCliManager plays no part here, unlike in getAgentStatus.
        boolean available = oneShotAgentRunner != null && oneShotAgentRunner.isAvailable();
        response.put("available", available);
        response.put("enabled", available);
        response.put("ready", available);
        response.put("configured", available);
        response.put("agentAvailable", available);
        return ResponseEntity.ok(response);
    }

    @Operation(summary = "Set AI agent model")
    @PostMapping("/agent/model")
    public ResponseEntity<Map<String, Object>> setAgentModel(@RequestBody Map<String, String> request) {
        Map<String, Object> response = new HashMap<>();
        if (claudeCliManager == null) {
            response.put("success", false);
            response.put("error", "Agent not configured.");
            return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).body(response);
        }
        // The manager receives the raw value, which may be null or blank. The response echoes
        // "default" in that case.
        String model = request.get("model");
        claudeCliManager.setModel(model);
        response.put("success", true);
        response.put("model", model != null && !model.isBlank() ? model : "default");
        return ResponseEntity.ok(response);
    }

    // ==================== One-Shot LLM Analysis Endpoints ====================

    @Operation(summary = "Diagnose connection error with Claude agent")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Diagnosis report created"),
            @ApiResponse(responseCode = "503", description = "Agent not available")
    })
    @PostMapping("/diagnose/connection")
    public ResponseEntity<Map<String, Object>> diagnoseConnectionError(
            @RequestBody Map<String, Object> errorData,
            @AuthenticationPrincipal JwtUserPrincipal principal) {
        // The connectionType value, or "Connection" when the key is absent, becomes the heading
        // placed above the JSON data in the combined prompt. It must be a String for the cast.
        return runOneShotAnalysis(
                "connections/connectionDiagnosis", errorData,
                (String) errorData.getOrDefault("connectionType", "Connection"));
    }

    @Operation(summary = "Analyze configuration with Claude agent")
    @PostMapping("/analyze/configuration")
    public ResponseEntity<Map<String, Object>> analyzeConfiguration(
            @RequestBody Map<String, Object> requestData,
            @AuthenticationPrincipal JwtUserPrincipal principal) {
        // When a configuration entry is present, only it and configName are sent to the agent.
        // Otherwise the whole request body is sent. The null check has to come first because
        // Map.of rejects null values.
        Object configObj = requestData.get("configuration");
        String configName = (String) requestData.getOrDefault("configName", "Unknown");
        Map<String, Object> promptData = configObj != null
                ? Map.of("configName", configName, "configuration", configObj)
                : requestData;
        return runOneShotAnalysis(
                "configuration/wizard/descriptionbuilder", promptData, configName);
    }

    @Operation(summary = "Analyze job with Claude agent")
    @PostMapping("/analyze/job")
    public ResponseEntity<Map<String, Object>> analyzeJob(
            @RequestBody Map<String, Object> requestData,
            @AuthenticationPrincipal JwtUserPrincipal principal) {
        // Same flow as the other analysis endpoints, with the whole body as data and jobName
        // (default "Unknown") as the heading.
        return runOneShotAnalysis(
                "job/wizard/jobAnalyzer", requestData,
                (String) requestData.getOrDefault("jobName", "Unknown"));
    }

    @Operation(summary = "Analyze report with Claude agent")
    @PostMapping("/analyze/report")
    public ResponseEntity<Map<String, Object>> analyzeReport(
            @RequestBody Map<String, Object> requestData,
            @AuthenticationPrincipal JwtUserPrincipal principal) {
        // Same flow again, with reportName (default "Unknown") as the heading and the whole body
        // as data.
        return runOneShotAnalysis(
                "report/detail/reportAnalysis", requestData,
                (String) requestData.getOrDefault("reportName", "Unknown"));
    }

    @Operation(summary = "Get generated report HTML")
    @GetMapping(value = "/diagnose/report/{reportId}", produces = "text/html")
    public ResponseEntity<String> getReport(@PathVariable String reportId) {
        // An id that was never generated, or was generated before a restart, is answered with 404.
        String html = reports.get(reportId);
        if (html == null) {
            return ResponseEntity.notFound().build();
        }
        // The CSP sandbox directive has the browser load the agent-written page in a sandbox with
        // a unique origin and scripts disabled, instead of treating it as a normal page of this
        // site.
        return ResponseEntity.ok().header("Content-Security-Policy", "sandbox").body(html);
    }

    @Operation(summary = "Get a prompt template by identifier")
    @GetMapping("/prompts/{promptId}")
    public ResponseEntity<Map<String, Object>> getPromptTemplate(@PathVariable String promptId) {
        Map<String, Object> response = new HashMap<>();
        String promptPath;
        // Maps the public identifiers to the same template paths that the analysis endpoints pass
        // to runOneShotAnalysis. A new template needs an entry in both places.
        switch (promptId) {
            case "connection-diagnosis":
                promptPath = "connections/connectionDiagnosis";
                break;
            case "config-analysis":
                promptPath = "configuration/wizard/descriptionbuilder";
                break;
            case "job-analysis":
                promptPath = "job/wizard/jobAnalyzer";
                break;
            case "report-analysis":
                promptPath = "report/detail/reportAnalysis";
                break;
            default:
                response.put("error", "Unknown prompt identifier: " + promptId);
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body(response);
        }
        try {
            String prompt = promptService.getPrompt(promptPath);
            // A null or blank template is answered with 404, the same status as an unknown
            // identifier, but with a different error text.
            if (prompt == null || prompt.isBlank()) {
                response.put("error", "Prompt template is empty");
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body(response);
            }
            response.put("prompt", prompt);
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            response.put("error", "Failed to load prompt: " + e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }
    }

    // ==================== Private Helpers ====================

    private ResponseEntity<Map<String, Object>> runOneShotAnalysis(
            String promptPath, Map<String, Object> data, String entityName) {
        Map<String, Object> response = new HashMap<>();

        // This check comes before any template or JSON work, so nothing is loaded when the agent
        // cannot run. llmAvailable false marks this case in the body.
        if (oneShotAgentRunner == null || !oneShotAgentRunner.isAvailable()) {
            response.put("success", false);
            response.put("error", "Claude CLI agent is not available.");
            response.put("llmAvailable", false);
            return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).body(response);
        }

        try {
            // The timer covers template loading, JSON writing, the agent run and HTML extraction,
            // and is reported as responseTimeMs.
            long startTime = System.currentTimeMillis();

            String prompt = promptService.getPrompt(promptPath);
            String dataJson = new ObjectMapper().writerWithDefaultPrettyPrinter()
                    .writeValueAsString(data);
            // The combined prompt is the template, a "---" separator, a level-two heading holding
            // entityName, and the data inside a json code fence. For example, entityName "Unknown"
            // with data {"a":1} gives the template followed by "## Unknown" and the pretty-printed
            // object.
            String combinedPrompt = prompt + "\n\n---\n\n## " + entityName + "\n\n```json\n"
                    + dataJson + "\n```\n";

            String result = oneShotAgentRunner.run(combinedPrompt, null);

            // An answer starting with "Error:" is treated as a failure. It is returned as 200 with
            // success false and llmAvailable true, and no report is stored for it.
            if (result.startsWith("Error:")) {
                response.put("success", false);
                response.put("llmAvailable", true);
                response.put("error", result);
                return ResponseEntity.ok(response);
            }

            // Extract HTML
            String html = extractHtml(result);

            // A random UUID keeps report ids from colliding across requests. The reportUrl built
            // from it points at getReport.
            String reportId = UUID.randomUUID().toString();
            reports.put(reportId, html);

            response.put("success", true);
            response.put("llmAvailable", true);
            response.put("reportId", reportId);
            response.put("reportUrl", "/api/v1/preferences/llm/diagnose/report/" + reportId);
            response.put("provider", "claude-agent");
            response.put("responseTimeMs", System.currentTimeMillis() - startTime);
            return ResponseEntity.ok(response);

        } catch (Exception e) {
            // Failures in template loading, JSON writing, the agent run or extraction all end here
            // as a 500, with llmAvailable set to false.
            log.error("Error running analysis ({})", promptPath, e);
            response.put("success", false);
            response.put("llmAvailable", false);
            response.put("error", "Analysis failed: " + e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }
    }

    /**
     * Extracts HTML from agent output that may be wrapped in markdown code fences or
     * preceded by conversational text. Looks for {@code <!DOCTYPE} or {@code <html} and
     * returns everything from that point forward, stripping any markdown fences.
     */
    private String extractHtml(String agentOutput) {
        // Trimming first lets the startsWith checks below ignore leading and trailing whitespace
        // in the agent output.
        String trimmed = agentOutput.trim();

        // Try to find HTML within markdown code fences first
        int htmlFenceStart = trimmed.indexOf("```html");
        // A ```html fence anywhere in the text takes priority. The content starts after that
        // fence's line and runs to the next ```. For example, "Here:\n```html\n<p>x</p>\n```"
        // gives contentStart 14 and fenceEnd 23, and so returns "<p>x</p>".
        if (htmlFenceStart >= 0) {
            int contentStart = trimmed.indexOf('\n', htmlFenceStart) + 1;
            int fenceEnd = trimmed.indexOf("```", contentStart);
            // A missing closing fence makes fenceEnd -1. That fails this test, so the code falls
            // through to the later checks.
            if (fenceEnd > contentStart) {
                return trimmed.substring(contentStart, fenceEnd).trim();
            }
        }

        // Try bare code fence
        if (trimmed.startsWith("```")) {
            // Content starts after the opening fence's line and ends at the last ``` in the text,
            // so fences nested inside stay in the result. If the opening fence is the only one,
            // fenceEnd is 0 and the test below fails.
            int contentStart = trimmed.indexOf('\n') + 1;
            int fenceEnd = trimmed.lastIndexOf("```");
            if (fenceEnd > contentStart) {
                return trimmed.substring(contentStart, fenceEnd).trim();
            }
        }

        // If it already starts with HTML, return as-is
        if (trimmed.startsWith("<!DOCTYPE") || trimmed.startsWith("<html") || trimmed.startsWith("<HTML")) {
            // Text that already begins with a doctype or html tag is returned whole. Only
            // lowercase "<html" and uppercase "<HTML" are matched here, not mixed case.
            return trimmed;
        }

        // Try to find HTML anywhere in the text
        int htmlStart = trimmed.indexOf("<!DOCTYPE");
        // The search order is "<!DOCTYPE", then "<html", then "<HTML", and the first one found
        // wins. Any chatter before it is dropped, while text after the closing tag is kept.
        if (htmlStart < 0) htmlStart = trimmed.indexOf("<html");
        if (htmlStart < 0) htmlStart = trimmed.indexOf("<HTML");
        if (htmlStart >= 0) {
            return trimmed.substring(htmlStart);
        }

        // Fallback: wrap raw output in a basic HTML page
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Analysis Report</title>"
                + "<style>body{font-family:system-ui,-apple-system,sans-serif;max-width:800px;"
                + "margin:40px auto;padding:0 20px;line-height:1.6;color:#333;}"
                + "pre{background:#f5f5f5;padding:12px;border-radius:6px;overflow-x:auto;}"
                + "code{background:#f0f0f0;padding:2px 4px;border-radius:3px;font-size:0.9em;}</style></head>"
                + "<body><h1>Analysis Report</h1><pre>" + escapeHtml(trimmed) + "</pre></body></html>";
    }

    /**
     * Ampersands are replaced first so the entities added for < and > are not escaped a second
     * time. For example, "a<b" becomes "a&lt;b", not "a&amp;lt;b".
     */
    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
