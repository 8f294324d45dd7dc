/*
 * Admin REST endpoints under /admin/oauth2-clients list, create, update and delete OAuth2 client
 * registrations, and load an authorization server's configuration. Each handler passes its input
 * to OAuth2ClientService and turns the service result into a view object through
 * OAuth2ClientHelper. Request bodies are bean-validated before the service runs, and update and
 * delete select a client by the registration id in the path.
 */
package com.wellerix.migration.cma.authorization.server.web.oauth_clients;

import jakarta.validation.Valid;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController("Auth OAuth2 Client")
@RequestMapping("/admin/oauth2-clients")
public class OAuth2ClientController {

  private final OAuth2ClientService oauth2ClientService;

  public OAuth2ClientController(OAuth2ClientService oauth2ClientService) {
    this.oauth2ClientService = oauth2ClientService;
  }

  @GetMapping
  public List<OAuth2ClientView> getOAuth2Client() {
    // The helper's list form converts the whole service result in one call.
    return OAuth2ClientHelper.toOAuth2Clients(oauth2ClientService.getOAuth2Clients());
  }

  /**
   * A body that fails its constraints is rejected with 400 before the service is called; success
   * answers 201 Created with the new client's view.
   */
  @PostMapping
  @ResponseStatus(HttpStatus.CREATED)
  public OAuth2ClientView createOAuth2Client(@Valid @RequestBody CreateOAuth2ClientRequest request) {
    return OAuth2ClientHelper.toOAuth2ClientView(oauth2ClientService.createOAuth2Client(request));
  }

  /**
   * The path id selects the client to change and the validated body carries its new values;
   * success answers 200 with the updated view.
   */
  @PutMapping("/{registrationId}")
  public OAuth2ClientView updateOAuth2Client(@PathVariable(name = "registrationId") String registrationId,
                                             @Valid @RequestBody UpdateOAuth2ClientRequest request) {
    return OAuth2ClientHelper.toOAuth2ClientView(oauth2ClientService.updateOAuth2Client(registrationId, request));
  }

  /**
   * Success answers 204 No Content with an empty body.
   */
  @DeleteMapping("/{registrationId}")
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public void deleteOAuth2Client(@PathVariable(name = "registrationId") String registrationId) {
    oauth2ClientService.deleteOAuth2Client(registrationId);
  }

  /**
   * POST carries a validated body describing which server settings to load, and the service result
   * is returned as a configuration view.
   */
  @PostMapping("/load-server-settings")
  public OAuth2ServerConfigurationView loadOAuth2ServerConfiguration(@Valid @RequestBody LoadOAuth2ServerConfigurationRequest request) {
    return OAuth2ClientHelper.toOAuth2ServerConfigurationView(oauth2ClientService.loadOAuth2ServerConfiguration(request));
  }
}
