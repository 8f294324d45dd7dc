package com.wellerix.migration.cma.authorization.server.web.oauth_clients;

import org.springframework.data.repository.ListCrudRepository;

/**
 * External OIDC providers (table oauth2_client), keyed by registration id.
 */
public interface OAuth2ClientRepository extends ListCrudRepository<OAuth2Client, String> {
}
