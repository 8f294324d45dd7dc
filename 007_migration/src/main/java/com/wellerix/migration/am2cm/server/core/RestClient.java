/*
 * Builds JAX-RS clients that talk to the two servers over HTTPS with basic authentication. Both
 * public factories start from getInitialClientConfig, which registers the credentials, Jackson
 * JSON support and any providers the caller supplies. They then build a client with a TLS context
 * from getSslContext and the JVM's default hostname verifier. getAmbariRestClient also registers
 * the response readers for its server's payloads, while getCmRestClient uses only the shared
 * setup. Server certificates are checked by delegating to the JVM's default X509 trust manager,
 * which is looked up again on each check.
 */
package com.wellerix.migration.am2cm.server.core;

import com.wellerix.migration.am2cm.server.ambari.client.providers.ClusterStackVersionsResponseMessageBodyReader;
import com.wellerix.migration.am2cm.server.ambari.client.providers.ClustersResponseMessageBodyReader;
import com.wellerix.migration.am2cm.server.ambari.client.providers.ConfigsResponseMessageBodyReader;
import com.wellerix.migration.am2cm.server.ambari.client.providers.HostsResponseMessageBodyReader;
import com.wellerix.migration.am2cm.server.ambari.client.providers.NameNodeInfoResponseMessageBodyReader;
import com.wellerix.migration.am2cm.server.ambari.client.providers.RepositoryVersionsResponseMessageBodyReader;
import com.wellerix.migration.am2cm.server.ambari.client.providers.ServiceComponentInfoResponseMessageBodyReader;
import com.wellerix.migration.am2cm.server.ambari.client.providers.ServiceComponentsResponseMessageBodyReader;
import com.wellerix.migration.am2cm.server.ambari.client.providers.ServicesResponseMessageBodyReader;
import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServer;
import com.wellerix.migration.am2cm.server.cm.servers.CmServer;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.springframework.stereotype.Component;

@Component
public class RestClient {
  /**
   * Credentials come from the AmbariServer. Providers passed by the caller are registered before
   * the nine fixed response readers below, so a call with no extra providers still gets all nine.
   */
  public Client getAmbariRestClient(AmbariServer ambariServer, Class<?>... providerClasses) throws KeyManagementException, NoSuchAlgorithmException {
    HttpAuthenticationFeature feature = HttpAuthenticationFeature.basic(ambariServer.getUsername(), ambariServer.getPassword());
    ClientConfig clientConfig = getInitialClientConfig(feature, providerClasses);
    clientConfig.register(ClustersResponseMessageBodyReader.class);
    clientConfig.register(HostsResponseMessageBodyReader.class);
    clientConfig.register(ClusterStackVersionsResponseMessageBodyReader.class);
    clientConfig.register(RepositoryVersionsResponseMessageBodyReader.class);
    clientConfig.register(ServicesResponseMessageBodyReader.class);
    clientConfig.register(ConfigsResponseMessageBodyReader.class);
    clientConfig.register(ServiceComponentInfoResponseMessageBodyReader.class);
    clientConfig.register(ServiceComponentsResponseMessageBodyReader.class);
    clientConfig.register(NameNodeInfoResponseMessageBodyReader.class);
    // create ssl context that validates server certificates against the default trust store
    return ClientBuilder.newBuilder()
            .withConfig(clientConfig)
            .sslContext(getSslContext())
            .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
            .build();
  }

  /**
   * Shared by both factories. An empty varargs array registers only authentication and Jackson; an
   * explicitly passed null array makes the loop throw NullPointerException.
   */
  private ClientConfig getInitialClientConfig(HttpAuthenticationFeature feature, Class<?>... providerClasses) {
    // Basic authentication and register the JSON feature
    ClientConfig clientConfig = new ClientConfig();
    clientConfig.register(feature);
    clientConfig.register(JacksonFeature.class);
    for (Class<?> providerClass : providerClasses) {
      clientConfig.register(providerClass);
    }
    return clientConfig;
  }

  /**
   * Creates a new TLS context for each client. It has no key managers, so no client certificate is
   * offered, and one trust manager whose server check is handed to defaultTrustManager.
   * checkClientTrusted is only consulted when this side acts as a TLS server.
   */
  private SSLContext getSslContext() throws NoSuchAlgorithmException, KeyManagementException {
    SSLContext sslcontext = SSLContext.getInstance("TLS");
    sslcontext.init(null, new TrustManager[]{new X509TrustManager() {
      @Override
      public void checkClientTrusted(X509Certificate[] chain, String authType) {
      }

      @Override
      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Each server handshake builds a new default trust manager and lets it validate the chain.
        // Any failure, including not finding a default manager, surfaces as CertificateException
        // and aborts the handshake.
        defaultTrustManager().checkServerTrusted(chain, authType);
      }

      @Override
      public X509Certificate[] getAcceptedIssuers() {
        return null;
      }
    }}, new SecureRandom());
    return sslcontext;
  }

  /**
   * Initialising the factory with a null KeyStore makes it use the JVM's default trust store, and
   * the first X509TrustManager returned is used. Lookup errors are rethrown as
   * CertificateException to fit checkServerTrusted's signature, and if no manager is X509 the
   * method throws instead of returning null.
   */
  private static X509TrustManager defaultTrustManager() throws CertificateException {
    try {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init((KeyStore) null);
      for (TrustManager tm : tmf.getTrustManagers()) {
        if (tm instanceof X509TrustManager) {
          return (X509TrustManager) tm;
        }
      }
    } catch (GeneralSecurityException e) {
      throw new CertificateException(e);
    }
    throw new CertificateException("No default X509TrustManager available");
  }

  /**
   * Same as getAmbariRestClient but with the CmServer admin credentials and without the fixed
   * readers, so any decoding beyond Jackson must come from the providers passed in.
   */
  public Client getCmRestClient(CmServer cmServer, Class<?>... providerClasses) throws NoSuchAlgorithmException, KeyManagementException {
    HttpAuthenticationFeature feature = HttpAuthenticationFeature.basic(cmServer.getAdminUser(), cmServer.getAdminPwd());
    ClientConfig clientConfig = getInitialClientConfig(feature, providerClasses);
    return ClientBuilder.newBuilder()
            .withConfig(clientConfig)
            .sslContext(getSslContext())
            .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
            .build();
  }
}
