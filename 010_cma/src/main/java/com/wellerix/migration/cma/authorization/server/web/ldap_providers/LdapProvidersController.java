/*
 * REST endpoints for the single stored LDAP provider. Each handler delegates to
 * LdapProviderService and passes the entity it returns through LdapProviderMapper, so responses
 * are always LdapProviderView.
 */
package com.wellerix.migration.cma.authorization.server.web.ldap_providers;

import jakarta.validation.Valid;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController("Auth Ldap Providers")
@RequestMapping("/admin/ldap-provider")
public class LdapProvidersController {

  private final LdapProviderService ldapProviderService;

  public LdapProvidersController(LdapProviderService ldapProviderService) {
    this.ldapProviderService = ldapProviderService;
  }

  /**
   * Maps the entity as stored, with the vault reference rather than the resolved password; the
   * service returns null when no provider row exists, and that null goes to the mapper.
   */
  @GetMapping
  public LdapProviderView getLdapProvider() {
    return LdapProviderMapper.toLdapProviderView(ldapProviderService.getLdapProvider());
  }

  /**
   * Fails with a 400 through SingleLdapProviderAllowedException when a provider already exists,
   * because only one row is kept.
   */
  @PostMapping
  @ResponseStatus(HttpStatus.CREATED)
  public LdapProviderView createLdapProvider(@Valid @RequestBody UpsertLdapProviderRequest request) {
    return LdapProviderMapper.toLdapProviderView(ldapProviderService.createLdapProvider(request));
  }

  /**
   * Overwrites every field of the existing row and throws LdapProviderNotFoundException if there
   * is none yet.
   */
  @PutMapping
  public LdapProviderView updateLdapProvider(@Valid @RequestBody UpsertLdapProviderRequest request) {
    return LdapProviderMapper.toLdapProviderView(ldapProviderService.updateLdapProvider(request));
  }

}
