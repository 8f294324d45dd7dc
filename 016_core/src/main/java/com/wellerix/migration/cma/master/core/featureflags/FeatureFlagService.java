/*
 * Resolves the value in force for each registered flag, and writes or removes operator overrides.
 * Every read first confirms the key in the registry, then prefers a stored override row over the
 * definition's default, and the typed getters parse that string. Writes run in a transaction,
 * check their input before touching the repository, and publish an event with the key, the new
 * value and the prior value.
 */
package com.wellerix.migration.cma.master.core.featureflags;

import com.wellerix.migration.cma.extensions.spi.FeatureFlagType;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.featureflags.FeatureFlagChangedEvent;
import com.wellerix.migration.cma.master.commons.featureflags.RegisteredFeatureFlag;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Resolves effective feature flag values and manages operator overrides.
 *
 * <p>Resolution order: DB override → default from the registered definition.
 *
 * <p>Write operations (setOverride / deleteOverride) publish a {@link FeatureFlagChangedEvent}.
 */
@Service
@RequiredArgsConstructor
@Slf4j
public class FeatureFlagService {

    private final FeatureFlagRegistry registry;
    private final FeatureFlagOverrideRepository overrideRepository;
    private final ApplicationEventPublisher eventPublisher;

    /**
     * An unknown key throws even if an override row exists for it, because the repository is only
     * consulted for registered flags.
     */
    public String getEffectiveValue(String key) {
        RegisteredFeatureFlag flag = registry.find(key)
                .orElseThrow(() -> new FeatureFlagNotFoundException(key));
        return overrideRepository.findById(key)
                .map(FeatureFlagOverride::getValue)
                .orElse(flag.defaultValue());
    }

    /**
     * Only "true" in any letter case gives true; "false", "yes", "1" or anything else gives false.
     */
    public boolean getEffectiveBoolean(String key) {
        return Boolean.parseBoolean(getEffectiveValue(key));
    }

    public boolean getEffectiveBoolean(RegisteredFeatureFlag flag) {
        return getEffectiveBoolean(flag.key());
    }

    public String getEffectiveValue(RegisteredFeatureFlag flag) {
        return getEffectiveValue(flag.key());
    }

    /**
     * A value that is not a decimal integer, e.g. "abc", makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getEffectiveInteger(String key) {
        return Integer.parseInt(getEffectiveValue(key));
    }

    /**
     * Applies the override-then-default rule to each registered flag, one repository lookup per
     * flag, into a new map ordered as the registry iterates.
     */
    public Map<String, String> getEffectiveSnapshot() {
        Map<String, String> snapshot = new LinkedHashMap<>();
        for (RegisteredFeatureFlag flag : registry.getAll()) {
            snapshot.put(
                    flag.key(),
                    overrideRepository.findById(flag.key())
                            .map(FeatureFlagOverride::getValue)
                            .orElse(flag.defaultValue()));
        }
        return snapshot;
    }

    @Transactional
    public void setOverride(String key, String value, String updatedBy) {
        RegisteredFeatureFlag flag = registry.find(key)
                .orElseThrow(() -> new FeatureFlagNotFoundException(key));
        if (!flag.runtimeOverridable()) {
            throw new FeatureFlagNotOverridableException(key);
        }
        // Only INTEGER flags get a format check: "42" passes, while "4.2" or "abc" becomes a
        // ValidationException naming the flag.
        if (flag.type() == FeatureFlagType.INTEGER) {
            try {
                Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new ValidationException("Feature flag '" + key + "' takes an integer value, not '" + value + "'");
            }
        }
        // Read before saving so the event can report the prior value, whether an older override or
        // the default.
        String previous = getEffectiveValue(key);
        // An existing row is reused so that key is updated in place; updatedAt is stamped by the
        // entity's persist/update hook.
        FeatureFlagOverride override = overrideRepository.findById(key)
                .orElseGet(FeatureFlagOverride::new);
        override.setKey(key);
        override.setValue(value);
        override.setUpdatedBy(updatedBy);
        overrideRepository.save(override);
        log.info("Feature flag '{}' overridden to '{}' by {}", key, value, updatedBy);
        eventPublisher.publishEvent(new FeatureFlagChangedEvent(key, value, previous));
    }

    @Transactional
    public void deleteOverride(String key) {
        RegisteredFeatureFlag flag = registry.find(key)
                .orElseThrow(() -> new FeatureFlagNotFoundException(key));
        Optional<FeatureFlagOverride> existing = overrideRepository.findById(key);
        // With no row nothing changes, so the method returns without logging or publishing an
        // event.
        if (existing.isEmpty()) {
            return;
        }
        String previous = existing.get().getValue();
        String defaultValue = flag.defaultValue();
        overrideRepository.deleteById(key);
        log.info("Feature flag '{}' override removed; reverted to default '{}'", key, defaultValue);
        // The event's new value is the default the flag falls back to, and its previous value is
        // the removed override.
        eventPublisher.publishEvent(new FeatureFlagChangedEvent(key, defaultValue, previous));
    }

    public Optional<FeatureFlagOverride> getOverride(String key) {
        return overrideRepository.findById(key);
    }
}
