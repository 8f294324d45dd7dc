/*
 * Assembles the agent's Spring context from two imported configurations, a filtered scan of agent
 * and master packages, and hand-written factory methods for the cluster-type, credential,
 * instance, setting and plugin services. Its RestTemplate bean picks trust material in a fixed
 * order: the "cma" SSL bundle, then the trust store file named in the gRPC master properties, then
 * the builder's defaults. A refresh listener, left out when test-instance is set to anything but
 * "false", loads cluster type classes, types and commands before it opens the connection to the
 * master. gRPC client channels built by the starter get a trace-logging interceptor.
 */
package com.wellerix.migration.cma.agent.core;

import com.wellerix.migration.cma.agent.core.grpc.AgentMasterProperties;
import com.wellerix.migration.cma.agent.core.instances.ConnectionInitializer;
import com.wellerix.migration.cma.commons.security.credentials.VaultProvider;
import com.wellerix.migration.cma.master.commons.ApplicationContextProvider;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.clusters.definitions.ClusterDefinitionReader;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.credentials.InternalKeystoreConfiguration;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandFactory;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionFactory;
import com.wellerix.migration.cma.master.core.clusters.ClusterClientServiceProxy;
import com.wellerix.migration.cma.master.core.clusters.ClusterComponentVersionResultImporter;
import com.wellerix.migration.cma.master.core.clusters.settings.ManagedClusterUserSettingDefinitionReader;
import com.wellerix.migration.cma.master.core.clusters.settings.ManagedClusterUserSettingDefinitionRepository;
import com.wellerix.migration.cma.master.core.clusters.settings.ManagedClusterUserSettingDefinitionService;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeClassRepository;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeClassService;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeRepository;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeService;
import com.wellerix.migration.cma.master.core.commands.ClusterCommandService;
import com.wellerix.migration.cma.master.core.commands.CommandResource;
import com.wellerix.migration.cma.master.core.credentials.CredentialRepository;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.instances.CmaInstanceRepository;
import com.wellerix.migration.cma.master.core.instances.CmaInstanceService;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceSelector;
import com.wellerix.migration.cma.master.core.settings.UserSettingDefaultDataProvider;
import com.wellerix.migration.cma.master.core.transitions.event_logs.TransitionCreationEventRepository;
import com.wellerix.migration.cma.master.core.transitions.event_logs.TransitionCreationEventService;
import com.wellerix.utils.hmsm.cma.plugin.HmsmCmaPluginConfig;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.annotation.Nullable;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import net.devh.boot.grpc.client.interceptor.GrpcGlobalClientInterceptor;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.ssl.NoSuchSslBundleException;
import org.springframework.boot.ssl.SslBundles;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.client.RestTemplate;

@EnableScheduling
@Import({
        HmsmCmaPluginConfig.class,
        InternalKeystoreConfiguration.class
})
@ComponentScan(basePackages = {
                "com.wellerix.migration.cma.agent",
                "com.wellerix.migration.cma.master.core.el",
                "com.wellerix.migration.cma.master.core.commands",
                "com.wellerix.migration.cma.master.core.ansible",
                "com.wellerix.migration.cma.master.core.quartz",
                "com.wellerix.migration.cma.master.core.scanner",
                "com.wellerix.migration.cma.master.commons.core.id_generator",
                "com.wellerix.migration.cma.master.commons.clusters.endpoints"
        },
        excludeFilters = {
                @ComponentScan.Filter(type= FilterType.REGEX, pattern = "com.wellerix.migration.cma.master.core.ansible.inventories.pc.*"),
                @ComponentScan.Filter(type= FilterType.REGEX, pattern = "com.wellerix.migration.cma.master.core.ansible.inventories.pvc.*"),
                @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = CommandResource.class)
        })
@Configuration
public class AgentConfiguration {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentConfiguration.class);

    // As a global interceptor it is applied by the gRPC client starter to the client channels it
    // creates, not to one named channel.
    @GrpcGlobalClientInterceptor
    LogGrpcInterceptor logClientInterceptor() {
        return new LogGrpcInterceptor();
    }

    /**
     * Prefers the "cma" SSL bundle if available. Otherwise, falls back to the
     * truststore configured in the gRPC master properties.
     * Otherwise, a default RestTemplate will be provided.
     */
    @Bean
    @ConditionalOnMissingBean
    RestTemplate restTemplate(RestTemplateBuilder restTemplateBuilder,
                              SslBundles sslBundles,
                              AgentMasterProperties masterProperties) {
        // getBundle throws NoSuchSslBundleException when no bundle named "cma" is configured, and
        // only that exception leads to the fallbacks; any other failure here propagates and stops
        // context start-up.
        try {
            return restTemplateBuilder.setSslBundle(sslBundles.getBundle("cma")).build();
        } catch (NoSuchSslBundleException e) {
            // The trust store is read from the gRPC section of the master properties; a null or
            // blank path skips straight to the default template.
            String trustStorePath = masterProperties.getGrpc().getTrustStore();
            String trustStorePassword = masterProperties.getGrpc().getTrustStorePassword();
            String trustStoreType = masterProperties.getGrpc().getTrustStoreType();
            if (trustStorePath != null && !trustStorePath.isBlank()) {
                try {
                    // Only a "file:" prefix is stripped, so "file:/opt/cma/truststore.p12" becomes
                    // "/opt/cma/truststore.p12"; any other value is opened as a plain filesystem
                    // path.
                    String path = trustStorePath.startsWith("file:")
                            ? trustStorePath.substring(5) : trustStorePath;
                    // A null type means PKCS12; a type name KeyStore does not recognise makes
                    // getInstance throw, and the catch below takes over.
                    KeyStore ks = KeyStore.getInstance(
                            trustStoreType != null ? trustStoreType : "PKCS12");
                    try (FileInputStream fis = new FileInputStream(path)) {
                        // A null password loads the store without checking its integrity;
                        // try-with-resources closes the stream before the trust managers are
                        // built.
                        ks.load(fis, trustStorePassword != null
                                ? trustStorePassword.toCharArray() : null);
                    }
                    // Initialised with the loaded store, the trust managers trust exactly the
                    // certificates in that file rather than the JDK's default set.
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                            TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(ks);
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // Only trust managers are supplied; the null key managers and null random
                    // source make the provider fall back to its defaults.
                    sslContext.init(null, tmf.getTrustManagers(), null);
                    // The pooled connection manager carries the socket factory, so HTTPS
                    // connections from this client use the custom context, with the socket
                    // factory's default hostname verification.
                    CloseableHttpClient httpClient = HttpClients.custom()
                            .setConnectionManager(
                                    PoolingHttpClientConnectionManagerBuilder.create()
                                            .setSSLSocketFactory(new SSLConnectionSocketFactory(sslContext))
                                            .build())
                            .build();
                    // Built directly instead of through restTemplateBuilder, so customizations
                    // registered on the builder do not apply to this instance.
                    return new RestTemplate(new HttpComponentsClientHttpRequestFactory(httpClient));
                } catch (Exception e1) {
                    // Any failure while reading the file or building the context, such as a
                    // missing file, a wrong password or an unknown store type, is logged with its
                    // message only, and the default template is returned.
                    LOGGER.warn("Failed to build SSL-aware RestTemplate from grpc truststore, "
                            + "falling back to default: {}", e1.getMessage());
                }
            }
            // Reached when no trust store path is set or when building from it failed; the
            // template gets whatever request factory the builder supplies by default.
            return restTemplateBuilder.build();
        }
    }

    // Because matchIfMissing is true, the listener exists when test-instance is absent or equals
    // "false" and is left out for any other value, so such an instance starts without loading
    // definitions or contacting the master.
    @Bean
    @ConditionalOnProperty(name = "test-instance", havingValue = "false", matchIfMissing = true)
    public ApplicationListener<ContextRefreshedEvent> startUpAppListener(CmaInstanceService cmaInstanceService,
                                                                         ClusterTypeService clusterTypeService,
                                                                         ClusterTypeClassService clusterTypeClassService,
                                                                         ClusterCommandService clusterCommandService,
                                                                         ConnectionInitializer connectionInitializer) {
        // The steps run in sequence inside the event callback; if one throws, the later ones are
        // skipped, so the master connection is initialized only after all three loads have
        // returned. Each ContextRefreshedEvent delivered to this listener repeats the whole
        // sequence.
        return arg -> {
            LOGGER.info("Loading source type classes");
            clusterTypeClassService.loadClusterTypeClasses();

            LOGGER.info("Loading source types");
            clusterTypeService.loadClusterTypes();

            LOGGER.info("Loading source commands");
            clusterCommandService.loadCommands();

            LOGGER.info("Initializing connection to master");
            connectionInitializer.initialize();
        };
    }

    @Bean
    ApplicationContextProvider applicationContextProvider() {
        return new ApplicationContextProvider();
    }

    // The master.core packages of these services are outside the component scan above, so they
    // become beans through these factory methods.
    @Bean
    CmaInstanceService cmaInstanceService(CmaInstanceRepository cmaInstanceRepository,
                                          ApplicationProperties applicationProperties,
                                          ProfileManager profileManager,
                                          CredentialService credentialService) {
        return new CmaInstanceService(cmaInstanceRepository, applicationProperties, profileManager, credentialService);
    }

    // Because vaultProvider is marked @Nullable, Spring injects null instead of failing when no
    // VaultProvider bean exists.
    @Bean
    CredentialService credentialService(CredentialRepository credentialRepository,
                                        CpClient cpClient,
                                        UserSettingDefaultDataProvider userSettingDefaultDataProvider,
                                        @Nullable VaultProvider vaultProvider,
                                        ApplicationProperties applicationProperties) {
        // The fifth and seventh constructor arguments are passed as null, so the agent's
        // CredentialService is built without those collaborators.
        return new CredentialService(credentialRepository, cpClient, userSettingDefaultDataProvider, vaultProvider,
                null,
                applicationProperties,
                null);
    }

    @Bean
    UserSettingDefaultDataProvider userSettingDefaultDataProvider(ExpressionEvaluatorService expressionEvaluatorService) {
        return new UserSettingDefaultDataProvider(expressionEvaluatorService);
    }

    @Bean
    ClusterDefinitionReader clusterDefinitionReader(ApplicationProperties applicationProperties) {
        return new ClusterDefinitionReader(applicationProperties);
    }

    @Bean
    ManagedClusterUserSettingDefinitionReader managedClusterUserSettingDefinitionReader(ApplicationProperties applicationProperties) {
        return new ManagedClusterUserSettingDefinitionReader(applicationProperties);
    }

    @Bean
    ManagedClusterUserSettingDefinitionService managedClusterUserSettingDefinitionService(ManagedClusterUserSettingDefinitionRepository managedClusterUserSettingDefinitionRepository,
                                                                                          ManagedClusterUserSettingDefinitionReader managedClusterUserSettingDefinitionReader) {
        return new ManagedClusterUserSettingDefinitionService(managedClusterUserSettingDefinitionRepository,
                managedClusterUserSettingDefinitionReader);
    }

    // ClusterTypeService and ClusterTypeClassService share the single ClusterDefinitionReader
    // bean, which is built from ApplicationProperties.
    @Bean
    ClusterTypeService clusterTypeService(ClusterTypeRepository clusterTypeRepository,
                                          ClusterDefinitionReader clusterDefinitionReader,
                                          ManagedClusterUserSettingDefinitionService managedClusterUserSettingDefinitionService) {
        return new ClusterTypeService(clusterTypeRepository, clusterDefinitionReader,
                managedClusterUserSettingDefinitionService);
    }

    @Bean
    ClusterTypeClassService clusterTypeClassService(ClusterTypeClassRepository clusterTypeClassRepository,
                                                    ClusterDefinitionReader clusterDefinitionReader) {
        return new ClusterTypeClassService(clusterTypeClassRepository, clusterDefinitionReader);
    }

    // @Primary makes this proxy the one injected when more than one bean of a matching type is
    // present.
    @Primary
    @Bean
    ClusterClientServiceProxy clusterClientServiceProxy(Context context, PluginServiceSelector pluginServiceSelector) {
        return new ClusterClientServiceProxy(context, pluginServiceSelector);
    }

    @Bean
    ServerActionFactory serverActionFactory(ApplicationContext applicationContext) {
        return new ServerActionFactory(applicationContext);
    }

    @Bean
    CommandFactory commandFactory(ApplicationContext applicationContext) {
        return new CommandFactory(applicationContext);
    }

    // The bean takes its name from this method, sourceClusterComponentVersionResultImporter, not
    // from the class, which matters to any lookup by name.
    @Bean
    ClusterComponentVersionResultImporter sourceClusterComponentVersionResultImporter(ApplicationProperties applicationProperties,
                                                                                      ScanProperties scanProperties,
                                                                                      ClusterProvider clusterProvider) {
        return new ClusterComponentVersionResultImporter(applicationProperties,
                scanProperties,
                clusterProvider);
    }

    @Bean
    TransitionCreationEventService transitionCreationEventService(ApplicationEventPublisher applicationEventPublisher,
                                                                  TransitionCreationEventRepository transitionCreationEventRepository) {
        return new TransitionCreationEventService(applicationEventPublisher, transitionCreationEventRepository);
    }

    @Bean
    PluginServiceSelector pluginServiceSelector(ApplicationContext applicationContext) {
        return new PluginServiceSelector(applicationContext);
    }
}
