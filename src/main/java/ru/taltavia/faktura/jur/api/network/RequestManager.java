/*
 * Extends the network RequestManager with certificate pins and in-memory caches for account data.
 * checkCache stores account lists by client id, updates single accounts inside those lists and
 * keeps the latest restriction list. checkRequestInCache answers matching requests from those
 * caches, or returns null. execute and executeInSession start requests with the application
 * context, the latter only while a session is active.
 */
package ru.taltavia.faktura.jur.api.network;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.LruCache;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.BuildConfig;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.request.Request;

public class RequestManager extends ru.taltavia.faktura.network.impl.RequestManager {

    static {
        // Set once when the class loads, before any instance exists.
        CERTIFICATE_PINS = BuildConfig.CERT_PINS;
        CERTIFICATE_HOST = "mobws.service.example";
    }

    /**
     * Keyed by client id and holding at most six lists; the least recently used list is dropped
     * first.
     */
    public LruCache<Long, AccountList> mAccountsCache = new LruCache<>(6);
    /**
     * Only key 0 is used, so this holds a single restriction list.
     */
    public LruCache<Long, ArrayList<AccountRestriction>> restrictionsCache = new LruCache<>(1);

    public synchronized static RequestManager getInstance() {
        // sInstance is inherited, and the cast assumes it holds this subclass.
        if (sInstance == null)
            sInstance = new RequestManager();
        return (RequestManager) sInstance;
    }

    @Override
    public void checkCache(Bundle data) {
        if (data.containsKey("json/getAccounts")) {
            // getLong yields 0 when the key is absent, so a missing id skips caching.
            long customerId = data.getLong("clientId");
            if (customerId != 0) {
                AccountList accountList = data.getParcelable("json/getAccounts");
                if (accountList != null)
                    mAccountsCache.put(customerId, accountList);
            }
        } else if (data.containsKey("json/getAccount")) {
            long customerId = data.getLong("clientId");
            if (customerId != 0) {
                AccountList accountList = mAccountsCache.get(customerId);
                if (accountList != null) {
                    ArrayList<Account> accounts = accountList.getAccounts();
                    Account account = data.getParcelable("json/getAccount");
                    // indexOf goes by Account.equals, so the fresh account replaces the equal one
                    // inside the cached list. An account that is not in the list is dropped.
                    int index = accounts.indexOf(account);
                    if (index >= 0) {
                        accounts.set(index, account);
                    }
                }
            }
        } else if (data.containsKey("json/getAccountRestrictions")) {
            ArrayList<AccountRestriction> restrictions = data.getParcelableArrayList("json/getAccountRestrictions");
            if (restrictions != null)
                restrictionsCache.put(0L, restrictions);
        }
    }

    @Override
    public Bundle checkRequestInCache(Request request) {
        Bundle bundle = null;
        String customerId = request.getParameterValue("clientId");
        // contains also matches json/getAccounts and json/getAccountRestrictions URLs, so with a
        // client id set, any of them gets the cached account list. A non-numeric id makes
        // Long.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(customerId) && request.url.contains("json/getAccount")) {
            AccountList accountList = mAccountsCache.get(Long.valueOf(customerId));
            if (accountList != null) {
                bundle = new Bundle();
                bundle.putParcelable("json/getAccounts", accountList);
                return bundle;
            }
        }
        if (request.url.contains("json/getAccountRestrictions")) {
            ArrayList<AccountRestriction> restrictions = restrictionsCache.get(0L);
            if (restrictions != null) {
                bundle = new Bundle();
                bundle.putParcelableArrayList("json/getAccountRestrictions", restrictions);
            }
        }
        // null means the request is not answered from cache.
        return bundle;
    }

    public final void execute(Request request) {
        execute(request, FakturaApp.getContext());
    }

    public final void executeInSession(Request request) {
        // Without an unexpired session that has an id, the request is not executed.
        if (!AbstractSession.expired() && AbstractSession.getSessionId() != null) {
            execute(request, FakturaApp.getContext());
        }
    }

}
