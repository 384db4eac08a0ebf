/*
 * Runs microphone sampling on its own thread and reports levels to a Handler. The thread field is
 * both the running flag and the identity check. stopThead nulls it, and the worker compares itself
 * against it before every sample and every message. So a stopped worker goes quiet even if a new
 * one has already started.
 */
package com.example.lbquitsmoke.activity.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

/**
 * 肺活量挑战的录音线程：约每 100 毫秒读一次话筒，把音量（分贝，10·log10 均方值）以
 * what=1、arg1=音量 发给界面的 Handler；录满 MAX_SAMPLES 次（20 秒）仍未结束时发 what=0 结束挑战。
 * 停止后可再次 startThead()。
 */
public class CapacityChallengThread {
	private static final int SAMPLE_RATE = 8000;
	private static final long SAMPLE_TIME = 100;
	private static final int MAX_SAMPLES = 200;

	private final Handler handler;
	private Thread thread;

	public CapacityChallengThread(Handler handler) {
		this.handler = handler;
	}

	/**
	 * A second start while a worker is alive is ignored. Only after stopThead clears the field can
	 * a new worker start.
	 */
	public synchronized void startThead() {
		if (thread != null) {
			return;
		}
		thread = new Thread("capacity-challenge") {
			@Override
			public void run() {
				record(this);
			}
		};
		thread.start();
	}

	/**
	 * Interrupting ends the sleep at once. Clearing the field makes isRunning false, so an old
	 * worker stops even if it is blocked in read().
	 */
	public synchronized void stopThead() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	/**
	 * Synchronized with start and stop so the worker sees the latest thread reference.
	 */
	private synchronized boolean isRunning(Thread self) {
		return thread == self;
	}

	private void record(Thread self) {
		// At least SAMPLE_RATE/10 = 800 shorts, which is 100 ms of mono audio at 8000 Hz, even if
		// the device minimum is smaller.
		int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			return;
		}
		short[] buffer = new short[size];
		try {
			audioRecord.startRecording();
			// The loop ends when this worker is no longer the current thread, when the sample
			// limit is reached, or when it is interrupted.
			for (int samples = 0; isRunning(self); samples++) {
				// After 200 loops of at least 100 ms sleep each, about 20 seconds, what=0 tells
				// the UI the challenge is over.
				if (samples == MAX_SAMPLES) {
					handler.sendEmptyMessage(0);
					return;
				}
				int read = audioRecord.read(buffer, 0, buffer.length);
				if (read > 0) {
					long sum = 0;
					for (int i = 0; i < read; i++) {
						sum += buffer[i] * buffer[i];
					}
					// This is the mean square in decibels. For example, 800 samples all equal to
					// 100 give sum 8,000,000 and a mean of 10,000, so the volume is 40. Silence
					// gives sum 0, which maps to 0 instead of log10(0).
					int volume = sum == 0 ? 0 : (int) (10 * Math.log10((double) sum / read));
					// Checked again after the blocking read so that a worker stopped during read()
					// sends no level message.
					if (isRunning(self)) {
						handler.obtainMessage(1, volume, 0).sendToTarget();
					}
				}
				Thread.sleep(SAMPLE_TIME);
			}
		} catch (InterruptedException e) {
			// stopThead
		} finally {
			// Runs on every exit path, including the limit return and interruption, so the
			// microphone is always released.
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				audioRecord.stop();
			}
			audioRecord.release();
		}
	}
}
