/*
 * Builds one SSLContext around a single HttpsTrustManager in the constructor and sends every
 * socket request to that context's socket factory. As a result, every connection made through this
 * class has its server certificates checked by that trust manager. The context is also exposed
 * through getSslContext for callers that need it directly.
 */
package com.dalleria.common.http;

import com.dalleria.common.context.struct.CertInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

// Creates sockets from an SSLContext initialised with the given trust manager.
public class TrustManagerSocketFactory extends SSLSocketFactory {
    /**
     * Set once in the constructor and never replaced afterwards.
     */
    private SSLContext sslContext = null;
    
    public TrustManagerSocketFactory(HttpsTrustManager trustManager, String protocol) throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        // The protocol name comes from CertInfo.xorDecode. getInstance throws
        // NoSuchAlgorithmException if no provider supports that name.
        this.sslContext = SSLContext.getInstance(CertInfo.xorDecode(""));
        
        // Null key managers leave key selection to the provider defaults, and only the given trust
        // manager decides which peer certificates are accepted.
        this.sslContext.init(null, new TrustManager[] {trustManager}, new SecureRandom());
    }
    
    public SSLContext getSslContext() {
        return this.sslContext;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the already connected socket s. When autoClose is true, closing the
        // returned socket also closes s.
        return this.sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        // Each overload asks the context for its socket factory again, so every socket shares the
        // same trust settings.
        return this.sslContext.getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return this.sslContext.getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return this.sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return this.sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return null;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return null;
    }
}
