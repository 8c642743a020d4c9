package cfca.sadk.algorithm.common;

/**
 * Stand-in for the certificate toolkit's Mechanism, which no registry serves; the toolkit's own
 * jar takes its place in use. It names the asymmetric cipher that EncryptUtil uses.
 */
public class Mechanism {

    private final String mechanismType;

    public Mechanism(String mechanismType) {
        this.mechanismType = mechanismType;
    }

    public String getMechanismType() {
        return mechanismType;
    }
}
