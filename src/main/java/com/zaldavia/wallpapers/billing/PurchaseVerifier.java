/*
 * Checks purchase data against its signature with an RSA public key. verifyPurchase rejects
 * missing inputs and builds the key with decodePublicKey, then verifySignature Base64-decodes the
 * signature and checks it as SHA1withRSA over the data's bytes. Failures in the signature step are
 * logged and return false, while a malformed key throws to the caller.
 */
package com.zaldavia.wallpapers.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class PurchaseVerifier {

    //Generate a public key from the encoded key string
    public static PublicKey decodePublicKey(String encodedPublicKey) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input; it is not caught
            // here and reaches the caller as-is.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e("CKWVending/Security", "Invalid key specification.");
            // A key that decodes but is not a valid X.509 key spec becomes
            // IllegalArgumentException; verifyPurchase does not catch it.
            throw new IllegalArgumentException(e);
        }
    }

    //Verify a purchase purchase by checking the signature provided.
    public static boolean verifyPurchase(String encodedPublicKey, String signedData,
                                         String signature) {
        // TextUtils.isEmpty is true for both null and "", so any absent value yields false before
        // any decoding.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(encodedPublicKey)
                || TextUtils.isEmpty(signature)) {
            Log.e("CKWVending/Security", "Purchase verification failed: missing data.");
            return false;
        }

        return verifySignature(decodePublicKey(encodedPublicKey), signedData, signature);
    }

    //Verifies that the data was signed with the given signature, and returns whether the signature is valid.
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // A signature that is not valid Base64 is a plain verification failure, unlike a bad
            // key.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e("CKWVending/Security", "Base64 decoding failed.");
            return false;
        }

        // Create a signature using the public key, verify the signature with the given signature
        try {
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            signatureAlgorithm.update(signedData.getBytes());
            if (!signatureAlgorithm.verify(signatureBytes)) {
                Log.e("CKWVending/Security", "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e("CKWVending/Security", "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e("CKWVending/Security", "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e("CKWVending/Security", "Signature exception.");
        }
        // Reached only after one of the caught exceptions, so each of them counts as a failed
        // check.
        return false;
    }
}
