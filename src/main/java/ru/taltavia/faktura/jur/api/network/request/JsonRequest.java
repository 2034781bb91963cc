/*
 * Serves as the base for requests that POST a JSON body. Subclasses fill requestObject, and the
 * overrides here make parameter lookup, comparison, serialisation and parcelling work on that
 * object alongside the plain parameter list inherited from Request. When the body is built,
 * parametersToString merges the plain parameters into requestObject and returns its JSON text.
 * Across a Parcel the object travels as a JSON string written after the base request state.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Parameter;
import ru.taltavia.faktura.network.request.Request;

public abstract class JsonRequest extends Request {
    public Gson gson;
    public JsonObject requestObject;

    public JsonRequest(String path) {
        super(path, NetworkConnection.Method.POST);
        if (gson == null) {
            gson = new Gson();
        }
    }

    @Override
    public boolean isContentTypeJson() {
        return true;
    }

    @Override
    public boolean equalsParameters(Request that) {
        boolean res = that instanceof JsonRequest;

        if (res) {
            JsonRequest request = (JsonRequest) that;
            // The two objects count as equal when they are the same reference, including both
            // null, or when their JSON contents match; the base parameter comparison must also
            // agree.
            res = request.requestObject == requestObject || requestObject != null
                    && requestObject.equals(request.requestObject);
        }
        return res && super.equalsParameters(that);
    }

    @Override
    public String getParameterValue(String paramName) {
        // requestObject must be set here. Only a primitive value is returned as a string; nested
        // objects, arrays and missing keys fall back to the plain parameters.
        JsonElement el = requestObject.get(paramName);
        if (el instanceof JsonPrimitive) {
            return el.getAsString();
        } else {
            return super.getParameterValue(paramName);
        }
    }

    @Override
    public boolean hasParameters() {
        return !parameters.isEmpty() || requestObject != null;
    }

    @Override
    public String parametersToString() {
        for (Parameter parameter : parameters) {
            // Each parameter is written as a string property, and a name already present is
            // replaced, so calling this again produces the same body.
            requestObject.addProperty(parameter.name, parameter.value);
        }
        return requestObject.toString();
    }

    @Override
    public void setParametersFromNewRequest(Request request) {
        // The other request's list and JSON object are shared by reference rather than copied, so
        // later changes made through either request affect both.
        parameters = request.parameters;
        if (request instanceof JsonRequest) {
            requestObject = ((JsonRequest)request).requestObject;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (gson == null) {
            gson = new Gson();
        }
        // This string must come after the base state, because the Parcel constructor reads the two
        // in that order.
        dest.writeString(gson.toJson(requestObject));
    }

    public JsonRequest(Parcel source) {
        super(source);
        if (gson == null) {
            gson = new Gson();
        }
        requestObject = gson.fromJson(source.readString(), JsonObject.class);
    }
}
