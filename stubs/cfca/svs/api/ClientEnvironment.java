package cfca.svs.api;

import cfca.sadk.util.CertUtil;
import cfca.sadk.util.KeyUtil;
import cfca.sadk.x509.certificate.X509Cert;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the signing server client's ClientEnvironment, which no registry serves; the
 * client's own jar, and the signing server behind it, take its place in use. This in-process
 * stand-in keeps the keys itself. Its configuration is a properties file that names, for each
 * serviceID, an .sm2 file (relative to the configuration file's folder) and its password:
 * <pre>
 * serviceID.sm2=signer.sm2
 * serviceID.password=...
 * </pre>
 */
public class ClientEnvironment {

    static final Map<String, X509Cert> certs = new HashMap<String, X509Cert>();
    static final Map<String, PrivateKey> privateKeys = new HashMap<String, PrivateKey>();

    /**
     * @throws Exception when the file, an .sm2 file or a key cannot be read
     */
    public static synchronized void initClientEnvironment(String path) throws Exception {
        File config = new File(path);
        Properties properties = new Properties();
        InputStream in = new FileInputStream(config);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        for (String key : properties.stringPropertyNames()) {
            if (key.endsWith(".sm2")) {
                String serviceID = key.substring(0, key.length() - ".sm2".length());
                File sm2File = new File(properties.getProperty(key));
                if (!sm2File.isAbsolute()) {
                    sm2File = new File(config.getAbsoluteFile().getParentFile(), sm2File.getPath());
                }
                certs.put(serviceID, CertUtil.getCertFromSM2(sm2File.getPath()));
                privateKeys.put(serviceID, KeyUtil.getPrivateKeyFromSM2(sm2File.getPath(), properties.getProperty(serviceID + ".password")));
            }
        }
    }
}
