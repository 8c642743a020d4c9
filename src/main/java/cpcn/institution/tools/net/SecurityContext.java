/*
 * Loads a trust store of the JVM's default key store type and builds a TLS context that trusts its
 * certificates. The context and its socket factory go into two static fields shared by the whole
 * process. Both stay null until the first successful call, and a later call replaces them.
 */
package cpcn.institution.tools.net;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS连接在不使用默认SSL配置时所用的SSLContext
 */
public class SecurityContext {

    public static SSLContext sslContext;

    public static SSLSocketFactory sslSocketFactory;

    /**
     * 以信任库文件中的证书初始化sslContext与sslSocketFactory
     *
     * @param trustStorePath 信任库文件路径（JKS或PKCS12）
     * @param password       信任库密码
     */
    public static void initSSLContext(String trustStorePath, String password) throws Exception {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = new FileInputStream(trustStorePath);
        try {
            trustStore.load(in, password.toCharArray());
        } finally {
            // Closed in finally so the file is released even when the password is wrong or the
            // store cannot be parsed.
            in.close();
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers, so no client certificate is presented; a null SecureRandom lets the
        // provider pick its own.
        context.init(null, tmf.getTrustManagers(), null);
        // Assigned only after every earlier step has succeeded, so a call that throws leaves the
        // previous context in place.
        sslContext = context;
        sslSocketFactory = context.getSocketFactory();
    }
}
