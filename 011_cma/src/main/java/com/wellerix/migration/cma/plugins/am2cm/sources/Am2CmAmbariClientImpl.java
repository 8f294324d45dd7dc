/*
 * Fetches Ambari service-component info for the am2cm plugin, answering from a cache rooted in a
 * configured directory before it calls the Ambari REST API. Spring runs initAmbariClientCache
 * after injection; it resolves the cache path against the injected root directory and installs the
 * cache on the parent DefaultAmbariClient. Each lookup reports progress for the current
 * transition, taken from the shared Context. It sends IN_PROGRESS only when the server is
 * contacted, COMPLETED on a cache hit, a fetch or a 404, and ERROR before rethrowing any other
 * failure as ApiException.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.clients.ambari.AmbariClientCache;
import com.wellerix.migration.cma.commons.clients.ambari.DefaultAmbariClient;
import com.wellerix.migration.cma.commons.clients.ambari.model.components.ServiceComponentInfoResponse;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.State;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.transitions.TransitionCreationEventProvider;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import jakarta.annotation.PostConstruct;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.core.MediaType;

import java.nio.file.Path;

import org.apache.commons.text.CaseUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class Am2CmAmbariClientImpl extends DefaultAmbariClient implements Am2CmAmbariClient {

  private static final Logger LOGGER = LoggerFactory.getLogger(Am2CmAmbariClientImpl.class);

  @Value("${AM2CM_ROOT}") private String am2cmRootDir;
  private final ApplicationProperties.TransitionProperties.AmbariClientCacheProperties cacheProperties;
  private final TransitionCreationEventProvider transitionCreationEventProvider;
  private final Context context;

  public Am2CmAmbariClientImpl(ApplicationProperties applicationProperties,
                               TransitionCreationEventProvider transitionCreationEventProvider,
                               Context context) {
    this.cacheProperties = applicationProperties.getTransition().getAmbariClientCache();
    this.transitionCreationEventProvider = transitionCreationEventProvider;
    this.context = context;
  }

  @PostConstruct
  public void initAmbariClientCache() {
    StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
    // PathUtils' substitutor, built from the root directory, fills in any variables in the
    // configured path; the result becomes the cache directory.
    Path cacheDir = Path.of(pathVariableSubstitutor.replace(cacheProperties.getPath()));
    super.setAmbariClientCache(new AmbariClientCache(cacheDir));
  }

  @Override
  public ServiceComponentInfoResponse getServiceComponentInfo(SourceServer sourceServer, String clusterId,
                                                              String serviceName, String componentName) {
    // One label serves every state of this lookup. For example, componentName HIVE_METASTORE and
    // serviceName HIVE give "Getting <i>HiveMetastore (Hive)</i> info from Ambari".
    final String msg = "Getting <i>%s (%s)</i> info from Ambari".formatted(
        CaseUtils.toCamelCase(componentName, true, '_'),
        CaseUtils.toCamelCase(serviceName, true, '_')
    );
    // Read before the try so that each catch branch reports against the same transition.
    Transition transition = context.getTransitionContext().getTransition();
    // The REST client is opened even on a cache hit, and try-with-resources closes it on every
    // exit, including the catch paths.
    try (Client client = getAmbariRestClient(BasicAuthRestServerFactory.create(sourceServer))) {
      // The cache key is the server host followed by the REST path segments, so the key differs
      // between servers for the same cluster and component.
      String[] requestPath = {sourceServer.getHost(), "clusters", clusterId, "services", serviceName,
          "components", componentName};
      ServiceComponentInfoResponse serviceComponentInfoResponse =
          getResponseFromCache(ServiceComponentInfoResponse.class, sourceServer, requestPath);
      // A null means a cache miss; only then is IN_PROGRESS published and the server called.
      if (serviceComponentInfoResponse == null) {
        transitionCreationEventProvider.publishTransitionCreationEvent(transition.getId(),
            transition.getSourceServerId(), transition.getSourceClusterId(), msg, State.IN_PROGRESS);
        serviceComponentInfoResponse = client.target(getApiUrl(sourceServer.getServerUrl()))
            .path("clusters")
            .path(clusterId)
            .path("services")
            .path(serviceName)
            .path("components")
            .path(componentName)
            .request(MediaType.TEXT_PLAIN)
            .get(ServiceComponentInfoResponse.class);
        // Only a successful fetch reaches this line, so 404s and failures are not cached and a
        // later call asks the server again.
        addResponseToCache(serviceComponentInfoResponse, sourceServer, requestPath);
      }
      transitionCreationEventProvider.publishTransitionCreationEvent(transition.getId(),
          transition.getSourceServerId(), transition.getSourceClusterId(), msg, State.COMPLETED);
      return serviceComponentInfoResponse;
    } catch (NotFoundException e) {
      // A 404 is taken to mean the component is absent: the step is reported COMPLETED and an
      // empty response is returned instead of an error.
      transitionCreationEventProvider.publishTransitionCreationEvent(transition.getId(),
          transition.getSourceServerId(), transition.getSourceClusterId(), msg, State.COMPLETED);
      return new ServiceComponentInfoResponse();
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting the service {} component {} details from the {} server!",
          serviceName, componentName, sourceServer.getServerUrl(), e);
      transitionCreationEventProvider.publishTransitionCreationEvent(transition.getId(),
          transition.getSourceServerId(), transition.getSourceClusterId(), msg, State.ERROR);
      throw new ApiException(e);
    }
  }

}
