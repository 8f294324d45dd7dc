/*
 * Stores HCFS config profiles in a concurrent map keyed by profile key, so saves, lookups and
 * deletes need no disk access and nothing outlives the process. Methods that return collections
 * hand back new copies, so callers can modify them without changing the store. The map's iteration
 * order is unspecified, so findAll, findAllIds and findKeySuffixesByPrefix have no guaranteed
 * order.
 */
package com.wellerix.utils.hmsm.cma.plugin.hcfs;

import com.wellerix.utils.hms.mirror.domain.HcfsConfigProfile;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.HcfsConfigProfileRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory implementation of HcfsConfigProfileRepository.
 * For CMA plugin use where we don't need persistence.
 */
public class InMemoryHcfsConfigProfileRepository implements HcfsConfigProfileRepository {

    /**
     * ConcurrentHashMap allows concurrent saves and reads without external locking, but it rejects
     * null keys and null values.
     */
    private final Map<String, HcfsConfigProfile> profiles = new ConcurrentHashMap<>();

    @Override
    public HcfsConfigProfile save(HcfsConfigProfile profile) throws RepositoryException {
        // A profile with a null key is returned unchanged but never stored. Saving a profile whose
        // key already exists replaces the earlier entry.
        if (profile != null && profile.getKey() != null) {
            profiles.put(profile.getKey(), profile);
        }
        return profile;
    }

    @Override
    public Optional<HcfsConfigProfile> findByKey(String id) throws RepositoryException {
        // A null id makes ConcurrentHashMap.get throw NullPointerException instead of returning an
        // empty Optional. The same holds for containsKey and remove below.
        return Optional.ofNullable(profiles.get(id));
    }

    @Override
    public boolean existsById(String id) throws RepositoryException {
        return profiles.containsKey(id);
    }

    @Override
    public Map<String, HcfsConfigProfile> findAll() throws RepositoryException {
        // The copy is a snapshot, so later saves or deletes do not show up in it.
        return new HashMap<>(profiles);
    }

    @Override
    public List<String> findAllIds() throws RepositoryException {
        return new ArrayList<>(profiles.keySet());
    }

    @Override
    public boolean delete(HcfsConfigProfile entity) throws RepositoryException {
        if (entity != null && entity.getKey() != null) {
            // Returns true only when an entry with that key was present, so deleting the same
            // profile twice gives true and then false.
            return profiles.remove(entity.getKey()) != null;
        }
        return false;
    }

    @Override
    public boolean deleteById(String id) throws RepositoryException {
        return profiles.remove(id) != null;
    }

    @Override
    public void deleteAll() throws RepositoryException {
        profiles.clear();
    }

    @Override
    public long count() throws RepositoryException {
        return profiles.size();
    }

    @Override
    public long getSizeInBytes() throws RepositoryException {
        // In-memory implementation doesn't have file storage
        return 0;
    }

    @Override
    public List<String> findKeySuffixesByPrefix(String prefix) throws RepositoryException {
        List<String> suffixes = new ArrayList<>();
        // Checks every key against the prefix. With prefix "plugin-left-profile-", the key
        // "plugin-left-profile-ns1" yields "ns1". An empty prefix returns every key whole.
        for (String key : profiles.keySet()) {
            if (key.startsWith(prefix)) {
                suffixes.add(key.substring(prefix.length()));
            }
        }
        return suffixes;
    }
}
