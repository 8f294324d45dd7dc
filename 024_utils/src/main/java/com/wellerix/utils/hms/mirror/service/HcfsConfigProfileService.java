package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.HcfsConfigProfile;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.HcfsConfigProfileRepository;

import java.util.Optional;

/**
 * HCFS profiles by key. The second and third collaborators belong to the web program (profile
 * config files and credentials); the plugin passes null and nothing here uses them.
 */
public class HcfsConfigProfileService {

    private final HcfsConfigProfileRepository repository;

    public HcfsConfigProfileService(HcfsConfigProfileRepository repository, Object configFiles, Object credentials) {
        this.repository = repository;
    }

    public HcfsConfigProfile save(HcfsConfigProfile profile) throws RepositoryException {
        return repository.save(profile);
    }

    public Optional<HcfsConfigProfile> findByKey(String key) throws RepositoryException {
        return key == null ? Optional.empty() : repository.findByKey(key);
    }
}
