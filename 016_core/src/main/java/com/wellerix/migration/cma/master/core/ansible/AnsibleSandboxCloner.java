/*
 * Builds an Ansible sandbox by cloning an earlier run's inventory and extra-vars files instead of
 * generating them fresh. It reuses the whole generateAnsibleData sequence inherited from
 * AnsibleSandboxCreator and replaces only the two file-creation steps. Those steps take the old
 * file paths from a CloneAnsibleDataQuery and the new paths from the path provider. Update
 * requests use the inherited logic unchanged.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import java.nio.file.Path;

import org.springframework.stereotype.Service;

/**
 * AnsibleSandboxCloner is responsible for cloning Ansible inventory files and extra variables file
 *
 * It is used to prepare the Ansible sandbox environment by cloning the necessary files
 */
@Service
public class AnsibleSandboxCloner extends AnsibleSandboxCreator{
    public AnsibleSandboxCloner(ApplicationProperties applicationProperties, AnsiblePathProviderFactory ansiblePathProviderFactory, AnsibleSandboxStructureInitializer ansibleSandboxStructureInitializer, AnsibleSshKeyManager ansibleSshKeyManager, InventoryGeneratorFactory inventoryGeneratorFactory, ExtraVarsGeneratorFactory extraVarsGeneratorFactory, ClusterProvider clusterProvider, AnsibleCreationEventPublisher ansibleCreationEventPublisher) {
        super(applicationProperties, ansiblePathProviderFactory, ansibleSandboxStructureInitializer, ansibleSshKeyManager, inventoryGeneratorFactory, extraVarsGeneratorFactory, clusterProvider, ansibleCreationEventPublisher);
    }

    /**
     * Overrides the parent's registration, so this instance is stored under CLONE and never under
     * GENERATE in the shared map the proxy reads.
     */
    @Override
    void init() {
        addAnsibleSandboxInitializer(GenerateType.CLONE, this);
    }

    @Override
    protected ExtraVarsGeneratorResult createExtraVarsFile(AnsibleType ansibleType, AnsiblePathProvider ansiblePathProvider, GeneratorData generatorData, GenerateAnsibleDataQuery query) {
        try {
            // The cast expects a clone query, which is the only kind the proxy routes to the CLONE
            // entry. Any other query type throws ClassCastException, which the catch below turns
            // into an ApiException.
            CloneAnsibleDataQuery cloneQuery = (CloneAnsibleDataQuery) query;
            ExtraVarsGenerator extraVarsGenerator = extraVarsGeneratorFactory.create(ansibleType);
            // The generator receives both the new target path from the path provider and the
            // previous file's path from the query, together with the freshly built generator data.
            return extraVarsGenerator.clone(
                    ExtraVarsGeneratorQuery.builder()
                            .extraVarsFile(ansiblePathProvider.getExtraVarsFilePath().toString())
                            .generatorData(generatorData)
                            .oldExtraVarsFile(cloneQuery.getExtraVarsFilePath())
                            .build()
            );
        } catch (Exception e) {
            // Every failure in this method, including the cast, is wrapped with the same message;
            // the cause carries the actual error.
            throw new ApiException("An error occurred while creating the extra-vars file", e);
        }
    }

    @Override
    protected String createInventoryFile(AnsibleType ansibleType, AnsiblePathProvider ansiblePathProvider, GeneratorData generatorData, GenerateAnsibleDataQuery query) {
        try {
            CloneAnsibleDataQuery cloneQuery = (CloneAnsibleDataQuery) query;
            String oldInventoryFile = cloneQuery.getInventoryFilePath();
            Path inventoryFilePath = ansiblePathProvider.getInventoryFilePath();
            String inventoryFile = inventoryFilePath.toString();
            // Resolving the plugin conf dir throws when the transition lacks a type or plugin, and
            // that exception also ends up wrapped in the ApiException below.
            InventoryGenerator inventoryGenerator = inventoryGeneratorFactory.create(ansibleType, getPluginConfDir(generatorData.getTransition()));
            // Copies from the old path to the new one. The string returned is the new path, which
            // the caller reports in its creation event.
            inventoryGenerator.clone(oldInventoryFile, inventoryFile, generatorData);
            return inventoryFile;
        } catch (Exception e) {
            throw new ApiException("An error occurred while creating the inventory file", e);
        }
    }
}
