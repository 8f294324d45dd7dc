package com.wellerix.utils.hms.mirror;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Start of the hms.mirror web program: REST API under /api/v1, RocksDB storage, JWT security and the
 * chat WebSocket. It keeps no database of its own (the JDBC connections it opens are the user's), so
 * no DataSource is configured.
 */
@SpringBootApplication(exclude = DataSourceAutoConfiguration.class)
@EnableScheduling
public class HmsMirrorWebApplication {

    public static void main(String[] args) {
        SpringApplication.run(HmsMirrorWebApplication.class, args);
    }
}
