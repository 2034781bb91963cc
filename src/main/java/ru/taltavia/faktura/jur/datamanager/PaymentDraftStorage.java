package ru.taltavia.faktura.jur.datamanager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.PaymentDraft;
import ru.taltavia.faktura.jur.utils.FakturaApp;

/**
 * The logged-in user's payment drafts, kept in the preferences as JSON. Screens edit the list in
 * place and mark it unsaved; save() writes it (on stop, on leaving, on logout).
 */
public class PaymentDraftStorage {

    public static PaymentDraftStorage instance;

    public boolean saved = true;
    private ArrayList<PaymentDraft> drafts;
    private final String key;

    private PaymentDraftStorage(String key) {
        this.key = key;
        String json = FakturaApp.getPrefs().getString(key, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                drafts = new Gson().fromJson(json, new TypeToken<ArrayList<PaymentDraft>>() {
                }.getType());
            } catch (JsonParseException e) {
                drafts = null;
            }
        }
    }

    /** The storage of the user now logged in, read from the preferences on first use. */
    public static PaymentDraftStorage getInstance() {
        if (instance == null) {
            instance = new PaymentDraftStorage("payment_drafts_" + BanksHelper.getUserId());
        }
        return instance;
    }

    /** The drafts, newest first (a draft's id is its index); null when none were kept. */
    public static ArrayList<PaymentDraft> getDrafts() {
        return instance == null ? null : instance.drafts;
    }

    /** Writes the drafts if they changed since the last save. */
    public static void save() {
        if (instance == null || instance.saved) return;
        FakturaApp.getPrefs().edit()
                .putString(instance.key, instance.drafts == null ? null : new Gson().toJson(instance.drafts))
                .apply();
        instance.saved = true;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setDrafts(ArrayList<PaymentDraft> drafts) {
        this.drafts = drafts;
        saved = false;
    }
}
