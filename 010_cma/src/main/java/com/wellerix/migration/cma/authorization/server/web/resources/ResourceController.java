/*
 * Serves GET /admin/resources by asking ResourceService for the resources and mapping them to
 * views with ResourceMapper. The service is its only state.
 */
package com.wellerix.migration.cma.authorization.server.web.resources;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lists the resources (with their scopes) that policies are made of, under /admin/resources.
 */
@RestController("Auth Resource")
@RequestMapping("/admin/resources")
public class ResourceController {

	private final ResourceService resourceService;

	public ResourceController(ResourceService resourceService) {
		this.resourceService = resourceService;
	}

	@GetMapping
	public List<ResourceView> getResources() {
		return ResourceMapper.toResourcesView(resourceService.getResources());
	}
}
