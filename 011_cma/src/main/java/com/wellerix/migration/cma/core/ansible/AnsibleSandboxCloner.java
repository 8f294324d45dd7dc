/*
 * Produces an Ansible sandbox by copying an earlier run's inventory and extra-vars files instead
 * of generating them from scratch. It reuses the whole generateAnsibleData flow of its parent,
 * which creates the directories and SSH keys and builds the GeneratorData, and only swaps the two
 * file-writing steps. Both overrides read the old file paths from the query, so the query must be
 * a CloneAnsibleDataQuery.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.core.sources.clusters.SourceClusterService;
import com.wellerix.migration.cma.core.targets.clusters.TargetClusterService;

import java.nio.file.Path;

import org.springframework.stereotype.Service;

@Service
public class AnsibleSandboxCloner extends AnsibleSandboxCreator {

    public AnsibleSandboxCloner(ApplicationProperties applicationProperties, AnsiblePathProviderFactory ansiblePathProviderFactory,
                                AnsibleSandboxStructureInitializer ansibleSandboxStructureInitializer,
                                AnsibleSshKeyManager ansibleSshKeyManager, InventoryGeneratorFactory inventoryGeneratorFactory,
                                ExtraVarsGeneratorFactory extraVarsGeneratorFactory, TargetClusterService targetClusterService,
                                SourceClusterService sourceClusterService, AnsibleCreationEventPublisher ansibleCreationEventPublisher) {
        super(applicationProperties, ansiblePathProviderFactory, ansibleSandboxStructureInitializer, ansibleSshKeyManager, inventoryGeneratorFactory, extraVarsGeneratorFactory, targetClusterService, sourceClusterService, ansibleCreationEventPublisher);
    }

    @Override
    void init() {
        // Registers this bean in the shared static map under CLONE. Because this overrides the
        // parent's init, a cloner instance does not also register itself under GENERATE.
        addAnsibleSandboxInitializer(GenerateType.CLONE, this);
    }


    @Override
    protected ExtraVarsGeneratorResult createExtraVarsFile(AnsibleType ansibleType, AnsiblePathProvider ansiblePathProvider, GeneratorData generatorData,
                                                           GenerateAnsibleDataQuery query) {
        try {
            // A query of any other type throws ClassCastException here, and the catch below
            // rewraps it as an ApiException.
            CloneAnsibleDataQuery cloneQuery = (CloneAnsibleDataQuery) query;
            ExtraVarsGenerator extraVarsGenerator = extraVarsGeneratorFactory.create(ansibleType);
            // The generator receives both the new target path from the path provider and the old
            // extra-vars path, so it can derive the new file from the old one.
            return extraVarsGenerator.clone(ExtraVarsGeneratorQuery.builder()
                    .extraVarsFile(ansiblePathProvider.getExtraVarsFilePath().toString())
                    .generatorData(generatorData)
                    .oldExtraVarsFile(cloneQuery.getExtraVarsFilePath())
                    .build());
        } catch (Exception e) {
            throw new ApiException("An error occurred while creating the extra-vars file", e);
        }
    }

    @Override
    protected String createInventoryFile(AnsibleType ansibleType, AnsiblePathProvider ansiblePathProvider, GeneratorData generatorData,
                                         GenerateAnsibleDataQuery query) {
        try {
            CloneAnsibleDataQuery cloneQuery = (CloneAnsibleDataQuery) query;
            String oldInventoryFile = cloneQuery.getInventoryFilePath();
            Path inventoryFilePath = ansiblePathProvider.getInventoryFilePath();
            String inventoryFile = inventoryFilePath.toString();
            // The plugin configuration directory comes from the transition. With no transition it
            // is an empty string, and a transition lacking a type or plugin throws, which is also
            // rewrapped below.
            InventoryGenerator inventoryGenerator = inventoryGeneratorFactory.create(ansibleType, getPluginConfDir(generatorData.getTransition()));
            inventoryGenerator.clone(oldInventoryFile, inventoryFile, generatorData);

            // Returns the new path, not the old one, so the result and the published event point
            // at the cloned copy.
            return inventoryFile;
        } catch (Exception e) {
            throw new ApiException("An error occurred while creating the inventory file", e);
        }
    }
}
