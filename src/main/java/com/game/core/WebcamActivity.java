/*
 * A short-lived activity that asks the camera or the gallery for an image, saves it and reports to
 * Lua. startService packs type, dir, name and format into the launch intent. onCreate starts the
 * camera when type is TakePhoto and the gallery picker otherwise. onActivityResult reads the same
 * extras back, writes the file, calls Lua once and closes itself.
 */
package com.game.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes a photo with the camera ("TakePhoto") or picks one from the gallery ("OpenPhotoGallery"),
 * saves it as dir/name.format (png or jpg) and tells Lua callLuaFunction("webcam", 1, path), or 0
 * and "" when cancelled or failed.
 */
public class WebcamActivity extends Activity {

	private static String TAG = "WebcamActivity";

	public static void startService(Activity activity, String type, String dir, String name, String format){
		Intent intent = new Intent(activity, WebcamActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("dir", dir);
		intent.putExtra("name", name);
		intent.putExtra("format", format);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		// Any type other than TakePhoto, including a missing one, opens the gallery.
		if ("TakePhoto".equals(getIntent().getStringExtra("type"))) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String format = getIntent().getStringExtra("format");
		// With dir /d, name head and format png the target is /d/head.png; any format other than
		// jpg is written as PNG but keeps its own extension.
		File file = new File(getIntent().getStringExtra("dir"), getIntent().getStringExtra("name") + "." + format);
		int result = 0;
		if (resultCode == RESULT_OK && data != null) {
			try {
				Bitmap bitmap;
				// A gallery pick returns a content URI to decode, while the camera, given no
				// output URI, returns a small Bitmap in the data extra.
				if (data.getData() != null) {
					try (InputStream in = getContentResolver().openInputStream(data.getData())) {
						bitmap = BitmapFactory.decodeStream(in);
					}
				} else {
					bitmap = data.getParcelableExtra("data");
				}
				try (FileOutputStream out = new FileOutputStream(file)) {
					// PNG ignores the quality of 100; only JPEG uses it.
					bitmap.compress("jpg".equals(format) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
				}
				result = 1;
			} catch (Exception e) {
				Log.i(TAG, "save fail: " + file);
			}
		}
		GameHelper.callLuaFunction("webcam", result, result == 1 ? file.getPath() : "");
		finish();
	}
}
