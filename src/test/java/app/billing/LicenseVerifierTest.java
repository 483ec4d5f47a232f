/*
 * Checks LicenseVerifier.verifyPurchase against a fresh RSA key pair. Data signed with SHA1withRSA
 * under the private key must pass with the Base64 public key. Changed data, a malformed signature,
 * an unusable key and an empty signature must each give false; an exception instead would fail the
 * test.
 */
package app.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class LicenseVerifierTest {

    @Test
    public void acceptsOnlyDataSignedWithTheKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // getEncoded gives the public key's X.509 encoding, which is Base64-encoded to form the
        // verifier's key argument.
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        String data = "{\"productId\":\"pro_licence\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);

        assertTrue(LicenseVerifier.verifyPurchase(publicKey, data, signature));
        // Replacing "pro" turns the product id into "free_licence", so the signature no longer
        // matches the data.
        assertFalse(LicenseVerifier.verifyPurchase(publicKey, data.replace("pro", "free"), signature));
        assertFalse(LicenseVerifier.verifyPurchase(publicKey, data, "not base64 !"));
        assertFalse(LicenseVerifier.verifyPurchase(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT), data, signature));
        assertFalse(LicenseVerifier.verifyPurchase(publicKey, data, ""));
    }
}
