/*
 * Requests one page of account movements for the current organisation and bank, optionally
 * narrowed by an amount and date filter, and parses the reply into a MotionsList. The constructor
 * keeps accountId, motion and lastOperationId as fields because parse needs them after the network
 * call. accountId and whether a lastOperationId was given are echoed into the result Bundle, and
 * motion is passed to optimizeForAdapter. The same three fields are written to and read back from
 * a Parcel in a fixed order after the base Request state.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.Motion;
import ru.taltavia.faktura.jur.model.MotionsList;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

@SuppressWarnings("WeakerAccess")
public class GetMotionsRequest extends Request {
    public static final Parcelable.Creator<GetMotionsRequest> CREATOR = new Parcelable.Creator<GetMotionsRequest>() {
        @Override
        public GetMotionsRequest createFromParcel(@NonNull Parcel source) {
            return new GetMotionsRequest(source);
        }

        @Override
        public GetMotionsRequest[] newArray(int size) {
            return new GetMotionsRequest[size];
        }
    };

    /**
     * Null means no lastId was supplied, which parse reports as has_op false.
     */
    public Long lastOperationId;
    public Motion motion;
    public long accountId;

    /**
     * count is unboxed with intValue, so a null count throws here. A null filter leaves out all
     * four amount and date parameters while the ids, count, lastId, accountId and type are still
     * sent.
     */
    public GetMotionsRequest(final long accountId, final String accountSelected, final Filter filter,
                             @NonNull Integer count, Long lastOperationId, Motion motion) {
        super("json/getMotions", NetworkConnection.Method.POST);
        this.motion = motion;
        this.lastOperationId = lastOperationId;
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("count", count.intValue());
        appendParameter("lastId", lastOperationId);
        if (filter != null) {
            appendParameter("minAmount", filter.getMinAmount());
            appendParameter("maxAmount", filter.getMaxAmount());
            appendParameter("dateFrom", filter.getDateFrom());
            appendParameter("dateTo", filter.getDateTo());
        }
        this.accountId = accountId;
        appendParameter("accountId", accountId);
        appendParameter("type", accountSelected);
    }

    @Override
    public Bundle parse(final String str) throws JSONException, CustomRequestException {

        JsonElement obj = ErrorHandler.processErrors(str);

        final Bundle bundle = new Bundle();
        bundle.putLong("motion_acc_ID", accountId);
        // Example: a request built with lastOperationId 42 yields has_op true, and one built with
        // null yields false.
        bundle.putBoolean("has_op", lastOperationId != null);
        final MotionsList motionsList = new Gson().fromJson(obj, MotionsList.class);
        // The parsed list is adjusted with the motion this request was created with before it is
        // stored.
        motionsList.optimizeForAdapter(motion);
        bundle.putParcelable("json/getMotions", motionsList);
        return bundle;
    }

    /**
     * Writes accountId, motion and lastOperationId after the base state in this order. writeValue
     * is used for the Long so that null survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.accountId);
        dest.writeParcelable(this.motion, flags);
        dest.writeValue(this.lastOperationId);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; reordering either side
     * would misread the Parcel.
     */
    public GetMotionsRequest(Parcel in) {
        super(in);
        this.accountId = in.readLong();
        this.motion = in.readParcelable(Motion.class.getClassLoader());
        this.lastOperationId = (Long) in.readValue(Long.class.getClassLoader());
    }
}
