/*
 * Writes the Oozie job data of one transition to files under an export directory, then stores
 * copies as target records. exportOozieJobs checks the transition held in the shared context,
 * finds the Oozie user on the source cluster and on the target cluster, and handles job properties
 * before job definitions. Properties are grouped by path, and each group becomes a job.properties
 * file and a job.xml file. Each definition is written under its own file name. Paths under
 * /user/<source user> are moved to /user/<target user> before the export location is built from
 * the configured root.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.PCProperties;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.services.configs.ClusterServiceConfigService;
import com.wellerix.migration.cma.master.commons.clusters.services.configs.ClusterServiceConfigType;
import com.wellerix.migration.cma.master.commons.configurations.oozie.job_definitions.OozieTransitionJobDefinitionProvider;
import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.OozieTransitionJobPropertyProvider;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.domain.clusters.services.configs.ClusterServiceConfig;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobProperty;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.properties.xml.Configuration;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.properties.xml.Property;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.commons.workloads.oozie.OozieTargetJobDefinitionProvider;
import com.wellerix.migration.cma.master.commons.workloads.oozie.OozieTargetJobPropertyProvider;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class OozieJobsExporter {
  private static final Logger LOGGER = LoggerFactory.getLogger(OozieJobsExporter.class);

  private static final String JOB_PROPERTIES_FILE_NAME = "job.properties";
  private static final String JOB_XML_FILE_NAME = "job.xml";
  private static final String USER_DIRECTORY_PATH = "/user/";
  /**
   * Fallback when no user is found on a side; replaceOozieUserInPath leaves every path unchanged
   * when either user is blank.
   */
  private static final String EMPTY_OOZIE_USER_VALUE = "";

  private final OozieTransitionJobPropertyProvider oozieTransitionJobPropertyProvider;
  private final OozieTransitionJobDefinitionProvider oozieTransitionJobDefinitionProvider;
  private final OozieTargetJobPropertyProvider oozieTargetJobPropertyProvider;
  private final OozieTargetJobDefinitionProvider oozieTargetJobDefinitionProvider;

  private final ApplicationProperties.AnsibleProperties.TransitionAnsibleData transitionAnsibleData;
  private final PCProperties.OozieExportProperties oozieExportProperties;
  private final ClusterServiceConfigService clusterServiceConfigService;
  private final CmClient cmClient;
  private final Context context;
  /**
   * Built once in the constructor and shared. A new Marshaller is created for each write because
   * JAXB marshallers are not thread-safe, while the context is.
   */
  private final JAXBContext jaxbContext;

  /**
   * Injected into the field after construction, so it is only read later, when getOozieExportPath
   * builds the export root.
   */
  @Value("${cma.home}")
  private String cmaHomeDir;

  public OozieJobsExporter(
    OozieTransitionJobPropertyProvider oozieTransitionJobPropertyProvider,
    OozieTransitionJobDefinitionProvider oozieTransitionJobDefinitionProvider,
    OozieTargetJobPropertyProvider oozieTargetJobPropertyProvider,
    OozieTargetJobDefinitionProvider oozieTargetJobDefinitionProvider,
    ApplicationProperties applicationProperties,
    PCProperties pcProperties,
    ClusterServiceConfigService clusterServiceConfigService,
    CmClient cmClient,
    Context context
  ) {
    this.oozieTransitionJobPropertyProvider = oozieTransitionJobPropertyProvider;
    this.oozieTransitionJobDefinitionProvider = oozieTransitionJobDefinitionProvider;
    this.oozieTargetJobPropertyProvider = oozieTargetJobPropertyProvider;
    this.oozieTargetJobDefinitionProvider = oozieTargetJobDefinitionProvider;
    this.transitionAnsibleData = applicationProperties.getAnsible().getTransitionData();
    this.oozieExportProperties = pcProperties.getOozieExportProperties();
    this.clusterServiceConfigService = clusterServiceConfigService;
    this.cmClient = cmClient;
    this.context = context;

    // A failure here surfaces as IllegalStateException, so the bean is never created without a
    // usable context.
    try {
      jaxbContext = JAXBContext.newInstance(Configuration.class);
    } catch (JAXBException e) {
      throw new IllegalStateException("An error occurred during instantiating of oozie job properties marshaller", e);
    }
  }

  @Transactional
  public void exportOozieJobs(Long transitionId) {
    // Fails with ApiException unless the context holds the transition with this id, so both user
    // names come from the transition being exported.
    final Transition transition = getTransitionFromContext(transitionId);
    final String sourceOozieUserName = getSourceOozieUserName(transition);
    LOGGER.debug("Source oozie user name: {}", sourceOozieUserName);
    final String targetOozieUserName = getTargetOozieUserName(transition);
    LOGGER.debug("Target oozie user name: {}", targetOozieUserName);
    // Properties are exported and saved before definitions, so if a properties write fails, no
    // definition file is written.
    exportOozieJobConfiguration(transitionId, sourceOozieUserName, targetOozieUserName);
    exportOozieTransitionJobDefinitions(transitionId, sourceOozieUserName, targetOozieUserName);
  }

  private void exportOozieJobConfiguration(Long transitionId, String sourceOozieUserName, String targetOozieUserName) {
    final List<OozieTransitionJobProperty> transitionProperties =
      oozieTransitionJobPropertyProvider.getTransitionProperties(transitionId);
    // One group per job path, so every property of a path ends up in the same job.properties and
    // job.xml.
    final Map<String, List<OozieTransitionJobProperty>> propertiesByPath = transitionProperties.stream()
      .collect(Collectors.groupingBy(OozieJobProperty::getPath));
    for (String transitionPath : propertiesByPath.keySet()) {
      // Only the file location is rewritten; the target records saved below keep the source paths.
      String oozieUserModifiedPath = replaceOozieUserInPath(sourceOozieUserName, targetOozieUserName, transitionPath);
      exportOozieJobProperties(transitionId, oozieUserModifiedPath, propertiesByPath.get(transitionPath));
      exportOozieJobXml(transitionId, oozieUserModifiedPath, propertiesByPath.get(transitionPath));
    }
    // Runs after all property files are written and receives the full list. The service keeps only
    // the entries of the context's transition.
    oozieTargetJobPropertyProvider.saveTargetJobProperties(transitionProperties);
  }

  private void exportOozieTransitionJobDefinitions(
    Long transitionId,
    String sourceOozieUserName,
    String targetOozieUserName
  ) {
    final List<OozieTransitionJobDefinition> transitionJobDefinitions =
      oozieTransitionJobDefinitionProvider.getTransitionJobDefinitions(transitionId);
    for (OozieTransitionJobDefinition transitionJobDefinition : transitionJobDefinitions) {
      exportOozieJobDefinition(transitionJobDefinition, sourceOozieUserName, targetOozieUserName);
    }
    // Saves all definitions after the loop, so a write failure in any of them stops before
    // anything is stored.
    oozieTargetJobDefinitionProvider.saveTargetJobDefinitions(transitionJobDefinitions);
  }

  private void exportOozieJobXml(
    Long transitionId,
    String path,
    List<OozieTransitionJobProperty> oozieTransitionJobProperties
  ) {
    // Unlike the properties file, no entry is dropped here, so every property of the group becomes
    // a name/value element in list order.
    final Configuration configurationToWrite = new Configuration(
      oozieTransitionJobProperties.stream()
        .map((oozieJobProperty) ->
          Property.builder()
            .name(oozieJobProperty.getKey())
            .value(oozieJobProperty.getValue())
            .build()
        ).collect(Collectors.toList())
    );
    final String xmlFilePath = getOozieJobXmlPath(transitionId, path);
    final File xmlFile = new File(xmlFilePath);

    try {
      // Creates the parent directories first, because marshalling to a File does not create them.
      Files.createDirectories(Path.of(xmlFilePath).getParent());

      Marshaller configurationMarshaller = jaxbContext.createMarshaller();
      configurationMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      // Fragment mode leaves out the XML declaration, so the file starts directly with the
      // configuration element.
      configurationMarshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
      configurationMarshaller.marshal(configurationToWrite, xmlFile);
    } catch (IOException | JAXBException e) {
      throw new IllegalStateException("An error occurred during saving oozie job properties for " +
        "transition %d and path %s to file %s".formatted(transitionId, path, xmlFilePath), e);
    }
  }

  private void exportOozieJobProperties(
    Long transitionId,
    String path,
    List<OozieTransitionJobProperty> oozieTransitionJobProperties
  ) {
    final Properties propertiesToSave = new Properties();
    // Null keys or values are filtered out because Properties, a Hashtable, rejects null. Two
    // entries with the same key under one path make toMap throw IllegalStateException, which
    // propagates out of the export.
    propertiesToSave.putAll(
      oozieTransitionJobProperties.stream()
        .filter((property) -> property.getValue() != null && property.getKey() != null)
        .collect(Collectors.toMap(OozieJobProperty::getKey, OozieJobProperty::getValue))
    );

    final String propertiesFilePath = getOozieJobPropertiesPath(transitionId, path);
    try {
      Files.createDirectories(Path.of(propertiesFilePath).getParent());

      // FileOutputStream replaces any earlier file at this path. Try-with-resources closes the
      // stream even if store fails.
      try (OutputStream propertiesOutput = new FileOutputStream(propertiesFilePath)) {
        // With a null comment, store writes only its timestamp comment line before the entries,
        // escaped in ISO 8859-1 form.
        propertiesToSave.store(propertiesOutput, null);
      }
    } catch (IOException e) {
      throw new IllegalStateException("An error occurred during saving oozie job properties for " +
        "transition %d and path %s to file %s".formatted(transitionId, path, propertiesFilePath), e);
    }
  }

  private void exportOozieJobDefinition(
    OozieTransitionJobDefinition transitionJobDefinition,
    String sourceOozieUserName,
    String targetOozieUserName
  ) {
    // Unlike properties, the definition is written under its own file name, taken from the last
    // segment of its path.
    String oozieUserModifiedPath = replaceOozieUserInPath(
      sourceOozieUserName, targetOozieUserName, transitionJobDefinition.getPath());
    final String definitionFilePath = getOozieJobDefinitionPath(transitionJobDefinition.getTransitionId(), oozieUserModifiedPath);

    try {
      Files.createDirectories(Path.of(definitionFilePath).getParent());

      // FileWriter truncates any existing file, so a rerun overwrites earlier output.
      try (BufferedWriter writer = new BufferedWriter(new FileWriter(definitionFilePath))) {
        writer.write(transitionJobDefinition.getDefinition());
      }
    } catch (IOException e) {
      throw new IllegalStateException("An error occurred during saving oozie job definition for " +
        "transition %d and path %s to file %s".formatted(transitionJobDefinition.getTransitionId(),
        transitionJobDefinition.getPath(), definitionFilePath), e);
    }
  }

  /**
   * Picks an OOZIE service of the source cluster that has a non-empty process user. If several
   * match, findAny fixes no order among them. With none, returns the empty fallback, and no paths
   * are rewritten.
   */
  private String getSourceOozieUserName(Transition transition) {
    return transition.getSource().getCluster().getServices().stream()
      .filter((clusterService) -> Objects.equals(clusterService.getServiceType(), "OOZIE"))
      .map(ClusterService::getProcessUserName)
      .filter((userName) -> !userName.isEmpty())
      .findAny()
      .orElse(EMPTY_OOZIE_USER_VALUE);
  }

  /**
   * Looks for a target cluster config whose name matches OOZIE_USER, ignoring case, and takes the
   * first value the config service returns.
   */
  private String getTargetOozieUserName(Transition transition) {
    return clusterServiceConfigService
      .getServiceConfigs(transition.getTargetServerId(), transition.getTargetClusterId()).stream()
      .filter((targetClusterEndpoint) ->
        targetClusterEndpoint.getName().equalsIgnoreCase(ClusterServiceConfigType.OOZIE_USER.name())
      )
      .map(ClusterServiceConfig::getConfigValue)
      .findFirst()
      .orElse(EMPTY_OOZIE_USER_VALUE);
  }

  /**
   * Rewrites only a whole /user/<source> segment. Example: with source oozie and target svc,
   * /user/oozie/app/wf.xml becomes /user/svc/app/wf.xml and /user/oozie becomes /user/svc. But
   * /user/oozie2/app stays as it is, because the next character is not a slash.
   */
  public String replaceOozieUserInPath(String sourceOozieUserName, String targetOozieUserName, String originalPath) {
    if (!sourceOozieUserName.isBlank() && !targetOozieUserName.isBlank()) {
      final String userDirPrefixSource = USER_DIRECTORY_PATH + sourceOozieUserName;
      final String userDirPrefixTarget = USER_DIRECTORY_PATH + targetOozieUserName;
      if (originalPath.equals(userDirPrefixSource) || originalPath.startsWith(userDirPrefixSource + "/")) {
        // Only the first occurrence is replaced, so a later /user/<source> deeper in the path is
        // kept.
        final String modifiedPath = originalPath.replaceFirst(userDirPrefixSource, userDirPrefixTarget);
        LOGGER.debug("Changed oozie path from: " + originalPath + " to: " + modifiedPath);
        return modifiedPath;
      }
      return originalPath;
    } else {
      return originalPath; // nothing to modify as the values not set properly
    }
  }

  public String getOozieJobPropertiesPath(Long transitionId, String originalPath) {
    return getOozieExportFilePath(transitionId, originalPath, JOB_PROPERTIES_FILE_NAME);
  }

  public String getOozieJobXmlPath(Long transitionId, String originalPath) {
    return getOozieExportFilePath(transitionId, originalPath, JOB_XML_FILE_NAME);
  }

  public String getOozieJobDefinitionPath(Long transitionId, String originalPath) {
    // Keeps the file name of the original path. Example: /user/svc/app/workflow.xml maps to
    // <export root>/user/svc/app/workflow.xml.
    return getOozieExportFilePath(transitionId, originalPath, Path.of(originalPath).getFileName().toString());
  }

  /**
   * Replaces the last segment of originalPath with fileName and places the result under the export
   * root. originalPath needs a parent, or getParent returns null. Example: /user/svc/app/x with
   * job.xml gives <root>/user/svc/app/job.xml, since Path.of joins the strings with a separator
   * and folds the double slash.
   */
  private String getOozieExportFilePath(Long transitionId, String originalPath, String fileName) {
    // Get originalPath parent to exclude fileName from path.
    final String originalPathParent = Path.of(originalPath).getParent().toString();
    return Path.of(getOozieExportPath(transitionId),
      Path.of(originalPathParent, fileName).toString()).toString();
  }

  /**
   * Joins the Ansible transition data path and the Oozie export path, then fills in any path
   * variables using the substitutor PathUtils builds from cmaHomeDir and this transition id.
   */
  public String getOozieExportPath(Long transitionId) {
    StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, transitionId);
    return pathVariableSubstitutor.replace(Paths.get(transitionAnsibleData.getPath(), oozieExportProperties.getPath()).toString());
  }

  private Transition getTransitionFromContext(Long transitionId) {
    Transition transition = context.getTransitionContext().getTransition();
    // Compares the ids with equals because both are boxed Long. A missing transition and a
    // transition with another id both end in the error below.
    if (transition != null && transition.getId().equals(transitionId)) {
      return transition;
    } else {
      LOGGER.error("Error during the Oozie jobs exporting: could not find the transition");
      throw new ApiException("Error during the Oozie jobs exporting: could not find the transition");
    }
  }
}
