/*
 * Countdown that calls onTick about every countDownInterval and onFinish once the deadline passes,
 * and that stop can halt. start fixes an absolute deadline on the elapsed-realtime clock and posts
 * message 1. The handler reposts that message after each tick until the deadline. stop sets
 * stopped and removes pending messages, and the handler also checks the flag under the same lock.
 */
package com.melnoto.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/*
 * 可停止的倒计时器
 */
public abstract class CountDownTimer {

	private final long millisInFuture;
	private final long countDownInterval;
	private long finishTime;
	private boolean stopped = false;
	private boolean finished = false;

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		// Intervals above one second get 15 extra milliseconds: 60000 with 2000 becomes 60015,
		// while 60000 with 1000 stays 60000.
		if (countDownInterval > 1000) {
			millisInFuture += 15;
		}
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	private synchronized CountDownTimer startInternal(long millis) {
		stopped = false;
		// A non-positive duration calls onFinish at once on the calling thread and posts nothing.
		if (millis <= 0) {
			onFinish();
			return this;
		}
		finishTime = SystemClock.elapsedRealtime() + millis;
		mHandler.sendMessage(mHandler.obtainMessage(1));
		return this;
	}

	public final synchronized void start() {
		startInternal(millisInFuture);
	}

	public final synchronized void stop() {
		stopped = true;
		mHandler.removeMessages(1);
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			synchronized (CountDownTimer.this) {
				if (stopped) {
					return;
				}

				if (finished) {
					return;
				}

				final long millisLeft = finishTime
						- SystemClock.elapsedRealtime();

				if (millisLeft <= 0) {
					onFinish();
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// 补偿时间，让onTick被重新调用的时间尽量等于countDownInterval
					long delay = lastTickStart + countDownInterval
							- SystemClock.elapsedRealtime();
					// Worked example: with a 1000 ms interval and an onTick that takes 1300 ms,
					// delay is -300 and becomes 700, so the missed tick is skipped.
					while (delay < 0) {
						delay += countDownInterval;
					}

					sendMessageDelayed(obtainMessage(1), delay);
				}
			}
		}
	};
}
