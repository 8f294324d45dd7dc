/*
 * Builds one TLS socket factory from a truststore file and gives JNDI a wrapper around it for each
 * LDAPS connection. initialize loads the truststore, turns it into trust managers and stores the
 * resulting SSLContext's factory in a shared static field. getDefault reads that field and wraps
 * it. Every socket and cipher-suite call passes straight to the wrapped factory. initialize must
 * succeed before the first lookup, or getDefault throws.
 */
package com.wellerix.migration.cma.authorization.server.config.ldap;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Socket factory for LDAPS connections that trusts the certificates of the configured truststore.
 * JNDI creates socket factories by class name through {@link #getDefault()}, so the truststore is
 * set once with {@link #initialize} before the first connection.
 */
public class CustomLdapSocketFactory extends SSLSocketFactory {

    /**
     * Null until initialize succeeds. It is volatile so that a factory published by initialize on
     * one thread is seen by getDefault on any other thread.
     */
    private static volatile SSLSocketFactory sslSocketFactory;

    private final SSLSocketFactory delegate;

    /**
     * Package-private, so outside code gets instances only through getDefault.
     */
    CustomLdapSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Synchronized so concurrent calls build and publish one factory at a time. A later call
     * replaces the factory only for wrappers created afterwards; wrappers already handed out keep
     * their old delegate.
     */
    public static synchronized void initialize(String truststorePath, String truststorePassword,
                                               String truststoreType, String tlsProtocol) {
        try {
            KeyStore trustStore = KeyStore.getInstance(truststoreType);
            // Try-with-resources closes the file once it is loaded. A missing file or a wrong
            // password fails here.
            try (InputStream in = Files.newInputStream(Path.of(truststorePath))) {
                trustStore.load(in, truststorePassword.toCharArray());
            }
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            SSLContext sslContext = SSLContext.getInstance(tlsProtocol);
            // No key managers are given, so the client presents no certificate of its own; a null
            // random source lets the platform choose its default.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            // Every failure, including a null password, is wrapped in one unchecked exception, and
            // the shared field keeps its previous value.
            throw new LdapSocketFactoryCreationException(e);
        }
    }

    /**
     * Called by JNDI for every LDAPS connection.
     */
    public static SocketFactory getDefault() {
        // The volatile field is read once into a local, so the null check and the wrap see the
        // same value.
        SSLSocketFactory factory = sslSocketFactory;
        if (factory == null) {
            throw new LdapSocketFactoryCreationException(
                    new IllegalStateException("CustomLdapSocketFactory is not initialized"));
        }
        return new CustomLdapSocketFactory(factory);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
