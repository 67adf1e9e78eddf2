/*
 * Records the microphone into a file on a background thread, and reads or sets the music stream
 * volume. init must come before start: it stops any earlier recording, builds a mono 16-bit
 * AudioRecord and keeps the path. start launches a thread that copies each read into the file
 * until stop clears mRecording. stop then joins that thread and releases the recorder, so init is
 * needed again before the next start. setCurrentActivity must be called before the volume methods,
 * which get the AudioManager from that activity.
 */
package com.game.core;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone as mono 16-bit PCM into a file, and sets the media volume.
 */
public class AudioRecorder {

	private static String TAG = "AudioRecorder";
	private static AudioRecorder instance;
	private Activity mActivity;
	private AudioRecord mRecord;
	private String mPath;
	private int mBufferSize;
	private Thread mThread;
	private volatile boolean mRecording = false;

	public static AudioRecorder getInstance(){
		if(instance == null){
			instance = new AudioRecorder();
		}
		return instance;
	}

	public void setCurrentActivity(Activity activity){
		mActivity = activity;
	}

	public boolean init(int sampleRate, String path){
		// Stopping first releases any previous recorder; after a failed init mRecord stays null,
		// so start then returns false.
		stop();
		try {
			// For an unsupported rate getMinBufferSize returns a negative error code, which makes
			// the AudioRecord constructor throw; the catch below turns that into false.
			mBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				record.release();
				return false;
			}
			mRecord = record;
			mPath = path;
			return true;
		} catch (Exception e) {
			Log.i(TAG, "init fail: " + e);
			return false;
		}
	}

	public boolean start(){
		if (mRecord == null || mRecording) {
			return false;
		}
		mRecord.startRecording();
		mRecording = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeFile();
			}
		});
		mThread.start();
		return true;
	}

	private void writeFile(){
		byte[] buffer = new byte[mBufferSize];
		// Opening the stream truncates an existing file, so each recording replaces the previous
		// one at that path.
		try (FileOutputStream out = new FileOutputStream(mPath)) {
			// mRecording is volatile so this loop sees the write made by stop; a read of 0 or an
			// error code writes nothing and the loop polls again.
			while (mRecording) {
				int read = mRecord.read(buffer, 0, buffer.length);
				if (read > 0) {
					out.write(buffer, 0, read);
				}
			}
		} catch (IOException e) {
			Log.i(TAG, "write fail: " + mPath);
		}
	}

	public void stop(){
		if (mRecord == null) {
			return;
		}
		mRecording = false;
		try {
			if (mThread != null) {
				// Joining before mRecord.stop keeps the writer thread from reading a released
				// recorder, and the file is closed once join returns.
				mThread.join();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mRecord.stop();
		mRecord.release();
		mRecord = null;
	}

	public boolean isRecording(){
		return mRecording;
	}

	public void setVolume(int volume){
		getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	public int getVolume(){
		return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private AudioManager getAudioManager(){
		return (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
	}
}
