package com.coloros.sau.update.codec;

import com.coloros.sau.update.crypto.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the envelope the update server wraps each reply in, the same one RequestBuilder puts
 * around each request: {"params": ciphertext followed by its 15-character seed, "version": "3"}.
 */
public final class JsonUnpacker {

    private JsonUnpacker() {
    }

    // Throws JSONException when the envelope has no params or they don't decrypt to a JSON object
    public static JSONObject unpack(JSONObject envelope) throws JSONException {
        String params = envelope.getString("params");
        if (params.length() <= 15) {
            throw new JSONException("params too short");
        }
        int bodyEnd = params.length() - 15;
        String plain = CryptoUtil.decrypt(params.substring(0, bodyEnd),
                CryptoUtil.deriveKey(params.substring(bodyEnd)));
        if (plain == null) {
            throw new JSONException("params can't be decrypted");
        }
        return new JSONObject(plain);
    }
}
