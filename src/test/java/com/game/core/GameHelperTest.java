/*
 * Robolectric tests that start the launcher activity and call GameHelper's int and string entry
 * points with the arguments native code would pass. They then check the results, the started
 * intents, the written files and the logs. start runs before each test and sets activity and dir,
 * which every test uses. Shadows fake storage, telephony, Wi-Fi, audio input, the speech
 * recognizer and the content resolver, so each test first sets what the device should report.
 */
package com.game.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** Starts the app as the launcher does and drives it through GameHelper, as native code does. */
@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {

	GameActivity activity;
	File dir;

	@Before
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is read from the manifest rather than named here, so the cast below
		// fails if the launcher is not a GameActivity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		activity = (GameActivity) Robolectric.buildActivity(main, launch).setup().get();
		dir = activity.getFilesDir();
	}

	/**
	 * Wraps sdkCallFunc with the float argument fixed at 0.
	 */
	static int sdk(String name, String arg1, int arg2, String arg4) {
		return GameHelper.sdkCallFunc(name, arg1, arg2, 0f, arg4);
	}

	/**
	 * Wraps callFunc with the int and the float at 0 and an empty last string.
	 */
	static String call(String name, String arg1) {
		return GameHelper.callFunc(name, arg1, 0, 0f, "");
	}

	@Test
	public void startsWithEngineLibraryAndReachesLua() {
		assertEquals("cocos2dlua", activity.getBundle().getString("android.app.lib_name"));
		// Passes as long as the call returns without throwing.
		GameHelper.callLuaFunction("start", 1, "ok");
	}

	@Test
	public void sdkHooks() {
		for (String name : new String[] {"login", "sdkInit", "switchAccount", "showAccountCenter", "exit",
				"sdkexit", "submitExtraData", "pay", "TrackingIO_event", "noSuchName"}) {
			// Each listed name, including the unknown one, is expected to answer -1; the name is
			// the assertion message, so a failure shows which name broke.
			assertEquals(name, -1, sdk(name, "{}", 0, ""));
		}
		assertEquals(0, sdk("isSwitchAccount", "", 0, ""));
		assertEquals(0, sdk("isShowAccountCenter", "", 0, ""));
	}

	@Test
	public void wifiStateAndOpenUrl() {
		shadowOf(activity.getWifiManager()).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		assertEquals(WifiManager.WIFI_STATE_ENABLED, sdk("wifiState", "", 0, ""));
		sdk("openUrl", "https://example.com/a", 0, "");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/a", view.getDataString());
	}

	@Test
	public void storageSignalAndBattery() {
		// Robolectric's StatFs shadow uses 4096-byte blocks: 1024 blocks make 4 MB in total and
		// 256 available blocks make 1 MB. The 512 free blocks would give 2, so the expected 1
		// shows that freeSpace uses available bytes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 512, 256);
		assertEquals(4, sdk("totalSpace", "", 0, ""));
		assertEquals(1, sdk("freeSpace", "", 0, ""));
		telephony().setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
				Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
		// The expected 20 equals (-73 + 113) / 2, the GSM ASU value for -73 dBm.
		assertEquals(20, sdk("signalStrength", "", 0, ""));
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 50));
		// Idling the main looper delivers the sticky broadcast before the query; level 30 of scale
		// 50 is expected as 60 percent.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(60, sdk("batteryLevel", "", 0, ""));
	}

	@Test
	public void idfa() {
		telephony().setDeviceId("860000000000001");
		assertEquals("860000000000001", call("idfa", ""));
		// With an empty device ID the Android ID is expected instead.
		telephony().setDeviceId("");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", call("idfa", ""));
		// Without the phone-state permission the answer is expected to be "error".
		telephony().setReadPhoneStatePermission(false);
		assertEquals("error", call("idfa", ""));
	}

	@Test
	public void deviceAndAppInfo() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(activity.getWifiManager()).setConnectionInfo(info);
		assertEquals("127.0.0.1", call("ip", ""));
		assertEquals(Build.BRAND + "_" + Build.DEVICE + "(" + Build.MODEL + ")", call("getDeviceName", ""));
		assertEquals("Expert 21", call("app_name", ""));
		assertEquals("com.taldalia.game.expert21", call("package_name", ""));
		assertEquals("1.0", call("package_version", ""));
		assertEquals("1", call("pkg_ver_code", ""));
		// US and en come from Robolectric's default locale.
		assertEquals("US", call("getCurArea", ""));
		assertEquals("en", call("getSysLanguage", ""));
		assertEquals("android_" + Build.VERSION.RELEASE, call("system_version", ""));
		assertEquals("taldalia_game_expert21", call("channel", ""));
		// An unknown name gives an empty string here, where sdkCallFunc gives -1.
		assertEquals("", call("noSuchName", ""));
	}

	@Test
	public void carrierName() {
		// The first five digits of the subscriber ID pick the label: 46000 and 46002 share one,
		// 46001 and 46003 each have their own, any other prefix gets the fallback label and an
		// empty ID the no-card label.
		String[][] cases = {{"46000123", "中国移动"}, {"46002123", "中国移动"}, {"46001123", "中国联通"},
				{"46003123", "中国电信"}, {"31015012", "其它"}, {"", "无卡"}};
		for (String[] c : cases) {
			telephony().setSubscriberId(c[0]);
			assertEquals(c[0], c[1], call("carrier_name", ""));
		}
	}

	private ShadowTelephonyManager telephony() {
		return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void recordsMicrophoneToFile() throws Exception {
		final byte[] pcm = {1, 2, 3, 4};
		final CountDownLatch fed = new CountDownLatch(1);
		// The source hands out the four bytes once and 0 after that, so the file must hold exactly
		// those bytes however often the writer thread loops; the latch lets the test wait for that
		// first read.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				if (fed.getCount() == 0) return 0;
				System.arraycopy(pcm, 0, buffer, offset, pcm.length);
				fed.countDown();
				return pcm.length;
			}
		});
		File file = new File(dir, "voice.pcm");
		// The string argument carries the file path and the int the sample rate.
		assertEquals(1, sdk("audioInit", file.getPath(), 16000, ""));
		assertEquals(1, sdk("audioStart", "", 0, ""));
		assertEquals(1, sdk("audioIsRecording", "", 0, ""));
		// Waits at most 5 s; if the read never happened, the byte comparison below fails.
		fed.await(5, TimeUnit.SECONDS);
		sdk("audioStop", "", 0, "");
		assertEquals(0, sdk("audioIsRecording", "", 0, ""));
		assertArrayEquals(pcm, Files.readAllBytes(file.toPath()));
		// A rate of 1 Hz cannot be recorded, so init fails and leaves no recorder, and audioStart
		// then answers 0.
		assertEquals(0, sdk("audioInit", file.getPath(), 1, ""));
		assertEquals(0, sdk("audioStart", "", 0, ""));
		sdk("audioSetVolume", "", 7, "");
		assertEquals(7, sdk("audioGetVolume", "", 0, ""));
	}

	@Test
	public void recognizesSpeechIntoTextFile() throws Exception {
		File audio = new File(dir, "voice.pcm");
		Files.write(audio.toPath(), new byte[] {1, 2});
		File txt = new File(dir, "voice.txt");
		sdk("speechInit", "", 0, "");
		// For speechRecognize the first string is the audio file and the last one is the text
		// file.
		sdk("speechRecognize", audio.getPath(), 0, txt.getPath());
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		Intent asked = recognizer.getLastRecognizerIntent();
		Bundle results = new Bundle();
		// Two candidates are returned; only the first one, hello, is expected in the file.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello", "yellow")));
		recognizer.triggerOnResults(results);
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("hello", new String(Files.readAllBytes(txt.toPath()), "UTF-8"));

		File spoken = new File(dir, "spoken.txt");
		// The byte-array path goes through the cache file and must start a new recognizer intent.
		GameHelper.speechRecognize(spoken.getPath(), new byte[] {5, 6}, 0);
		Intent fromBytes = recognizer.getLastRecognizerIntent();
		assertNotEquals(asked, fromBytes);
		recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		shadowOf(activity.getMainLooper()).idle();
		// After a recognizer error no text file is written.
		assertFalse(spoken.exists());

		// A missing audio file fails before listening starts, so the last intent is unchanged and
		// no text file appears.
		sdk("speechRecognize", new File(dir, "none.pcm").getPath(), 0, txt.getPath() + "2");
		assertEquals(fromBytes, recognizer.getLastRecognizerIntent());
		assertFalse(new File(txt.getPath() + "2").exists());
	}

	@Test
	public void savesPhotoFromCameraOrGallery() throws Exception {
		// Mode 1 is expected to take a camera photo saved as head.png, with the result carrying a
		// 4x4 Bitmap in data.
		webcam(1, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		File png = new File(dir, "head.png");
		// Every PNG file begins with 0x89, so this checks the format and not just that a file
		// exists.
		assertEquals((byte) 0x89, Files.readAllBytes(png.toPath())[0]);

		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(png));
		// Mode 4 picks from the gallery; the resolver serves the PNG just written at this URI,
		// which is then saved again as head.jpg.
		webcam(4, Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(uri));
		// JPEG files begin with 0xFF.
		assertEquals((byte) 0xFF, Files.readAllBytes(new File(dir, "head.jpg").toPath())[0]);

		// Deleting the file first makes the exists check prove that a cancel writes nothing.
		png.delete();
		webcam(1, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_CANCELED, null);
		assertFalse(png.exists());
	}

	private void webcam(int mode, String asks, int resultCode, Intent result) {
		// dir, mode and name reach WebcamActivity through the intent that GameHelper starts, which
		// the test then builds into an activity by hand.
		sdk("webcam", dir.getPath(), mode, "head");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ShadowActivity webcam = shadowOf(Robolectric.buildActivity(WebcamActivity.class, intent).setup().get());
		// The request WebcamActivity started for a result must carry the camera or gallery action,
		// and the reply is fed straight back to it.
		Intent asked = webcam.getNextStartedActivityForResult().intent;
		assertEquals(asks, asked.getAction());
		webcam.receiveResult(asked, resultCode, result);
	}

	@Test
	public void reportsToTapDB() {
		for (String[] c : new String[][] {{"initTapDB", "a7"}, {"setUser", "u1"}, {"setName", "Ann"}, {"setServer", "s2"},
				{"setLevel", "12"}, {"clearUser", ""}, {"onCharge", "{orderId:o1,product:gem,amount:600,currency:CNY,payment:card}"},
				{"trackEvent", "{name:win,properties:{stage:3}}"}, {"onCharge", "{orderId:"}, {"trackEvent", "[]"}}) {
			// Every TapDB hook answers -1 to the caller, even for the malformed JSON in the last
			// two cases.
			assertEquals(-1, sdk(c[0], c[1], 0, ""));
		}
		List<String> logged = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TapDB")) {
			logged.add(item.msg);
		}
		// Ten calls give eight log lines because the malformed JSON throws before TapDB is called;
		// org.json accepts the unquoted keys, and properties print as compact JSON.
		assertEquals(Arrays.asList("init a7", "setUser u1", "setName Ann", "setServer s2", "setLevel 12", "clearUser",
				"onCharge o1 gem 600 CNY card", "trackEvent win {\"stage\":3}"), logged);
	}

	@Test
	public void aesAndSha256() {
		String code = call("getAES256Encode", "玩家 42");
		assertNotEquals("玩家 42", code);
		// The round trip with non-ASCII text shows that both directions use UTF-8.
		assertEquals("玩家 42", call("getAES256Decode", code));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", call("getSHA256", "abc"));
		// This is valid Base64 that does not decrypt under the key, and the failure is expected to
		// come back as "error".
		assertEquals("error", call("getAES256Decode", "bm90IGEgY29kZQ=="));
	}
}
