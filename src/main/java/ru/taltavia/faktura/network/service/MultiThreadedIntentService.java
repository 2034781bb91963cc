package ru.taltavia.faktura.network.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Like IntentService, but each started intent runs on a worker thread of a pool, so requests don't
 * wait for each other. The service stops itself once no intent is left running.
 */
public abstract class MultiThreadedIntentService extends Service {

	private static final int MAX_THREADS = 4;

	private ExecutorService executor;
	private int running;

	@Override
	public void onCreate() {
		super.onCreate();
		executor = Executors.newFixedThreadPool(MAX_THREADS);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		synchronized (this) {
			running++;
		}
		executor.execute(() -> {
			try {
				onHandleIntent(intent);
			} finally {
				synchronized (MultiThreadedIntentService.this) {
					if (--running == 0) {
						stopSelf();
					}
				}
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs on a worker thread, one call for each intent passed to startService.
	 */
	protected abstract void onHandleIntent(Intent intent);
}
