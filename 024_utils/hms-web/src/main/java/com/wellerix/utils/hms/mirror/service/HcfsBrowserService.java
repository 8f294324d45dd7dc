package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.HcfsConfigProfile;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.HcfsConfigProfileRepository;

import java.io.IOException;
import java.net.URI;
import java.util.Optional;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Tests an HCFS profile by listing the root of its default namespace through Hadoop's FileSystem.
 */
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class HcfsBrowserService {

    private final HcfsConfigProfileRepository profileRepository;

    public HcfsBrowserService(HcfsConfigProfileRepository profileRepository) {
        this.profileRepository = profileRepository;
    }

    public HcfsConfigProfile.HcfsTestResult testProfile(String profileKey) {
        long start = System.currentTimeMillis();
        try {
            Optional<HcfsConfigProfile> profile = profileRepository.findByKey(profileKey);
            if (profile.isEmpty()) {
                return failed(start, "HCFS profile not found: " + profileKey);
            }
            String namespace = profile.get().getDefaultNamespace();
            if (namespace == null || namespace.isBlank()) {
                return failed(start, "HCFS profile " + profileKey + " has no default namespace");
            }
            Configuration conf = new Configuration();
            try (FileSystem fs = FileSystem.newInstance(URI.create(namespace), conf)) {
                int entries = fs.listStatus(new Path(namespace + "/")).length;
                return HcfsConfigProfile.HcfsTestResult.builder()
                        .status(HcfsConfigProfile.HcfsTestResult.Status.SUCCESS)
                        .details("Listed " + entries + " entries at the root of " + namespace)
                        .durationMs(System.currentTimeMillis() - start)
                        .build();
            }
        } catch (RepositoryException | IOException | IllegalArgumentException e) {
            return failed(start, e.getMessage());
        }
    }

    private static HcfsConfigProfile.HcfsTestResult failed(long start, String message) {
        return HcfsConfigProfile.HcfsTestResult.builder()
                .status(HcfsConfigProfile.HcfsTestResult.Status.FAILED)
                .errorMessage(message)
                .durationMs(System.currentTimeMillis() - start)
                .build();
    }
}
