/* Stand-in for the APK channel reader's error: the APK has no APK Signing Block. */
package vendor.signing.apk.block.error;

public class MissingSignatureBlockException extends Exception {
    public MissingSignatureBlockException(String message) {
        super(message);
    }
}
