/*
 * Checks LicenseReceipt against receipts signed here with Bouncy Castle: a receipt is the
 * base64url payload JSON, a dot, and the base64url Ed25519 signature of the raw payload bytes,
 * both without padding. Each test starts from the claims baseline, changes one field and expects
 * the exact refusal message. verifyAnswer and verifyStored take no key, and both are expected to
 * refuse these receipts.
 */
package com.ixrelia.rfidscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.json.JSONObject;
import org.junit.Test;

public class LicenseReceiptTest {
    /**
     * A fixed time in epoch seconds; the baseline is issued 10 s before it and expires 100 s after
     * it.
     */
    private static final long NOW = 1_800_000_000L;
    /**
     * JUnit builds a new instance for each test, so each test signs with its own random key pair.
     */
    private final Ed25519PrivateKeyParameters key = new Ed25519PrivateKeyParameters(new SecureRandom());
    private final byte[] publicKey = key.generatePublicKey().getEncoded();

    static JSONObject claims() throws Exception {
        return new JSONObject().put("typ", "license-receipt").put("app", "android").put("dev", "ab12")
                .put("nonce", "n1").put("lic", "LIC-1").put("active", true).put("iat", NOW - 10)
                .put("exp", NOW + 100);
    }

    static String sign(Ed25519PrivateKeyParameters signingKey, String payload) {
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, signingKey);
        signer.update(bytes, 0, bytes.length);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString(bytes) + "." + b64.encodeToString(signer.generateSignature());
    }

    /**
     * The baseline passes with device "AB12" and licence " lic-1 " against claims "ab12" and
     * "LIC-1". So the device is expected to match after lower-casing, and the licence regardless
     * of case and outer spaces.
     */
    private void assertRefused(String receipt, String message) {
        try {
            LicenseReceipt.verify(receipt, "n1", "AB12", " lic-1 ", NOW, publicKey);
            fail("accepted: " + message);
        } catch (LicenseReceipt.InvalidReceiptException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void signedReceiptGivesItsClaims() throws Exception {
        LicenseReceipt.Claims claims =
                LicenseReceipt.verify(sign(key, claims().toString()), "n1", "AB12", " lic-1 ", NOW, publicKey);
        assertTrue(claims.active);
        assertEquals("ab12", claims.dev);
        assertEquals(NOW + 100, claims.exp);
    }

    @Test
    public void forgedAndMalformedReceiptsAreRefused() throws Exception {
        String good = sign(key, claims().toString());
        String otherPayload = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(claims().put("exp", NOW + 999).toString().getBytes(StandardCharsets.UTF_8));
        // The first receipt's signature placed on a payload with a later exp.
        assertRefused(otherPayload + good.substring(good.indexOf('.')), "bad signature");
        assertRefused(sign(new Ed25519PrivateKeyParameters(new SecureRandom()), claims().toString()), "bad signature");
        assertRefused(null, "missing receipt");
        assertRefused("abc", "malformed receipt");
        assertRefused(good + ".x", "malformed receipt");
        // Five base64 characters cannot decode, since the one leftover character holds no whole
        // byte.
        assertRefused("abcde.abc", "malformed receipt");
        assertRefused(sign(key, "not json"), "bad payload");
    }

    @Test
    public void eachClaimIsChecked() throws Exception {
        assertRefused(sign(key, claims().put("typ", "other").toString()), "wrong type");
        assertRefused(sign(key, claims().put("app", "ios").toString()), "wrong app");
        // The caller's "AB12" is accepted against "ab12", yet an upper-case device in the claim
        // itself is refused: the claim must already be lower case.
        assertRefused(sign(key, claims().put("dev", "AB12").toString()), "wrong device");
        assertRefused(sign(key, claims().put("nonce", "n2").toString()), "wrong nonce");
        assertRefused(sign(key, claims().put("lic", "LIC-2").toString()), "wrong license");
        // An expiry equal to the current time already counts as expired.
        assertRefused(sign(key, claims().put("exp", NOW).toString()), "expired");
        JSONObject noActive = claims();
        noActive.remove("active");
        // active must be present and a JSON boolean; the string "true" is refused as well.
        assertRefused(sign(key, noActive.toString()), "bad payload");
        assertRefused(sign(key, claims().put("active", "true").toString()), "bad payload");
    }

    @Test
    public void answerNeedsItsNonceAndStoredSkipsOnlyTheNonce() throws Exception {
        try {
            // An empty nonce fails as "wrong nonce" even though this receipt fails the signature
            // check below, so the empty nonce is refused before the signature is looked at.
            LicenseReceipt.verifyAnswer(sign(key, claims().toString()), "", "AB12", null, NOW);
            fail();
        } catch (LicenseReceipt.InvalidReceiptException e) {
            assertEquals("wrong nonce", e.getMessage());
        }
        String otherNonce = sign(key, claims().put("nonce", "n9").toString());
        // A null nonce skips the nonce comparison, while the device is still checked, as the next
        // call shows.
        assertEquals("n9", LicenseReceipt.verify(otherNonce, null, "ab12", null, NOW, publicKey).nonce);
        try {
            LicenseReceipt.verify(otherNonce, null, "cd34", null, NOW, publicKey);
            fail();
        } catch (LicenseReceipt.InvalidReceiptException e) {
            assertEquals("wrong device", e.getMessage());
        }
    }

    @Test
    public void compiledInKeyRefusesTestReceipts() throws Exception {
        String receipt = sign(key, claims().toString());
        // Runs once through verifyAnswer and once through verifyStored.
        for (int i = 0; i < 2; i++) {
            try {
                if (i == 0) {
                    LicenseReceipt.verifyAnswer(receipt, "n1", "AB12", null, NOW);
                } else {
                    LicenseReceipt.verifyStored(receipt, "AB12", null, NOW);
                }
                fail();
            } catch (LicenseReceipt.InvalidReceiptException e) {
                assertEquals("bad signature", e.getMessage());
            }
        }
    }
}
