/*
 * Builds the authorization CSV data set. It merges resource definitions from every resource file
 * under one directory, reads hand-written policies, policy scopes, roles and role-policy links
 * from a data directory, and writes all of them back to that data directory. The directory
 * constructor reads and verifies the inputs. generateAuthArtifacts then derives one policy per
 * scope of each resource that no manual policy covers, and assigns those policies to the four
 * default roles by resource type. storeAuthArtifacts writes the union of manual and generated data
 * as sorted CSV files with headers. generateAuthArtifacts must run before storeAuthArtifacts,
 * because the generated fields stay null until it fills them. The output names equal the manual
 * input names, so each run rewrites its own inputs, and a later run reads the earlier generated
 * policies as manual ones.
 */
package com.wellerix.migration.cma.authorization.server.utils;

import com.wellerix.migration.cma.authorization.server.web.resources.ResourceService;
import com.wellerix.migration.cma.master.commons.resource.collectors.Scope;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.wellerix.migration.cma.master.commons.resource.collectors.Scope.DELETE;
import static com.wellerix.migration.cma.master.commons.resource.collectors.Scope.GET;
import static com.wellerix.migration.cma.master.commons.resource.collectors.Scope.POST;
import static com.wellerix.migration.cma.master.commons.resource.collectors.Scope.PUT;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.mapping;
import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toSet;

/**
 * This class must be used as the util to generate auth artifacts
 */
public class AuthArtifactsInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthArtifactsInitializer.class);
    /**
     * Output names written under the data directory; the policy and role names are also the manual
     * input files read from that same directory.
     */
    static final String RESOURCE_FILE_NAME = "resource.csv";
    static final String RESOURCE_SCOPE_FILE_NAME = "resource_scope.csv";
    static final String POLICY_FILE_NAME = "policy.csv";
    static final String POLICY_SCOPE_FILE_NAME = "policy_scope.csv";
    static final String ROLE_FILE_NAME = "role.csv";
    static final String ROLE_POLICY_FILE_NAME = "role_policy.csv";

    // Name prefixes of the source files with generated resources and their scopes
    private static final String SOURCE_RESOURCE_FILE_NAME_PREFIX = "resource.csv";
    /**
     * Matched with startsWith, so "resource.csv" picks up names such as "resource.csv" or
     * "resource.csv.extra" but never "resource_scope.csv", whose ninth character is "_" rather
     * than ".".
     */
    private static final String SOURCE_RESOURCE_SCOPE_FILE_NAME_PREFIX = "resource_scope.csv";

    /**
     * Each header is inserted as the first line of its output file; the policy and role headers
     * also fix the column counts checked on read.
     */
    private static final String RESOURCE_FILE_HEADER = "NAME,TYPE,VERSION";
    private static final String RESOURCE_SCOPE_HEADER = "RESOURCE_NAME,SCOPE_NAME";
    private static final String POLICY_FILE_HEADER = "NAME,RESOURCE_NAME,VERSION";
    private static final String POLICY_SCOPE_FILE_HEADER = "POLICY_NAME,SCOPE_NAME";
    private static final String ROLE_FILE_HEADER = "NAME,VERSION";
    private static final String ROLE_POLICY_FILE_HEADER = "ROLE_NAME,POLICY_NAME";

    // Resource types used as keys in GROUP_ROLE_SCOPES
    public static final String CMA_SERVER_AUTH_TYPE = "server";
    public static final String CMA_AGENT_AUTH_TYPE = "agent";
    public static final String CMA_AUTH_AUTH_TYPE = "auth";
    public static final String DEFAULT_AUTH_TYPE = "default";

    // Expected number of columns in each file, taken from its header
    static final int POLICY_COLUMNS = getColumnsNumber(POLICY_FILE_HEADER);
    /**
     * The counts come to 3 for policy.csv and 2 for the other three files; the readers demand
     * exactly this many fields on every non-comment line, header included.
     */
    static final int POLICY_SCOPE_COLUMNS = getColumnsNumber(POLICY_SCOPE_FILE_HEADER);
    static final int ROLE_COLUMNS = getColumnsNumber(ROLE_FILE_HEADER);
    static final int ROLE_POLICY_COLUMNS = getColumnsNumber(ROLE_POLICY_FILE_HEADER);
    /**
     * Used for both too few and too many fields, since the readers compare with != rather than <.
     */
    private static final String NO_ENOUGH_COLUMNS_MESSAGE = "No enough columns in line: %s, in file: %s";

    // Policy names could be like "<resource_name> Create", "<resource_name> Read", etc.
    private static final Map<Scope, String> SCOPE_POLICY_NAMES = Map.of(
            GET, "Read",
            POST, "Create",
            PUT, "Update",
            DELETE, "Delete"
    );
    /**
     * Added to role.csv on every run next to the manual roles, and the only roles that receive
     * generated policies.
     */
    private static final Set<String> DEFAULT_ROLES = Set.of(
            "ROLE_CMA_ADMIN",
            "ROLE_CMA_OPERATOR",
            "ROLE_CMA_MIGRATOR",
            "ROLE_CMA_VIEWER"
    );
    // Scopes allowed to each default role, per resource type
    private static final Map<String, Map<String, Set<Scope>>> GROUP_ROLE_SCOPES = Map.of(
            "ROLE_CMA_ADMIN", Map.of(
                    CMA_AUTH_AUTH_TYPE, Set.of(GET, PUT, POST, DELETE),
                    CMA_SERVER_AUTH_TYPE, Set.of(GET, PUT, POST, DELETE),
                    CMA_AGENT_AUTH_TYPE, Set.of(GET, PUT, POST, DELETE),
                    DEFAULT_AUTH_TYPE, Set.of(GET, PUT, POST, DELETE)
            ),
            "ROLE_CMA_OPERATOR", Map.of(
                    CMA_AUTH_AUTH_TYPE, Set.of(GET),
                    CMA_SERVER_AUTH_TYPE, Set.of(GET, PUT, POST, DELETE),
                    CMA_AGENT_AUTH_TYPE, Set.of(GET, PUT, POST, DELETE),
                    DEFAULT_AUTH_TYPE, Set.of(GET)
            ),
            "ROLE_CMA_MIGRATOR", Map.of(
                    CMA_AUTH_AUTH_TYPE, Set.of(GET),
                    CMA_SERVER_AUTH_TYPE, Set.of(GET, PUT, POST),
                    CMA_AGENT_AUTH_TYPE, Set.of(GET),
                    DEFAULT_AUTH_TYPE, Set.of(GET)
            ),
            "ROLE_CMA_VIEWER", Map.of(
                    CMA_AUTH_AUTH_TYPE, Set.of(GET),
                    CMA_SERVER_AUTH_TYPE, Set.of(GET),
                    CMA_AGENT_AUTH_TYPE, Set.of(GET),
                    DEFAULT_AUTH_TYPE, Set.of(GET)
            )
    );

    // Artifacts read from the generated resources and the manually defined data files
    @Getter
    private final Map<String, RestEndpointDefinition> generatedResources;
    /**
     * Policy name to resource name, taken from the first two columns of policy.csv.
     */
    @Getter
    private final Map<String, String> manualPolicies;
    /**
     * Policy name to its scope set, grouped from policy_scope.csv rows.
     */
    @Getter
    private final Map<String, Set<Scope>> manualPolicyScopes;
    /**
     * Role names from the first column of role.csv; the version column is dropped.
     */
    @Getter
    private final Set<String> manualRoles;
    /**
     * Role name to the set of policy names grouped from role_policy.csv.
     */
    @Getter
    private final Map<String, Set<String>> manualRolePolicy;

    // Artifacts produced by the generator
    @Getter
    @Setter
    private Map<String, String> generatedPolicies;
    /**
     * Generated policy name to a one-element set holding that policy's scope.
     */
    @Getter
    @Setter
    private Map<String, Set<Scope>> generatedPolicyScopes;
    /**
     * Holds entries only for the four default roles once generateRolePolicies has run.
     */
    @Getter
    @Setter
    private Map<String, Set<String>> generatedRolePolicies;

    /**
     * Expects the generated resources directory as args[0] and the data directory as args[1]; the
     * data directory is both read and written.
     */
    public static void main(String[] args) {
        // Fewer than two arguments exits with status 1 before anything is read.
        if (args.length < 2) {
            LOGGER.error("Output file path is required");
            System.exit(1);
        }
        String generatedResourcesDir = args[0];
        String dataDir = args[1];

        // Only IOException is caught; verification, column and parse failures are unchecked and
        // propagate out of main.
        try {
            // READ from generatedResourcesDir resource.csv, resource_scope.csv
            AuthArtifactsInitializer authArtifactsInitializer = new AuthArtifactsInitializer(
                    generatedResourcesDir, dataDir);
            // Generation must come before storing, since storeAuthArtifacts reads the generated
            // maps.
            authArtifactsInitializer.generateAuthArtifacts();
            authArtifactsInitializer.storeAuthArtifacts(dataDir);
        } catch (IOException e) {
            LOGGER.error("Error generating auth artifacts", e);
            System.exit(1);
        }
    }

    /**
     * Keeps the given maps as they are and runs no verification, unlike the directory constructor.
     */
    public AuthArtifactsInitializer(
            Map<String, RestEndpointDefinition> generatedResources,
            Map<String, String> manualPolicies,
            Map<String, Set<Scope>> manualPolicyScopes,
            Set<String> manualRoles,
            Map<String, Set<String>> manualRolePolicy
    ) {
        this.generatedResources = generatedResources;
        this.manualPolicies = manualPolicies;
        this.manualPolicyScopes = manualPolicyScopes;
        this.manualRoles = manualRoles;
        this.manualRolePolicy = manualRolePolicy;
    }

    /**
     * All five inputs are read before any check, so a malformed file fails with its parse
     * exception before verification runs.
     */
    public AuthArtifactsInitializer(String generatedResourcesDir, String dataDir) throws IOException {
        this(
                mergeRestResources(generatedResourcesDir, SOURCE_RESOURCE_FILE_NAME_PREFIX, SOURCE_RESOURCE_SCOPE_FILE_NAME_PREFIX),
                readCsvMap(Path.of(dataDir, POLICY_FILE_NAME), POLICY_COLUMNS),
                readPolicyScopes(Path.of(dataDir, POLICY_SCOPE_FILE_NAME), POLICY_SCOPE_COLUMNS),
                readCsvList(Path.of(dataDir, ROLE_FILE_NAME), ROLE_COLUMNS),
                readCsvMapList(Path.of(dataDir, ROLE_POLICY_FILE_NAME), ROLE_POLICY_COLUMNS)
        );
        // Policies are checked against the merged resources first, then roles against the manual
        // policy names only, so role_policy.csv cannot name generated policies.
        verifyManualPolicies(manualPolicies, manualPolicyScopes, generatedResources);
        verifyRoles(manualRoles, manualRolePolicy, manualPolicies.keySet());
    }

    //*****************************************************************************
    // MAIN FUNCTIONALITY

    void generateAuthArtifacts() {
        // Both generators must produce identical names, because getRolePolicies resolves each
        // policy-scope key through generatedPolicies.
        generatePolicies();
        generatePolicyScopes();
        // Runs after generation because it compares manual names with the generated ones.
        verifyGeneratedPolicies(manualPolicies, generatedPolicies);
        // Last, since getRolePolicies reads generatedPolicies, generatedPolicyScopes and
        // generatedResources.
        generateRolePolicies();
    }

    /**
     * Writes all six CSV files, each fully rewritten from the maps held here.
     */
    void storeAuthArtifacts(String dataDir) throws IOException {
        // Every merged resource is written, whether its policies are manual or generated.
        storeResources(generatedResources, dataDir);

        Map<String, String> allPolicies = new HashMap<>();
        allPolicies.putAll(manualPolicies);
        // Generated entries go in last and would win on a name clash, which
        // verifyGeneratedPolicies already rejects.
        allPolicies.putAll(generatedPolicies);
        Map<String, Set<Scope>> allPolicyScopes = new HashMap<>();
        allPolicyScopes.putAll(manualPolicyScopes);
        allPolicyScopes.putAll(generatedPolicyScopes);
        storePolicies(allPolicies, allPolicyScopes, dataDir);

        Set<String> allRoles = new HashSet<>();
        allRoles.addAll(manualRoles);
        // A default role also listed in role.csv is kept once, since both go into one set.
        allRoles.addAll(DEFAULT_ROLES);
        // Roles present in both maps get the union of their policy sets, e.g. a manual
        // ROLE_CMA_VIEWER -> {Custom} and a generated ROLE_CMA_VIEWER -> {users Read} become
        // {Custom, users Read}.
        Map<String, Set<String>> allRolePolicies = Stream.concat(
                        manualRolePolicy.entrySet().stream(),
                        generatedRolePolicies.entrySet().stream()
                )
                .collect(toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (list1, list2) -> {
                            // A new set is built so neither source set is modified.
                            Set<String> merged = new HashSet<>(list1);
                            merged.addAll(list2);
                            return merged;
                        }
                ));
        storeRoles(allRoles, allRolePolicies, dataDir);
    }

    // ****************************************************************************
    // GENERATE FUNCTIONS

    /**
     * Generated policies are created from generated resources.
     * Each one restEndpointDefinition generates a policy per scope: Read, Create, Update, Delete.
     * Data format:
     * <PolicyName>, <ResourceName>
     */
    void generatePolicies() {
        // Any manual policy pointing at a resource removes all of that resource's scopes from
        // generation, not only the scope it covers. For example, resource "users" with scopes
        // {GET, POST} and no manual policy yields "users Read" -> "users" and "users Create" ->
        // "users".
        this.generatedPolicies = generatedResources.values().stream()
                // Exclude resources with policies which are already defined manually
                .filter(definition -> !manualPolicies.containsValue(definition.getResourceName()))
                .flatMap(definition -> definition.getScopes().stream()
                        .map(scope -> new SimpleEntry<>(definition.getResourceName(), scope))
                )
                // Policy name generation must stay in sync with generatePolicyScopes
                .collect(toMap(
                        entry -> entry.getKey() + " " + SCOPE_POLICY_NAMES.get(entry.getValue()),
                        Map.Entry::getKey
                ));
    }

    /**
     * Generated policy scopes are created from generated resources.
     * Each one restEndpointDefinition generates a policy per scope: Read, Create, Update, Delete.
     * Data fomat:
     * <PolicyName>, <Scope>
     */
    void generatePolicyScopes() {
        // Keys are built exactly as in generatePolicies, so both maps share one key set; each
        // value is a one-element set, e.g. "users Create" -> {POST}.
        this.generatedPolicyScopes = generatedResources.values().stream()
                // Exclude resources with policies which are already defined manually
                .filter(definition -> !manualPolicies.containsValue(definition.getResourceName()))
                .flatMap(definition -> definition.getScopes().stream()
                        .map(scope -> new SimpleEntry<>(definition.getResourceName(), scope))
                )
                // Policy name generation must stay in sync with generatePolicies
                .collect(toMap(
                        entry -> entry.getKey() + " " + SCOPE_POLICY_NAMES.get(entry.getValue()),
                        entry -> Set.of(entry.getValue())
                ));
    }

    /**
     * Replaces any earlier map, including one given through the setter, with the policies of the
     * four default roles.
     */
    void generateRolePolicies() {
        this.generatedRolePolicies = new HashMap<>();

        generatedRolePolicies.put("ROLE_CMA_ADMIN", getRolePolicies("ROLE_CMA_ADMIN"));
        generatedRolePolicies.put("ROLE_CMA_OPERATOR", getRolePolicies("ROLE_CMA_OPERATOR"));
        generatedRolePolicies.put("ROLE_CMA_MIGRATOR", getRolePolicies("ROLE_CMA_MIGRATOR"));
        generatedRolePolicies.put("ROLE_CMA_VIEWER", getRolePolicies("ROLE_CMA_VIEWER"));
    }

    /**
     * Keeps a generated policy when the role's allowed scopes for the policy's resource type
     * contain that policy's scope; manual policies are never assigned here. For ROLE_CMA_MIGRATOR
     * and a server-type resource "x", "x Update" {PUT} is kept and "x Delete" {DELETE} is dropped.
     */
    Set<String> getRolePolicies(String roleName) {
        Set<String> rolePolicies = generatedPolicyScopes.entrySet().stream()
                .filter(policyEntry -> {
                    String policyName = policyEntry.getKey();
                    // Linear search over generatedPolicies for the same key; a name absent there
                    // gives a null resource name.
                    String resourceName = generatedPolicies.entrySet().stream()
                            .filter(generatedPolicy -> generatedPolicy.getKey().equals(policyName))
                            .findAny()
                            .map(generatedPolicy -> generatedPolicy.getValue())
                            .orElse(null);
                    // The policy must resolve to a known resource; a null name or missing resource
                    // makes this line throw NullPointerException.
                    String artifactName = generatedResources.get(resourceName).getResourceType();
                    // The role must be one of the four keys and the resource type one of server,
                    // agent, auth or default; otherwise allowedScopes is null and containsAll
                    // throws NullPointerException.
                    Set<Scope> allowedScopes = GROUP_ROLE_SCOPES.get(roleName).get(artifactName);
                    return allowedScopes.containsAll(policyEntry.getValue());
                })
                .map(policyEntry -> policyEntry.getKey())
                .collect(Collectors.toSet());

        return rolePolicies;
    }

    // ****************************************************************************
    // EXTRA FUNTIONS

    /**
     * Pick actual number of columns in file
     *
     * @param header header line in string
     * @return fixed total number of columns in file
     */
    static int getColumnsNumber(String header) {
        // For example "NAME,RESOURCE_NAME,VERSION" gives 3.
        return header.split(",").length;
    }

    /**
     * Read and parse specific line format to a set of first column values
     * E.g. line: "Alpha,Beta,Gamma"
     * Result: Set("Alpha")
     * <p>
     * Line validation:
     * 1. If line starts with "#", it will be skipped;
     * 2. It should be possible to split line by ","
     * 3. Line parts should have the length equal to columnsNumber
     *
     * @param csvPath,      Path to file
     * @param columnsNumber, The total number of columns in csv file
     */
    static Set<String> readCsvList(Path csvPath, int columnsNumber) throws IOException {
        // The header is the first line not starting with "#", and it is column-checked like the
        // data because skip(1) comes after the check. Fields are not trimmed, an indented "#" is
        // not a comment, and String.split drops trailing empty fields, so "NAME," counts as one
        // column and a blank line fails the check. Repeated first columns collapse into one set
        // entry.
        Set<String> headerlessCsvLines = Files.readAllLines(csvPath).stream()
                .filter(line -> !line.startsWith("#"))
                .map(line -> line.split(","))
                .map(
                        line -> {
                            if (line.length != columnsNumber) {
                                throw new InvalidColumnsException(
                                        NO_ENOUGH_COLUMNS_MESSAGE.formatted(Arrays.toString(line), csvPath));
                            }
                            return line;
                        }
                )
                // Skip CSV header
                .skip(1)
                .map(
                        line -> line[0]
                )
                .collect(Collectors.toSet());

        return headerlessCsvLines;
    }

    /**
     * Read and parse specific line format to Map<Key, Value>
     * E.g. line: "Alpha,Beta"
     * Result: Map("Alpha" -> "Beta")
     * <p>
     * Line validation:
     * 1. If line starts with "#", it will be skipped;
     * 2. It should be possible to split line by ","
     * 3. Line parts should have the length equal to columnsNumber
     *
     * @param csvPath,      Path to file
     * @param columnsNumber, The total number of columns in csv file
     */
    static Map<String, String> readCsvMap(Path csvPath, int columnsNumber) throws IOException {
        // Same skipping and checks as readCsvList; only the first two fields are kept, untrimmed,
        // so the VERSION column of policy.csv is read but dropped. A repeated key makes toMap
        // throw IllegalStateException.
        Map<String, String> headerlessCsvMap = Files.readAllLines(csvPath).stream()
                .filter(line -> !line.startsWith("#"))
                .map(line -> line.split(","))
                .map(
                        line -> {
                            if (line.length != columnsNumber) {
                                throw new InvalidColumnsException(
                                        NO_ENOUGH_COLUMNS_MESSAGE.formatted(Arrays.toString(line), csvPath));
                            }
                            return line;
                        }
                )
                // Skip CSV header
                .skip(1)
                .collect(toMap(
                        line -> line[0],
                        line -> line[1]
                ));

        return headerlessCsvMap;
    }

    /**
     * Read and parse policyScope file to Map<PolicyName, Set<Scope>>
     * Result: Map("Alpha" -> Set("GET","POST"))
     *
     * @param csvPath,      Path to file
     * @param columnsNumber, The total number of columns in csv file
     */
    static Map<String, Set<Scope>> readPolicyScopes(Path csvPath, int columnsNumber) throws IOException {
        // Names must match Scope constants exactly, case included, after readCsvMapList trims
        // them; an unknown name makes valueOf throw IllegalArgumentException. Repeated policy rows
        // merge, e.g. "p,GET" and "p,POST" become p -> {GET, POST}.
        return readCsvMapList(csvPath, columnsNumber)
                .entrySet().stream()
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        entry -> entry.getValue().stream().map(Scope::valueOf)
                                .collect(Collectors.toSet())
                ));
    }

    /**
     * Read and group lines by the first column into Map<Key, Set<Value>>
     */
    static Map<String, Set<String>> readCsvMapList(Path csvPath, int columnsNumber) throws IOException {
        // Unlike the other readers, this one trims key and value and groups repeated keys instead
        // of failing, e.g. rows "R,a" and "R,b" give R -> {a, b}.
        Map<String, Set<String>> headerlessCsvMapList = Files.readAllLines(csvPath).stream()
                .filter(line -> !line.startsWith("#"))
                .map(line -> line.split(","))
                .map(
                        line -> {
                            if (line.length != columnsNumber) {
                                throw new InvalidColumnsException(
                                        NO_ENOUGH_COLUMNS_MESSAGE.formatted(Arrays.toString(line), csvPath));
                            }
                            return line;
                        }
                )
                // Skip CSV header
                .skip(1)
                .collect(groupingBy(
                        line -> line[0].trim(),
                        mapping(
                                line -> line[1].trim(),
                                toSet()
                        )
                ));

        return headerlessCsvMapList;
    }

    /**
     * Write resources to resource.csv and scopes to resource_scope.csv (sorted, with header)
     */
    static void storeResources(
            Map<String, RestEndpointDefinition> generatedResources,
            String dataDir
    ) throws IOException {
        // Each resource gets version "1"; sorting the joined lines orders them by name first, and
        // the header is inserted after sorting so it stays on top.
        List<String> resourceLines = generatedResources.values().stream()
                .map(resourceDefinition -> String.join(
                        ",",
                        resourceDefinition.getResourceName(),
                        resourceDefinition.getResourceType(),
                        "1"
                ))
                .sorted()
                .collect(Collectors.toList());
        resourceLines.add(0, RESOURCE_FILE_HEADER);
        writeToFile(resourceLines, Path.of(dataDir, RESOURCE_FILE_NAME));

        // One line per scope; a resource with no scopes gets no line here but still appears in
        // resource.csv.
        List<String> resourceScopeLines = generatedResources.values().stream()
                .flatMap(resourceDefinition -> resourceDefinition.getScopes().stream()
                        .map(scope -> String.join(
                                ",",
                                resourceDefinition.getResourceName(),
                                scope.name()
                        )))
                .sorted()
                .collect(Collectors.toList());
        resourceScopeLines.add(0, RESOURCE_SCOPE_HEADER);
        writeToFile(resourceScopeLines, Path.of(dataDir, RESOURCE_SCOPE_FILE_NAME));
    }

    /**
     * Write policies to policy.csv and policyScopes to policy_scope.csv (sorted, with header)
     */
    static void storePolicies(
            Map<String, String> policies,
            Map<String, Set<Scope>> policyScopes,
            String dataDir
    ) throws IOException {
        // Manual and generated policies are written alike with version "1", replacing any VERSION
        // read from the manual file.
        List<String> policyLines = policies.entrySet().stream()
                .map(policyEntry -> String.join(
                        ",",
                        policyEntry.getKey(),
                        policyEntry.getValue(),
                        "1"
                ))
                .sorted()
                .collect(Collectors.toList());
        policyLines.add(0, POLICY_FILE_HEADER);
        writeToFile(policyLines, Path.of(dataDir, POLICY_FILE_NAME));

        List<String> policyScopeLines = policyScopes.entrySet().stream()
                .flatMap(policyScopeEntry -> policyScopeEntry.getValue().stream()
                        .map(scope -> String.join(
                                ",",
                                policyScopeEntry.getKey(),
                                scope.name()
                        )))
                .sorted()
                .collect(Collectors.toList());
        policyScopeLines.add(0, POLICY_SCOPE_FILE_HEADER);
        writeToFile(policyScopeLines, Path.of(dataDir, POLICY_SCOPE_FILE_NAME));
    }

    /**
     * Write roles to role.csv and rolePolicies to role_policy.csv (sorted, with header)
     */
    static void storeRoles(
            Set<String> roles,
            Map<String, Set<String>> rolePolicies,
            String dataDir
    ) throws IOException {
        // Roles get version "1" like resources and policies, whatever role.csv held before.
        List<String> roleLines = roles.stream()
                .map(roleName -> String.join(
                        ",",
                        roleName,
                        "1"
                ))
                .sorted()
                .collect(Collectors.toList());
        roleLines.add(0, ROLE_FILE_HEADER);
        writeToFile(roleLines, Path.of(dataDir, ROLE_FILE_NAME));

        // Flattens each role's policy set into one "role,policy" line per pair before sorting.
        List<String> rolePolicyLines = rolePolicies.entrySet().stream()
                .flatMap(policyScopeEntry -> policyScopeEntry.getValue().stream()
                        .map(scope -> new SimpleEntry<>(policyScopeEntry.getKey(), scope)))
                .map(policyScopeEntry -> String.join(
                        ",",
                        policyScopeEntry.getKey(),
                        policyScopeEntry.getValue()))
                .sorted()
                .collect(Collectors.toList());
        rolePolicyLines.add(0, ROLE_POLICY_FILE_HEADER);
        writeToFile(rolePolicyLines, Path.of(dataDir, ROLE_POLICY_FILE_NAME));
    }

    // ****************************************************************************
    // VALIDATION

    /**
     * Validate manually defined policies and policyScopes:
     * - Not related policyScope is defined
     * - Policy uses not defined resource
     * - Policy uses not defined scopes
     */
    static void verifyManualPolicies(
            Map<String, String> policies,
            Map<String, Set<Scope>> policyScopes,
            Map<String, RestEndpointDefinition> generatedResources
    ) {
        // Per policy the checks run in order: it has scopes, its resource exists, its scopes are a
        // subset of the resource's; the first failure throws.
        for (Map.Entry<String, String> policyEntry : policies.entrySet()) {
            String policyName = policyEntry.getKey();
            String resourceName = policies.get(policyName);
            Set<Scope> pScopes = policyScopes.get(policyName);
            if (pScopes == null) {
                throw new AuthArtifactsVerificationException(
                        "Policy '%s' has no related scopes".formatted(policyName)
                );
            }
            // Only resources merged from the resource files count here.
            if (generatedResources.get(resourceName) == null) {
                throw new AuthArtifactsVerificationException(
                        "Policy '%s' uses not defined resource '%s'"
                                .formatted(policyName, resourceName)
                );
            }
            Set<Scope> rScopes = generatedResources.get(resourceName).getScopes();
            // A policy with {DELETE} on a resource whose scopes are {GET, POST} fails here.
            if (!rScopes.containsAll(pScopes)) {
                throw new AuthArtifactsVerificationException(
                        "Policy '%s' uses scopes not related to resource '%s'"
                                .formatted(policyName, resourceName)
                );
            }
        }

        // Covers the reverse direction: a policy_scope.csv row whose policy is absent from
        // policy.csv.
        if (!policies.keySet().containsAll(policyScopes.keySet())) {
            throw new AuthArtifactsVerificationException(
                    "Some policies from policy_scope.csv are not defined in policy.csv"
            );
        }
    }

    /**
     * Validate duplication policy names between manual and generated policy names
     */
    static void verifyGeneratedPolicies(
            Map<String, String> manualPolicies,
            Map<String, String> generatedPolicies
    ) {
        // Fails on the first manual name that equals a generated one, e.g. a manual "users Read"
        // pointing at "orders" while "users" gets generated policies; generation skips resources
        // that manual policies reference, so a clash needs the manual policy to name another
        // resource.
        manualPolicies.keySet().forEach(manualPolicyName -> {
            if (generatedPolicies.containsKey(manualPolicyName)) {
                throw new AuthArtifactsVerificationException(
                        "Manual policy name '%s' conflicts with autogenerated"
                                .formatted(manualPolicyName)
                );
            }
        });
    }

    /**
     * Validate manually defined roles
     * - roles use not defined policies
     * - role policies refer to not defined roles
     */
    static void verifyRoles(
            Set<String> roles,
            Map<String, Set<String>> rolePolicies,
            Set<String> policies
    ) {
        // Each role's policies must all appear in policy.csv; generated policies do not exist yet
        // at this stage.
        for (Map.Entry<String, Set<String>> rolePolicyEntry : rolePolicies.entrySet()) {
            String roleName = rolePolicyEntry.getKey();
            Set<String> policyNames = rolePolicyEntry.getValue();
            if (!policies.containsAll(policyNames)) {
                throw new AuthArtifactsVerificationException(
                        "Role '%s' uses policies '%s', some of them are not defined in policies.csv"
                                .formatted(roleName, policyNames));
            }
        }

        // Every role in role_policy.csv must be in role.csv, default roles included; roles without
        // policies are allowed.
        if (!roles.containsAll(rolePolicies.keySet())) {
            throw new AuthArtifactsVerificationException(
                    "Some roles from role_policy.csv are not defined in role.csv"
            );
        }
    }

    // ****************************************************************************
    // EXTRA FUNTIONS

    /**
     * Helper for store* functions
     *
     * @param lines,    lines with data to write
     * @param filePath, path to file
     */
    static void writeToFile(List<String> lines, Path filePath) throws IOException {
        // The path always has the data directory as parent, created when missing; an existing file
        // is truncated and overwritten.
        Files.createDirectories(filePath.getParent());
        Files.write(filePath, lines, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    /**
     * Merge resources and scopes from all resource files found in inputDir
     */
    static Map<String, RestEndpointDefinition> mergeRestResources(
            String inputDir,
            String resourceFilePrefix,
            String scopesFilePrefix
    )
            throws IOException {
        LOGGER.info("Input dir: {}", inputDir);

        List<Path> resourceFiles = getFilesByPrefix(inputDir, resourceFilePrefix);
        List<Path> resourceScopeFiles = getFilesByPrefix(inputDir, scopesFilePrefix);

        LOGGER.info("Resource files: {}", resourceFiles);
        LOGGER.info("Scope files: {}", resourceScopeFiles);

        Map<String, RestEndpointDefinition> mergedDefinitions = new HashMap<>();

        for (Path resourceFile : resourceFiles) {
            // The first non-comment line is skipped as a header without any column check; column 0
            // is the name and column 1 the type, and a line with fewer than two fields throws
            // ArrayIndexOutOfBoundsException. A name repeated within one file makes toMap throw
            // IllegalStateException.
            Map<String, RestEndpointDefinition> readDefinitions = Files.readAllLines(resourceFile).stream()
                    .filter(line -> !line.startsWith("#"))
                    // Skip CSV header
                    .skip(1)
                    .map(
                            line -> {
                                String type = line.split(",")[1];
                                // Scopes are not set here; they are added from the scope files
                                // below.
                                if (!ResourceService.RESOURCE_TYPES.contains(type)) {
                                    throw new InvalidAuthType(type);
                                }
                                return RestEndpointDefinition.builder()
                                        .resourceName(line.split(",")[0])
                                        .resourceType(type)
                                        .build();
                            }
                    )
                    .collect(toMap(
                            RestEndpointDefinition::getResourceName,
                            Function.identity()
                    ));

            // Names already loaded from an earlier file are reported together; which file counts
            // as the later one follows the order Files.walk returns.
            List<String> duplicates = readDefinitions.keySet().stream()
                    .filter(mergedDefinitions::containsKey)
                    .toList();
            if (!duplicates.isEmpty()) {
                throw new DuplicateResourceException(duplicates, resourceFile);
            }

            mergedDefinitions.putAll(readDefinitions);
        }

        // Runs only after every resource file is merged, so a scope line may name a resource from
        // any of them.
        for (Path resourceScopeFile : resourceScopeFiles) {
            Files.readAllLines(resourceScopeFile).stream()
                    .filter(line -> !line.startsWith("#"))
                    // Skip CSV header
                    .skip(1)
                    .forEach(
                            line -> {
                                String resourceName = line.split(",")[0];
                                String scopeName = line.split(",")[1];
                                // A scope for an unknown resource fails, with the resource name as
                                // the message.
                                if (!mergedDefinitions.containsKey(resourceName)) {
                                    throw new InvalidColumnsException(resourceName);
                                }
                                // Adds to the definition's scope set in place; an unknown scope
                                // name makes valueOf throw IllegalArgumentException.
                                mergedDefinitions.get(resourceName)
                                        .getScopes()
                                        .add(Scope.valueOf(scopeName));
                            }
                    );
        }

        return mergedDefinitions;
    }

    /**
     * Find all files with names started with prefix
     */
    static List<Path> getFilesByPrefix(String inputDir, String fileNamePrefix) throws IOException {
        List<Path> resourceFiles;
        // Walks all subdirectories to any depth; try-with-resources closes the stream, and the
        // list keeps the walk's order.
        try (Stream<Path> paths = Files.walk(Paths.get(inputDir))) {
            resourceFiles = paths
                    .filter(Files::isRegularFile)
                    .filter(
                            path -> path.getFileName().toFile().getName().startsWith(fileNamePrefix)
                    )
                    .toList();
        }
        return resourceFiles;
    }

}
