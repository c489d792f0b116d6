/*
 * Wraps the platform's default X509 trust manager, taken from a TrustManagerFactory initialised
 * with the system key store, and adds one check for servers: once the default chain validation
 * passes, the leaf certificate's subject must contain CN=expectedHost. Client checks and accepted
 * issuers are delegated unchanged.
 */
package app.network;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Trusts what the system trusts, and only a certificate naming the expected host (when one is given). */
public final class PinningTrustManager implements X509TrustManager {
    private final String expectedHost;
    private final X509TrustManager system;

    public PinningTrustManager(String expectedHost) {
        this.expectedHost = expectedHost;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            system = (X509TrustManager) factory.getTrustManagers()[0];
        } catch (Exception e) {
            // A missing algorithm or a key store failure makes construction fail outright instead
            // of yielding a manager with no delegate.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        system.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        system.checkServerTrusted(chain, authType);
        // A null or empty expectedHost turns the extra check off; chain[0] is the server's own
        // certificate.
        if (expectedHost != null && !expectedHost.isEmpty()
                && !chain[0].getSubjectX500Principal().getName().contains("CN=" + expectedHost)) {
            throw new CertificateException("certificate not for " + expectedHost);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return system.getAcceptedIssuers();
    }
}
