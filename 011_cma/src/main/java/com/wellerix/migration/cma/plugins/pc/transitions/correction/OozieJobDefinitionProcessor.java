/*
 * Turns each Oozie job definition XML of a transition into two stored copies, one only reformatted
 * and one rewritten for the target cluster, and records the job properties that the rewrite
 * changed. Target values are gathered once per transition from target endpoints, service configs
 * and transition user settings. They go into one map keyed by JobDefinitionPropertyType, which
 * every definition then shares. Each definition is parsed into a DOM, and in the rewrite pass
 * workflow, coordinator and bundle processors edit the elements carrying their tag names. The
 * document is then serialized through a classpath XSLT, after which each processor replaces Oozie
 * variables in the resulting text.
 */
package com.wellerix.migration.cma.plugins.pc.transitions.correction;

import com.wellerix.migration.cma.commons.clusters.ClusterEndpointType;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.data.TargetClusterData;
import com.wellerix.migration.cma.commons.domain.targets.endpoints.TargetClusterEndpoint;
import com.wellerix.migration.cma.commons.domain.targets.service.config.TargetClusterServiceConfig;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.sources.scan.workload.oozie.definitions.OozieJobDefinitionProvider;
import com.wellerix.migration.cma.commons.targets.TargetNotFoundException;
import com.wellerix.migration.cma.commons.targets.endpoints.DefaultTargetClusterEndpointService;
import com.wellerix.migration.cma.commons.targets.endpoints.TargetClusterEndpointRepository;
import com.wellerix.migration.cma.commons.targets.endpoints.TargetClusterEndpointService;
import com.wellerix.migration.cma.commons.targets.service.config.TargetClusterServiceConfigService;
import com.wellerix.migration.cma.commons.targets.service.config.TargetClusterServiceConfigType;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_definitions.OozieTransitionJobDefinitionProvider;
import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_definitions.formatted.OozieFormattedJobDefinitionProvider;
import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.JobDefinitionPropertyType;
import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.OozieTransitionJobPropertyProvider;
import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.UpdatedOozieJobProperty;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Spring bean whose single public entry point runs inside one transaction, so all stored copies
 * and property updates for a transition are committed or rolled back together.
 */
@Service
public class OozieJobDefinitionProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(OozieJobDefinitionProcessor.class);

    public static final String HADOOP_CREDENTIAL_STORE_PREFIX = "jceks://hdfs";
    /**
     * Key of the transition user setting read only for AWS targets.
     */
    public static final String HADOOP_CREDENTIAL_STORE_PATH = "hadoop_credential_store_path";

    private final ResourceLoader resourceLoader;
    private final OozieJobDefinitionProvider oozieJobDefinitionProvider;
    private final OozieFormattedJobDefinitionProvider oozieFormattedJobDefinitionProvider;
    private final OozieTransitionJobDefinitionProvider oozieTransitionJobDefinitionProvider;
    private final TargetClusterEndpointService targetClusterEndpointService;
    private final TargetClusterServiceConfigService targetClusterServiceConfigService;
    private final TransitionUserSettingProvider transitionUserSettingProvider;
    private final OozieTransitionJobPropertyProvider oozieTransitionJobPropertyProvider;

    public OozieJobDefinitionProcessor(final ResourceLoader resourceLoader,
                                       final OozieJobDefinitionProvider oozieJobDefinitionProvider,
                                       final OozieFormattedJobDefinitionProvider oozieFormattedJobDefinitionProvider,
                                       final OozieTransitionJobDefinitionProvider oozieTransitionJobDefinitionProvider,
                                       final TargetClusterEndpointRepository targetClusterEndpointRepository,
                                       final TargetClusterServiceConfigService targetClusterServiceConfigService,
                                       final TransitionUserSettingProvider transitionUserSettingProvider,
                                       final OozieTransitionJobPropertyProvider oozieTransitionJobPropertyProvider) {
        this.resourceLoader = resourceLoader;
        this.oozieJobDefinitionProvider = oozieJobDefinitionProvider;
        this.oozieFormattedJobDefinitionProvider = oozieFormattedJobDefinitionProvider;
        this.oozieTransitionJobDefinitionProvider = oozieTransitionJobDefinitionProvider;
        // The endpoint service is built here around the injected repository rather than injected
        // itself, so endpoint lookups always go through DefaultTargetClusterEndpointService.
        this.targetClusterEndpointService = new DefaultTargetClusterEndpointService(targetClusterEndpointRepository);
        this.targetClusterServiceConfigService = targetClusterServiceConfigService;
        this.transitionUserSettingProvider = transitionUserSettingProvider;
        this.oozieTransitionJobPropertyProvider = oozieTransitionJobPropertyProvider;
    }

    /**
     * Processes oozie job definitions according to current transition and target.
     * Stores a formatted copy and a processed copy of each job definition and updates the changed job properties.
     *
     * @param transition transition instance for which oozie jobs should be processed
     */
    @Transactional
    public void processOozieJobDefinitions(final Transition transition) {
        List<OozieJobDefinition> jobDefinitions = oozieJobDefinitionProvider.getAllByTransitionId(transition.getId());
        // Computed once before the loop; a missing target cluster throws here, before any
        // definition is stored.
        Map<JobDefinitionPropertyType, String> targetPropertyValues = prepareTargetProperties(transition);

        for (OozieJobDefinition jobDefinition : jobDefinitions) {
            // Formatting pass: no processors run, so the result only reflects parsing plus the
            // XSLT, and its changed property list is always empty.
            ProcessedResult formattingResult = processOozieJobDefinition(jobDefinition.getDefinition(), targetPropertyValues, false);
            oozieFormattedJobDefinitionProvider.createFormattedJobDefinition(jobDefinition, formattingResult.getProcessedXml());

            // The rewrite pass parses the original definition text again rather than the formatted
            // output, so the two passes do not affect each other.
            ProcessedResult processedResult = processOozieJobDefinition(jobDefinition.getDefinition(), targetPropertyValues, true);
            oozieTransitionJobDefinitionProvider.createTransitionJobDefinition(transition, jobDefinition, processedResult.getProcessedXml());

            List<UpdatedOozieJobProperty> updatedOozieJobProperties = processedResult.getChangedProperties();
            // Both property updates receive the same changed property list from the rewrite pass,
            // first for properties without a target value, then for the HDFS to cloud storage
            // mapping that also needs the target map.
            oozieTransitionJobPropertyProvider.updatePropertiesWithNoPreExistingTargetValue(transition, jobDefinition.getPath(), updatedOozieJobProperties);
            oozieTransitionJobPropertyProvider.updatePropertiesHdfsToCloudStorage(transition, targetPropertyValues, jobDefinition.getPath(), updatedOozieJobProperties);
        }
    }

    @Data
    static class ProcessedResult {
        private final String processedXml;
        private final List<UpdatedOozieJobProperty> changedProperties;
    }

    /**
     * Parses the definition and, only when processJobDefinition is true, lets each job processor
     * edit matching elements and collect the properties it changed; otherwise it only
     * reserializes. Any parser, I/O or transform failure is rethrown as IllegalStateException.
     */
    ProcessedResult processOozieJobDefinition(String oozieJobDefinitionContent, Map<JobDefinitionPropertyType, String> targetPropertyValues, boolean processJobDefinition) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try {
            // Do not resolve external entities or load external DTDs from job definitions
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            List<UpdatedOozieJobProperty> changedProperties = new ArrayList<>();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(new StringReader(oozieJobDefinitionContent)));

            String processedJobDefinitionContent;
            if (processJobDefinition) {
                // All three processors share the same DOM and target map, and they run in list
                // order for both the element edits and the variable replacement.
                List<JobDefinitionProcessor> oozieJobProcessors = createOozieJobProcessors(doc, targetPropertyValues);

                for (JobDefinitionProcessor jobDefinitionProcessor : oozieJobProcessors) {
                    // getElementsByTagName matches by tag name anywhere in the document, in
                    // document order. The returned NodeList is live, so elements a processor adds
                    // or removes under its own tag change what later indices refer to.
                    NodeList jobDefinitions = doc.getElementsByTagName(jobDefinitionProcessor.getJobTypeName());
                    if (jobDefinitions.getLength() > 0) {
                        for (int i = 0; i < jobDefinitions.getLength(); i++) {
                            Node jobDefinition = jobDefinitions.item(i);
                            changedProperties.addAll(jobDefinitionProcessor.processJobDefinition(jobDefinition));
                        }
                    }
                }

                // Variable replacement works on the serialized text after all DOM edits, and each
                // processor receives the text already changed by the processors before it.
                processedJobDefinitionContent = writeXml(doc);
                for (JobDefinitionProcessor jobDefinitionProcessor : oozieJobProcessors) {
                    processedJobDefinitionContent = jobDefinitionProcessor.replaceOozieVariables(processedJobDefinitionContent);
                }
            } else {
                processedJobDefinitionContent = writeXml(doc);
            }

            return new ProcessedResult(processedJobDefinitionContent, changedProperties);
        } catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
            // Unchecked, so when thrown during processOozieJobDefinitions it propagates out of the
            // transactional method and triggers Spring's default rollback for runtime exceptions.
            throw new IllegalStateException("Error during oozie job definition processing", e);
        }
    }

    /**
     * Serializes the DOM through the classpath stylesheet oozie-job-definition-format.xslt. The
     * stylesheet is loaded and compiled again on every call, and its stream is closed as soon as
     * the transformer exists.
     */
    private String writeXml(Document doc) throws TransformerException, IOException {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer;
        try (InputStream formatStream = resourceLoader.getResource("classpath:oozie-job-definition-format.xslt").getInputStream()) {
            transformer = transformerFactory.newTransformer(new StreamSource(formatStream));
        }
        // Output properties set on the transformer take precedence over the stylesheet's own
        // output settings for these keys, so the result is indented and carries no XML
        // declaration.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

        DOMSource source = new DOMSource(doc);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        transformer.transform(source, result);

        // Only the first "-->" gets a line break after it, so a leading comment ends on its own
        // line: "<!-- a --><workflow-app" becomes "<!-- a -->\n<workflow-app"; later comments are
        // left unchanged.
        return writer.toString().replaceFirst("-->", "-->\n");
    }

    /**
     * A new list is created per call because each processor is bound to the document it was given.
     */
    private List<JobDefinitionProcessor> createOozieJobProcessors(Document document, Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        List<JobDefinitionProcessor> oozieJobProcessors = new ArrayList<>();
        oozieJobProcessors.add(new WorkflowJobDefinitionProcessor(document, targetPropertyValues));
        oozieJobProcessors.add(new CoordinatorJobDefinitionProcessor(document, targetPropertyValues));
        oozieJobProcessors.add(new BundleJobDefinitionProcessor(document, targetPropertyValues));
        return oozieJobProcessors;
    }

    private Map<JobDefinitionPropertyType, String> prepareTargetProperties(Transition transition) {
        // Keyed by endpoint name, and the lookups below use lowercase enum names such as
        // "namenode", so names stored in another case are not found. Collectors.toMap throws
        // IllegalStateException if two endpoints share a name.
        Map<String, TargetClusterEndpoint> targetEndpoints = targetClusterEndpointService.getEndpointsByTarget(transition.getTargetServerId(), transition.getTargetClusterId()).stream()
            .collect(Collectors.toMap(TargetClusterData::getName, targetClusterEndpoint -> targetClusterEndpoint));

        // Same keying and duplicate rule as the endpoint map, applied to service configs.
        Map<String, TargetClusterServiceConfig> targetServiceConfigs = targetClusterServiceConfigService.getServiceConfigsByTarget(transition.getTargetServerId(), transition.getTargetClusterId()).stream()
            .collect(Collectors.toMap(TargetClusterData::getName, targetClusterServiceConfig -> targetClusterServiceConfig));

        Map<JobDefinitionPropertyType, String> targetPropertyValues = new HashMap<>();

        // Each call writes a different key, so their order does not matter. Cloud storage is
        // always present, possibly empty; the credential store only for AWS; the rest only when
        // the matching endpoint or config exists.
        addCloudStorageTargetPropertyValue(transition, targetPropertyValues);
        addHadoopCredentialStorageTargetPropertyValue(transition, targetPropertyValues);

        addHive2JdbcPropertyValue(targetPropertyValues, targetEndpoints);
        addHdfsPropertyValue(targetPropertyValues, targetEndpoints);

        addTargetPropertyValue(targetPropertyValues, targetEndpoints, JobDefinitionPropertyType.RESOURCEMANAGER, ClusterEndpointType.RESOURCEMANAGER);
        addTargetPropertyValue(targetPropertyValues, targetServiceConfigs, JobDefinitionPropertyType.HIVE2_PRINCIPAL, TargetClusterServiceConfigType.HIVE2_PRINCIPAL);
        addTargetPropertyValue(targetPropertyValues, targetServiceConfigs, JobDefinitionPropertyType.OOZIE_USER, TargetClusterServiceConfigType.OOZIE_USER);

        return targetPropertyValues;
    }

    private void addCloudStorageTargetPropertyValue(Transition transition, Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        // A missing setting becomes the empty string rather than leaving the key absent.
        Object cloudStorageBucketObject = transitionUserSettingProvider.getTransitionUserSettingValue(transition.getId(), "hdfs_target_cloud_storage_base_path");
        String cloudStorageBucket = cloudStorageBucketObject == null ? "" : cloudStorageBucketObject.toString();

        targetPropertyValues.put(JobDefinitionPropertyType.TARGET_CLOUD_STORAGE_BASE_PATH, cloudStorageBucket);
    }

    private void addHadoopCredentialStorageTargetPropertyValue(Transition transition, Map<JobDefinitionPropertyType, String> targetPropertyValues) {
        // Only the target cluster is checked for null; the transition's target itself is used
        // without a check.
        TargetCluster targetCluster = transition.getTarget().getTargetCluster();
        if (targetCluster == null) {
            throw new TargetNotFoundException(transition.getTargetClusterId(), transition.getTargetServerId());
        }
        // Exact, case-sensitive comparison, so only a platform of "AWS" adds the credential store
        // key; any other value returns without adding it.
        if (!targetCluster.getClusterPlatform().equals("AWS")) {
            return;
        }

        Object hadoopCredentialStorePathObject = transitionUserSettingProvider.getTransitionUserSettingValue(transition.getId(), HADOOP_CREDENTIAL_STORE_PATH);
        // A missing setting gives the empty string with no prefix; otherwise the value's string
        // form is appended to the prefix.
        String hadoopCredentialStorePath = hadoopCredentialStorePathObject == null ? "" : HADOOP_CREDENTIAL_STORE_PREFIX + hadoopCredentialStorePathObject;

        targetPropertyValues.put(JobDefinitionPropertyType.HADOOP_CREDENTIAL_STORAGE, hadoopCredentialStorePath);
    }

    private void addHdfsPropertyValue(Map<JobDefinitionPropertyType, String> targetPropertyValues, Map<String, TargetClusterEndpoint> targetEndpoints) {
        String endpointName = ClusterEndpointType.NAMENODE.name().toLowerCase();
        if (targetEndpoints.containsKey(endpointName)) {
            targetPropertyValues.put(JobDefinitionPropertyType.NAMENODE, "hdfs://" + targetEndpoints.get(endpointName).getEndpointValues().get(0));
        }
    }

    /**
     * Endpoint variant of the overload, chosen by the map's value type; copies the first endpoint
     * value unchanged and adds nothing if the endpoint is absent.
     */
    private void addTargetPropertyValue(Map<JobDefinitionPropertyType, String> targetPropertyValues, Map<String, TargetClusterEndpoint> targetEndpoints, JobDefinitionPropertyType jobDefinitionPropertyType, ClusterEndpointType clusterEndpointType) {
        String endpointName = clusterEndpointType.name().toLowerCase();
        if (targetEndpoints.containsKey(endpointName)) {
            targetPropertyValues.put(jobDefinitionPropertyType, targetEndpoints.get(endpointName).getEndpointValues().get(0));
        }
    }

    /**
     * Service config variant: the lookup key is the lowercased config type name, and the stored
     * value is the config's single value rather than a list element.
     */
    private void addTargetPropertyValue(Map<JobDefinitionPropertyType, String> targetPropertyValues, Map<String, TargetClusterServiceConfig> targetClusterServiceConfigs, JobDefinitionPropertyType jobDefinitionPropertyType, TargetClusterServiceConfigType targetClusterServiceConfigType) {
        String endpointName = targetClusterServiceConfigType.name().toLowerCase();
        if (targetClusterServiceConfigs.containsKey(endpointName)) {
            targetPropertyValues.put(jobDefinitionPropertyType, targetClusterServiceConfigs.get(endpointName).getConfigValue());
        }
    }

    private void addHive2JdbcPropertyValue(Map<JobDefinitionPropertyType, String> targetPropertyValues, Map<String, TargetClusterEndpoint> targetEndpoints) {
        // Candidate endpoints in priority order: ZooKeeper binary, ZooKeeper HTTP, direct binary,
        // then direct HTTP.
        List<String> hive2JdbcEndpoints = Arrays.asList(
            ClusterEndpointType.HIVE2_JDBC_ZK_BINARY.name().toLowerCase(),
            ClusterEndpointType.HIVE2_JDBC_ZK_HTTP.name().toLowerCase(),
            ClusterEndpointType.HIVE2_JDBC_DIRECT_BINARY.name().toLowerCase(),
            ClusterEndpointType.HIVE2_JDBC_DIRECT_HTTP.name().toLowerCase()
        );

        // The first endpoint present wins and the loop stops. For example, if ZooKeeper HTTP and
        // direct binary both exist, the first value of ZooKeeper HTTP is used; if none exist, no
        // HIVE2_JDBC key is added.
        for (String hive2JdbcEndpoint : hive2JdbcEndpoints) {
            if (targetEndpoints.containsKey(hive2JdbcEndpoint)) {
                targetPropertyValues.put(JobDefinitionPropertyType.HIVE2_JDBC, targetEndpoints.get(hive2JdbcEndpoint).getEndpointValues().get(0));
                break;
            }
        }
    }
}
