/*
 * Forwards analytics calls to TapDB and offers string hashing and encryption helpers. initActivity
 * must be called before initTapDB, which hands the stored activity to TapDB.init. The other TapDB
 * calls pass their argument through, turning a level string into an int and parsing JSON for
 * charges and events. Both AES helpers get a fresh cipher from aes with the same fixed key, so
 * decode reverses encode.
 */
package com.game.sdk;

import android.app.Activity;
import android.util.Base64;

import com.tapdb.sdk.TapDB;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * TapDB analytics for Lua, plus AES-256 (Base64) and SHA-256 (lowercase hex) of strings.
 */
public class TapDBSdk {

	private static TapDBSdk instance;
	private static Activity sActivity = null;
	private static final byte[] AES_KEY = "taldalia.game.expert21.aes256key".getBytes(StandardCharsets.UTF_8);

	public static TapDBSdk getInstance(){
		if(instance == null){
			instance = new TapDBSdk();
		}
		return instance;
	}

	public static void initActivity(Activity activity){
		sActivity = activity;
	}

	public void initTapDB(String appId){
		TapDB.init(sActivity, appId);
	}

	public void setUser(String userId){
		TapDB.setUser(userId);
	}

	public void setName(String name){
		TapDB.setName(name);
	}

	public void clearUser(){
		TapDB.clearUser();
	}

	public void setServer(String server){
		TapDB.setServer(server);
	}

	public void setLevel(String level){
		// A non-numeric level throws NumberFormatException before TapDB is reached.
		TapDB.setLevel(Integer.parseInt(level));
	}

	/** json: {"orderId", "product", "amount", "currency", "payment"} */
	public void onCharge(String json) throws JSONException {
		JSONObject charge = new JSONObject(json);
		// getString and getLong throw JSONException for a missing key, so a charge lacking any of
		// the five fields is never reported.
		TapDB.onCharge(charge.getString("orderId"), charge.getString("product"), charge.getLong("amount"),
				charge.getString("currency"), charge.getString("payment"));
	}

	/** json: {"name", "properties": {...}} */
	public void trackEvent(String json) throws JSONException {
		JSONObject event = new JSONObject(json);
		// properties is optional: optJSONObject gives null when it is absent or not an object.
		TapDB.trackEvent(event.getString("name"), event.optJSONObject("properties"));
	}

	public String getAES256Encode(String text) throws GeneralSecurityException {
		byte[] code = aes(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
		// NO_WRAP keeps the Base64 on one line with no trailing newline, so decode must also use
		// NO_WRAP.
		return Base64.encodeToString(code, Base64.NO_WRAP);
	}

	public String getAES256Decode(String text) throws GeneralSecurityException {
		// Input that is not Base64, or not a ciphertext under this key, throws, and the exception
		// reaches the caller.
		byte[] plain = aes(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(plain, StandardCharsets.UTF_8);
	}

	private Cipher aes(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(AES_KEY, "AES"));
		return cipher;
	}

	public String getSHA256(String text) throws GeneralSecurityException {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
			// %02x pads each byte to two lowercase hex digits, so the result is always 64
			// characters long; a byte of 0x0a gives 0a and a byte of -1 gives ff.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
