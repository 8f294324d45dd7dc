/*
 * Runs the SaaS template generator on a sample blueprint. It reads back the template written for
 * the single cluster and checks version, services, host templates and hosts. It also checks that
 * the topology file written into the conf folder records that template's path.
 */
package com.wellerix.migration;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.clusterdefs.ClusterDefService;
import com.wellerix.migration.cmtemplate.model.BPService;
import com.wellerix.migration.cmtemplate.model.CMBlueprint;
import com.wellerix.migration.cmtemplate.model.HostTemplate;
import com.google.gson.Gson;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CMMigrationSaasTest {

    @TempDir
    Path dir;

    @Test
    void writesOneClusterTemplatePerTopologyCluster() throws Exception {
        Path conf = TestFiles.copyConf(dir);

        // No target version is passed. The template name given with -t is only a base: the output
        // file is named after the cluster.
        new CMMigrationSaas(new String[]{"-sv", "HDP2", "-s",
                "-bp", TestFiles.resource("blueprint.json").toString(),
                "-t", dir.resolve("cm-template.json").toString(), "-cp", conf.toString()}).generateCMTemplate();

        // The cluster name is inserted before the extension: "cm-template.json" becomes
        // "cm-template-Cluster 1.json", spaces included.
        Path template = dir.resolve("cm-template-Cluster 1.json");
        CMBlueprint blueprint;
        try (Reader reader = Files.newBufferedReader(template)) {
            blueprint = new Gson().fromJson(reader, CMBlueprint.class);
        }
        assertThat(blueprint.getCdhVersion()).isEqualTo("7.2.15");
        assertThat(blueprint.getServices()).extracting(BPService::getServiceType).containsExactlyInAnyOrder("HDFS", "YARN", "ZOOKEEPER");
        assertThat(blueprint.getHostTemplates()).extracting(HostTemplate::getRefName, HostTemplate::getCardinality)
                .containsExactly(org.assertj.core.groups.Tuple.tuple("master", "1"), org.assertj.core.groups.Tuple.tuple("worker", "2"));
        // Three hosts, matching the cardinalities above: one master and two workers.
        assertThat(blueprint.getInstantiator().getHosts()).hasSize(3);
        // singleElement fails unless the topology holds exactly one cluster definition.
        assertThat(new ClusterDefService().readClusterDefs(conf.resolve("cluster-topology.yml").toString()))
                .singleElement().satisfies(def -> assertThat(def.getTemplateName()).isEqualTo(template.toString()));
    }
}
