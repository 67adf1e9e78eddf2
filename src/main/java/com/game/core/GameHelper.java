/*
 * Bridges string-named calls from the game's native side to Android and SDK code through a static
 * Activity set by init. sdkCallFunc matches functionName against a fixed set of names and returns
 * an int: the value of a numeric query, 1 or 0 for a boolean, and -1 for actions, unknown names
 * and any exception. callFunc does the same for string queries, hands unmatched names to
 * GameActivity.callFunc, and returns "error" when anything throws. init must run first, since most
 * branches cast sActivity to GameActivity.
 */
package com.game.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import com.game.sdk.TapDBSdk;

public class GameHelper {
	
	private static GameHelper instance;
	private static String TAG  = "cocos2dx";
	/**
	 * Set only by init; a null or non-GameActivity value makes the casting branches throw, which
	 * the dispatchers catch and turn into -1 or "error".
	 */
	private static Activity sActivity = null;
	
	public GameHelper(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static GameHelper getInstance(){
		if(instance == null){
			instance = new GameHelper();
		}
		return instance;
	}
	
	public static void init(Activity activity){
		sActivity = activity;
	}

    /**
     * C++接口回调lua函数(typeName, index, dataName)
     * @param typeName 类型名
     * @param index 索引值
     * @param dataName 数据名
     */
    public static void callLuaFunction(String typeName, int index, String dataName)
    {
    	// nativeCallLuaFunc is a JNI method, so if the native library defining it has not been
    	// loaded the call throws UnsatisfiedLinkError.
    	nativeCallLuaFunc(typeName, index,dataName);
    }
	 
	public static int sdkCallFunc(String functionName, String arg1, int arg2, float arg3, String arg4){
		Log.d(TAG, "== sdkCallFunc ==" + functionName + ",arg1:" + arg1 + ",arg2:" + String.valueOf(arg2) + ",arg3:" + String.valueOf(arg3)+",arg4:"+arg4);
		
		try {
			// A null functionName throws here and is caught below, so such a call yields -1.
			if (functionName.equals("login")){
				((GameActivity) sActivity).login();
				return -1;
			}
			if (functionName.equals("sdkInit")){
				((GameActivity) sActivity).sdkInit();
				return -1;
			}
			if (functionName.equals("switchAccount")){
				((GameActivity) sActivity).switchAccount();
				return -1;
			}
			if (functionName.equals("isSwitchAccount")){
				// Boolean results become 1 and 0, which keeps them apart from the -1 that actions
				// and failures return.
				return ((GameActivity) sActivity).isSwitchAccount() ? 1 : 0;
			}
			if (functionName.equals("isShowAccountCenter")){
				return ((GameActivity) sActivity).isShowAccountCenter() ? 1 : 0;
			}
			if (functionName.equals("showAccountCenter")) {
				((GameActivity) sActivity).showAccountCenter();
				return -1;
			}
			if (functionName.equals("exit")){
				((GameActivity) sActivity).exit();
				return -1;
			}
			if (functionName.equals("sdkexit")){
				((GameActivity) sActivity).sdkexit();
				return -1;
			}
			if (functionName.equals("submitExtraData")){
				((GameActivity) sActivity).submitExtraData(arg1);
				return -1;
			}
			if (functionName.equals("pay")){
				((GameActivity) sActivity).pay(arg1);
				return -1;
			}
			if(functionName.equals("TrackingIO_event")){
				((GameActivity) sActivity).trackingIOEvent(arg1,arg4);
				return -1;
			}
			if (functionName.equals("freeSpace")) {
				return (int)ApiForCocos2d.getInstance().freeSpace();
			}
			if (functionName.equals("totalSpace")) {
				return (int)ApiForCocos2d.getInstance().totalSpace();
			}
			if (functionName.equals("wifiState")) {
				// Returns the WifiManager WIFI_STATE_* constant unchanged.
				return ((GameActivity) sActivity).getWifiManager().getWifiState();
			}
			if (functionName.equals("signalStrength")) {
				// Both readings come from GameActivity's static fields and stay 0 until the first
				// system callback.
				return GameActivity.getSignalStrength();
			}
			if (functionName.equals("batteryLevel")) {
				return GameActivity.getBatteryLevel();
			}
		    if (functionName.equals("speechInit")){
		    	Speech.getInstance().init(sActivity);
		    	return -1;
		    }
		    if (functionName.equals("speechRecognize")){
		    	// arg4 and arg1 are passed to speechRecognizeFile in that order.
		    	Speech.getInstance().speechRecognizeFile(arg4, arg1);
		    	return -1;
		    }
		    if (functionName.equals("audioInit")){
		    	// arg2 and arg1 become init's first and second arguments, and success is reported
		    	// as 1.
		    	return AudioRecorder.getInstance().init(arg2, arg1) ? 1 : 0;
		    }
		    if (functionName.equals("audioStart")){
		    	return AudioRecorder.getInstance().start() ? 1 : 0;
		    }
		    if (functionName.equals("audioStop")){
		    	AudioRecorder.getInstance().stop();
		    	return -1;
		    }
		    if (functionName.equals("audioSetVolume")){
		    	AudioRecorder.getInstance().setVolume(arg2);
		    	return -1;
		    }
		    if (functionName.equals("audioGetVolume")){
		    	return AudioRecorder.getInstance().getVolume();
		    }
		    if (functionName.equals("audioIsRecording")){
		    	return AudioRecorder.getInstance().isRecording() ? 1 : 0;
		    }
			// arg2 picks the webcam mode and image format: 1 takes a photo as png, 2 opens the
			// gallery as png, 3 and 4 do the same with jpg; any other arg2 falls through to the
			// unhandled-name log and -1.
			if(arg2 == 1 && functionName.equals("webcam")){
				WebcamActivity.startService(sActivity,"TakePhoto", arg1, arg4,"png");
				return -1;	
			}
		    if(arg2 == 2 && functionName.equals("webcam")){
				WebcamActivity.startService(sActivity,"OpenPhotoGallery", arg1, arg4,"png");
			    return -1;
		    }
			if(arg2 == 3 && functionName.equals("webcam")){
				WebcamActivity.startService(sActivity,"TakePhoto", arg1, arg4,"jpg");
				return -1;	
			}
		    if(arg2 == 4 && functionName.equals("webcam")){
				WebcamActivity.startService(sActivity,"OpenPhotoGallery", arg1, arg4,"jpg");
			    return -1;
		    }
		    if(functionName.equals("openUrl")){
		    	Intent intent = new Intent(Intent.ACTION_VIEW);
			    // arg1 is parsed as a URI and opened with ACTION_VIEW; if no activity can handle
			    // it, startActivity throws and the catch returns -1.
			    intent.setData(Uri.parse(arg1));
			    sActivity.startActivity(intent);
			    return -1;
		    }
		    if (functionName.equals("initTapDB")){
		    	// Each TapDB branch passes arg1 to the TapDBSdk singleton method of the same name,
		    	// except clearUser, which takes no argument.
		    	TapDBSdk.getInstance().initTapDB(arg1);
		    	return -1;
		    }
		    if (functionName.equals("setUser")){
		    	TapDBSdk.getInstance().setUser(arg1);
		    	return -1;
		    }
		    if (functionName.equals("setName")){
		    	TapDBSdk.getInstance().setName(arg1);
		    	return -1;
		    }
		    if (functionName.equals("clearUser")){
		    	TapDBSdk.getInstance().clearUser();
		    	return -1;
		    }
		    if (functionName.equals("setServer")){
		    	TapDBSdk.getInstance().setServer(arg1);
		    	return -1;
		    }
		    if (functionName.equals("setLevel")){
		    	TapDBSdk.getInstance().setLevel(arg1);
		    	return -1;
		    }
		    if (functionName.equals("onCharge")){
		    	TapDBSdk.getInstance().onCharge(arg1);
		    	return -1;
		    }
		    if (functionName.equals("trackEvent")){
		    	TapDBSdk.getInstance().trackEvent(arg1);
		    	return -1;
		    }
		    // Reached only when no name matched; the call still returns -1, the same as an action.
		    Log.i(TAG, "sdkCallFunc_todo==" +functionName);
				
		} catch (Exception e) {
			
			Log.i(TAG, "Exception===" +functionName);
		}				
		return -1;
	}

	public static String callFunc(String functionName, String arg1, int arg2, float arg3, String arg4){
		Log.d("gamecore", "== callFunc ==" + functionName + ",arg1:" + arg1 + ",arg2:" + String.valueOf(arg2) + ",arg3:" + String.valueOf(arg3)+",arg4:"+arg4);
		try {
			// Returns the telephony device id, falling back to Settings.Secure.ANDROID_ID when
			// that id is null or empty.
			if (functionName.equals("idfa")) {
				TelephonyManager tm = (TelephonyManager) sActivity.getSystemService(Context.TELEPHONY_SERVICE);
			    // getDeviceId needs the READ_PHONE_STATE permission; a SecurityException when it
			    // is missing lands in the outer catch and the call returns "error".
			    String imei = tm.getDeviceId();
			    if (imei==null || imei.equals("")) {
			      imei = Settings.Secure.getString(sActivity.getContentResolver(),
			          Settings.Secure.ANDROID_ID);
			    }
			    return imei;
			}
			if(functionName.equals("getuiId")) {
				return "";
			}
			if (functionName.equals("getDeviceName")) {
				// Brand "acme", device "d1" and model "M1" give "acme_d1(M1)".
				return Build.BRAND+"_"+Build.DEVICE+"("+Build.MODEL+")";
			}
			if (functionName.equals("ip")) {
				return Formatter.formatIpAddress(((GameActivity) sActivity).getWifiManager().getConnectionInfo().getIpAddress());
			}
			if (functionName.equals("app_name")) {
				return ((GameActivity) sActivity).getApplicationName();
			}
			if (functionName.equals("package_name")) {
				return sActivity.getPackageName();
			}
			if (functionName.equals("package_version")) {
				return  sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0).versionName;
			}
			if (functionName.equals("pkg_ver_code")) {
				// versionCode is an int returned as its decimal string, so 12 gives "12".
				String verCode =String.valueOf(sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0).versionCode) ;
				Log.i(TAG, "verCode = "+verCode);
				return verCode;
			}
			if(functionName.equals("getCurArea")){
				String country = "CN";
				// The inner try keeps a locale failure from reaching the outer catch, so this
				// query returns the default instead of "error"; getSysLanguage below works the
				// same way.
				try {
					country = sActivity.getResources().getConfiguration().locale.getCountry();
				} catch (Exception e) {
					Log.i(TAG, "getCurArea fail!");
				}
				return country;
			}
			if(functionName.equals("getSysLanguage")){
				String language = "zh";
				try {
					language = sActivity.getResources().getConfiguration().locale.getLanguage();
				} catch (Exception e) {
					Log.i(TAG, "getSysLanguage fail!");
				}
				return language;
			}
			if (functionName.equals("system_version")) {
				return "android_"+Build.VERSION.RELEASE;
			}
			if (functionName.equals("carrier_name")) {
				TelephonyManager telephonyManager = (TelephonyManager) sActivity.getSystemService(Context.TELEPHONY_SERVICE);
				// The IMSI prefix picks one of the fixed labels: a no-card label for a null or
				// empty IMSI, one label shared by 46000 and 46002, one each for 46001 and 46003,
				// and a fallback for anything else.
				String imsi = telephonyManager.getSubscriberId();
				if (imsi==null || imsi.equals("")) {
			      return "无卡";
			    }
				if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
			      return "中国移动";
			    } else if (imsi.startsWith("46001")) {
			      return "中国联通";
			    } else if (imsi.startsWith("46003")) {
			      return "中国电信";
			    }
				return "其它";
			}
			if (functionName.equals("channel")) {
				return ((GameActivity) sActivity).getChannel();
			}
			if (functionName.equals("gameCode")) {
				return ((GameActivity) sActivity).getGameCode();
			}
			if (functionName.equals("bindPhone")) {
				((GameActivity) sActivity).bindPhone(arg1, arg4);
				return "";
			}
			if (functionName.equals("getBindPhone")) {
				return ((GameActivity) sActivity).getBindPhone();
			}
			if(functionName.equals("getAES256Encode")) {
				// The three crypto branches pass arg1 to the TapDBSdk singleton and return its
				// string as is.
				return TapDBSdk.getInstance().getAES256Encode(arg1);
			}
			if(functionName.equals("getAES256Decode")) {
				return TapDBSdk.getInstance().getAES256Decode(arg1);
			}
			if(functionName.equals("getSHA256")) {
				return TapDBSdk.getInstance().getSHA256(arg1);
			}
			// Names not matched above go to the activity, whose callFunc returns an empty string.
			return ((GameActivity) sActivity).callFunc(functionName, arg1, arg2, arg3, arg4);
		} catch (Exception e) {
			Log.i(TAG, "Exception===" +functionName);
		}
		return "error";
	}
	
	public static void speechRecognize(String txtfile, byte[] speechData,int startPos) {
		// speechData.length is read for the log, so null data throws here before recognition
		// starts; startPos is only logged.
		Log.v(TAG, txtfile+"=="+speechData.length+"==="+startPos);
		Speech.getInstance().speechRecognize(txtfile,speechData);
	}

	/**
	 * Implemented in native code and reached from Java only through callLuaFunction.
	 */
	private static native void nativeCallLuaFunc(String typeName,int index,String dataName);

	
	
}
