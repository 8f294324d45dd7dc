/*
 * Loads storage layout templates from a YAML file into a list of StorageLayoutTemplateView
 * objects. The file is located through the CMA home directory together with the configured path,
 * classpath location and file name. StorageLayoutTemplateService.loadStorageLayoutTemplates
 * consumes the list and upserts each entry by name.
 */
package com.wellerix.migration.cma.master.core.storage.template;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.commons.utils.YamlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Reader for storage layout templates from YAML file.
 */
@Component
public class StorageLayoutTemplateReader {

    @Value("${cma.home}")
    private String cmaHomeDir;

    private final ApplicationProperties.StorageTemplateProperties storageTemplateProperties;

    public StorageLayoutTemplateReader(final ApplicationProperties applicationProperties) {
        // Only the storage-template section of the application properties is kept; it supplies the
        // path, classpath and file name used on every call.
        this.storageTemplateProperties = applicationProperties.getStorageTemplate();
    }

    /**
     * Loads all storage layout templates from the YAML file.
     *
     * @return list of storage layout templates
     */
    public List<StorageLayoutTemplateView> getStorageLayoutTemplates() {
        // The file is reopened on each call, and try-with-resources closes the stream even when
        // YAML parsing throws.
        try (InputStream inputStream = FileUtils.getInputStream(
                this.cmaHomeDir,
                this.storageTemplateProperties.getPath(),
                this.storageTemplateProperties.getClasspath(),
                this.storageTemplateProperties.getFileName())) {
            return YamlUtils.readAll(inputStream, StorageLayoutTemplateView.class);
        } catch (IOException e) {
            // Any IOException, including one raised while closing the stream, is rethrown as an
            // ApiException that keeps the original cause.
            throw new ApiException("An error occurred while loading the storage layout templates!", e);
        }
    }

}
