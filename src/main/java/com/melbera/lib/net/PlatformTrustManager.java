/*
 * Implements X509TrustManager for server connections by passing each server certificate chain to
 * the platform's default X509 trust manager. That default manager is looked up once per instance,
 * when the field is initialized.
 */
package com.melbera.lib.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that checks server certificates against the platform's default trust store.
 */
public class PlatformTrustManager implements X509TrustManager {
    /**
     * Set during construction, so if the lookup fails the constructor itself throws
     * IllegalStateException.
     */
    private final X509TrustManager defaultTrustManager = findDefaultTrustManager();

    /**
     * Initializing the factory with a null KeyStore makes it use the platform's default trust
     * store. The first X509TrustManager among its managers is returned. A
     * GeneralSecurityException, or no X509 match, ends in IllegalStateException.
     */
    private static X509TrustManager findDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A CertificateException thrown by the default manager for a rejected chain passes
        // straight through to the caller.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
