package com.wellerix.migration;

import com.wellerix.stubs.cmserver.CmServer;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the cluster-manager stand-in with the two clusters of cm-model.json on a free port.
 */
abstract class WithCmServer {

    @TempDir
    Path dir;

    CmServer cmServer;
    String cmUrl;

    @BeforeEach
    void startCmServer() throws Exception {
        cmServer = new CmServer(CmServer.loadModel(TestFiles.resource("cm-model.json").toFile()));
        cmUrl = "http://localhost:" + cmServer.start(0);
    }

    @AfterEach
    void stopCmServer() {
        cmServer.stop();
    }
}
