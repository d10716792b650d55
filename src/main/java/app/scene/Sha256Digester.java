/*
 * Holds a SHA-256 MessageDigest. If the algorithm is unavailable, the stack trace is printed and
 * digest stays null, so users must check for null.
 */
package app.scene;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Obfuscation.MemberAlias("au")
public final class Sha256Digester {
    @Obfuscation.MemberAlias("at")
    public final MessageDigest digest;

    @Obfuscation.Descriptor(descriptor = "(Lal;)V")
    public Sha256Digester() {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            digest = null;
        }
        this.digest = digest;
    }
}
