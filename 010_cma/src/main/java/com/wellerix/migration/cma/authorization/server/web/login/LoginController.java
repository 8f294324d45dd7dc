package com.wellerix.migration.cma.authorization.server.web.login;

import static com.wellerix.migration.cma.authorization.server.config.WebConfig.ADMIN_APP_BASE_HREF;

import com.wellerix.migration.cma.authorization.server.config.SecurityConfig;
import com.wellerix.migration.cma.authorization.server.web.oauth_clients.OAuth2ClientRegistrations;

import java.util.List;
import java.util.stream.StreamSupport;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * The login pages the security chains redirect to: /login for the OAuth2 login (local, LDAP and
 * the external OIDC providers), /admin/login for the admin application. Both post back to their
 * own path.
 */
@Controller
public class LoginController {

    static final String LOGIN_VIEW = "login";

    private final OAuth2ClientRegistrations oAuth2ClientRegistrations;

    public LoginController(OAuth2ClientRegistrations oAuth2ClientRegistrations) {
        this.oAuth2ClientRegistrations = oAuth2ClientRegistrations;
    }

    @GetMapping(SecurityConfig.LOGIN)
    public String login(Model model) {
        model.addAttribute("loginUrl", SecurityConfig.LOGIN);
        model.addAttribute("registrations", StreamSupport.stream(oAuth2ClientRegistrations.spliterator(), false).toList());
        return LOGIN_VIEW;
    }

    @GetMapping(ADMIN_APP_BASE_HREF + SecurityConfig.LOGIN)
    public String adminLogin(Model model) {
        model.addAttribute("loginUrl", ADMIN_APP_BASE_HREF + SecurityConfig.LOGIN);
        model.addAttribute("registrations", List.of());
        return LOGIN_VIEW;
    }
}
