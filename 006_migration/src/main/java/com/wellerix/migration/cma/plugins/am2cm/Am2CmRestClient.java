/*
 * Spring component that builds JAX-RS clients for a source server's Ambari REST API. It gathers a
 * list of message body reader classes, one for each response type the plugin parses: clusters,
 * hosts, stack and repository versions, services, configs, service components and NameNode info.
 * It hands that list to the inherited getClient. Callers can add their own provider classes, which
 * go into the same list.
 */
package com.wellerix.migration.cma.plugins.am2cm;

import com.wellerix.migration.cma.commons.clients.RestClient;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.providers.ClusterStackVersionsResponseMessageBodyReader;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.providers.ClustersResponseMessageBodyReader;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.providers.ConfigsResponseMessageBodyReader;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.providers.HostsResponseMessageBodyReader;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.providers.NameNodeInfoResponseMessageBodyReader;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.providers.RepositoryVersionsResponseMessageBodyReader;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.providers.ServiceComponentInfoResponseMessageBodyReader;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.providers.ServiceComponentsResponseMessageBodyReader;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.providers.ServicesResponseMessageBodyReader;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.client.Client;

import org.springframework.stereotype.Component;

@Component
public class Am2CmRestClient extends RestClient {

    /**
     * The checked exceptions are only declared here and left for callers to handle. With no extra
     * classes passed, the client gets just the nine built-in readers.
     */
    public Client getAmbariRestClient(SourceServer sourceServer, Class<?>... clazz)
            throws KeyManagementException, NoSuchAlgorithmException {

        // Stream.of on the varargs array yields one entry per caller class, placed ahead of the
        // built-in readers. If a caller passes a class that is already built in, the list holds it
        // twice.
        List<Class<?>> providers = Stream.concat(
                Stream.of(clazz),
                Stream.of(
                        ClustersResponseMessageBodyReader.class,
                        HostsResponseMessageBodyReader.class,
                        ClusterStackVersionsResponseMessageBodyReader.class,
                        RepositoryVersionsResponseMessageBodyReader.class,
                        ServicesResponseMessageBodyReader.class,
                        ConfigsResponseMessageBodyReader.class,
                        ServiceComponentInfoResponseMessageBodyReader.class,
                        ServiceComponentsResponseMessageBodyReader.class,
                        NameNodeInfoResponseMessageBodyReader.class))
                        .collect(Collectors.toList());
        return getClient(sourceServer, providers);
    }

}
