package com.wellerix.utils.hms.mirror.service;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * Prompt templates shipped as classpath resources prompts/&lt;path&gt;.md (e.g.
 * prompts/connections/connectionDiagnosis.md), read once and kept.
 */
@Service
public class PromptService {

    private final Map<String, String> prompts = new ConcurrentHashMap<>();

    public String getPrompt(String path) throws IOException {
        String cached = prompts.get(path);
        if (cached != null) {
            return cached;
        }
        String resource = "prompts/" + path + ".md";
        try (InputStream in = PromptService.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("Prompt template not found: " + resource);
            }
            String prompt = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            prompts.put(path, prompt);
            return prompt;
        }
    }
}
