/*
 * Wires the HMS-Mirror services and the two data strategies into the plugin's Spring context,
 * constructing each one by hand instead of relying on their own component wiring. Spring works out
 * construction order from the bean-method parameters. ConversionResultService needs the profile
 * service, TranslatorService needs ConversionResultService, TableService needs both, and the
 * strategies need nearly everything. Every service that takes an ExecutionContextService receives
 * one shared instance. Constructor positions passed as null get no collaborator in this context.
 * The component scan additionally registers any annotated classes under the plugin package.
 */
package com.wellerix.utils.hmsm.cma.plugin;

import com.wellerix.utils.hms.mirror.datastrategy.SchemaOnlyDataStrategy;
import com.wellerix.utils.hms.mirror.datastrategy.StorageMigrationDataStrategy;
import com.wellerix.utils.hms.mirror.repository.HcfsConfigProfileRepository;
import com.wellerix.utils.hms.mirror.service.ConversionResultService;
import com.wellerix.utils.hms.mirror.service.ExecutionContextService;
import com.wellerix.utils.hms.mirror.service.FeatureService;
import com.wellerix.utils.hms.mirror.service.HcfsConfigProfileService;
import com.wellerix.utils.hms.mirror.service.StatsCalculatorService;
import com.wellerix.utils.hms.mirror.service.TableService;
import com.wellerix.utils.hms.mirror.service.TranslatorService;
import com.wellerix.utils.hms.mirror.service.WarehouseService;
import com.wellerix.utils.hmsm.cma.plugin.hcfs.InMemoryHcfsConfigProfileRepository;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration for HMS-Mirror CMA Plugin.
 * Registers services as Spring beans.
 */
@Configuration
@ComponentScan(basePackages = "com.wellerix.utils.hmsm.cma.plugin")
public class HmsmCmaPluginConfig {

    @Bean
    ExecutionContextService executionContextService() {
        return new ExecutionContextService();
    }

    /**
     * Register FeatureService bean.
     */
    @Bean
    FeatureService featureService() {
        return new FeatureService();
    }

    /**
     * Register HcfsConfigProfileRepository bean.
     */
    @Bean
    HcfsConfigProfileRepository hcfsConfigProfileRepository() {
        // Backed by an in-memory map, so profiles saved here exist only while this context is
        // alive and nothing is written to storage.
        return new InMemoryHcfsConfigProfileRepository();
    }

    /**
     * Register HcfsConfigProfileService bean with injected repository dependency.
     */
    @Bean
    HcfsConfigProfileService hcfsConfigProfileService(HcfsConfigProfileRepository hcfsConfigProfileRepository) {
        // Taking the repository as a parameter makes Spring pass the single repository bean.
        // Profiles saved through this service therefore land in the same map that other holders of
        // the repository read.
        return new HcfsConfigProfileService(hcfsConfigProfileRepository, null, null);
    }

    /**
     * Register StatsCalculatorService bean.
     */
    @Bean
    StatsCalculatorService statsCalculatorService(ExecutionContextService executionContextService) {
        return new StatsCalculatorService(executionContextService);
    }

    /**
     * Register WarehouseService bean.
     */
    @Bean
    WarehouseService warehouseService(ExecutionContextService executionContextService) {
        return new WarehouseService(executionContextService);
    }

    /**
     * Register TableService bean.
     */
    @Bean
    TableService tableService(ExecutionContextService executionContextService,
                              ConversionResultService conversionResultService,
                              TranslatorService translatorService) {
        // Spring must first build ConversionResultService and then TranslatorService, which itself
        // needs ConversionResultService, before this bean can be created. A cycle among these
        // parameters would make context startup fail.
        return new TableService(null, executionContextService, conversionResultService, null, null, translatorService, null, null);
    }

    /**
     * Register ConversionResultService bean with injected dependencies.
     */
    @Bean
    ConversionResultService conversionResultService(ExecutionContextService executionContextService,
                                                     HcfsConfigProfileService hcfsConfigProfileService) {
        // Receives the same profile service bean, so conversion results can refer to the profiles
        // held in the in-memory repository.
        return new ConversionResultService(executionContextService, null, null, null, null, null, null, null, hcfsConfigProfileService);
    }

    /**
     * Register TranslatorService bean with injected dependencies.
     */
    @Bean
    TranslatorService translatorService(ExecutionContextService executionContextService,
                                        ConversionResultService conversionResultService) {
        // Gets the very ConversionResultService instance that TableService also receives, so both
        // operate on one shared object.
        return new TranslatorService(executionContextService, conversionResultService, null, null);
    }

    /**
     * Register StorageMigrationDataStrategy bean with injected dependencies.
     */
    @Bean
    StorageMigrationDataStrategy storageMigrationDataStrategy(ConversionResultService conversionResultService,
                                                               ExecutionContextService executionContextService,
                                                               StatsCalculatorService statsCalculatorService,
                                                               TranslatorService translatorService,
                                                               FeatureService featureService,
                                                               TableService tableService,
                                                               WarehouseService warehouseService) {
        // This strategy also takes WarehouseService, which the schema-only strategy does not. In
        // both strategies the sixth constructor argument is passed as null.
        return new StorageMigrationDataStrategy(conversionResultService, executionContextService,
                                                statsCalculatorService, translatorService, featureService,
                                                null, tableService, warehouseService);
    }

    /**
     * Register SchemaOnlyDataStrategy bean with injected dependencies.
     */
    @Bean
    SchemaOnlyDataStrategy schemaOnlyDataStrategy(ConversionResultService conversionResultService,
                                                   ExecutionContextService executionContextService,
                                                   StatsCalculatorService statsCalculatorService,
                                                   TranslatorService translatorService,
                                                   FeatureService featureService,
                                                   TableService tableService) {
        // Built from the same singleton services as the storage-migration strategy, so both
        // strategies share one execution context and one conversion result service.
        return new SchemaOnlyDataStrategy(conversionResultService, executionContextService,
                                          statsCalculatorService, translatorService, featureService,
                                          null, tableService);
    }
}
