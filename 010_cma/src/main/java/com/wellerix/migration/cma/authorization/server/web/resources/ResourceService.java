/*
 * Reads resource entities from the repository, all at once or by name, and builds CmaResource
 * objects carrying each resource's name and scope names.
 */
package com.wellerix.migration.cma.authorization.server.web.resources;

import com.wellerix.migration.cma.authorization.server.entities.Resource;
import com.wellerix.migration.cma.authorization.server.entities.ResourceScope;
import com.wellerix.migration.cma.authorization.server.federation.dto.CmaResource;
import com.wellerix.migration.cma.authorization.server.repositories.ResourceRepository;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ResourceService {

	private final ResourceRepository resourceRepository;

	public static final String AUTH_RESOURCE_TYPE = "auth";
	public static final String SERVER_RESOURCE_TYPE = "server";
	public static final String AGENT_RESOURCE_TYPE = "agent";

	/**
	 * The three resource type names; Set.of throws on duplicate elements, so these constants must
	 * stay distinct.
	 */
	public final static Set<String> RESOURCE_TYPES = Collections.unmodifiableSet(Set.of(AUTH_RESOURCE_TYPE, SERVER_RESOURCE_TYPE, AGENT_RESOURCE_TYPE));


	public ResourceService(ResourceRepository resourceRepository) {
		this.resourceRepository = resourceRepository;
	}

	public List<Resource> getResources() {
		return resourceRepository.findAll();
	}

	public boolean resourceExists(String name) {
		return resourceRepository.existsById(name);
	}

	/**
	 * The name is the repository ID; an absent name raises ResourceNotFoundException, which the
	 * web layer turns into 404.
	 */
	public Resource getResource(String name) {
		return resourceRepository
				.findById(name)
				.orElseThrow(() -> new ResourceNotFoundException(name));
	}

	public List<CmaResource> getCmaResources() {
		return resourceRepository.findAll()
			.stream()
			.map(resourceEntity -> CmaResource.builder()
				.name(resourceEntity.getName())
				.scopes(new HashSet<>(resourceEntity.getScopes()
					.stream()
					.map(ResourceScope::getScopeName)
					.collect(Collectors.toSet())))
				.build())
			.toList();
	}
}
