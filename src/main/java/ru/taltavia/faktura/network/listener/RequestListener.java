/*
 * Callbacks that RequestManager uses to report a request's outcome: for each result bundle it
 * calls one of onRequestFinished, onRequestCustomError, onRequestConnectionError or onProgress,
 * and uses getContext to resolve resource-based error messages.
 */
package ru.taltavia.faktura.network.listener;

import android.content.Context;
import android.os.Bundle;

import java.util.EventListener;

import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public interface RequestListener extends EventListener {

	int getType();

	Context getContext();

	void onRequestFinished(Request request, Bundle res);

	/**
	 * During some request called error from webService
	 *
	 */
	void onRequestCustomError(Request request, CustomRequestException error);

	/**
	 * Connection or other errors
	 */
	void onRequestConnectionError(Request request, String err);

	void onProgress(double percent);
}
