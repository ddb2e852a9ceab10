/*
 * Turns a receipt string of the form payload.signature into checked Claims, or throws
 * InvalidReceiptException naming the first check that failed. newNonce makes the random value a
 * caller sends with a request. verifyAnswer later requires the returned receipt to echo that
 * nonce, while verifyStored rechecks a saved receipt without one. Both delegate to verify, which
 * checks the format, then the signature, then parses the JSON, then checks the claims in a fixed
 * order. The shared SecureRandom is the only stateful object.
 */
package com.ixrelia.rfidscanner;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

/*
 * Verifies a signed license receipt for this device. Only the Ed25519 public
 * key is held here.
 *
 * Trust model:
 *   - A receipt is valid only if Ed25519 over the raw payload bytes verifies
 *     against the compiled-in public key. The ORIGINAL decoded payload bytes
 *     are verified, never a re-serialisation of parsed fields.
 *   - Even a valid signature is rejected unless the signed claims match:
 *     receipt type, app type, our device, the nonce we asked with (when one
 *     is given), and the license we hold (when one is given), and the receipt
 *     is not expired.
 *
 * Payload fields: app, lic, dev, nonce, active, iat, exp, typ.
 */

final class LicenseReceipt {

    // Server's Ed25519 public key, base64url-encoded (32 raw bytes).
    static final String PUBLIC_KEY = "gv6rJyvq_QT61dWK0d7Qdk90cYEv9vS_nfFyGRFqfL8";

    static final String APP_TYPE = "android";
    static final String TYPE = "license-receipt";

    /**
     * Decoded once when the class loads; an undecodable constant would make class initialisation
     * fail, so every method here depends on it being valid base64url.
     */
    private static final byte[] PUBLIC_KEY_BYTES = Base64.getUrlDecoder().decode(PUBLIC_KEY);
    /**
     * One or more base64url alphabet characters with no '=' padding, so an empty or padded segment
     * fails the format check.
     */
    private static final Pattern BASE64URL = Pattern.compile("[A-Za-z0-9_-]+");
    // Source of the 32-byte request nonces, sent base64url without padding.
    private static final SecureRandom RANDOM = new SecureRandom();

    private LicenseReceipt() {
    }

    /**
     * 32 random bytes encode to 43 characters without padding, because 256 bits at 6 bits per
     * character rounds up to 43.
     */
    static String newNonce() {
        byte[] nonce = new byte[32];
        RANDOM.nextBytes(nonce);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(nonce);
    }

    // Verifies a fresh answer: the receipt we just received must answer the
    // nonce we just asked with, for our device. Throws InvalidReceiptException
    // on any mismatch; the message is for logs only.
    static Claims verifyAnswer(String receipt, String nonce, String deviceId, String licenseKey, long now)
            throws InvalidReceiptException {
        // A null or empty nonce is refused here because verify treats a null expected nonce as
        // "don't check", which would let a stored receipt pass as a fresh answer.
        if (nonce == null || nonce.isEmpty()) {
            throw new InvalidReceiptException("wrong nonce");
        }
        return verify(receipt, nonce, deviceId, licenseKey, now, PUBLIC_KEY_BYTES);
    }

    // Verifies a stored receipt: no nonce check.
    static Claims verifyStored(String receipt, String deviceId, String licenseKey, long now)
            throws InvalidReceiptException {
        // Passing null as the expected nonce makes verify skip only the nonce comparison; type,
        // app, device, license and expiry are still enforced.
        return verify(receipt, null, deviceId, licenseKey, now, PUBLIC_KEY_BYTES);
    }

    // Package-visible; the public key to verify against is passed in.
    static Claims verify(String receipt, String expectedNonce, String now_device, String expectedLic, long nowUnix, byte[] publicKeyBytes)
            throws InvalidReceiptException {
        if (receipt == null || receipt.isEmpty()) {
            throw new InvalidReceiptException("missing receipt");
        }
        // A valid receipt is exactly two base64url segments. Reject anything
        // else before touching the crypto.
        String[] parts = receipt.split("\\.", -1);
        // The -1 limit keeps trailing empty strings, so "abc." splits into ["abc", ""] and fails
        // the pattern instead of collapsing to one part, and "a.b.c" gives three parts and is
        // rejected.
        if (parts.length != 2
                || !BASE64URL.matcher(parts[0]).matches()
                || !BASE64URL.matcher(parts[1]).matches()) {
            throw new InvalidReceiptException("malformed receipt");
        }

        final byte[] payloadBytes;
        final byte[] signature;
        try {
            // The pattern guarantees the alphabet but not the length: the URL decoder accepts
            // missing padding but throws for a length that leaves one spare character, such as 5
            // characters, and the catch maps that to the same message.
            payloadBytes = Base64.getUrlDecoder().decode(parts[0]);
            signature = Base64.getUrlDecoder().decode(parts[1]);
        } catch (IllegalArgumentException e) {
            throw new InvalidReceiptException("malformed receipt");
        }

        // 1. THE TRUST GATE: Ed25519 over the ORIGINAL payload bytes. Nothing
        //    below this line runs until the signature is proven genuine.
        if (!Ed25519.verify(publicKeyBytes, payloadBytes, signature)) {
            throw new InvalidReceiptException("bad signature");
        }

        // 2. Now (and only now) parse the payload into claims to check.
        final JSONObject payload;
        try {
            payload = new JSONObject(new String(payloadBytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new InvalidReceiptException("bad payload");
        }

        // string() yields null for a missing or non-string value, so a numeric "dev" or "typ"
        // fails its check below rather than being converted.
        String app = string(payload, "app");
        String lic = string(payload, "lic");
        String dev = string(payload, "dev");
        String nonce = string(payload, "nonce");
        Object activeObj = payload.opt("active");
        Object iatObj = payload.opt("iat");
        Object expObj = payload.opt("exp");
        String typ = string(payload, "typ");

        // 3. The signature is genuine, but it must be a license-receipt, for
        //    THIS app + THIS device, answering THIS question, and not expired.
        if (!TYPE.equals(typ)) {
            throw new InvalidReceiptException("wrong type");
        }
        if (!APP_TYPE.equals(app)) {
            throw new InvalidReceiptException("wrong app");
        }
        // The caller's id is lowercased with Locale.ROOT and compared exactly, so the signed "dev"
        // must already be lowercase: a caller id "AB12" matches the claim "ab12", but the claim
        // "AB12" never matches.
        if (now_device == null || now_device.isEmpty() || !now_device.toLowerCase(java.util.Locale.ROOT).equals(dev)) {
            throw new InvalidReceiptException("wrong device");
        }
        if (expectedNonce != null && !expectedNonce.equals(nonce)) {
            throw new InvalidReceiptException("wrong nonce");
        }
        // Skipped when no license is expected or it is blank; otherwise both sides are trimmed and
        // compared ignoring case, so " abc-1 " matches "ABC-1", and a missing lic claim fails.
        if (expectedLic != null && !expectedLic.trim().isEmpty()
                && (lic == null || !lic.trim().equalsIgnoreCase(expectedLic.trim()))) {
            throw new InvalidReceiptException("wrong license");
        }
        // exp must be numeric and strictly later than nowUnix, in whatever unit the caller uses:
        // exp 1000 at now 1000 is expired and 1001 passes; a fractional exp is truncated by
        // longValue.
        if (!(expObj instanceof Number) || ((Number) expObj).longValue() <= nowUnix) {
            throw new InvalidReceiptException("expired");
        }

        // Reject if "active" is absent or of the wrong type rather than
        // defaulting to true.
        if (!(activeObj instanceof Boolean)) {
            throw new InvalidReceiptException("bad payload");
        }

        long iat = iatObj instanceof Number ? ((Number) iatObj).longValue() : 0L;
        long exp = ((Number) expObj).longValue();
        // A receipt whose active claim is false still passes; acting on that value is left to the
        // caller, and a missing iat has already become 0.
        return new Claims(app, lic, dev, nonce, (Boolean) activeObj, iat, exp);
    }

    // Returns the value for the key when it is a string, otherwise null.
    private static String string(JSONObject object, String key) {
        // opt returns null for an absent key, and JSONObject.NULL is not a String, so an explicit
        // JSON null also yields null.
        Object value = object.opt(key);
        return value instanceof String ? (String) value : null;
    }

    // Field names mirror the JSON claim keys exactly.
    static final class Claims {
        final String app;
        final String lic;
        final String dev;
        final String nonce;
        final boolean active;
        final long iat;
        final long exp;

        Claims(String app, String lic, String dev, String nonce, boolean active, long iat, long exp) {
            this.app = app;
            this.lic = lic;
            this.dev = dev;
            this.nonce = nonce;
            this.active = active;
            this.iat = iat;
            this.exp = exp;
        }
    }

    static final class InvalidReceiptException extends Exception {
        InvalidReceiptException(String message) {
            super(message);
        }
    }
}
