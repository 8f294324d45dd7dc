/*
 * Converts resource entities into ResourceView records, flattening each entity's scope objects to
 * their scope names; the private constructor keeps this a static-only utility.
 */
package com.wellerix.migration.cma.authorization.server.web.resources;

import com.wellerix.migration.cma.authorization.server.entities.Resource;
import com.wellerix.migration.cma.authorization.server.entities.ResourceScope;

import java.util.List;
import java.util.stream.Collectors;

public class ResourceMapper {

	private ResourceMapper() { }

	public static List<ResourceView> toResourcesView(List<Resource> resourceEntities) {
		return resourceEntities.stream().map(ResourceMapper::toResourceView).toList();
	}

	public static ResourceView toResourceView(Resource resource) {
		return ResourceView.builder()
			.name(resource.getName())
			.scopes(resource.getScopes().stream().map(ResourceScope::getScopeName).collect(Collectors.toSet()))
			.build();
	}
}
