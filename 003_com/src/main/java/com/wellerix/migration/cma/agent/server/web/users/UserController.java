package com.wellerix.migration.cma.agent.server.web.users;

import com.wellerix.migration.cma.agent.server.users.CmaUserService;
import com.wellerix.migration.cma.master.commons.security.LoggedInUser;

import java.security.Principal;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The web service for managing users. Any calls require the CMA_ADMIN role.
 *
 */
@RestController
@RequestMapping(value = "/users")
@PreAuthorize("hasRole('CMA_ADMIN')")
public class UserController {

  private final CmaUserService cmaUserService;


  /**
   * With a single constructor, Spring injects the service without an annotation.
   */
  public UserController(CmaUserService cmaUserService) {
    this.cmaUserService = cmaUserService;
  }

  /**
   * Get the current logged in user.
   *
   * @param principal the login principal object
   * @return the logged in user
   */
  @GetMapping("/current")
  public LoggedInUser getCurrentUser(java.security.Principal principal) {
    // Class-level CMA_ADMIN check runs first, so callers without that role are refused before the
    // service is asked.
    return cmaUserService.getLoggedInUser(principal);
  }

}
