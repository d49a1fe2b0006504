/*
 * Verifies purchase data against a Base64 signature using a Base64-encoded RSA public key.
 * verifyPurchase decodes the key through generatePublicKey, then passes it to verify. Bad input is
 * logged and reported as false, or as null for the key, while a missing algorithm is rethrown
 * unchecked.
 */
package com.veldatro.plugins.iap;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class RGIAPSecurity {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        PublicKey publicKey = generatePublicKey(base64PublicKey);

        return verify(publicKey, signedData, signature);
    }

    /**
     * Once Base64-decoded, the string must hold X.509-encoded key bytes. A malformed key spec is
     * logged and returns null instead of throwing.
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA provider cannot be recovered from, so it is rethrown unchecked.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            IAPUtil.printLog("Invalid key specification: " + e);
            return null;
        }
    }

    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // Malformed Base64 in the signature ends verification with false before any signature
            // work is done.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            IAPUtil.printLog("Base64 decoding failed.");
            return false;
        }

        try {
            Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureAlgorithm.initVerify(publicKey);
            // The data is hashed as bytes in the platform default charset, so signedData must be
            // exactly the string that was signed.
            signatureAlgorithm.update(signedData.getBytes());
            if (!signatureAlgorithm.verify(signatureBytes)) {
                IAPUtil.printLog("Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            IAPUtil.printLog("Invalid key specification.");
        } catch (SignatureException e) {
            IAPUtil.printLog("Signature exception.");
        }
        // Reached only after an invalid key or a signature exception has been logged.
        return false;
    }
}
