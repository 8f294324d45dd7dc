/*
 * Produces the list of cluster definitions the migration works on and saves definitions back as
 * YAML. getClusterDefs checks the target release held in Cache. From PC_7214 on, it reads a
 * multi-document cluster-topology file from the config directory, fills in missing template names
 * from Cache.cmTemplatePath and upper-cases service names. For older releases it builds a single
 * definition from the cluster.name user property. The write methods serialise the definitions one
 * document at a time into a topology file.
 */
package com.wellerix.migration.clusterdefs;

import com.wellerix.migration.ToolException;
import com.wellerix.migration.common.Cache;
import com.wellerix.migration.common.TargetRelease;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLParser;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class ClusterDefService {

    public static final String PC_CLUSTER_GROUP_DEF = "cluster-topology.yml";

    public List<ClusterDef> getClusterDefs() throws ToolException {
        // Called for its side effect of initialising the cache
        Cache.getInstance().getUserProp();
        // Cache.targetRelease must be set once the cache is initialised above; if it is still
        // null, the call fails with a ToolException.
        TargetRelease targetRelease = Optional.ofNullable(Cache.targetRelease)
                .orElseThrow(() -> new ToolException("Unknown target release version!!!"));

        List<ClusterDef> clusterDefs;
        // Compares numeric versions, so a release equal to PC_7214 already takes the topology-file
        // path.
        if (targetRelease.getIntVersion() >= TargetRelease.PC_7214.getIntVersion()) {
            // Parse cluster-topology config
            clusterDefs = readClusterDefs();
        } else {
            // Load single cluster
            clusterDefs = Collections.singletonList(loadSingleClusterDef());
        }
        return clusterDefs;
    }

    private List<ClusterDef> readClusterDefs() throws ToolException {
        return readClusterDefs(Paths.get(Cache.CONFIG_PATH, PC_CLUSTER_GROUP_DEF).toString());
    }

    public List<ClusterDef> readClusterDefs(String clusterTopologyFile) throws ToolException {
        try (InputStream inputStream = Files.newInputStream(Paths.get(clusterTopologyFile))) {
            YAMLFactory yaml = new YAMLFactory();
            YAMLParser parser = yaml.createParser(inputStream);
            ObjectMapper om = new ObjectMapper(new YAMLFactory());
            // readValues reads each YAML document in the stream as a separate ClusterDef, so the
            // file can hold one definition per '---' section.
            return om.readValues(parser, ClusterDef.class).readAll().stream()
                    .peek(clusterDef -> {
                        if (StringUtils.isBlank(clusterDef.getTemplateName())) {
                            // A blank or missing template name gets one derived from the cluster
                            // name.
                            clusterDef.setTemplateName(createTemplateName(clusterDef.getClusterName()));
                        }
                        // Upper-case service names
                        clusterDef.setServices(clusterDef.getServices().stream()
                                .map(StringUtils::upperCase)
                                .collect(Collectors.toList()));
                    })
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new ToolException("An exception occurred while reading the "
                    + clusterTopologyFile, e);
        }
    }

    private String createTemplateName(String clusterName) {
        String baseName = FilenameUtils.getBaseName(Cache.cmTemplatePath);
        String extension = FilenameUtils.getExtension(Cache.cmTemplatePath);
        String path = FilenameUtils.getFullPath(Cache.cmTemplatePath);
        // Inserts the cluster name before the extension of the shared template path. For example,
        // /conf/template.json with cluster east gives /conf/template-east.json.
        return MessageFormat.format("{0}{1}-{2}.{3}", path, baseName, clusterName, extension);
    }

    private ClusterDef loadSingleClusterDef() {
        Properties userProp = Cache.getInstance().getUserProp();
        // Yields null if the property is absent.
        String clusterName = (String) userProp.get("cluster.name");
        return new ClusterDef(clusterName, Cache.cmTemplatePath);
    }

    public void writeClusterDefs(ClusterDef clusterDef, String clusterTopologyFile, boolean append)
            throws ToolException {
        writeClusterDefs(Collections.singletonList(clusterDef), clusterTopologyFile, append);
    }

    public void writeClusterDefs(List<ClusterDef> clusterDefs, boolean append) throws ToolException {
        writeClusterDefs(clusterDefs, Paths.get(Cache.CONFIG_PATH, PC_CLUSTER_GROUP_DEF).toString(), append);
    }

    public void writeClusterDefs(List<ClusterDef> clusterDefs, String clusterTopologyFile, boolean append)
            throws ToolException {
        for (ClusterDef clusterDef : clusterDefs) {
            // The file is opened and closed once per definition. Only the first open uses the
            // caller's append flag, and later opens append because of the flip below.
            try (Writer writer = new FileWriter(clusterTopologyFile, append)) {
                ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
                // Null fields are left out of the YAML instead of being written as null.
                mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                // Write the POJO to file
                mapper.writeValue(writer, clusterDef);
            } catch (IOException e) {
                throw new ToolException("An exception occurred while writing the cluster-topology file! "
                        + "file: " + clusterTopologyFile, e);
            }
            // After the first write, flip the append boolean
            // to avoid overwriting the file for each cluster entry
            if (!append && clusterDefs.size() > 1) {
                // Example: three definitions with append false truncate the file on the first
                // write, then append the second and third. An empty list writes nothing and leaves
                // the file untouched.
                append = true;
            }
        }
    }
}
