/*
 * Gathers the details of one document and passes them between Android components as a Parcelable:
 * answer types, content, header, status history, linked document ids, attached files and signature
 * availability. Accessors that read content or header return null or false while that part is
 * absent. getAvailableAction turns the stored availability string into an Action through
 * Action.getActionByAvailability. reverseStatesOrder changes the stored state list in place.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

import ru.taltavia.faktura.jur.viewmodel.FreeDocDetailsViewModel.FileInfo;

public class FreeDocInfo implements Parcelable {

    private ArrayList<FreeDocType> answerDocumentTypes;
    private FreeDocContent content;
    private FreeDocInfoHeader header;
    private ArrayList<State> states;
    private long sourceDocumentId;
    private long[] answeredDocumentIds;
    private String signatureAvailability;
    private ArrayList<FileInfo> files;

    public ArrayList<FreeDocType> getAnswerDocumentTypes() {
        return answerDocumentTypes;
    }

    public long[] getAnsweredDocumentIds() {
        return answeredDocumentIds;
    }

    /**
     * Computed from the stored string on each call; nothing is cached.
     */
    public Action getAvailableAction() {
        return Action.getActionByAvailability(signatureAvailability);
    }

    public ArrayList<FreeDocField> getFields() {
        return content != null ? content.getContentFields() : null;
    }

    public ArrayList<FileInfo> getFiles() {
        return files;
    }

    public String getRecipient() {
        return content != null ? content.getRecipient() : null;
    }

    public String getSender() {
        return content != null ? content.getSender() : null;
    }

    public long getSourceDocumentId() {
        return sourceDocumentId;
    }

    public ArrayList<State> getStates() {
        return states;
    }

    /**
     * False when no header is present, so a missing header reads the same as a document that is
     * not incoming.
     */
    public boolean isIncome() {
        return header != null && header.isIncome;
    }

    /**
     * Reverses the stored list in place, so a second call restores the first order. states must
     * not be null here, because Collections.reverse would throw.
     */
    public void reverseStatesOrder() {
        Collections.reverse(states);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.answerDocumentTypes);
        dest.writeLongArray(this.answeredDocumentIds);
        dest.writeParcelable(this.content, flags);
        dest.writeParcelable(this.header, flags);
        dest.writeLong(this.sourceDocumentId);
        dest.writeTypedList(this.states);
        dest.writeTypedList(this.files);
        dest.writeString(this.signatureAvailability);
    }

    public FreeDocInfo(Parcel in) {
        this.answerDocumentTypes = in.createTypedArrayList(FreeDocType.CREATOR);
        this.answeredDocumentIds = in.createLongArray();
        // content and header are read with their own class loaders and come back null if null was
        // written.
        this.content = in.readParcelable(FreeDocContent.class.getClassLoader());
        this.header = in.readParcelable(FreeDocInfoHeader.class.getClassLoader());
        this.sourceDocumentId = in.readLong();
        this.states = in.createTypedArrayList(State.CREATOR);
        this.files = in.createTypedArrayList(FileInfo.CREATOR);
        this.signatureAvailability = in.readString();
    }

    public static final Parcelable.Creator<FreeDocInfo> CREATOR = new Parcelable.Creator<FreeDocInfo>() {
        @Override
        public FreeDocInfo createFromParcel(Parcel source) {
            return new FreeDocInfo(source);
        }

        @Override
        public FreeDocInfo[] newArray(int size) {
            return new FreeDocInfo[size];
        }
    };
}
