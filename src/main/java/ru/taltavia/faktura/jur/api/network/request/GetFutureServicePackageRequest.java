/*
 * Asks for the service packages that will apply to one or more accounts in the future. The two
 * constructors differ only in how accountId parameters are added. parse reads the
 * "accountServicePackages" member into AccountServicePackage objects and stores them in a Bundle
 * under the endpoint path. The request is rebuilt from a Parcel through the base class.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountServicePackage;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetFutureServicePackageRequest extends Request {

	public static final Type LIST_TYPE = new TypeToken<ArrayList<AccountServicePackage>>() {
	}.getType();

	/**
	 * Unlike most requests here, this one sends no client or bank id, only the account id.
	 */
	public GetFutureServicePackageRequest(long accountId) {
		super("json/servicePackage/accountProducts/getFuture", NetworkConnection.Method.POST);
		appendParameter("accountId", accountId);
	}

	/**
	 * Appends one "accountId" parameter per account, in list order. Two accounts give two
	 * accountId parameters, and an empty list gives none.
	 */
	public GetFutureServicePackageRequest(ArrayList<Account> accounts) {
		super("json/servicePackage/accountProducts/getFuture", NetworkConnection.Method.POST);
		for (Account account : accounts) {
			appendParameter("accountId", account.id);
		}
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(data);

		JsonObject jsonObj = json.getAsJsonObject();
		// The list sits inside the "accountServicePackages" member of the reply object, not at its
		// root.
		ArrayList<AccountServicePackage> docs = new Gson().fromJson(jsonObj.get("accountServicePackages"), LIST_TYPE);

		Bundle bundle = new Bundle();
		// The list is stored exactly as Gson returned it for that member.
		bundle.putParcelableArrayList("json/servicePackage/accountProducts/getFuture", docs);
		return bundle;
	}

	public static final Parcelable.Creator<GetFutureServicePackageRequest> CREATOR = new Parcelable.Creator<GetFutureServicePackageRequest>() {
		public GetFutureServicePackageRequest createFromParcel(Parcel source) {
			return new GetFutureServicePackageRequest(source);
		}

		public GetFutureServicePackageRequest[] newArray(int size) {
			return new GetFutureServicePackageRequest[size];
		}
	};

	public GetFutureServicePackageRequest(Parcel source) {
		super(source);
	}
}
