/*
 * Loads the key/value properties of Oozie job configurations and links them to a transition. For
 * each job definition of the transition, rows already stored for the source server, source cluster
 * and definition path are reused. When there are none, the definition's XML configuration is
 * unmarshalled into one row per property, and those rows are saved first. The rows are then linked
 * to the transition either way. A separate read returns a cluster's rows, optionally narrowed by a
 * keyword search.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.properties;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobProperty;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.definitions.OozieJobDefinitionProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.properties.OozieJobPropertyProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.properties.xml.Configuration;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.properties.xml.Property;
import com.wellerix.migration.cma.master.core.configurations.oozie.job_properties.OozieTransitionJobPropertyService;
import com.fasterxml.jackson.core.JsonProcessingException;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OozieJobPropertyService implements OozieJobPropertyProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(OozieJobPropertyService.class);

    private final OozieJobPropertyRepository<OozieJobProperty> oozieJobPropertyRepository;

    private final OozieTransitionJobPropertyService oozieTransitionJobPropertyService;

    private final OozieJobDefinitionProvider oozieJobDefinitionProvider;

    public OozieJobPropertyService(OozieJobPropertyRepository<OozieJobProperty> oozieJobPropertyRepository,
                                   OozieTransitionJobPropertyService oozieTransitionJobPropertyService,
                                   OozieJobDefinitionProvider oozieJobDefinitionProvider) {
        this.oozieJobPropertyRepository = oozieJobPropertyRepository;
        this.oozieTransitionJobPropertyService = oozieTransitionJobPropertyService;
        this.oozieJobDefinitionProvider = oozieJobDefinitionProvider;
    }

    @Transactional
    public List<OozieJobProperty> getProcessedOozieJobProperties(ManagedClusterPK managedClusterId, String keyword) {
        if (StringUtils.isBlank(keyword)) {
            return oozieJobPropertyRepository.findAllByServerIdAndClusterId(managedClusterId.getServerId(),
                    managedClusterId.getClusterId());
        } else {
            return oozieJobPropertyRepository.search(managedClusterId.getServerId(),
                    managedClusterId.getClusterId(), keyword);
        }
    }

    @Override
    @Transactional
    public void processOozieJobProperties(Transition transition) {
        List<OozieJobDefinition> jobDefinitions = oozieJobDefinitionProvider.getAllByTransitionId(transition.getId());
        for (OozieJobDefinition jobDefinition: jobDefinitions) {
            List<OozieJobProperty> jobProperties = oozieJobPropertyRepository
                    .findAllProcessedBySourceServerIdAndSourceClusterIdAndPath(transition.getSourceServerId(),
                            transition.getSourceClusterId(), jobDefinition.getPath());
            // Parsing happens only when nothing is stored yet for this source cluster and path.
            // Later transitions from the same source reuse the stored rows and do not parse the
            // config again.
            if (CollectionUtils.isEmpty(jobProperties)) {
                try {
                    // The new rows are appended to the list the repository returned. That same
                    // list is saved and then linked below.
                    jobProperties.addAll(processJobConfiguration(jobDefinition));
                    oozieJobPropertyRepository.saveAll(jobProperties);
                } catch (JsonProcessingException | JAXBException e) {
                    // The exception is unchecked, because the method declares none. With Spring's
                    // default rollback rules it undoes rows saved for earlier definitions in this
                    // call. The message names only the path and not the parse error.
                    throw new ApiException(("Error while processing %s job properties").formatted(jobDefinition.getPath()));
                }
            }
            //Link with transition
            oozieTransitionJobPropertyService.createTransitionJobProperties(transition.getId(), jobProperties);
        }
    }

    /**
     * Builds one unsaved property row per property element of the config, in document order. Each
     * row carries the definition's path, cluster id and server id, so the stored-row lookup above
     * can find it later.
     */
    private List<OozieJobProperty> processJobConfiguration(OozieJobDefinition jobDefinition)
            throws JsonProcessingException, JAXBException {
        List<OozieJobProperty> properties = new ArrayList<>();
        JAXBContext context = JAXBContext.newInstance(Configuration.class);
        Unmarshaller jaxbUnmarshaller = context.createUnmarshaller();
        // The job configuration is parsed without DTDs or external entities
        XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        XMLStreamReader xmlStreamReader;
        try {
            // The config text is turned into bytes with the platform default charset, and the
            // stream reader reads them with the hardened factory.
            xmlStreamReader = xmlInputFactory
                    .createXMLStreamReader(new ByteArrayInputStream(jobDefinition.getConfig().getBytes()));
        } catch (XMLStreamException e) {
            // Wrapping the stream error keeps a single checked failure type, which the caller
            // reports as a processing error for this path.
            throw new JAXBException(e);
        }
        // The root element must unmarshal to Configuration, or the cast fails.
        Configuration configuration = (Configuration) jaxbUnmarshaller
                .unmarshal(xmlStreamReader);
        for (Property property: configuration.getProperty()) {
            properties.add(OozieJobProperty.builder()
                            .key(property.getName())
                            .value(property.getValue())
                            .path(jobDefinition.getPath())
                            .clusterId(jobDefinition.getClusterId())
                            .serverId(jobDefinition.getServerId())
                    .build());
        }
        return properties;
    }

}
