/*
 * Serializes a template to pretty-printed JSON with Gson, writing only fields annotated with
 * @Expose and leaving HTML characters unescaped.
 */
package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.ToolException;
import com.wellerix.migration.Utils;
import com.wellerix.migration.common.Cache;
import com.wellerix.migration.common.configsummary.ConfigSummaryService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileWriter;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CMTemplateWriter {
    static final Logger LOGGER = LogManager.getLogger(ConfigSummaryService.class);

    public void generateDeploymentTemplate(CMTemplate cmTemplate) throws ToolException {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .setPrettyPrinting()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        try {
            // A null file name falls back to the static Cache.cmTemplatePath. FileWriter creates
            // the file or overwrites an existing one.
            File file = new File(Optional.ofNullable(cmTemplate.getFileName())
                    .orElse(Cache.cmTemplatePath));
            try (FileWriter fileWriter = new FileWriter(file)) {
                // The path is logged before serialization, so the message appears even if writing
                // then fails.
                Utils.logToConsole("CM Template is generated at : " +
                        file.getAbsolutePath());
                gson.toJson(cmTemplate, fileWriter);
            }

        } catch (Exception e) {
            LOGGER.error("Exception in writing the file", e);
            throw new ToolException("Exception in writing Template file" + e.getMessage());
        }
    }

}
