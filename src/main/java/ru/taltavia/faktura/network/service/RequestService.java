/*
 * Runs a Request either synchronously through syncCall or from an intent in onHandleIntent, and
 * reports the outcome to a ResultReceiver. The request's preprocess step runs only when some of
 * the bits selected by the 0x1111 mask are set, and a non-null preprocess result skips the
 * network. Otherwise a NetworkConnection executes the request. Results go out through sendResult
 * with code 0 for success, and with 1, 2 or 3 for connection, data or custom failures. When the
 * masked bits change during execution, the request is attached under "new_request_tag" so the
 * receiver can act on it.
 */
package ru.taltavia.faktura.network.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;

import ru.taltavia.faktura.jur.ui.fragment.DebugLogBuilder;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.FakturaLog;

public final class RequestService extends MultiThreadedIntentService implements NetworkConnection.Handler {

	/**
	 * Same short-circuit as onHandleIntent, but the connection gets no handler or receiver, and
	 * every checked exception propagates to the caller instead of being turned into a result code.
	 */
	public static Bundle syncCall(@NonNull Request request) throws ConnectionException,
			DataException, CustomRequestException {
		Bundle response = null;
		if ((request.properties & 0x1111) != 0) {
			response = request.preprocess();
		}
		if (response != null) return response;
		NetworkConnection network = new NetworkConnection(null, null, request);
		return network.execute();
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		Request request = intent.getParcelableExtra("com.ftc.faktura.extra.request");
		ResultReceiver receiver = intent.getParcelableExtra("com.ftc.faktura.extra.receiver");
		// Captured before execution so the later comparisons detect whether the connection changed
		// these bits on the same request object.
		int priority = request.properties & 0x1111;
		try {
			Bundle response = null;
			if (priority != 0) {
				response = request.preprocess();
			}

			if (response != null) {
				sendSuccess(receiver, response, null);
			} else {
				// This service is passed as the connection's handler, and the receiver goes along
				// with the request.
				NetworkConnection network = new NetworkConnection(this, receiver, request);
				response = network.execute();
				// the request is passed back only if its priority bits changed during execution
				Request next = priority == (request.properties & 0x1111) ? null : request;
				sendSuccess(receiver, response, next);
			}

		} catch (ConnectionException e) {
			FakturaLog.e("RequestService", "ConnectionException", e);
			// Each checked-exception branch repeats the changed-bits test, so a failure can still
			// hand the altered request back.
			Request next = priority == (request.properties & 0x1111) ? null : request;
			sendFailure(receiver, e, next, 1);
		} catch (DataException e) {
			FakturaLog.e("RequestService", "DataException", e);
			Request next = priority == (request.properties & 0x1111) ? null : request;
			sendFailure(receiver, e, next, 2);
		} catch (CustomRequestException e) {
			if (FakturaLog.canLog(Log.WARN)) {
				Log.w("RequestService", "Custom Exception", e);
			}
			Request next = priority == (request.properties & 0x1111) ? null : request;
			sendFailure(receiver, e, next, 3);
		} catch (RuntimeException e) {
			FakturaLog.e("RequestService", "RuntimeException", e);
			sendFailure(receiver, null, null, 2);
		}
	}

	/**
	 * The bundle carries the error type, the exception and the request, which may be null; the
	 * error type is also used as the result code.
	 */
	public Bundle sendFailure(ResultReceiver receiver, Exception exception, Request request, int errorType) {
		Bundle b = new Bundle();
		b.putInt("com.ftc.faktura.extra.receiver.type", errorType);
		b.putSerializable("com.ftc.faktura.extra.error", exception);
		b.putParcelable("new_request_tag", request);
		return RequestService.this.sendResult(receiver, b, errorType);
	}

	/**
	 * Nothing is sent when the receiver is null, and in that case a null response is returned
	 * unchanged; otherwise a null response is replaced by an empty bundle so the receiver never
	 * gets null.
	 */
	public final Bundle sendResult(ResultReceiver receiver, Bundle response, int result) {
		FakturaLog.d("RequestService", DebugLogBuilder.newStringBuilder("sendResult : ")
				.append(result == 0 ? "Success" : "Failure").toString());

		if (receiver != null) {
			if (response == null) {
				response = new Bundle();
			}
			receiver.send(result, response);
		}
		return response;
	}

	/**
	 * A bundle is created only when a request must be attached; otherwise the response passes
	 * through as is.
	 */
	public Bundle sendSuccess(ResultReceiver receiver, Bundle response, Request next) {
		if (next != null) {
			if (response == null) {
				response = new Bundle();
			}
			response.putParcelable("new_request_tag", next);
		}
		return sendResult(receiver, response, 0);
	}


}
