package com.wellerix.migration.cma.authorization.server.web.oauth_clients;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.stereotype.Component;

/**
 * The external OIDC providers the login offers, as loaded by
 * {@link OAuth2ClientService#saveOAuth2ClientConfigurations()}. Kept apart from the service so the
 * security configuration can use it before the data layer is up.
 */
@Component
public class OAuth2ClientRegistrations implements ClientRegistrationRepository, Iterable<ClientRegistration> {

  private final Map<String, ClientRegistration> registrations = new ConcurrentHashMap<>();

  @Override
  public ClientRegistration findByRegistrationId(String registrationId) {
    return registrations.get(registrationId);
  }

  @Override
  public Iterator<ClientRegistration> iterator() {
    return registrations.values().iterator();
  }

  void replaceAll(Collection<ClientRegistration> clientRegistrations) {
    registrations.clear();
    clientRegistrations.forEach(registration -> registrations.put(registration.getRegistrationId(), registration));
  }
}
