/*
 * Resolves where a transition's extra-vars file lives and merges caller-supplied values into that
 * file. The path comes from the configured Ansible data, with placeholders substituted from the
 * root directory and the transition. If the file already exists, write overlays the new values
 * onto its existing keys; if not, write creates the file from the given values alone.
 */
package com.wellerix.migration.am2cm.server.ansible;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.utils.JsonUtils;
import com.wellerix.migration.cma.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ExtraVarsManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtraVarsManager.class);
    /**
     * Ansible data settings, read once from the application properties at construction time.
     */
    private final ApplicationProperties.AnsibleProperties.AnsibleData ansibleData;
    private final ExtraVarsGenerator extraVarsGenerator;

    /**
     * Injected from the AM2CM_ROOT property after construction, so it is not available inside the
     * constructor; it is passed to the path substitutor.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    public ExtraVarsManager(ApplicationProperties applicationProperties, ExtraVarsGenerator extraVarsGenerator) {
        this.ansibleData = applicationProperties.getAnsible().getData();
        this.extraVarsGenerator = extraVarsGenerator;
    }

    /**
     * Existing keys that are absent from properties are kept, and keys with the same name take the
     * new value, because the merge function returns its second argument. Example: a file holding
     * {a:1, b:2} merged with properties {b:3, c:4} becomes {a:1, b:3, c:4}. An IOException is
     * logged and rethrown as ApiException.
     */
    public void write(Transition transition, Map<String, Object> properties) {
        String extraVarsFilePath = getExtraVarsFilePath(transition);

        try {
            ExtraVarsGenerator.ExtraVarsContent extraVarsContent = null;

            if (Paths.get(extraVarsFilePath).toFile().exists()) {
                extraVarsContent = JsonUtils.load(extraVarsFilePath, ExtraVarsGenerator.ExtraVarsContent.class);
                Map<String, Object> existingProperties = extraVarsContent.getProperties();
                properties.forEach((key, value) -> existingProperties.merge(key, value, (v1, v2) -> v2));
            } else {
                // With no file yet, the caller's map itself becomes the content's map.
                extraVarsContent = ExtraVarsGenerator.ExtraVarsContent.builder()
                        .properties(properties)
                        .build();
            }

            JsonUtils.write(extraVarsFilePath, extraVarsContent);
        } catch (IOException e) {
            LOGGER.error("An error occurred while updating the {} extra-vars file!",
                    extraVarsFilePath, e);

            throw new ApiException(String.format("An error occurred while updating the %s extra-vars file!",
                    extraVarsFilePath),
                    e);
        }
    }

    /**
     * Builds a new substitutor for the given transition on each call, so the path reflects that
     * transition; write uses it, and it is public for other callers.
     */
    public String getExtraVarsFilePath(Transition transition) {
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition);
        return AnsiblePathProvider.getExtraVarsFilePath(ansibleData, pathVariableSubstitutor).toString();
    }
}
