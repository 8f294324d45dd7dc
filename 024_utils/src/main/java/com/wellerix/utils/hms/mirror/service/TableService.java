package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.Environment;
import com.wellerix.utils.hms.mirror.domain.core.EnvironmentTable;
import com.wellerix.utils.hms.mirror.domain.core.TableMirror;
import com.wellerix.utils.hms.util.TableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds table statements from definitions; the target namespace comes from the translator. The first, fourth, fifth, seventh and eighth
 * collaborators belong to the web program (connections, statistics and data movement); the plugin
 * passes null and nothing here uses them.
 */
public class TableService {

    private final TranslatorService translatorService;

    public TableService(Object connectionPools, ExecutionContextService executionContextService,
                        ConversionResultService conversionResultService, Object connections, Object statistics,
                        TranslatorService translatorService, Object dataMovement, Object dbMirrors) {
        this.translatorService = translatorService;
    }

    /**
     * The CREATE statement of a side, its definition lines joined. A target table whose definition has
     * no LOCATION gets the source location translated to the target namespace.
     */
    public String getCreateStatement(TableMirror tableMirror, Environment environment) {
        EnvironmentTable table = tableMirror.getEnvironmentTable(environment);
        List<String> lines = new ArrayList<>(table.getDefinition());
        if (environment != Environment.LEFT && !TableUtils.isView(table) && TableUtils.getLocation(lines) == null) {
            String source = TableUtils.getLocation(tableMirror.getEnvironmentTable(Environment.LEFT).getDefinition());
            String target = source == null ? null : translatorService.translateTableLocation(tableMirror, source, null);
            if (target != null) {
                TableUtils.addLocation(lines, target);
            }
        }
        return String.join("\n", lines);
    }
}
