/*
 * Runs the platform speech recognizer over recorded 16-bit mono PCM and hands the result to Lua.
 * init must run first: it stores the activity and creates the recognizer on the UI thread, with
 * this object as its listener. speechRecognize writes raw bytes to a cache file and then goes
 * through speechRecognizeFile. That method opens the audio, builds the recognizer intent and
 * starts listening on the UI thread. The recognizer later calls onResults or onError, and both end
 * in finish, which closes the audio, writes any text and calls Lua exactly once.
 */
package com.game.core;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Speech to text on the platform's recognizer. The best text goes to txtfile, then Lua hears
 * callLuaFunction("speechRecognize", 1, txtfile), or 0 when recognition fails.
 */
public class Speech implements RecognitionListener {

	private static String TAG = "Speech";
	private static Speech instance;
	private Activity mActivity;
	private SpeechRecognizer mRecognizer;
	private ParcelFileDescriptor mAudio;
	private String mTxtFile;

	public static Speech getInstance(){
		if(instance == null){
			instance = new Speech();
		}
		return instance;
	}

	public void init(Activity activity){
		mActivity = activity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// createSpeechRecognizer must be called on the main thread, hence runOnUiThread;
				// mRecognizer stays null until this runnable has run.
				mRecognizer = SpeechRecognizer.createSpeechRecognizer(mActivity);
				mRecognizer.setRecognitionListener(Speech.this);
			}
		});
	}

	/** audioFile holds 16-bit mono PCM, as AudioRecorder writes it. */
	public void speechRecognizeFile(String txtfile, String audioFile){
		// One request at a time: mTxtFile and mAudio hold only the current request until finish
		// reports it.
		mTxtFile = txtfile;
		try {
			mAudio = ParcelFileDescriptor.open(new File(audioFile), ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			Log.i(TAG, "no audio: " + audioFile);
			// A missing or unreadable audio file reports 0 to Lua at once and never reaches the
			// recognizer.
			finish(0, null);
			return;
		}
		final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// The open descriptor replaces the microphone as the audio source; it stays open until
		// finish closes it.
		intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, mAudio);
		intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
		intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRecognizer.startListening(intent);
			}
		});
	}

	public void speechRecognize(String txtfile, byte[] speechData){
		// Every call writes to the same cache file, so each one overwrites the previous audio.
		File audio = new File(mActivity.getCacheDir(), "speech.pcm");
		try (FileOutputStream out = new FileOutputStream(audio)) {
			out.write(speechData);
		} catch (IOException e) {
			Log.i(TAG, "cache fail: " + audio);
			finish(0, null);
			return;
		}
		speechRecognizeFile(txtfile, audio.getPath());
	}

	private void finish(int result, String text){
		try {
			if (mAudio != null) {
				mAudio.close();
				mAudio = null;
			}
			if (text != null) {
				// Text is written only on success, so a failed recognition creates no file and
				// leaves any older file at that path as it was.
				try (FileOutputStream out = new FileOutputStream(mTxtFile)) {
					out.write(text.getBytes("UTF-8"));
				}
			}
		} catch (IOException e) {
			Log.i(TAG, "write fail: " + mTxtFile);
			// A failed close or write turns a success into 0, though Lua still receives the text
			// path.
			result = 0;
		}
		GameHelper.callLuaFunction("speechRecognize", result, mTxtFile);
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (texts == null || texts.isEmpty()) {
			finish(0, null);
		} else {
			// The first entry is taken as the best match; for ["hello", "yellow"] the file gets
			// hello.
			finish(1, texts.get(0));
		}
	}

	@Override
	public void onError(int error) {
		Log.i(TAG, "onError " + error);
		finish(0, null);
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
