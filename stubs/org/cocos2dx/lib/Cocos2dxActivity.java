// Stand-in for the cocos2d-x engine's activity: only what GameActivity uses. The engine itself
// (renderer, Lua) is not rebuilt; this loads its native library, as the engine does.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    protected static final String TAG = "Cocos2dxActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
    }

    protected void onLoadNativeLibraries() {
        try {
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            System.loadLibrary(meta.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            // Throws here; cocos2d-x's own version only prints the stack trace and goes on.
            throw new IllegalStateException(e);
        }
    }
}
