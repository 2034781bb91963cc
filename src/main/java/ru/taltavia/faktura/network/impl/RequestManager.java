/*
 * Tracks network requests that are in flight, sends each new one to RequestService, and hands
 * results back to listeners. execute keys a RequestReceiver by the Request in mRequestReceiverMap,
 * and an equal request that is already running only gains another listener, so one service call
 * serves all of them. The receiver ends the request on a final result: it drops the map entry,
 * keeps the result in a six-entry memory cache and passes the bundle to processData for each
 * listener. processData reads the error type from the bundle and calls the matching
 * RequestListener method.
 */
package ru.taltavia.faktura.network.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.collection.LruCache;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.ResourcesException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.network.service.RequestService;
import ru.taltavia.faktura.utils.FakturaLog;

public class RequestManager {

	/**
	 * Keys use Request.equals, which compares url, method and all parameters except reqId, so two
	 * requests that differ only in reqId share one receiver.
	 */
	public final HashMap<Request, RequestReceiver> mRequestReceiverMap = new HashMap<>();
	/**
	 * With the default size of one per entry, this holds the bundles of the six most recently
	 * stored results.
	 */
	public final LruCache<Request, Bundle> mMemoryCache = new LruCache<>(6);

	public static RequestManager sInstance;

	public static String CERTIFICATE_HOST = "";
	public static String[] CERTIFICATE_PINS = new String[0];

	/**
	 * Passed to the service inside the Intent; its Handler on the main looper makes results sent
	 * through the receiver arrive on the main thread.
	 */
	public final class RequestReceiver extends ResultReceiver {
		public final Set<ListenerHolder> mListenerHolderSet;
		public final Request mRequest;

		public RequestReceiver(Request request) {
			super(new Handler(Looper.getMainLooper()));
			mRequest = request;
			// Each add, remove and iteration on this set takes its lock, because iterating a
			// synchronized set is not atomic by itself.
			mListenerHolderSet = Collections.synchronizedSet(new HashSet<>());
			// A new run of this request drops any earlier result held for it in the memory cache.
			mMemoryCache.remove(request);
		}

		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			// Result code 4 is a progress update; the request is still running
			boolean telegramFragmentLoading = resultCode == 4;
			// Any code other than 4 ends the request, and the entry leaves the map so that a later
			// equal request starts a new run.
			if (!telegramFragmentLoading) {
				Request newRequest = resultData.getParcelable("new_request_tag");
				mRequestReceiverMap.remove(mRequest);
				if (newRequest != null) {
					// Keeps the low bits selected by 0x1111 from the service's copy and the
					// content-type bits selected by 0x11110000 from this one; for example
					// 0x00000101 from the new request and 0x10000000 here give 0x10000101.
					mRequest.properties = (newRequest.properties & 0x1111) | (mRequest.properties & 0x11110000);
					mRequest.setParametersFromNewRequest(newRequest);
				}
				// When the service sent a new request, the stored key already carries the
				// parameters taken from it.
				mMemoryCache.put(mRequest, resultData);
			}
			synchronized (mListenerHolderSet) {
				for (ListenerHolder listenerHolder : mListenerHolderSet) {

					// The soft reference may have been cleared; processData then logs the request
					// and skips that listener.
					RequestListener requestListener = listenerHolder.mListenerRef.get();

					boolean remove = !telegramFragmentLoading;
					if (remove) {
						mRequestReceiverMap.remove(mRequest);
					}
					Request request = mRequest;
					// Progress updates (code 4) also reach every listener, and the map entry stays
					// in place.
					processData(requestListener, request, resultData);
				}
			}
		}
	}

	/**
	 * Holds the listener through a SoftReference, so a pending request does not keep the listener
	 * strongly reachable.
	 */
	public final class ListenerHolder {
		public final Reference<RequestListener> mListenerRef;

		public final int mHashCode;

		public ListenerHolder(RequestListener listener) {
			mListenerRef = new SoftReference<>(listener);

			final int prime = 31;
			int result = prime + listener.hashCode();
			// The hash is 31 + listener.hashCode(), and equals also compares the listeners
			// themselves. Adding the same listener twice to one request keeps a single holder.
			mHashCode = result;
		}

		@Override
		public boolean equals(Object obj) {
			// A holder whose listener was cleared equals no other holder.
			if (!(obj instanceof ListenerHolder) || this.mHashCode != ((ListenerHolder) obj).mHashCode) return false;
			RequestListener listener = mListenerRef.get();
			return listener != null && listener.equals(((ListenerHolder) obj).mListenerRef.get());
		}

		@Override
		public int hashCode() {
			return mHashCode;
		}
	}

	/**
	 * If an equal request is already running, this request object is not sent; only its listener
	 * joins, and that listener later receives the first request in its callbacks.
	 */
	public void execute(Request request, Context context) {
		RequestListener listener = request.listener;
		if (mRequestReceiverMap.containsKey(request)) {
			FakturaLog.d("RequestManager", "This request is already in progress. Adding the new listener to it.");
			addRequestListener(listener, request);
		} else {
			FakturaLog.d("RequestManager", "Creating a new request and adding the listener to it.");
			RequestReceiver resultReceiver = new RequestReceiver(request);
			mRequestReceiverMap.put(request, resultReceiver);
			addRequestListener(listener, request);
			boolean cacheDataEnabled = request.isCacheDataEnabled;
			// A cache hit answers at once, on the caller's thread, through onReceiveResult with
			// code 0, which also removes the new map entry; the service is not started.
			if (cacheDataEnabled) {
				Bundle cachedRequest = checkRequestInCache(request);
				if (cachedRequest != null) {
					resultReceiver.onReceiveResult(0, cachedRequest);
					return;
				}
			}
			// The service reads the receiver and the request back from these two extras.
			Intent intent = new Intent(context, RequestService.class);
			intent.putExtra("com.ftc.faktura.extra.receiver", resultReceiver);
			intent.putExtra("com.ftc.faktura.extra.request", request);
			context.startService(intent);
			// The session timeout is extended only while a session is logged in.
			if (AbstractSession.logged()) {
				AbstractSession.updateSessionTimeout();
			}
		}
	}

	/**
	 * Null listeners are ignored, and the holder set keeps a single holder for equal listeners.
	 */
	public final void addRequestListener(RequestListener listener, Request request) {
		if (listener == null) return;
		RequestReceiver requestReceiver = mRequestReceiverMap.get(request);
		if (requestReceiver == null) {
			FakturaLog.w("RequestManager", "You tried to add a listener to a non-existing request.");
			return;
		}
		ListenerHolder listenerHolder = new ListenerHolder(listener);
		synchronized (requestReceiver.mListenerHolderSet) {
			requestReceiver.mListenerHolderSet.add(listenerHolder);
		}
	}

	/**
	 * Detaches the listener from every request in progress; the requests go on, and their results
	 * stay in the memory cache.
	 */
	public final void removeSynchronousListener(RequestListener listener) {
		if (listener == null) return;
		// The probe holder has the same hash and an equal listener, so it matches the stored
		// holder in the set.
		ListenerHolder holder = new ListenerHolder(listener);
		for (RequestReceiver receiver : mRequestReceiverMap.values()) {
			synchronized (receiver.mListenerHolderSet) {
				receiver.mListenerHolderSet.remove(holder);
			}
		}
	}

	// Implemented by subclasses
	public Bundle checkRequestInCache(Request request) {
		throw null;
	}

	// Implemented by subclasses
	public void checkCache(Bundle bundle) {
		throw null;
	}

	/**
	 * Processing stops for a null request or for a listener that was collected; only the second
	 * case is logged.
	 */
	public final void processData(RequestListener requestListener, Request request, Bundle resultData) {
		if (request == null) return;
		if (requestListener == null) {
			FakturaLog.w("RequestManager", new StringBuilder("listener == null, request =").append(request.url).toString());
			return;
		}
		if (resultData != null) {
			int errorType = resultData.getInt("com.ftc.faktura.extra.receiver.type");
			Exception exception = (Exception) resultData.getSerializable("com.ftc.faktura.extra.error");
			// Types other than 0 and 4 need an exception. Without one, for example type 2 with no
			// error, the code falls through to the "No data returned" connection error.
			boolean iExceptionNull = errorType != 0 && errorType != 4 && exception == null;
			if (!iExceptionNull) {
				switch (errorType) {
					// Type 0, and any unknown type that carries an exception, counts as success:
					// checkCache sees the bundle first, then the listener gets it.
					default:
						checkCache(resultData);
						requestListener.onRequestFinished(request, resultData);
						return;
					case 4:
						double progress = resultData.getDouble("com.ftc.faktura.extra.progress.bytes");
						requestListener.onProgress(progress);
						return;
					// Type 3 expects the stored exception to be a CustomRequestException.
					case 3:
						requestListener.onRequestCustomError(request, (CustomRequestException) exception);
						return;
					case 1:
					case 2:
						// Types 1 and 2 mark the request as having returned with an error; a
						// ResourcesException builds its text with the listener's context.
						request.returnWithError = true;
						String errorMsg;
						if (exception instanceof ResourcesException) {
							errorMsg = ((ResourcesException) exception).getMessage(requestListener.getContext());
						} else {
							errorMsg = exception.getMessage();
						}
						requestListener.onRequestConnectionError(request, errorMsg);
						return;
				}
			}
		}
		requestListener.onRequestConnectionError(request, "No data returned");
	}

}
