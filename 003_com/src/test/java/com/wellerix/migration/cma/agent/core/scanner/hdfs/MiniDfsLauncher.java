package com.wellerix.migration.cma.agent.core.scanner.hdfs;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.hdfs.DistributedFileSystem;
import org.apache.hadoop.hdfs.MiniDFSCluster;

/**
 * Starts a one-node HDFS (MiniDFSCluster) on this machine for a manual try of the agent's HDFS jobs, with a few
 * folders, a file and a snapshottable folder holding two snapshots.
 * Arguments: NameNode RPC port (e.g. 18020), base directory, and optionally a folder to write the cluster's
 * client configuration (core-site.xml) into, e.g. the agent's ${cma.data.dir}/clusters/&lt;server&gt;_&lt;cluster&gt;/client-config.
 * Stops on Ctrl-C.
 */
public final class MiniDfsLauncher {

    private MiniDfsLauncher() {
    }

    /**
     * Starts the HDFS (port 0: any free port) with /data/sales/part-0.csv, /data/logs, /hbase/data and the
     * snapshottable /warehouse holding snapshots s1 and s2.
     */
    static MiniDFSCluster start(int port, Path baseDir) throws Exception {
        Configuration conf = new Configuration();
        conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, baseDir.toString());
        MiniDFSCluster cluster = new MiniDFSCluster.Builder(conf).nameNodePort(port).numDataNodes(1).build();
        cluster.waitActive();
        DistributedFileSystem fs = cluster.getFileSystem();
        fs.mkdirs(new org.apache.hadoop.fs.Path("/data/sales"));
        fs.mkdirs(new org.apache.hadoop.fs.Path("/data/logs"));
        try (FSDataOutputStream out = fs.create(new org.apache.hadoop.fs.Path("/data/sales/part-0.csv"))) {
            out.writeBytes("1,one\n2,two\n");
        }
        fs.mkdirs(new org.apache.hadoop.fs.Path("/hbase/data"));
        fs.mkdirs(new org.apache.hadoop.fs.Path("/warehouse"));
        fs.allowSnapshot(new org.apache.hadoop.fs.Path("/warehouse"));
        fs.createSnapshot(new org.apache.hadoop.fs.Path("/warehouse"), "s1");
        fs.createSnapshot(new org.apache.hadoop.fs.Path("/warehouse"), "s2");
        return cluster;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18020;
        Path baseDir = Path.of(args.length > 1 ? args[1] : "/tmp/cma-minidfs");
        MiniDFSCluster cluster = start(port, baseDir);
        DistributedFileSystem fs = cluster.getFileSystem();

        if (args.length > 2) {
            Path clientConfig = Path.of(args[2]);
            Files.createDirectories(clientConfig);
            Configuration clientConf = new Configuration(false);
            clientConf.set("fs.defaultFS", fs.getUri().toString());
            try (OutputStream out = new FileOutputStream(clientConfig.resolve("core-site.xml").toFile())) {
                clientConf.writeXml(out);
            }
        }
        System.out.println("HDFS running: fs.defaultFS=" + fs.getUri() + " (Ctrl-C stops it)");
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            cluster.shutdown();
            stopped.countDown();
        }));
        stopped.await();
    }
}
