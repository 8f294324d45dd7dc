/*
 * Checks that cloning extra vars for a source with no known version uses the var definitions of
 * its cluster type, and that values from the old file carry over into the new one.
 */
package com.wellerix.migration.cma.master.core.ansible;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.cma.master.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.core.ansible.vars.VarDefinitionService;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtraVarsGeneratorTest {

    @Test
    void aCloneForASourceOfUnknownVersionTakesTheDefinitionsOfItsClusterType(@TempDir Path dir) throws Exception {
        // The definition file lists only CDP_PVC_BASE, the type given to the source below.
        Files.writeString(dir.resolve("vars-definition.yml"), "currentVersion: [CDP_PVC_BASE]\n");
        Files.writeString(dir.resolve("old.json"), "{\"kept\":\"yes\"}");
        // The source cluster is built empty, so it has no version; the clone has to fall back to
        // the cluster type.
        GeneratorData data = GeneratorData.builder().varsDefinitionPath("vars-definition.yml").sourceCluster(Cluster.builder().build())
                .source(ManagedCluster.builder().clusterTypeId(ClusterTypeId.CDP_PVC_BASE).build()).build();

        // The four other collaborators are null, so the test also shows that clone works without
        // them.
        new ExtraVarsGenerator(new VarDefinitionService(dir.toString(), dir.toString(), ""), null, null, null, null)
                .clone(ExtraVarsGeneratorQuery.builder().generatorData(data).oldExtraVarsFile(dir.resolve("old.json").toString())
                        .extraVarsFile(dir.resolve("new.json").toString()).build());

        // The expected " : " spacing matches the pretty-printed JSON the clone writes.
        assertThat(dir.resolve("new.json")).content().contains("\"kept\" : \"yes\"");
    }
}
