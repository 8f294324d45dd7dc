/*
 * Renders the "login" view for GET /login, always supplying an empty list under the "clients"
 * model attribute.
 */
package com.wellerix.migration.cma.agent.server.web.login;

import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class LoginController {
	@GetMapping("/login")
	public String getLoginPage(Model model) {
		List<Object> clientRegistrations = List.of();
		model.addAttribute("clients", clientRegistrations);
		return "login";
	}
}
