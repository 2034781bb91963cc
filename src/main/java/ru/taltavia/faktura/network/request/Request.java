/*
 * Abstract base for web-service requests that holds the URL, HTTP method, parameter list, flags
 * and an optional file, and travels to the service as a Parcelable. The service-URL constructor
 * builds the address from resource values loaded once in the static block and adds default
 * parameters. parametersToString builds a form or multipart body, choosing between them by the
 * content type read from properties. Equality over url, method and parameters without reqId lets
 * RequestManager merge equal requests and cache their results. Subclasses override preprocess,
 * parse and parseIs for their own handling.
 */
package ru.taltavia.faktura.network.request;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.request.GetServerInfo;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.utils.CoreApp;
import ru.taltavia.faktura.utils.FileInfo;

public abstract class Request implements Parcelable {

	public int reqId;

	public FileInfo file;
	public boolean returnWithError = false;

	public ArrayList<Parameter> parameters = new ArrayList<>();

	/**
	 * Gives each service request a random reqId.
	 */
	public static final Random RANDOM = new SecureRandom();

	public boolean appendSession;
	/**
	 * The bits selected by 0x11110000 hold the content type read by getContentType; RequestManager
	 * merges in the bits selected by 0x1111 from the service's copy.
	 */
	public int properties = 0;
	public NetworkConnection.Method method;
	public String confirmDialogMessage;
	public RequestListener listener;
	public String url;
	public Bundle bundle;
	public boolean isCacheDataEnabled;
	public static final String WS_PROTOCOL_VERSION;

	public static final String PROD_URL;
	/**
	 * Mutable, unlike PROD_URL, so isSslValidationEnabled follows any later change to it.
	 */
	public static String baseUrl;
	public static final boolean START_WITH_TESTING_URL;
	/** Sent as the Release and Platform headers of the Retrofit calls. */
	public static String releaseVersion = "";
	public static String osVersion = "Android " + Build.VERSION.RELEASE;

	public boolean isReturnWithError() {
		return returnWithError;
	}

	public void setReturnWithError(boolean returnWithError) {
		this.returnWithError = returnWithError;
	}

	/**
	 * True only while baseUrl is exactly the production URL from resources.
	 */
	public static boolean isSslValidationEnabled() {
		return PROD_URL.equals(baseUrl);
	}

	/**
	 * Used for a full URL: GET, no session flag and no default parameters.
	 */
	public Request(String url) {
		this.url = url;
		this.method = NetworkConnection.Method.GET;
	}

	public Request(String method, NetworkConnection.Method requestMethod) {
		// For example, base "B", protocol "V" and method "m" give the url "BVm".
		url = baseUrl + WS_PROTOCOL_VERSION + method;
		this.method = requestMethod;
		this.appendSession = true;
		appendParameter("appver", CoreApp.versionName);
		// properties is still 0 here, so unless a subclass overrides getContentType this branch
		// always adds locale and a reqId from 0 to 99998.
		if (getContentType() != 0x10000000) {
			appendParameter("locale", CoreApp.isRu ? "ru" : "en");
			this.appendParameter("reqId", reqId = RANDOM.nextInt(99999));
		}
	}

	static {
		// Runs when the class loads, so CoreApp must already hold the application context;
		// START_WITH_TESTING_URL records whether the configured service URL is the test one.
		Context app = CoreApp.getAppContext();
		WS_PROTOCOL_VERSION = app.getString(R.string.wsProtocolVersion);
		PROD_URL = app.getString(R.string.prodUrl);
		String testUrl = app.getString(R.string.testUrl);
		baseUrl = app.getString(R.string.serviceUrl);
		START_WITH_TESTING_URL = testUrl.equals(baseUrl);
	}

	public void appendParameter(String name, String value){
		// Null or empty names and values are dropped without notice, so appendParameter("x", "")
		// adds nothing.
		if(TextUtils.isEmpty(name)||TextUtils.isEmpty(value))return;
		this.parameters.add(new Parameter(name, value));
	}

	public void appendParameter(String name, long value) {
		appendParameter(name,value+"");
	}

	public void appendParameter(String name, Long value) {
		// A null Long adds nothing; any other value is sent as its decimal text.
		if(value==null)return;
		appendParameter(name,value+"");
	}

	public void appendParameter(String name, boolean value) {
		appendParameter(name,String.valueOf(value));
	}

	public boolean hasParameters() {
		return !parameters.isEmpty();
	}

	/**
	 * Returns the value of the first match in insertion order, or null when the name is absent.
	 */
	@Nullable
	public String getParameterValue(String parameterName) {
		for (Parameter p : parameters) {
			if (p.name.equals(parameterName)) {
				return p.value;
			}
		}
		return null;
	}

	@NonNull
	public String parametersToString() throws IOException {
		// A null or empty list gives an empty string.
		if (parameters != null && !parameters.isEmpty()) {
			// Example: form encoding of (a,1),(b,"x y") gives "a=1&b=x+y&", trailing ampersand
			// included. Multipart values are sent as is, each part preceded by a "--******"
			// line.
			boolean isMultipart = (getContentType() == 0x10000000);
			StringBuilder postData = new StringBuilder();
			for (Parameter p : parameters) {
				String encodedKey = URLEncoder.encode(p.name, StandardCharsets.UTF_8.name());
				String encodedValue = URLEncoder.encode(p.value, StandardCharsets.UTF_8.name());
				// Form parts use the encoded name and the encoded value; multipart parts use the
				// encoded name but the raw value.
				if (!isMultipart) {
					postData.append(encodedKey).append("=").append(encodedValue).append("&");
				} else {
					postData.append("--").append("******").append("\r\n");
					postData.append("Content-Disposition: form-data; name=\"").append(encodedKey).append("\"");
					postData.append("\r\n");
					postData.append("Content-Type: ").append("text/plain").append("; charset=").append(StandardCharsets.UTF_8.name());
					postData.append("\r\n");
					postData.append("\r\n");
					postData.append(p.value);
					postData.append("\r\n");
				}
			}
			return postData.toString();
		} else {
			return "";
		}
	}

	/**
	 * These base hooks do no work: preprocess and parse return null and parseIs returns false.
	 */
	public Bundle preprocess() throws DataException, ConnectionException, CustomRequestException {
		return null;
	}

	public Bundle parse(String response) throws JSONException, CustomRequestException, DataException {
		return null;
	}

	public boolean parseIs(InputStream is, Bundle result) throws CustomRequestException {
		return false;
	}

	/**
	 * Only GetServerInfo requests report JSON content.
	 */
	public boolean isContentTypeJson() {
		return this instanceof GetServerInfo;
	}

	public void setParametersFromNewRequest(Request newRequest) {
		// Takes the other request's list object itself rather than a copy, so later changes to
		// either list show in both.
		this.parameters = newRequest.parameters;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans are written as ints (1 or 0), and fields go out in a fixed order that the
		// Parcel constructor reads back one for one.
		dest.writeInt(reqId);
		dest.writeInt(properties);
		dest.writeInt(appendSession ? 1 : 0);
		dest.writeString(url);
		dest.writeSerializable(method);
		dest.writeInt(isCacheDataEnabled ? 1 : 0);
		dest.writeInt(returnWithError ? 1 : 0);
		dest.writeString(confirmDialogMessage);
		dest.writeParcelable(bundle, flags);
		dest.writeTypedList(parameters);
		dest.writeParcelable(file, flags);
	}

	public Request(Parcel in) {
		reqId = in.readInt();
		properties = in.readInt();
		appendSession = in.readInt() == 1;
		url = in.readString();
		method = (NetworkConnection.Method) in.readSerializable();
		isCacheDataEnabled = in.readInt() == 1;
		returnWithError = in.readInt() == 1;
		confirmDialogMessage = in.readString();
		bundle = in.readParcelable(Bundle.class.getClassLoader());
		// Fills the list already created by the field initializer.
		in.readTypedList(parameters, Parameter.CREATOR);
		file = in.readParcelable(FileInfo.class.getClassLoader());
	}

	@Override
	public boolean equals(Object o) {
		// Requires an equal url, the same method and matching parameters; hashCode uses url alone,
		// which equal requests share.
		if (!(o instanceof Request)) return false;
		Request request = (Request) o;
		return url.equals(request.url)
				&& method == request.method && equalsParameters(request);
	}

	public boolean equalsParameters(Request request) {
		// reqId counts in the size check but is skipped in the match, so the parameters [appver,
		// reqId=5] match [appver, reqId=7].
		if (parameters.size() != request.parameters.size()) return false;
		for (Parameter parameter : parameters) {
			if("reqId".equals(parameter.name))continue;
			if (!request.parameters.contains(parameter)) return false;
		}
		return true;
	}

	public int getContentType() {
		// For example, properties 0x10000101 gives 0x10000000, the value that parametersToString
		// treats as multipart.
		return properties & 0x11110000;
	}

	@Override
	public int hashCode() {
		return url.hashCode();
	}
}
