/*
 * Hosts the game's Cocos2d-x activity and keeps device readings that the Java bridge in GameHelper
 * reads back for the game. onCreate hands the activity to GameHelper, then registers a battery
 * broadcast receiver and a signal-strength listener; their callbacks write two static fields, and
 * onDestroy removes both registrations. Static getters expose those fields. Instance methods give
 * the manifest metadata, the app label, a channel string and the WiFi manager. The account,
 * payment and tracking methods are the targets that GameHelper dispatches to by name.
 */
package com.game.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.game.sdk.TapDBSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity{

    private MyPhoneStateListener m_myListener;
    private TelephonyManager m_tel_mgr;
    private WifiManager m_wifiManager;
    private BatteryBroadcastReceiver m_batteryReceiver;
	/**
	 * Static, so GameActivity.getBatteryLevel can read it without an instance; written by
	 * BatteryBroadcastReceiver and 0 until the first battery broadcast arrives.
	 */
	private  static int m_battery_level=0;
	/**
	 * Holds the GSM reading stored by MyPhoneStateListener and read through getSignalStrength; 0
	 * until the first callback.
	 */
	private  static int m_signal_strength=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "===================onCreate()=======start====");
    	// GameHelper is given this activity before super.onCreate, so its static sActivity is
    	// already set while the base class's onCreate runs.
    	GameHelper.init(this);
    	super.onCreate(savedInstanceState);
    	AudioRecorder.getInstance().setCurrentActivity(GameActivity.this);
    	TapDBSdk.initActivity(this);
    	//获取电池电量
        this.m_batteryReceiver =new BatteryBroadcastReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
        // state right away and the level is filled without waiting for a change.
        registerReceiver(this.m_batteryReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    	//信号强度监听与wifi管理
        this.m_myListener =new MyPhoneStateListener();
        this.m_tel_mgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // Only signal-strength changes are requested; onDestroy passes LISTEN_NONE with the same
        // listener object to stop them.
        this.m_tel_mgr.listen(this.m_myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        // Taken from the application context; GameHelper uses it for the wifiState and ip queries.
        this.m_wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    	Log.d(TAG, "===================onCreate()=======end====");
    }
    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate, using the same receiver and listener
        // objects, so neither callback keeps firing for a destroyed activity.
        unregisterReceiver(this.m_batteryReceiver);
        this.m_tel_mgr.listen(this.m_myListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }
    @Override
    protected void onLoadNativeLibraries(){
    	  super.onLoadNativeLibraries();
    }
    
	/**
	 * Returns the manifest meta-data of the application, or null when the lookup throws; it is
	 * also null when the manifest declares none.
	 */
	public Bundle getBundle(){
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(this.getPackageName(),
					PackageManager.GET_META_DATA);
			return appInfo.metaData;
		} catch (Exception e) {
			return null;
		}
	}
	public static int getSignalStrength(){
		return m_signal_strength;
	}
	public WifiManager getWifiManager(){
		return m_wifiManager;
	}
	public static int getBatteryLevel(){
		return m_battery_level;
	}
	/**
	 * Resolves the label through the application's PackageManager; any failure yields an empty
	 * string, which GameHelper.callFunc then returns for app_name.
	 */
	public String  getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					getPackageName(), 0);
			return (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (Exception e) {
			return "";
		}
    }
	public String getChannel() {
		String packageName = super.getApplication().getPackageName();
		String[] items =packageName.split("\\.");
		// The three segments after the first: "com.a.b.c" gives "a_b_c". With fewer segments
		// this throws, and GameHelper.callFunc turns that into "error".
		return items[1]+"_"+items[2]+"_"+items[3];
	}

    //sdk初始化

	public void sdkInit() {

	}

	public void sdkexit() {

	}

    //登录
    public void login() {

    }

    /**
     * GameHelper.sdkCallFunc maps this to 1 or 0, so returning false makes isSwitchAccount answer
     * 0.
     */
    public boolean isSwitchAccount(){
    	return false;
    }
    //切换账号
    public void switchAccount() {

    }
    public boolean isShowAccountCenter(){
     	return false;
     }
     //账号中心
     public void showAccountCenter() {

     }
    //退出游戏
    public void exit() {

    }

    //和服务器玩家数据对接
    public void submitExtraData(String data) {

    }

    //充值
    public void pay(String orderData){

    }
    
    /**
     * Receives every name that GameHelper.callFunc does not match itself; its return value goes
     * back to the native caller unchanged.
     */
    public String callFunc(String functionName, String arg1, int arg2, float arg3, String arg4) {  	
    	return "";
    }

    //绑定手机号
	public void bindPhone(String phoneNumber, String token) {

	}

	//查询绑定手机号
	public String getBindPhone() {
		return "";
	}

	//获取游戏代号
	public String getGameCode() {
		return "";
	}
	//上报投放事件
	public void trackingIOEvent(String type,String param) {
	}

    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Only the GSM value is kept; readings for other radio types inside SignalStrength are
            // not stored.
            GameActivity.m_signal_strength =signalStrength.getGsmSignalStrength();
        }
    }
    class BatteryBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
           String action = intent.getAction();
            // The receiver is registered only for this action, and the check keeps any other
            // intent from changing the level.
            if (action.equals(Intent.ACTION_BATTERY_CHANGED))
            {
              // The level as a percent of scale, e.g. level 45 of scale 50 is 90%. It stays 0 if
              // the extra is missing.
              int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
              GameActivity.m_battery_level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
            }
        }
    }


}
