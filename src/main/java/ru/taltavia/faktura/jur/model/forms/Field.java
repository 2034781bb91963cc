/*
 * Describes one field of a server-driven form: its kind, input type, request keys, label, hint,
 * mask, length limit, default, validators, choice values and nested child fields. Instances are
 * built by Gson, and Form.FieldDeserializer fills in defaultValue, defaultEntry and typed values
 * afterwards; they also travel as Parcelables. The Parcel constructor reads exactly the sequence
 * that writeToParcel writes, so any new member must be added to both at the same position.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Field implements Parcelable {

	public static final Creator<Field> CREATOR = new Creator<Field>() {
		@Override
		public Field createFromParcel(Parcel in) {
			return new Field(in);
		}

		@Override
		public Field[] newArray(int size) {
			return new Field[size];
		}
	};
	private Type type;
	private InputType inputType;
	private String requestKey;
	private String requestGroupKey;
	private String name;
	private String hint;
	private String lookupMethod;
	private String mask;
	private String dateFormat;
	private int maxLength;
	/**
	 * Because of the serialized name, Gson does not fill this from the plain "defaultValue" key.
	 * The deserializer reads that key itself, as either a string or an entry object.
	 */
	@SerializedName("custom_defaultValue")
	public String defaultValue;
	private boolean readOnly;
	private boolean onChangeEvent;
	@SerializedName("custom_defaultEntry")
	public SelectItem defaultEntry;
	private ArrayList<Validator> validators;
	/**
	 * Public so the deserializer can replace it with a list of the subclass that the field type
	 * needs.
	 */
	public ArrayList<SelectItem> values;
	/**
	 * Child fields, parcelled recursively through this class's own CREATOR.
	 */
	private ArrayList<Field> fields;
	private String nonEditableText;
	private String actionType;
	private String action;
	private String nonEditableTextAtTheEnd;
	private String infoUrl;

	public Field(Parcel in) {
		String typeString = in.readString();
		// Enums are written with name() and matched here against toString(), which gives the same
		// text for these enums. A null, empty or unknown name leaves the field null.
		type = null;
		if (!TextUtils.isEmpty(typeString)) {
			for (Type value : Type.values()) {
				if (typeString.equals(value.toString())) {
					type = value;
					break;
				}
			}
		}
		String inputTypeString = in.readString();
		inputType = null;
		if (!TextUtils.isEmpty(inputTypeString)) {
			for (InputType value : InputType.values()) {
				if (inputTypeString.equals(value.toString())) {
					inputType = value;
					break;
				}
			}
		}
		requestKey = in.readString();
		requestGroupKey = in.readString();
		name = in.readString();
		hint = in.readString();
		defaultValue = in.readString();
		defaultEntry = in.readParcelable(SelectItem.class.getClassLoader());
		lookupMethod = in.readString();
		mask = in.readString();
		dateFormat = in.readString();
		maxLength = in.readInt();
		// Each boolean travels as one byte, 1 for true.
		readOnly = in.readByte() == 1;
		onChangeEvent = in.readByte() == 1;
		// A list written as null reads back as null. The values are written with their classes, so
		// each is rebuilt through the creator of the subclass that was written.
		validators = in.createTypedArrayList(Validator.CREATOR);
		//noinspection unchecked
		values = in.readArrayList(SelectItem.class.getClassLoader());
		fields = in.createTypedArrayList(CREATOR);
		nonEditableText = in.readString();
		actionType = in.readString();
		action = in.readString();
		nonEditableTextAtTheEnd = in.readString();
		infoUrl = in.readString();
	}

	public String getAction() {
		return action;
	}

	public String getActionType() {
		return actionType;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public ArrayList<Field> getFields() {
		return fields;
	}

	public String getHint() {
		return hint;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public InputType getInputType() {
		return inputType;
	}

	public String getLookupMethod() {
		return lookupMethod;
	}

	public String getMask() {
		return mask;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public String getName() {
		return name;
	}

	public String getNonEditableText() {
		return nonEditableText;
	}

	public String getNonEditableTextAtTheEnd() {
		return nonEditableTextAtTheEnd;
	}

	public String getRequestGroupKey() {
		return requestGroupKey;
	}

	public String getRequestKey() {
		return requestKey;
	}

	public Type getType() {
		return type;
	}

	public ArrayList<Validator> getValidators() {
		return validators;
	}

	public boolean isOnChangeEvent() {
		return onChangeEvent;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null enum is written as a null string, which the reader turns back into null.
		dest.writeString(type == null ? null : type.name());
		dest.writeString(inputType == null ? null : inputType.name());
		dest.writeString(requestKey);
		dest.writeString(requestGroupKey);
		dest.writeString(name);
		dest.writeString(hint);
		dest.writeString(defaultValue);
		dest.writeParcelable(defaultEntry, flags);
		dest.writeString(lookupMethod);
		dest.writeString(mask);
		dest.writeString(dateFormat);
		dest.writeInt(maxLength);
		dest.writeByte((byte) (readOnly ? 1 : 0));
		dest.writeByte((byte) (onChangeEvent ? 1 : 0));
		// Typed lists carry no class names, so validators and child fields are each rebuilt
		// through a single CREATOR.
		dest.writeTypedList(validators);
		dest.writeList(values);
		dest.writeTypedList(fields);
		dest.writeString(nonEditableText);
		dest.writeString(actionType);
		dest.writeString(action);
		dest.writeString(nonEditableTextAtTheEnd);
		dest.writeString(infoUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The control kind. The deserializer uses it to choose the date format and the element class
	 * of values.
	 */
	public enum Type {
		ACCOUNT_SELECT,
		SUM,
		SEARCH_FIELD,
		TEXT,
		COMBOBOX,
		CHECKBOX,
		MASKED_TEXT,
		LABEL,
		AGREEMENT,
		DEPOSIT_SELECT,
		LOAN_SELECT,
		CARD_SELECT,
		CONTAINER,
		SPACE,
		NON_EDITABLE_ZONE_TEXT,
		BUTTON,
		RADIOBUTTON,
		COMBOBOX_WITH_PICTURE,
		COUNTERBOX,
		CURRENCYBOX,
		DATE,
		TEXTBOX,
		PERIOD,
		MEMO,
		MOBILEBOX
	}

	public enum InputType {
		TEXT,
		MULTILINE_TEXT,
		DIGIT,
		PHONE,
		EMAIL
	}


}
