package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.properties.DefaultAnsibleProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import org.apache.commons.codec.digest.PureJavaCrc32;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtils.class);

    /**
     * Result of one tailFile call: the text read and the byte offset to pass as lastKnownPosition
     * on the next call.
     */
    @Data
    @Builder
    @AllArgsConstructor
    public static class FilePart {
        private String content;
        private long position;
    }

    public interface CreateFileInterface {
        InputStream run();
    }

    /**
     * Reads from lastKnownPosition to the current end of the file, decoded with the platform
     * charset. A negative position makes FileChannel.position throw. A position past the end gives
     * empty content and returns that same position.
     */
    public static FilePart tailFile(String file, long lastKnownPosition) throws IOException {
        try (FileChannel ch = FileChannel.open(Path.of(file), StandardOpenOption.READ);
             InputStream is = Channels.newInputStream(ch.position(lastKnownPosition));
             StringWriter writer = new StringWriter()) {
            IOUtils.copy(is, writer, Charset.defaultCharset());
            // The channel position is read after the copy, so it is where the stream stopped. For
            // a 100-byte file and lastKnownPosition 40, content is bytes 40 to 99 and the position
            // is 100.
            return FilePart.builder().content(writer.toString()).position(ch.position()).build();
        }
    }

    /**
     * Calculate the checksum of a file.
     *
     * @param file - The file to calculate the checksum from. Must exist.
     * @return
     * @throws IOException
     */
    public static long checksum(File file) throws IOException {
        if (!file.exists()) {
            throw new FileNotFoundException("The file %s must be exists!".formatted(file.getAbsolutePath()));
        }
        // The stream opened here is closed by checksum(InputStream).
        return checksum(Files.newInputStream(file.toPath()));
    }

    /**
     * Calculate the checksum of a message.
     *
     * @param str - The string to calculate the checksum from
     * @return
     * @throws IOException
     */
    public static long checksum(String str) throws IOException {
        return checksum(IOUtils.toInputStream(str, StandardCharsets.UTF_8));
    }

    /**
     * Calculate the checksum of an InputStream.
     *
     * @param in - The input stream to calculate the checksum from
     * @return
     * @throws IOException
     */
    public static long checksum(InputStream in) throws IOException {
        // CRC-32, so the result is always in 0..2^32-1. Empty input gives 0.
        Checksum checksum = new PureJavaCrc32();
        // Closing the CheckedInputStream also closes the caller's stream. The value is only
        // complete once the input has been fully consumed.
        try (InputStream inputStream = new CheckedInputStream(in, checksum)) {
            IOUtils.consume(inputStream);
        }
        return checksum.getValue();
    }

    public static File getTransitionLogFile(StringSubstitutor substitutor,
                                            String logFile,
                                            ApplicationProperties.AnsibleProperties.TransitionAnsibleData data) {
        // The segments are joined before substitution, so placeholders may appear in any of them.
        return new File(substitutor.replace(java.nio.file.Paths.get(data.getPath(), data.getLog().getPath(), logFile)));
    }

    public static File getSourceLogFile(StringSubstitutor substitutor,
                                        String logFile,
                                        ApplicationProperties.AnsibleProperties.SourceAnsibleData sourceAnsibleData) {
        return getMigrationEntityLogFile(substitutor, logFile, sourceAnsibleData);
    }

    public static File getTargetLogFile(StringSubstitutor substitutor, String logFile,
                                        ApplicationProperties.AnsibleProperties.TargetAnsibleData targetAnsibleData) {
        return getMigrationEntityLogFile(substitutor, logFile, targetAnsibleData);
    }

    /**
     * Same layout as the transition log: path, then log path, then file name, with placeholders
     * substituted after joining.
     */
    public static File getMigrationEntityLogFile(StringSubstitutor substitutor, String logFile, DefaultAnsibleProperties ansibleProperties) {
        return new File(substitutor.replace(java.nio.file.Paths.get(ansibleProperties.getPath(),
                ansibleProperties.getLog().getPath(),
                logFile)));
    }

    /**
     * Returns targetPath on success. Returns null if the supplier gives no stream or an
     * IOException occurs, which is logged. targetPath must contain a parent directory, since
     * getParentFile() is used directly.
     */
    public static String createFile(CreateFileInterface getFile, String targetPath) {
        try (InputStream inputStream = getFile.run()) {
            if (inputStream != null) {
                File targetFile = new File(targetPath);
                Files.createDirectories(targetFile.getParentFile().getAbsoluteFile().toPath());
                // To be sure that files permission is set by CMA, manually create the files
                Files.copy(inputStream, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

                IOUtils.closeQuietly(inputStream);
                // Run after the copy so that a replaced file also ends up owner read/write only,
                // whatever its earlier mode.
                FileUtils.setFilePrivilege(targetFile);
                return targetPath;
            }
        } catch (IOException ex) {
            LOGGER.error("Failed to retrieve {}", targetPath, ex);
        }
        return null;
    }

    /**
     * Failures are logged, not rethrown, and outputDir is returned either way. The return value
     * therefore does not show whether extraction worked.
     */
    public static String unzip(CreateFileInterface getFile, String outputDir) {
        try (InputStream inputStream = getFile.run()) {
            unzip(inputStream, Paths.get(outputDir));
        } catch (IOException ex) {
            LOGGER.error("Failed to unzip to {}", outputDir, ex);
        }
        return outputDir;
    }

    public static void setFilePrivilege(File targetFile) throws IOException {
        setFilePrivilege(targetFile.getAbsoluteFile().toPath());
    }

    /**
     * Replaces all existing permission bits: files get owner rw (0600), directories owner rwx
     * (0700). Requires a POSIX file system; otherwise Files.setPosixFilePermissions throws
     * UnsupportedOperationException.
     */
    public static void setFilePrivilege(Path targetPath) throws IOException {
        Set<PosixFilePermission> permissions = new HashSet<>();
        permissions.add(PosixFilePermission.OWNER_READ);
        permissions.add(PosixFilePermission.OWNER_WRITE);
        // Set "Execute" permission for directory only
        if (Files.isDirectory(targetPath)) {
            permissions.add(PosixFilePermission.OWNER_EXECUTE);
        }
        Files.setPosixFilePermissions(targetPath, permissions);
    }

    public static void writeToFile(String filePath, List<String> lines) throws IOException {
        // Truncates any existing file. Every line, including the last, is followed by the platform
        // line separator.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath, StandardCharsets.UTF_8))) {
            for (String updatedLine : lines) {
                writer.write(updatedLine);
                writer.newLine();
            }
        }
    }

    /**
     * Entries are named by file name only, so two paths with the same file name make
     * ZipOutputStream throw a duplicate-entry ZipException. Any existing zipFile is overwritten.
     */
    public static void zip(Path zipFile, List<Path> files) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(zipFile.toFile());
             ZipOutputStream zipOut = new ZipOutputStream(fos)) {
            for (Path file : files) {
                try (FileInputStream fis = new FileInputStream(file.toFile())) {
                    ZipEntry zipEntry = new ZipEntry(file.getFileName().toString());
                    zipOut.putNextEntry(zipEntry);
                    IOUtils.copy(fis, zipOut);
                    zipOut.closeEntry();
                }
            }
        }
    }

    public static void unzip(Path zipFile, Path destinationPath) throws IOException {
        try (FileInputStream fis = new FileInputStream(zipFile.toFile())) {
            unzip(fis, destinationPath);
        }
    }

    public static void unzip(InputStream zipFile, Path destinationPath) throws IOException {
        // Normalized once, so startsWith below compares like with like.
        Path normalizedDest = destinationPath.normalize();

        try (ZipInputStream zis = new ZipInputStream(zipFile)) {
            ZipEntry zipEntry;
            while ((zipEntry = zis.getNextEntry()) != null) {
                // Resolve and validate destination path to prevent Zip Slip attack
                Path targetPath = normalizedDest.resolve(zipEntry.getName()).normalize();

                // Path.startsWith matches whole name elements, so "/out2" is not under "/out". An
                // entry such as "../x" aborts the whole archive, and entries already extracted are
                // left in place.
                if (!targetPath.startsWith(normalizedDest)) {
                    throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
                }

                if (zipEntry.isDirectory()) {
                    Files.createDirectories(targetPath);
                } else {
                    // Ensure parent directory exists and has proper permission before
                    // copying over the files
                    Files.createDirectories(targetPath.getParent());
                    // The parent is a directory, so it gets 0700.
                    setFilePrivilege(targetPath.getParent());
                    // Files.copy reads only to the end of the current entry. A later entry with
                    // the same name overwrites the earlier one.
                    Files.copy(zis, targetPath, StandardCopyOption.REPLACE_EXISTING);
                }
                // Applies to both branches: extracted directories become 0700, files 0600.
                setFilePrivilege(targetPath);
            }
        }
    }

    /**
     * A single file is zipped under its file name. For a directory, only regular files become
     * entries, so empty directories are not stored.
     */
    public static void zip(Path zipFile, Path rootDirPath) throws IOException {
        if (!Files.exists(rootDirPath)) {
            throw new FileNotFoundException("The path %s does not exist!".formatted(rootDirPath.toString()));
        }

        if (!Files.isDirectory(rootDirPath)) {
            zip(zipFile, List.of(rootDirPath));
            return;
        }

        try (FileOutputStream fos = new FileOutputStream(zipFile.toFile());
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            Files.walkFileTree(rootDirPath, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path path, BasicFileAttributes attrs)
                        throws IOException {
                    // Entry names are relative to the root. With root /a and file /a/b/c.txt the
                    // entry is "b/c.txt", using the platform separator.
                    zos.putNextEntry(new ZipEntry(rootDirPath.relativize(path).toString()));
                    Files.copy(path, zos);
                    zos.closeEntry();
                    return FileVisitResult.CONTINUE;
                }
            });
        }
    }

    public static void writeByteArrayToFile(File file, byte[] data) throws IOException {
        org.apache.commons.io.FileUtils.writeByteArrayToFile(file, data);
    }

    public static void writeByteArrayToFile(File file, byte[] data, boolean append) throws IOException {
        org.apache.commons.io.FileUtils.writeByteArrayToFile(file, data, append);
    }

    /**
     * Get IDFS parent path, or "/" uf cannot be found.
     * @param filePath
     * @return
     */
    public static String parentPath(String filePath) {
        // "/user/x" gives "/user", "/x" gives "" (not "/"), "/a/b/" gives "/a/b". Null or no slash
        // gives "/".
        if (filePath != null && filePath.contains("/")) {
            return filePath.substring(0, filePath.lastIndexOf("/"));
        } else {
            return "/";
        }
    }

    /**
     * Get the last segment of a IDFS path. Returns the input if the path contains no "/".
     * @param path
     * @return
     */
    public static String lastName(String path) {
        // Blank input, including null, is returned unchanged. "/a/b" gives "b", "/a/b/" gives "".
        if (StringUtils.isBlank(path)) {
            return path;
        }
        int lastSlash = path.lastIndexOf('/');
        return lastSlash >= 0 ? path.substring(lastSlash + 1) : path;
    }

    /**
     * Determines whether the given path represents a file.
     * <p>
     * Returns {@code false} if any exception occurs when calling Path.of().
     *
     * @param path the path to check
     * @return {@code true} if the path is determined to be a file, {@code false} otherwise
     */
    public static boolean isFilePath(String path) {
        // Decided by name only: true when the last segment contains a dot. "/data/x.csv" and
        // "/data/v1.2" give true, "/data/README" gives false, and "/" has no file name, so it
        // gives false.
        if (StringUtils.isBlank(path)) {
            return false;
        }
        try {
            // normalize runs first, so "/a/b.txt/.." is judged as "/a".
            Path p = Path.of(path).normalize();
            Path fileName = p.getFileName();
            if (fileName == null) {
                return false;
            }
            return fileName.toString().contains(".");
        } catch (Exception e) {
            LOGGER.warn("Failed to determine if path is a file: {}", path, e);
            return false;
        }
    }

    /**
     * Add a taling slash to path if the path does not contain a tailing slash.
     * @param path
     * @return
     */
    public static String addTailingSlash(String path) {
        // "" gives "/". A null path throws NullPointerException.
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * Whether path is basePath itself or lies under it as a folder, so "/data2" is not under "/data".
     */
    public static boolean isSameOrUnderPath(String path, String basePath) {
        return path.equals(basePath) || path.startsWith(addTailingSlash(basePath));
    }

    /**
     * Replace the last segment of an HDFS path with a new name.
     *
     * @param currentPath The current HDFS path
     * @param newName The new name to replace the last segment
     * @return The path with the last segment replaced
     */
    public static String replaceLastPathSegment(String currentPath, String newName) {
        // "/a/b" with "c" gives "/a/c", "/b" gives "/c", "b" gives "c". "/a/b/" gives "/a/b/c"
        // because the empty last segment is the one replaced.
        if (currentPath == null || currentPath.isBlank() || !currentPath.contains("/")) {
            return newName;
        }

        // Get parent path
        int lastSlashIndex = currentPath.lastIndexOf('/');
        String parentPath = currentPath.substring(0, lastSlashIndex);

        // Return parent path + new name
        return parentPath + "/" + newName;
    }

    /**
     * Load a resource from file system or from classpath as fallback.
     *
     * @param cmaHomeDir the CMA home directory
     * @param fileSystemPath the file system directory, may contain path variables
     * @param classpathPath fallback path to check on the classpath
     * @param fileName the filename to load (appended to both paths)
     * @return InputStream for the resource
     * @throws IOException if the resource cannot be found or opened
     */
    public static InputStream getInputStream(String cmaHomeDir,
                                             String fileSystemPath,
                                             String classpathPath, String fileName) throws IOException {
        // The file system is used whenever the file exists; the classpath is tried only when it
        // does not. Either way the caller must close the returned stream.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir);
        String fullPath = pathVariableSubstitutor.replace(Path.of(fileSystemPath, fileName).toString());
        File file = new File(fullPath);
        if (!file.exists()) {
            LOGGER.warn("File not found at {}, falling back to classpath", fullPath);
            // Try ClassLoader.getResourceAsStream directly
            String classpathResource = Path.of(classpathPath, fileName).toString();
            LOGGER.info("Loading from classpath: {}", classpathResource);
            // ClassLoader resource names are resolved from the classpath root, so classpathPath
            // must not start with "/".
            InputStream stream = FileUtils.class.getClassLoader().getResourceAsStream(classpathResource);
            if (stream != null) {
                return stream;
            }
            throw new IOException("Resource not found on classpath: " + classpathResource);
        }
        // Load from file system
        LOGGER.info("Loading from file system: {}", fullPath);
        return Files.newInputStream(file.toPath());
    }
}
