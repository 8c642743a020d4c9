package cfca.sadk.lib.crypto;

/**
 * Stand-in for the certificate toolkit's Session, which no registry serves; the toolkit's own jar
 * takes its place in use. A session with the software device, which keeps no state of its own.
 */
public class Session {
}
