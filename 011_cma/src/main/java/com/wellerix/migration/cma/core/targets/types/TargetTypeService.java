/*
 * Copies target types from the definitions file into the database and answers lookups on them. For
 * each type definition, loading builds a fresh entity and unions its server instances with those
 * already stored under the same id. It then saves and flushes the whole list in one transaction.
 * Lookups accept either the id enum or its string name. An unknown name and a missing row both end
 * in TargetTypeNotFoundException.
 */
package com.wellerix.migration.cma.core.targets.types;

import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHostsDefinition;
import com.wellerix.migration.cma.commons.domain.targets.TargetServerDefinition;
import com.wellerix.migration.cma.commons.domain.targets.TargetServerInstanceDefinition;
import com.wellerix.migration.cma.commons.domain.targets.TargetType;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.core.targets.definitions.TargetDefinitionReader;
import com.wellerix.migration.cma.core.targets.definitions.TargetTypeDefinition;
import com.wellerix.migration.cma.core.targets.definitions.TargetsDefinition;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TargetTypeService {

    private final Logger LOGGER = LoggerFactory.getLogger(TargetTypeService.class);
    private final TargetTypeRepository targetTypeRepository;
    private final TargetDefinitionReader targetDefinitionReader;

    public TargetTypeService(final TargetTypeRepository targetTypeRepository,
            final TargetDefinitionReader targetDefinitionReader) {
        this.targetTypeRepository = targetTypeRepository;
        this.targetDefinitionReader = targetDefinitionReader;
    }

    @Transactional
    public List<TargetType> loadTargetTypes() {
        // Reads the current definitions through the reader and delegates, so both entry points
        // share the same merge and save steps.
        return loadTargetTypes(targetDefinitionReader.getTargetsDefinition());
    }

    @Transactional
    public List<TargetType> loadTargetTypes(final TargetsDefinition targetsDefinition) {
        final List<TargetType> targetTypes = targetsDefinition.getTargetTypes().stream()
                .map(targetTypeDefinition -> {
                    final TargetServerDefinition serverDefinition = targetTypeDefinition.getServer();
                    final TargetClusterHostsDefinition clusterHostsDefinition = targetTypeDefinition.getHosts();
                    final Set<TargetServerInstanceDefinition> serverInstanceDefinitions = new HashSet<>();

                    // get existing instances
                    final Optional<TargetType> targetType = targetTypeRepository.findById(targetTypeDefinition.getType());
                    // Stored instance definitions are carried over first, so instances missing
                    // from the new definition survive a reload. The HashSet keeps only one copy of
                    // entries that are equal by equals and hashCode.
                    targetType.ifPresent(type -> serverInstanceDefinitions.addAll(type.getServerInstanceDefinitions()));

                    // add new instances
                    if (serverDefinition.getInstances() != null) {
                        // When the definition has no instances list, only the stored ones remain,
                        // and a type not yet stored gets an empty set.
                        serverInstanceDefinitions.addAll(serverDefinition.getInstances());
                    }

                    // Every field except the instance set comes only from the definition and
                    // replaces what was stored for this id. The instance set is the only merged
                    // value.
                    return TargetType.builder()
                            .type(targetTypeDefinition.getType())
                            .name(targetTypeDefinition.getName())
                            .shortName(targetTypeDefinition.getShortName())
                            .svgIcon(targetTypeDefinition.getSvgIcon())
                            .configureSsh(targetTypeDefinition.isConfigureSsh())
                            .defaultSshPort(targetTypeDefinition.getDefaultSshPort())
                            .defaultSshUser(targetTypeDefinition.getDefaultSshUser())
                            .autoConfigureSsh(targetTypeDefinition.isAutoConfigureSsh())
                            .server(serverDefinition)
                            .hosts(clusterHostsDefinition)
                            .clusterCreationDefinitions(targetTypeDefinition.getConfigureCluster())
                            .serverCreationDefinitions(targetTypeDefinition.getConfigureServer())
                            .serverInstanceDefinitions(serverInstanceDefinitions)
                            .build();
                })
                .collect(Collectors.toList());
        // All built entities are written and flushed before returning. Types that are stored but
        // absent from the definition are neither changed nor removed.
        return targetTypeRepository.saveAllAndFlush(targetTypes);
    }

    @Transactional(readOnly = true)
    public List<TargetType> getTargetTypes() {
        // The result is ordered by the name column, which is the order the REST endpoint returns.
        return targetTypeRepository.findAllByOrderByName();
    }

    @Transactional(readOnly = true)
    public TargetType getTargetType(final String type) {
        try {
            // valueOf needs the exact constant name. Unknown text or a case mismatch throws
            // IllegalArgumentException, which is logged and then rethrown as the not-found
            // exception carrying the raw string.
            return getTargetType(TargetTypeId.valueOf(type));
        } catch (final IllegalArgumentException e) {
            LOGGER.error("An error occurred while getting the source type! sourceType=%s".formatted(type));
            throw new TargetTypeNotFoundException(type);
        }
    }

    @Transactional(readOnly = true)
    public TargetType getTargetType(final TargetTypeId type) {
        // An absent row becomes the not-found exception built from the enum's name.
        return targetTypeRepository.findById(type)
                .orElseThrow(() -> new TargetTypeNotFoundException(type));
    }

}
