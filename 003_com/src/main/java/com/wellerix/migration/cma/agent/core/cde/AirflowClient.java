/*
 * Collects every job of type airflow from a virtual cluster's REST API, downloads each job's DAG
 * source and the files of the resources it mounts, and turns them into AirflowDag objects.
 * getAirflows runs the whole flow in a fixed order: get a bearer token, list all resources with
 * their file listings, list the jobs, fetch DAG sources in parallel, regex-parse them into
 * cross-DAG links, then download the remaining pool files in parallel and build the results. The
 * name-to-resource map built early is read by every later step. The HTTP, paging and encoding
 * helpers are called only from that flow. A failed single download or source parse is logged and
 * skipped, while a failed token request, listing or setup step ends the call with a
 * RuntimeException.
 */
package com.wellerix.migration.cma.agent.core.cde;

import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Fetches Airflow jobs and their associated resource pool files from a CDE Virtual Cluster API.
 *
 * <p>Algorithm:
 * <ol>
 *   <li>Obtain a Knox JWT token via HTTP Basic Auth to {@code knoxtoken/api/v1/token}.</li>
 *   <li>List airflow jobs: {@code /jobs?limit=100&offset=0&orderby=name&orderasc=true
 *       &includeTotal=true&filter=type[eq]airflow} (paginated via {@code meta.hasNext}).</li>
 *   <li>For each airflow job, list its resource pool files and download them.</li>
 * </ol>
 *
 * <p>Does not throw on individual resource/download failures; logs warnings and continues.
 */
@Component
public class AirflowClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(AirflowClient.class);

    /**
     * Shared by all calls and worker threads. Turning off unknown-property failures lets the DTOs
     * below declare only the fields this class reads, so extra keys in API responses don't break
     * parsing.
     */
    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Sent as limit for both the jobs and the resources listings. Paging advances the offset by
     * the batch size actually returned, not by this constant.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * Used as the connect timeout of a built client and as the request timeout for the token and
     * listing calls.
     */
    private static final int TIMEOUT_SECONDS = 30;
    /**
     * Request timeout used only for file downloads, whose bodies are read whole into memory.
     */
    private static final int DOWNLOAD_TIMEOUT_SECONDS = 120;

    // -----------------------------------------------------------------------
    // DTOs — mirror CDE API JSON shapes
    // -----------------------------------------------------------------------

    private static class TokenResponse {
        /**
         * Matches the JSON key of the token response. obtainKnoxToken treats a null or empty value
         * as a failed login.
         */
        @SuppressWarnings("unused")
        public String access_token;
    }

    private static class MetaDto {
        /**
         * Stays false when the key is absent, which ends a paging loop after the current page.
         */
        @SuppressWarnings("unused")
        public boolean hasNext;
    }

    private static class JobsResponse {
        /**
         * May be null in a page; the listing loop treats null as an empty batch, which also stops
         * paging.
         */
        @SuppressWarnings("unused")
        public List<JobDto> jobs;
        @SuppressWarnings("unused")
        public MetaDto meta;
    }

    private static class JobDto {
        @SuppressWarnings("unused")
        public String name;
        @SuppressWarnings("unused")
        public String id;
        /**
         * Null for jobs without airflow details. getAirflows substitutes an empty AirflowDto, so
         * such jobs still produce an AirflowDag with an empty id and dagFile.
         */
        @SuppressWarnings("unused")
        public AirflowDto airflow;
        /**
         * Mount entries with a null resourceName are dropped everywhere mounts are read.
         */
        @SuppressWarnings("unused")
        public List<MountDto> mounts;
        @SuppressWarnings("unused")
        public ScheduleDto schedule;
    }

    private static class AirflowDto {
        /**
         * Key for rawAnalyses and all cross-DAG maps. A job whose dagID is null or empty gets no
         * source analysis and no links.
         */
        @SuppressWarnings("unused")
        public String dagID;
        /**
         * Path inside a mounted resource, compared exactly with the paths in that resource's file
         * listing.
         */
        @SuppressWarnings("unused")
        public String dagFile;
        /**
         * Added to the job's mounts when pool files are collected and grouped, but never searched
         * for the DAG file.
         */
        @SuppressWarnings("unused")
        public String pythonEnvResourceName;
    }

    private static class MountDto {
        @SuppressWarnings("unused")
        public String resourceName;
    }

    private static class ScheduleDto {
        /**
         * Copied to the result as cron, with null mapped to an empty string.
         */
        @SuppressWarnings("unused")
        public String cronExpression;
        @SuppressWarnings("unused")
        public boolean paused;
        @SuppressWarnings("unused")
        public boolean enabled;
    }

    private static class ResourcesResponse {
        @SuppressWarnings("unused")
        public List<ResourceDto> resources;
        @SuppressWarnings("unused")
        public MetaDto meta;
    }

    private static class ResourceDto {
        @SuppressWarnings("unused")
        public String name;
        /**
         * Flat listing that includes folders. Only entries with isFolder false are matched or
         * downloaded.
         */
        @SuppressWarnings("unused")
        public List<ResourceFileDto> files;
    }

    private static class ResourceFileDto {
        @SuppressWarnings("unused")
        public String path;
        @SuppressWarnings("unused")
        public boolean isFolder;
    }

    // -----------------------------------------------------------------------
    // Instance state
    // -----------------------------------------------------------------------

    private final HttpClient httpClient;
    /**
     * Thread count for both fixed pools in getAirflows. newFixedThreadPool rejects values below
     * one with IllegalArgumentException, which getAirflows wraps like any other failure.
     */
    private final int downloadParallelism;

    // -----------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------

    /** Spring DI constructor — builds an {@link HttpClient} internally. */
    @Autowired
    public AirflowClient(ScanProperties scanProperties) {
        // Left null, so each getAirflows call builds its own client. The test constructor supplies
        // a client instead.
        this.httpClient = null; // built lazily in getAirflows()
        this.downloadParallelism = scanProperties.getCde().getAirflowDownloadParallelism();
    }

    /** Package-private test constructor — accepts a pre-built {@link HttpClient}. */
    AirflowClient(HttpClient httpClient, int downloadParallelism) {
        this.httpClient = httpClient;
        this.downloadParallelism = downloadParallelism;
    }

    // -----------------------------------------------------------------------
    // Public API
    // -----------------------------------------------------------------------

    /**
     * Fetches all airflow jobs and their resource pool files.
     *
     * @param cmUser       CDP Management Console username
     * @param cmPassword   CDP Management Console password
     * @param vcApiUrl     Virtual Cluster API base URL
     * @param resourcesDir base directory to store downloaded resource files; the directory
     *                     is created if it does not exist
     * @return list of AirflowDag objects, one per airflow job
     * @throws RuntimeException if authentication fails or the job listing request fails
     */
    public List<AirflowDag> getAirflows(String cmUser, String cmPassword, String vcApiUrl, String resourcesDir) {
        LOGGER.info("Fetching airflows from {}", vcApiUrl);
        try {
            // A local copy leaves the field unchanged, and every lambda below captures this one
            // client for the whole call.
            HttpClient httpClient = (this.httpClient != null) ? this.httpClient : buildHttpClient();

            // Only the host is used, to derive the token endpoint. A malformed URL throws
            // URISyntaxException, which is wrapped by the catch at the end.
            java.net.URI parsed = new java.net.URI(vcApiUrl);
            String host = parsed.getHost();
            // Strip trailing slash — the paths appended below begin with "/"
            String baseUrl = vcApiUrl.endsWith("/") ? vcApiUrl.substring(0, vcApiUrl.length() - 1) : vcApiUrl;

            // Step 1: Obtain Knox JWT token via HTTP Basic Auth
            String token = obtainKnoxToken(httpClient, host, cmUser, cmPassword);
            LOGGER.debug("Knox token obtained for host {}", host);

            // Step 1b: List all resources (directories + files) to get exact file paths
            // Maps: resourceName → ResourceDto
            List<ResourceDto> resources = listResources(httpClient, baseUrl, token);
            // Keyed by resource name. A later resource with the same name replaces the earlier
            // one, and a resource without a name can't be reached from any mount.
            Map<String, ResourceDto> resourceMap = new LinkedHashMap<>();
            for (ResourceDto r : resources) {
                if (r.name != null) {
                    resourceMap.put(r.name, r);
                }
            }
            LOGGER.debug("Fetched {} resources", resources.size());

            // Step 2: List all airflow jobs (paginated)
            List<JobDto> jobs = listAirflowJobs(httpClient, baseUrl, token);
            LOGGER.info("Found {} airflow jobs", jobs.size());

            // Step 2b: Download DAG .py files for all jobs in parallel.
            // dagPoolName is the mounted resource that holds the DAG file.
            record JobWithContent(JobDto job, String dagContent, String dagPoolName) {}
            // Own pool sized by downloadParallelism. The finally block shuts it down even when a
            // join throws.
            java.util.concurrent.ExecutorService dagPool =
                    java.util.concurrent.Executors.newFixedThreadPool(downloadParallelism);
            List<JobWithContent> jobContents;
            try {
                // One future per job, in job order. Each yields a JobWithContent whose dagContent
                // and dagPoolName stay null when the job has no dagFile or mounts, or when no
                // mount lists that file. Only dagContent stays null when the download fails.
                List<java.util.concurrent.CompletableFuture<JobWithContent>> dagFutures = jobs.stream()
                        .map(job -> java.util.concurrent.CompletableFuture.supplyAsync(() -> {
                            String dagContent = null;
                            String dagPoolName = null;
                            AirflowDto dagAirflow = job.airflow;
                            if (dagAirflow != null && dagAirflow.dagFile != null && !dagAirflow.dagFile.isEmpty()
                                    && job.mounts != null) {
                                List<String> mountNames = job.mounts.stream()
                                        .filter(m -> m.resourceName != null).map(m -> m.resourceName)
                                        .collect(java.util.stream.Collectors.toList());
                                // Returns the first mount, in mount order, whose listing holds
                                // dagFile exactly. For example, with mounts [a, b] that both list
                                // dags/x.py, the result is a.
                                String resName = findResourceForFile(dagAirflow.dagFile, mountNames, resourceMap);
                                if (resName != null) {
                                    // Set before the download, so step 2d skips this file even
                                    // when fetching it fails.
                                    dagPoolName = resName;
                                    try {
                                        byte[] bytes =
                                                downloadResourceFile(httpClient, baseUrl, token, resName, dagAirflow.dagFile);
                                        // Decoded as UTF-8 for regex analysis and for the
                                        // dagContent of the result.
                                        dagContent = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
                                    } catch (Exception ex) {
                                        LOGGER.warn("Failed to download DAG file {} from {}: {}",
                                                dagAirflow.dagFile, resName, ex.getMessage());
                                    }
                                }
                            }
                            return new JobWithContent(job, dagContent, dagPoolName);
                        }, dagPool))
                        .toList();
                // Joining in list order keeps jobContents aligned with jobs. Anything the supplier
                // does not catch is rethrown by join inside a CompletionException and aborts the
                // whole call.
                jobContents = dagFutures.stream()
                        .map(java.util.concurrent.CompletableFuture::join)
                        .toList();
            } finally {
                // On the normal path every future has already been joined, so shutdown only lets
                // the idle threads end.
                dagPool.shutdown();
            }

            // Step 2c: Source analysis pass — builds cross-DAG edges
            Map<String, DagAnalysisResult> rawAnalyses = new HashMap<>();
            // Only jobs with fetched source and a non-empty dagID are analysed. If two jobs share
            // a dagID, the later job's analysis replaces the earlier one.
            for (JobWithContent jc : jobContents) {
                if (jc.dagContent() != null) {
                    String dagId = jc.job().airflow != null && jc.job().airflow.dagID != null
                            ? jc.job().airflow.dagID : "";
                    if (!dagId.isEmpty()) {
                        rawAnalyses.put(dagId, parseDagSource(jc.dagContent()));
                    }
                }
            }
            // Reverse index from dataset URI to the DAG ids that declare it as an outlet. Step 3
            // uses it to fill triggeredBy for the DAGs that consume that dataset.
            Map<String, Set<String>> datasetProducers = new HashMap<>();
            for (Map.Entry<String, DagAnalysisResult> e : rawAnalyses.entrySet()) {
                for (String dsUri : e.getValue().datasetOutlets()) {
                    datasetProducers.computeIfAbsent(dsUri, k -> new HashSet<>()).add(e.getKey());
                }
            }
            // Both maps are inverted: each target DAG id maps to the ids of the DAGs that name it
            // through trigger_dag_id or an ExternalTaskMarker. Step 3 looks them up by the job's
            // own id.
            Map<String, Set<String>> triggerMap = new HashMap<>();
            Map<String, Set<String>> markerMap = new HashMap<>();
            for (Map.Entry<String, DagAnalysisResult> e : rawAnalyses.entrySet()) {
                for (String target : e.getValue().triggerTargets()) {
                    triggerMap.computeIfAbsent(target, k -> new HashSet<>()).add(e.getKey());
                }
                for (String target : e.getValue().markerTargets()) {
                    markerMap.computeIfAbsent(target, k -> new HashSet<>()).add(e.getKey());
                }
            }

            // Step 2d: Collect non-DAG resource files for download (skip DAG file duplicates)
            Set<String> dagFileKeys = new HashSet<>();
            for (JobWithContent jc : jobContents) {
                if (jc.dagPoolName() != null && jc.job().airflow != null
                        && jc.job().airflow.dagFile != null && !jc.job().airflow.dagFile.isEmpty()) {
                    // Keys use the form pool::path, the same form used by seen below. The set
                    // spans all jobs, so a DAG file of any job is never downloaded again as a pool
                    // file.
                    dagFileKeys.add(jc.dagPoolName() + "::" + jc.job().airflow.dagFile);
                }
            }

            // Null when no directory is given. Files are then still downloaded so their size is
            // known, but nothing is written and pathToResourceOnAgent stays empty.
            Path resourcesBase = (resourcesDir != null && !resourcesDir.isEmpty()) ? Path.of(resourcesDir) : null;
            // Removes duplicates across jobs that mount the same pool, so each pool file is queued
            // once.
            Set<String> seen = new HashSet<>();
            record PendingDownload(String poolName, String filePath) {}
            List<PendingDownload> pendingDownloads = new ArrayList<>();
            for (JobWithContent jc : jobContents) {
                JobDto job = jc.job();
                // A placeholder keeps the pythonEnvResourceName check below free of null checks.
                AirflowDto airflow = job.airflow != null ? job.airflow : new AirflowDto();
                List<String> allMounts = new ArrayList<>();
                if (job.mounts != null) {
                    job.mounts.stream().filter(m -> m.resourceName != null)
                              .map(m -> m.resourceName).forEach(allMounts::add);
                }
                if (airflow.pythonEnvResourceName != null && !airflow.pythonEnvResourceName.isEmpty()) {
                    allMounts.add(airflow.pythonEnvResourceName);
                }
                for (String poolName : allMounts) {
                    ResourceDto poolDto = resourceMap.get(poolName);
                    if (poolDto == null || poolDto.files == null) continue;
                    for (ResourceFileDto f : poolDto.files) {
                        // Skips folders, DAG files already fetched in step 2b, versioned artifacts
                        // such as dag-3.py or pipeline-12.json, and files already queued. seen.add
                        // is tested last, so a file is marked only once it passes the other
                        // checks.
                        if (!f.isFolder && f.path != null
                                && !dagFileKeys.contains(poolName + "::" + f.path)
                                && !isVersionedArtifact(f.path)
                                && seen.add(poolName + "::" + f.path)) {
                            pendingDownloads.add(new PendingDownload(poolName, f.path));
                        }
                    }
                }
            }

            // Step 2e: Download non-DAG resources in parallel, build pool→file map
            Map<String, Map<String, AirflowDag.Resource>> poolResourceMap = new java.util.concurrent.ConcurrentHashMap<>();
            // Created before any task starts, so parallel writes share an existing base. A failure
            // here aborts the whole call.
            if (resourcesBase != null) {
                Files.createDirectories(resourcesBase);
            }
            java.util.concurrent.ExecutorService resPool =
                    java.util.concurrent.Executors.newFixedThreadPool(downloadParallelism);
            try {
                List<java.util.concurrent.CompletableFuture<Void>> resFutures = pendingDownloads.stream()
                        .map(pd -> java.util.concurrent.CompletableFuture.runAsync(() -> {
                            try {
                                // The task catches every exception, so one failed file never stops
                                // the other downloads.
                                byte[] content = downloadResourceFile(httpClient, baseUrl, token, pd.poolName(), pd.filePath());
                                long size = content.length;
                                String agentPath = "";
                                if (resourcesBase != null) {
                                    // The pool name and file path are joined under the base. For
                                    // example, base /r, pool p and file a/b.txt give /r/p/a/b.txt.
                                    Path outPath = resourcesBase.resolve(pd.poolName()).resolve(pd.filePath());
                                    Path baseAbs = resourcesBase.toAbsolutePath().normalize();
                                    Path outAbs = outPath.toAbsolutePath().normalize();
                                    // Rejects a target that normalizes to a place outside the
                                    // base, or to the base itself, such as a path with ..
                                    // segments. The catch below turns this into a warning and
                                    // skips only that file.
                                    if (!outAbs.startsWith(baseAbs) || outAbs.equals(baseAbs)) {
                                        throw new IllegalArgumentException(
                                                "Resource path resolves outside the resources directory: "
                                                + pd.poolName() + "/" + pd.filePath());
                                    }
                                    Files.createDirectories(outPath.getParent());
                                    Files.write(outPath, content);
                                    agentPath = outPath.toString();
                                }
                                // Both map levels are concurrent because tasks for the same pool
                                // write at the same time. Files are keyed by path, so the order
                                // within a pool follows the map, not the listing.
                                poolResourceMap.computeIfAbsent(pd.poolName(), k -> new java.util.concurrent.ConcurrentHashMap<>())
                                               .put(pd.filePath(), AirflowDag.Resource.builder()
                                                       .name(pd.filePath()).size(size)
                                                       .pathToResourceOnAgent(agentPath).build());
                            } catch (Exception ex) {
                                LOGGER.warn("Failed to download resource file {}/{}: {}",
                                        pd.poolName(), pd.filePath(), ex.getMessage());
                            }
                        }, resPool))
                        .toList();
                // Waits for every download before step 3 reads poolResourceMap. Because each task
                // catches its own errors, join normally completes.
                resFutures.forEach(java.util.concurrent.CompletableFuture::join);
            } finally {
                resPool.shutdown();
            }

            // Step 3: Build AirflowDag objects with per-mount resource pools
            List<AirflowDag> result = new ArrayList<>();
            // Produces one AirflowDag per job, in listing order, including jobs whose source could
            // not be fetched.
            for (JobWithContent jc : jobContents) {
                JobDto job = jc.job();
                AirflowDto airflow = job.airflow != null ? job.airflow : new AirflowDto();
                ScheduleDto schedule = job.schedule != null ? job.schedule : new ScheduleDto();
                String dagId = airflow.dagID != null ? airflow.dagID : "";

                // Null when the job had no fetched source or an empty dagID, which leaves
                // operators, triggers and triggeredBy empty.
                DagAnalysisResult analysis = rawAnalyses.get(dagId);

                // TreeSets remove duplicates and give the output lists a sorted, stable order.
                Set<String> operators = new java.util.TreeSet<>();
                Set<String> triggers = new java.util.TreeSet<>();
                Set<String> triggeredBy = new java.util.TreeSet<>();
                if (analysis != null) {
                    operators.addAll(analysis.operators());
                    // Outgoing links combine trigger_dag_id targets, marker targets and, in the
                    // loop below, every other DAG whose inlets include one of this DAG's outlets.
                    triggers.addAll(analysis.triggerTargets());
                    triggers.addAll(analysis.markerTargets());
                    // For example, if DAG A lists outlet ds1 and DAG B schedules on
                    // Dataset("ds1"), A gets B in triggers here, and B gets A in triggeredBy
                    // through datasetProducers below.
                    for (String dsUri : analysis.datasetOutlets()) {
                        for (Map.Entry<String, DagAnalysisResult> other : rawAnalyses.entrySet()) {
                            if (!other.getKey().equals(dagId) && other.getValue().datasetInlets().contains(dsUri)) {
                                triggers.add(other.getKey());
                            }
                        }
                    }
                    // Incoming links combine this DAG's own sensor sources, DAGs that trigger or
                    // mark it, and the producers of its inlets other than itself.
                    triggeredBy.addAll(analysis.sensorSources());
                    triggeredBy.addAll(triggerMap.getOrDefault(dagId, Set.of()));
                    triggeredBy.addAll(markerMap.getOrDefault(dagId, Set.of()));
                    for (String dsUri : analysis.datasetInlets()) {
                        for (String producer : datasetProducers.getOrDefault(dsUri, Set.of())) {
                            if (!producer.equals(dagId)) {
                                triggeredBy.add(producer);
                            }
                        }
                    }
                }

                // Build one ResourcePool per mount for this job
                List<AirflowDag.ResourcePool> resourcePools = new ArrayList<>();
                // Rebuilds the same mount list as step 2d, so each pool whose files were queued
                // for this job is found again.
                List<String> allMounts = new ArrayList<>();
                if (job.mounts != null) {
                    job.mounts.stream().filter(m -> m.resourceName != null)
                              .map(m -> m.resourceName).forEach(allMounts::add);
                }
                if (airflow.pythonEnvResourceName != null && !airflow.pythonEnvResourceName.isEmpty()) {
                    allMounts.add(airflow.pythonEnvResourceName);
                }
                for (String poolName : allMounts) {
                    Map<String, AirflowDag.Resource> filesInPool = poolResourceMap.get(poolName);
                    // Pools with no downloaded files are left out. A pool mounted by several jobs
                    // appears in each of their results with the same Resource entries.
                    if (filesInPool != null && !filesInPool.isEmpty()) {
                        resourcePools.add(AirflowDag.ResourcePool.builder()
                                .poolName(poolName)
                                .resources(new ArrayList<>(filesInPool.values()))
                                .build());
                    }
                }

                // Missing fields become empty strings. airflowVersion is always empty here.
                result.add(AirflowDag.builder()
                        .name(job.name != null ? job.name : "")
                        .id(dagId)
                        .dagFile(airflow.dagFile != null ? airflow.dagFile : "")
                        .cron(schedule.cronExpression != null ? schedule.cronExpression : "")
                        .active(schedule.enabled)
                        .paused(schedule.paused)
                        .operators(new ArrayList<>(operators))
                        .triggers(new ArrayList<>(triggers))
                        .triggeredBy(new ArrayList<>(triggeredBy))
                        .airflowVersion("")
                        .dagContent(jc.dagContent() != null ? jc.dagContent() : "")
                        .resourcePools(resourcePools)
                        .build());
            }

            return result;

        } catch (Exception e) {
            // Any exception from the steps or helpers, including an uncaught error from a parallel
            // task, is logged with its stack trace and rethrown wrapped, so callers see one
            // RuntimeException type.
            LOGGER.error("Failed to fetch airflows from {}: {}", vcApiUrl, e.getMessage(), e);
            throw new RuntimeException("Failed to fetch airflows: " + e.getMessage(), e);
        }
    }

    // -----------------------------------------------------------------------
    // Internal helpers
    // -----------------------------------------------------------------------

    private HttpClient buildHttpClient() throws Exception {
        // Only the connect timeout is set here. Each HttpRequest sets its own request timeout.
        return HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(TIMEOUT_SECONDS))
                .build();
    }

    /**
     * Obtains a Knox JWT access token via HTTP Basic Auth.
     * Host "cde-xxx.example.com" maps to Knox endpoint
     * {@code service.example.com/gateway/authtkn/knoxtoken/api/v1/token}
     * (first segment replaced with "service").
     */
    private String obtainKnoxToken(HttpClient httpClient, String host,
                                   String user, String password) throws Exception {
        // Replaces the first host label with service, for example vc1.cluster.local becomes
        // service.cluster.local. A host without a dot is left unchanged.
        String serviceHost = host.replaceFirst("^[^.]+\\.", "service.");
        String tokenUrl = "https://" + serviceHost + "/gateway/authtkn/knoxtoken/api/v1/token";

        byte[] credBytes = (user + ":" + password).getBytes(StandardCharsets.UTF_8);
        byte[] encoded = Base64.getEncoder().encode(credBytes);
        // Wipe raw credential bytes — Base64 will be wiped after credentials String is built
        java.util.Arrays.fill(credBytes, (byte) 0);
        String credentials = new String(encoded, StandardCharsets.UTF_8);
        java.util.Arrays.fill(encoded, (byte) 0);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(tokenUrl))
                .header("Authorization", "Basic " + credentials)
                .GET()
                .timeout(Duration.ofSeconds(TIMEOUT_SECONDS))
                .build();

        // Any status other than 200 fails. The message carries only the status code, not the
        // response body.
        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new RuntimeException(
                    "Knox token request failed with HTTP " + response.statusCode());
        }

        TokenResponse tokenResponse = MAPPER.readValue(response.body(), TokenResponse.class);
        if (tokenResponse.access_token == null || tokenResponse.access_token.isEmpty()) {
            throw new RuntimeException("Knox token response did not contain access_token");
        }
        return tokenResponse.access_token;
    }

    /**
     * Lists all airflow jobs from the Jobs API using query-param pagination.
     */
    private List<JobDto> listAirflowJobs(HttpClient httpClient, String baseUrl, String token)
            throws Exception {
        // Collects every page before returning. Any failed page throws, so a partial listing is
        // never returned.
        List<JobDto> jobs = new ArrayList<>();
        int offset = 0;

        // Stops on a missing meta, hasNext false or an empty page. The empty-page check ends the
        // loop even when the server reports hasNext with no jobs.
        while (true) {
            // The filter value is percent-encoded because its brackets are not allowed raw in a
            // query, while the other parameters contain only safe characters.
            String url = baseUrl + "/jobs"
                    + "?limit=" + PAGE_SIZE
                    + "&offset=" + offset
                    + "&orderby=name&orderasc=true"
                    + "&includeTotal=true"
                    + "&filter=" + encode("type[eq]airflow");

            String body = httpGet(httpClient, url, token, TIMEOUT_SECONDS);
            JobsResponse page = MAPPER.readValue(body, JobsResponse.class);

            List<JobDto> batch = page.jobs != null ? page.jobs : List.of();
            jobs.addAll(batch);

            if (page.meta == null || !page.meta.hasNext || batch.isEmpty()) {
                break;
            }
            // Moves by the count actually received, for example offsets 0, 100, 200 for full
            // pages.
            offset += batch.size();
        }

        return jobs;
    }

    /**
     * Lists all resources from the Resources API, with files included.
     * Used to look up the exact file paths of each resource.
     */
    private List<ResourceDto> listResources(HttpClient httpClient, String baseUrl, String token)
            throws Exception {
        // Same paging rules as listAirflowJobs. includeFiles makes each resource carry the file
        // listing that the lookups and pool downloads rely on.
        List<ResourceDto> resources = new ArrayList<>();
        int offset = 0;

        while (true) {
            String url = baseUrl + "/resources"
                    + "?limit=" + PAGE_SIZE
                    + "&offset=" + offset
                    + "&includeFiles=true"
                    + "&includeTotal=true";

            String body = httpGet(httpClient, url, token, TIMEOUT_SECONDS);
            ResourcesResponse page = MAPPER.readValue(body, ResourcesResponse.class);

            List<ResourceDto> batch = page.resources != null ? page.resources : List.of();
            resources.addAll(batch);

            if (page.meta == null || !page.meta.hasNext || batch.isEmpty()) {
                break;
            }
            offset += batch.size();
        }

        return resources;
    }

    /**
     * Downloads a single file from the CDE Resources API.
     * URL: {@code {baseUrl}/resources/{resourceName}/{encodedFilePath}}
     */
    private byte[] downloadResourceFile(HttpClient httpClient, String baseUrl, String token,
                                        String resourceName, String filePath) throws Exception {
        // The resource name is encoded as one segment and the file path segment by segment, so
        // slashes stay separators. For example, dags/my dag.py becomes dags/my%20dag.py.
        String url = baseUrl + "/resources/" + encode(resourceName) + "/" + encodePath(filePath);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .header("Authorization", "Bearer " + token)
                .GET()
                .timeout(Duration.ofSeconds(DOWNLOAD_TIMEOUT_SECONDS))
                .build();

        // The whole body is buffered in memory. Callers use its length as the resource size.
        HttpResponse<byte[]> response =
                httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() != 200) {
            throw new RuntimeException(
                    "File download failed with HTTP " + response.statusCode()
                    + " for " + resourceName + "/" + filePath);
        }
        return response.body();
    }

    /** Issues a Bearer-authenticated GET on the CDE API and returns the body as a string. */
    private String httpGet(HttpClient httpClient, String url, String token, int timeoutSeconds)
            throws Exception {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .header("Authorization", "Bearer " + token)
                .GET()
                .timeout(Duration.ofSeconds(timeoutSeconds))
                .build();

        HttpResponse<String> response =
                httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        // Any non-200 status throws, and the message includes the full URL for the log.
        if (response.statusCode() != 200) {
            throw new RuntimeException(
                    "API request failed with HTTP " + response.statusCode() + " for URL: " + url);
        }
        return response.body();
    }

    /**
     * Finds the resource name for the given file from the mount list
     * by matching the exact file path against each mounted resource's file listing.
     */
    private String findResourceForFile(String filePath, List<String> mounts,
                                       Map<String, ResourceDto> resourceMap) {
        // Checks mounts in the given order and returns the first whose listing holds a non-folder
        // entry equal to filePath. Mounts missing from resourceMap or lacking a listing are
        // skipped, and null means no match.
        for (String mountName : mounts) {
            ResourceDto res = resourceMap.get(mountName);
            if (res == null || res.files == null) continue;
            for (ResourceFileDto f : res.files) {
                if (!f.isFolder && filePath.equals(f.path)) {
                    return mountName;
                }
            }
        }
        return null;
    }

    // -----------------------------------------------------------------------
    // DAG .py source parsing — regex-based
    // -----------------------------------------------------------------------

    private record DagAnalysisResult(
            Set<String> operators,
            Set<String> triggerTargets,
            Set<String> markerTargets,
            Set<String> sensorSources,
            Set<String> datasetOutlets,
            Set<String> datasetInlets) {}

    /**
     * These two names are removed from the operator set. Their calls are read only for cross-DAG
     * links.
     */
    private static final Set<String> CROSS_DAG_NAMES = Set.of("ExternalTaskSensor", "TriggerDagRunOperator");

    /**
     * Captures the rest of the line after import in any from-airflow import, for example
     * BashOperator from from airflow.operators.bash import BashOperator. NAME_PAT then splits the
     * names.
     */
    private static final Pattern IMPORT_OP_PAT = Pattern.compile("from\\s+airflow[\\w.]*\\s+import\\s+([^\n]+)");
    private static final Pattern NAME_PAT = Pattern.compile("[A-Za-z_]\\w*");
    /**
     * Anchored at the end, so a name counts only when it ends in Operator, Sensor or Decorator and
     * starts with an uppercase letter.
     */
    private static final Pattern OP_NAME_PAT = Pattern.compile("[A-Z]\\w*(?:Operator|Sensor|Decorator)$");
    /**
     * Finds call sites, which also catches operators reached through a module prefix, such as
     * bash.BashOperator(...).
     */
    private static final Pattern USAGE_OP_PAT = Pattern.compile("([A-Z]\\w*(?:Operator|Sensor|Decorator))\\s*\\(");
    /**
     * Captures the variable name and the first quoted argument of an assignment such as upstream =
     * Dataset("ds1").
     */
    private static final Pattern DATASET_VAR_PAT = Pattern.compile("(\\w+)\\s*=\\s*Dataset\\s*\\(\\s*[\"']([^\"']+)[\"']");
    private static final Pattern DATASET_LITERAL_PAT = Pattern.compile("Dataset\\s*\\(\\s*[\"']([^\"']+)[\"']");
    /**
     * Matches the keyword anywhere in the source, not only inside a TriggerDagRunOperator call.
     */
    private static final Pattern TRIGGER_DAG_ID_PAT = Pattern.compile("trigger_dag_id\\s*=\\s*[\"']([^\"']+)[\"']");
    private static final Pattern EXTERNAL_TASK_MARKER_PAT = Pattern.compile("ExternalTaskMarker\\s*\\(");
    private static final Pattern EXTERNAL_TASK_SENSOR_PAT = Pattern.compile("ExternalTaskSensor\\s*\\(");
    private static final Pattern EXTERNAL_DAG_ID_PAT = Pattern.compile("external_dag_id\\s*=\\s*[\"']([^\"']+)[\"']");
    /**
     * DOTALL lets the list span several lines. The capture stops at the first closing bracket.
     */
    private static final Pattern OUTLETS_LIST_PAT = Pattern.compile("outlets\\s*=\\s*\\[([^\\]]*)]", Pattern.DOTALL);
    private static final Pattern OUTLETS_VAR_PAT = Pattern.compile("outlets\\s*=\\s*(\\w+)\\b");
    /**
     * Matches only the start of a schedule assignment. parseDagSource decides how to read the
     * value from its first character.
     */
    private static final Pattern SCHEDULE_EQ_PAT = Pattern.compile("schedule\\s*=\\s*");
    private static final Pattern INLETS_LIST_PAT = Pattern.compile("inlets\\s*=\\s*\\[([^\\]]*)]", Pattern.DOTALL);
    private static final Pattern BRACKET_BLOCK_PAT = Pattern.compile("\\[([^\\]]*)]", Pattern.DOTALL);
    private static final Pattern VAR_START_PAT = Pattern.compile("(\\w+)\\b");

    /**
     * Builds a DagAnalysisResult by applying the patterns above to the source after quoted blocks
     * and comments are stripped. Dataset variables are resolved first, because the outlet and
     * inlet steps look names up in that map.
     */
    private DagAnalysisResult parseDagSource(String src) {
        try {
            // Remove triple-quoted strings and single-line comments to reduce false positives
            src = src.replaceAll("(?s)\"\"\".*?\"\"\"", "\"\"");
            src = src.replaceAll("(?s)'''.*?'''", "''");
            src = src.replaceAll("#[^\n]*", "");

            // Build dataset variable -> URI map (e.g. upstream = Dataset("s3://...") -> "s3://...")
            Map<String, String> datasetVarToUri = new LinkedHashMap<>();
            // A later assignment to the same variable name overwrites the earlier URI.
            Matcher m = DATASET_VAR_PAT.matcher(src);
            while (m.find()) {
                datasetVarToUri.put(m.group(1), m.group(2));
            }

            // Operators: from airflow imports
            Set<String> operators = new HashSet<>();
            m = IMPORT_OP_PAT.matcher(src);
            while (m.find()) {
                Matcher nm = NAME_PAT.matcher(m.group(1));
                while (nm.find()) {
                    String name = nm.group();
                    if (OP_NAME_PAT.matcher(name).matches() && !CROSS_DAG_NAMES.contains(name)) {
                        operators.add(name);
                    }
                }
            }
            // Also: operators used inline
            m = USAGE_OP_PAT.matcher(src);
            // Adds operators used without an airflow import line, such as classes reached through
            // an alias.
            while (m.find()) {
                String name = m.group(1);
                if (!CROSS_DAG_NAMES.contains(name)) {
                    operators.add(name);
                }
            }

            // Trigger targets: TriggerDagRunOperator(trigger_dag_id="...")
            Set<String> triggerTargets = new HashSet<>();
            // Each trigger_dag_id value becomes an outgoing link to that DAG id.
            m = TRIGGER_DAG_ID_PAT.matcher(src);
            while (m.find()) {
                triggerTargets.add(m.group(1));
            }

            // Marker targets: ExternalTaskMarker(external_dag_id="...")
            Set<String> markerTargets = new HashSet<>();
            m = EXTERNAL_TASK_MARKER_PAT.matcher(src);
            while (m.find()) {
                // Looks for external_dag_id only within the 500 characters that start at the call,
                // clipped at the end of the source.
                String window = src.substring(m.start(), Math.min(m.start() + 500, src.length()));
                Matcher dm = EXTERNAL_DAG_ID_PAT.matcher(window);
                while (dm.find()) {
                    markerTargets.add(dm.group(1));
                }
            }

            // Sensor sources: ExternalTaskSensor(external_dag_id="...")
            Set<String> sensorSources = new HashSet<>();
            m = EXTERNAL_TASK_SENSOR_PAT.matcher(src);
            while (m.find()) {
                // Same windowed search as for markers. Here the ids are DAGs that this one waits
                // on, so they feed triggeredBy.
                String window = src.substring(m.start(), Math.min(m.start() + 500, src.length()));
                Matcher dm = EXTERNAL_DAG_ID_PAT.matcher(window);
                while (dm.find()) {
                    sensorSources.add(dm.group(1));
                }
            }

            // Dataset outlets: outlets=[Dataset(...)] or outlets=[dataset_var]
            Set<String> datasetOutlets = new HashSet<>();
            m = OUTLETS_LIST_PAT.matcher(src);
            while (m.find()) {
                // Collects both literal Dataset URIs and known Dataset variables named inside the
                // list.
                datasetOutlets.addAll(urisFromBlock(m.group(1), datasetVarToUri));
            }
            // The list form doesn't match here because '[' is not a word character. A bare name
            // counts only when it was assigned a Dataset.
            m = OUTLETS_VAR_PAT.matcher(src);
            while (m.find()) {
                String varName = m.group(1);
                if (datasetVarToUri.containsKey(varName)) {
                    datasetOutlets.add(datasetVarToUri.get(varName));
                }
            }

            // Dataset inlets: schedule=[Dataset(...)] / schedule=Dataset(...) / schedule=dataset_var
            Set<String> datasetInlets = new HashSet<>();
            // For example, schedule="@daily" takes the last branch, finds the word daily, which is
            // no Dataset variable, and adds nothing. schedule=None is ignored the same way.
            m = SCHEDULE_EQ_PAT.matcher(src);
            while (m.find()) {
                // Only the next 500 characters are examined, and leading whitespace is dropped
                // before the first character is checked.
                String rest = src.substring(m.end(), Math.min(m.end() + 500, src.length()));
                String stripped = rest.stripLeading();
                if (stripped.startsWith("[")) {
                    Matcher bm = BRACKET_BLOCK_PAT.matcher(stripped);
                    if (bm.find()) {
                        datasetInlets.addAll(urisFromBlock(bm.group(1), datasetVarToUri));
                    }
                } else if (stripped.startsWith("Dataset")) {
                    // A single Dataset call is read from its first 200 characters, which covers
                    // literals and any known variable names within that span.
                    datasetInlets.addAll(urisFromBlock(stripped.substring(0, Math.min(200, stripped.length())), datasetVarToUri));
                } else {
                    // Takes the first word anywhere in the window and adds its URI only when it
                    // names a Dataset variable.
                    Matcher vm = VAR_START_PAT.matcher(stripped);
                    if (vm.find()) {
                        String varName = vm.group(1);
                        if (datasetVarToUri.containsKey(varName)) {
                            datasetInlets.add(datasetVarToUri.get(varName));
                        }
                    }
                }
            }
            // Also pick up inlets=[Dataset(...)]
            m = INLETS_LIST_PAT.matcher(src);
            // The inlets= lists on tasks count as inputs just like schedules.
            while (m.find()) {
                datasetInlets.addAll(urisFromBlock(m.group(1), datasetVarToUri));
            }

            return new DagAnalysisResult(operators, triggerTargets, markerTargets,
                    sensorSources, datasetOutlets, datasetInlets);
        } catch (Exception e) {
            // Any exception yields an empty analysis, so the job still appears in the output, only
            // without operators or links.
            LOGGER.warn("DAG source analysis failed: {}", e.getMessage());
            return new DagAnalysisResult(Set.of(), Set.of(), Set.of(), Set.of(), Set.of(), Set.of());
        }
    }

    /**
     * Returns literal Dataset URIs in the block plus the URI of every known variable whose name
     * appears as a whole word. For example, the block 'up, Dataset("ds2")' with up mapped to ds1
     * gives {ds1, ds2}.
     */
    private Set<String> urisFromBlock(String block, Map<String, String> datasetVarToUri) {
        Set<String> uris = new HashSet<>();
        Matcher m = DATASET_LITERAL_PAT.matcher(block);
        while (m.find()) {
            uris.add(m.group(1));
        }
        for (Map.Entry<String, String> e : datasetVarToUri.entrySet()) {
            // A pattern is compiled per variable and per call. Pattern.quote keeps names matched
            // literally.
            if (java.util.regex.Pattern.compile("\\b" + java.util.regex.Pattern.quote(e.getKey()) + "\\b")
                    .matcher(block).find()) {
                uris.add(e.getValue());
            }
        }
        return uris;
    }

    /**
     * Versioned names such as dag-12.py or pipeline-3.json are left out of pool downloads.
     */
    private static final Pattern VERSIONED_DAG_PAT = Pattern.compile("^dag-\\d+\\.py$");
    private static final Pattern VERSIONED_PIPELINE_PAT = Pattern.compile("^pipeline-\\d+\\.json$");

    private static boolean isVersionedArtifact(String filePath) {
        // Only the last path element is tested, so dags/dag-12.py is skipped but dag-v2.py is
        // kept.
        String name = Path.of(filePath).getFileName().toString();
        return VERSIONED_DAG_PAT.matcher(name).matches() || VERSIONED_PIPELINE_PAT.matcher(name).matches();
    }

    /** Percent-encodes a string for use as a single URL path segment. */
    private static String encode(String s) {
        // URLEncoder form-encodes a space as '+'. Replacing it gives %20, which paths expect. A
        // literal '+' was already encoded as %2B, so this replace doesn't touch it.
        return URLEncoder.encode(s, StandardCharsets.UTF_8)
                         .replace("+", "%20");
    }

    /** Splits a file path on '/' and percent-encodes each segment independently. */
    private static String encodePath(String path) {
        // The -1 limit keeps empty segments, so a//b stays a//b and a trailing slash is preserved
        // after encoding.
        return Arrays.stream(path.split("/", -1))
                     .map(AirflowClient::encode)
                     .collect(java.util.stream.Collectors.joining("/"));
    }
}
