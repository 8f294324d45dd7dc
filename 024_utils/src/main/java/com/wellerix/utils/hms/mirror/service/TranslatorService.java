package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.Environment;
import com.wellerix.utils.hms.mirror.domain.Warehouse;
import com.wellerix.utils.hms.mirror.domain.core.EnvironmentTable;
import com.wellerix.utils.hms.mirror.domain.core.TableMirror;
import com.wellerix.utils.hms.util.NamespaceUtils;
import com.wellerix.utils.hms.util.TableUtils;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Translates table and partition locations to the target and writes partition clauses. The last two
 * collaborators belong to the web program; the plugin passes null and nothing here uses them.
 */
public class TranslatorService {

    private final ConversionResultService conversionResultService;

    public TranslatorService(ExecutionContextService executionContextService,
                             ConversionResultService conversionResultService,
                             Object connectionPools, Object dbMirrors) {
        this.conversionResultService = conversionResultService;
    }

    /**
     * The target location of a table. With a warehouse the location is aligned with it:
     * {@code <dir>/<db>.db/<table>}, where dir is the external or the managed directory by the kind of
     * the source table, and a directory without a namespace is taken on the target namespace. Without a
     * warehouse the path is kept on the target namespace. Null when the needed warehouse directory or
     * the target namespace is not known.
     */
    public String translateTableLocation(TableMirror tableMirror, String location, Warehouse warehouse) {
        String namespace = conversionResultService.getNamespace(Environment.RIGHT);
        if (warehouse == null) {
            return namespace == null ? null : NamespaceUtils.replaceNamespace(location, namespace);
        }
        boolean external = TableUtils.isExternal(tableMirror.getEnvironmentTable(Environment.LEFT));
        String directory = external ? warehouse.getExternalDirectory() : warehouse.getManagedDirectory();
        if (directory == null || directory.isBlank()) {
            return null;
        }
        directory = trimSlash(directory.trim());
        if (NamespaceUtils.getNamespace(directory) == null) {
            if (namespace == null) {
                return null;
            }
            directory = NamespaceUtils.replaceNamespace(directory, namespace);
        }
        // Hive keeps the default database directly in the warehouse, every other one in <db>.db
        String database = tableMirror.getDbName().toLowerCase(Locale.ROOT);
        String databaseDirectory = "default".equals(database) ? directory : directory + "/" + database + ".db";
        return databaseDirectory + "/" + tableMirror.getName().toLowerCase(Locale.ROOT);
    }

    /**
     * The target location of a partition: a partition under its table's directory stays at the same
     * place under the table's new location; any other keeps its path on the target namespace.
     */
    public String translatePartitionLocation(String tableLocation, String newTableLocation, String partitionLocation) {
        if (partitionLocation == null || partitionLocation.isBlank()) {
            return partitionLocation;
        }
        if (tableLocation != null && newTableLocation != null
                && partitionLocation.startsWith(trimSlash(tableLocation) + "/")) {
            return trimSlash(newTableLocation) + partitionLocation.substring(trimSlash(tableLocation).length());
        }
        String namespace = conversionResultService.getNamespace(Environment.RIGHT);
        return namespace == null ? partitionLocation : NamespaceUtils.replaceNamespace(partitionLocation, namespace);
    }

    /**
     * One {@code PARTITION (...) LOCATION '...'} line per partition of the table, for
     * {@code ALTER TABLE ... ADD}; empty when the table has no partitions.
     */
    public String buildPartitionAddStatement(EnvironmentTable table) {
        return table.getPartitions().entrySet().stream()
                .map(partition -> "PARTITION (" + toPartitionSpec(partition.getKey()) + ")"
                        + (partition.getValue() == null || partition.getValue().isBlank()
                        ? "" : " LOCATION '" + escapeLiteral(partition.getValue()) + "'"))
                .collect(Collectors.joining("\n"));
    }

    /**
     * A partition name as SHOW PARTITIONS gives it (yr=2024/region=us, special characters as %XX) in
     * the form of a partition clause: `yr`='2024', `region`='us'.
     */
    public String toPartitionSpec(String partitionName) {
        return Arrays.stream(partitionName.split("/"))
                .map(part -> {
                    int eq = part.indexOf('=');
                    if (eq < 0) {
                        throw new IllegalArgumentException("Not a partition name: " + partitionName);
                    }
                    return TableUtils.quoteIdentifier(unescapePath(part.substring(0, eq))) + "='"
                            + escapeLiteral(unescapePath(part.substring(eq + 1))) + "'";
                })
                .collect(Collectors.joining(", "));
    }

    static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private static String unescapePath(String value) {
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%' && i + 2 < value.length() && isHex(value.charAt(i + 1)) && isHex(value.charAt(i + 2))) {
                result.append((char) Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static String trimSlash(String location) {
        return location.replaceAll("/+$", "");
    }
}
