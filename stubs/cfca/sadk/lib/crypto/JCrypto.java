package cfca.sadk.lib.crypto;

import java.security.Provider;
import java.security.Security;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the certificate toolkit's JCrypto, which no registry serves; the toolkit's own jar
 * takes its place in use. Every device is the software one: BouncyCastle does the cryptography of
 * all the stand-ins under cfca.sadk.
 */
public class JCrypto {

    /**
     * The provider that the stand-ins hand their cryptography to. It is registered, so that a
     * certificate names its signature algorithm (SM3WITHSM2) rather than its OID.
     */
    public static final Provider PROVIDER;

    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        PROVIDER = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
    }

    private static final JCrypto instance = new JCrypto();

    private final Set<String> devices = new HashSet<String>();

    public static JCrypto getInstance() {
        return instance;
    }

    public synchronized void initialize(String deviceName, Object parameter) {
        devices.add(deviceName);
    }

    /**
     * @throws IllegalStateException when the device was not initialized first
     */
    public synchronized Session openSession(String deviceName) {
        if (!devices.contains(deviceName)) {
            throw new IllegalStateException("device " + deviceName + " is not initialized");
        }
        return new Session();
    }
}
