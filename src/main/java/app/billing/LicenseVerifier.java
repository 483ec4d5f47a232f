package app.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies purchase signatures.
 */
class LicenseVerifier {
    private static String logTag = "license/Security";
    private static String keyAlgorithm = "RSA";
    private static String signatureAlgorithm = "SHA1withRSA";

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IOException if the key specification is invalid
     */
    private static PublicKey decodePublicKey(String encodedPublicKey) throws IOException {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is not
            // caught here.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            // The key must be in X.509 SubjectPublicKeyInfo encoding.
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA provider cannot be recovered, so it is rethrown unchecked rather than
            // reported as a failed check.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            Log.w(logTag, msg);
            // A malformed key is turned into IOException, which verifyPurchase reports as false.
            throw new IOException(msg);
        }
    }

    /**
     * Verifies that the signature matches the signed data. Returns true if the data is correctly signed.
     *
     * @param publicKey  public key to verify with
     * @param signedData signed data
     * @param signature  Base64-encoded signature
     * @return true if the data and signature match
     */
    private static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        byte[] signatureBytes;
        try {
            // Undecodable signature text counts as a failed check, not an error.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w(logTag, "Base64 decoding failed.");
            return false;
        }
        try {
            sig = Signature.getInstance(signatureAlgorithm);
            sig.initVerify(publicKey);
            // Uses the platform default charset, which is UTF-8 on Android; the bytes must match
            // the ones that were signed.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.w(logTag, "Signature verification failed...");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            // Key and signature problems below return false; only a missing algorithm throws.
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.w(logTag, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.w(logTag, "Signature exception.");
        }
        return false;
    }

    /**
     * Verifies that the data was signed with the given signature.
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData the signed string
     * @param signature the Base64-encoded signature for the data
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty treats null as empty, so null or empty inputs return false before any
        // decoding.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) ||
                TextUtils.isEmpty(signature)) {
            Log.w(logTag, "Purchase verification failed: missing data.");
            return false;
        }

        PublicKey key;
        try {
            key = decodePublicKey(base64PublicKey);
        }
        catch (IOException io) {
            io.printStackTrace();
            Log.e(logTag, "Purchase verification failed: generatePublicKey IOException");
            return false;
        }

        // Returns true only when the signature matches the data.
        return verifySignature(key, signedData, signature);
    }
}
