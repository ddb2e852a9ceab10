/*
 * Ed25519 signature check for LicenseReceipt, handed to Bouncy Castle.
 */
package com.ixrelia.rfidscanner;

import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;

final class Ed25519 {
    private Ed25519() {
    }

    // Keys are 32 raw bytes and signatures 64; any other length is refused.
    // True only when signature is a valid Ed25519 signature of message under the 32-byte raw key.
    static boolean verify(byte[] publicKey, byte[] message, byte[] signature) {
        if (publicKey == null || publicKey.length != 32
                || signature == null || signature.length != 64) {
            return false;
        }
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(false, new Ed25519PublicKeyParameters(publicKey, 0));
        signer.update(message, 0, message.length);
        return signer.verifySignature(signature);
    }
}
