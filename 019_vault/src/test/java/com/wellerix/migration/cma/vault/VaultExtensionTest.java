package com.wellerix.migration.cma.vault;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.agent.commons.credentials.VaultCredentialReader;
import com.wellerix.migration.cma.commons.security.credentials.InternalKeystoreVaultProvider;
import com.wellerix.migration.cma.commons.security.credentials.VaultProvider;
import com.wellerix.migration.cma.extensions.loader.ExtensionJarScanner;
import com.wellerix.migration.cma.extensions.loader.spring.ExtensionClassLoaderInitializer;
import com.wellerix.migration.cma.extensions.spi.CmaMasterExtension;
import com.wellerix.migration.cma.extensions.spi.agent.CmaAgentExtension;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.credentials.CredentialChangedEvent;
import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.credentials.InternalKeystoreConfiguration;
import com.wellerix.migration.cma.master.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.master.commons.credentials.VaultCredentialPathProvider;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialStoreType;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaAgentInstance;
import com.wellerix.migration.cma.master.commons.instances.AgentConnectedEvent;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceProvider;
import com.wellerix.stubs.vaultserver.KvStore;
import com.wellerix.stubs.vaultserver.VaultServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.cloud.vault.config.VaultProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.vault.authentication.TokenAuthentication;
import org.springframework.vault.client.VaultEndpoint;
import org.springframework.vault.core.VaultKeyValueOperationsSupport.KeyValueBackend;
import org.springframework.vault.core.VaultTemplate;

/**
 * The extension as the master and the agent load it: a jar of the built classes in the extensions
 * folder, picked up by the loader's scanner and ServiceLoader, against the Vault stand-in.
 */
class VaultExtensionTest {

  private static final String ROOT_TOKEN = "root-token";

  private static VaultServer vaultServer;
  private static int vaultPort;

  @TempDir
  Path extensionsDir;

  @BeforeAll
  static void startVault() throws IOException {
    vaultServer = new VaultServer(new KvStore(null), ROOT_TOKEN);
    vaultPort = vaultServer.start(0);
  }

  @AfterAll
  static void stopVault() {
    vaultServer.stop();
  }

  @Test
  void masterMirrorsCredentialToAgentThatReadsItBack() throws IOException {
    buildExtensionJar();
    assertThat(new ExtensionJarScanner().scan(extensionsDir, true, CmaMasterExtension.class)).hasSize(1);
    assertThat(new ExtensionJarScanner().scan(extensionsDir, true, CmaAgentExtension.class)).hasSize(1);

    Credential rmCredential = Credential.builder().name("rm").type(CredentialType.REPLICATION_MANAGER_APP)
        .accessKey("password").secretKey("secret/cma/master/rm/cred:password")
        .storeType(CredentialStoreType.VAULT).build();
    CmaAgentInstance agent = CmaAgentInstance.builder().id("a1").build();
    CredentialProvider credentialProvider = mock(CredentialProvider.class);
    when(credentialProvider.getReplicationManagerCredential()).thenReturn(rmCredential);
    CmaInstanceProvider instanceProvider = mock(CmaInstanceProvider.class);
    when(instanceProvider.getOnlineAgentInstances()).thenReturn(List.of(agent));

    String agentPath;
    try (ConfigurableApplicationContext master = startContext(CmaMasterExtension.class, "cma/master", true,
        Map.of("credentialProvider", credentialProvider, "cmaInstanceProvider", instanceProvider))) {
      VaultProvider vault = master.getBean(VaultProvider.class);
      assertThat(vault.writeSecret("rm/cred", Map.of("password", "s3cret")))
          .isEqualTo("secret/cma/master/rm/cred");

      master.publishEvent(new AgentConnectedEvent(agent));
      agentPath = master.getBean(VaultCredentialPathProvider.class).resolveAgentVaultPath(rmCredential, "a1")
          .orElseThrow();
      assertThat(agentPath).isEqualTo("secret/cma/a1/rm/cred");
      assertThat(vault.readSecret(agentPath)).containsEntry("password", "s3cret");

      // a changed credential patches the agent's existing copy
      vault.writeSecret("rm/cred", Map.of("password", "n3w"));
      master.publishEvent(new CredentialChangedEvent(rmCredential));

      vault.writeSecret("scratch", Map.of("k", "v"));
      vault.deleteSecret("scratch");
      assertThat(vault.exists("scratch")).isFalse();

      String shortLivedToken = master.getBean(VaultConfigProvider.class).generateShortLivedVaultToken();
      assertThat(new VaultTemplate(endpoint(), new TokenAuthentication(shortLivedToken))
          .opsForKeyValue("secret", KeyValueBackend.KV_2).get("cma/master/rm/cred")).isNotNull();
    }

    try (ConfigurableApplicationContext agentContext = startContext(CmaAgentExtension.class, "cma/a1", true, Map.of())) {
      assertThat(agentContext.getBean(VaultCredentialReader.class).read("rm", "VAULT", agentPath, "password"))
          .hasValueSatisfying(credential -> {
            assertThat(credential.getSecretKey()).isEqualTo("n3w");
            assertThat(credential.getStoreType()).isEqualTo(CredentialStoreType.PLAINTEXT);
          });
    }
  }

  @Test
  void configurationsStayOffWithoutVault() throws IOException {
    buildExtensionJar();
    try (ConfigurableApplicationContext master = startContext(CmaMasterExtension.class, "cma/master", false,
        Map.of("credentialProvider", mock(CredentialProvider.class),
            "cmaInstanceProvider", mock(CmaInstanceProvider.class)))) {
      assertThat(master.getBean(VaultProvider.class)).isInstanceOf(InternalKeystoreVaultProvider.class);
      assertThat(master.getBeansOfType(VaultCredentialPathProvider.class)).isEmpty();
    }
    try (ConfigurableApplicationContext agent = startContext(CmaAgentExtension.class, "cma/a1", false, Map.of())) {
      assertThat(agent.getBeansOfType(VaultCredentialReader.class)).isEmpty();
    }
  }

  /** Jars the module's compiled classes into a sub-folder of the extensions folder. */
  private void buildExtensionJar() throws IOException {
    Path classes = Path.of(System.getProperty("vault.extension.classes"));
    Path jar = Files.createDirectories(extensionsDir.resolve("vault")).resolve("cma-vault-extension.jar");
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
        Stream<Path> files = Files.walk(classes)) {
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
        Files.copy(file, (OutputStream) out);
        out.closeEntry();
      }
    }
  }

  /**
   * A context set up as the master's or the agent's: their internal keystore configuration registered
   * first, as their own configurations are, then the extension class loader initializer for the
   * given SPI, and, with Vault, the VaultTemplate registered before refresh as spring-cloud-vault's
   * config data import does.
   */
  private ConfigurableApplicationContext startContext(Class<?> spi, String namespace, boolean withVault,
      Map<String, Object> beans) {
    AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of(
        "cma.extensions-dir", extensionsDir.toString(), "cma.vault-instance.namespace", namespace)));
    if (withVault) {
      context.getBeanFactory().registerSingleton("vaultTemplate",
          new VaultTemplate(endpoint(), new TokenAuthentication(ROOT_TOKEN)));
    }
    VaultProperties vaultProperties = new VaultProperties();
    vaultProperties.setScheme("http");
    vaultProperties.setPort(vaultPort);
    context.getBeanFactory().registerSingleton("vaultProperties", vaultProperties);
    ApplicationProperties applicationProperties = new ApplicationProperties();
    applicationProperties.getInternalKeystore().setPassword("keystore-password");
    applicationProperties.getData().setDir(extensionsDir.toString());
    context.getBeanFactory().registerSingleton("applicationProperties", applicationProperties);
    beans.forEach(context.getBeanFactory()::registerSingleton);
    context.register(InternalKeystoreConfiguration.class);

    new ExtensionClassLoaderInitializer() {
      @Override
      protected String getExtensionsDir(ConfigurableEnvironment environment) {
        return environment.getProperty("cma.extensions-dir");
      }

      @Override
      protected Class<?> getSpiFilterClass() {
        return spi;
      }

      @Override
      protected boolean scanSubDirectories() {
        return true;
      }
    }.initialize(context);
    context.refresh();
    return context;
  }

  private static VaultEndpoint endpoint() {
    VaultEndpoint endpoint = VaultEndpoint.create("localhost", vaultPort);
    endpoint.setScheme("http");
    return endpoint;
  }
}
