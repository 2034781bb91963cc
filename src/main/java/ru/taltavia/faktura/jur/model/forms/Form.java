/*
 * A server-driven form: its fields, payment type, signature availability and document type id,
 * passed around as a Parcelable. FieldDeserializer turns a JSON array into a list of Field
 * objects. It lets Gson read each field, then fills in what plain mapping misses: a default date
 * format, the default value or entry, and value lists typed by field kind.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.model.SearchType;

public class Form implements Parcelable {

	/**
	 * A runtime Type for ArrayList<Field>, needed because generic type arguments are erased at run
	 * time.
	 */
	public static final Type LIST_TYPE = new TypeToken<ArrayList<Field>>() {
	}.getType();
	public static final Creator<Form> CREATOR = new Creator<Form>() {
		@Override
		public Form createFromParcel(Parcel in) {
			return new Form(in);
		}

		@Override
		public Form[] newArray(int size) {
			return new Form[size];
		}
	};
	private long documentTypeId;
	private ArrayList<Field> fields;
	private PaymentType paymentType;
	private String signatureAvailability;

	public Form(Parcel in) {
		fields = in.createTypedArrayList(Field.CREATOR);
		// The payment type is stored with name() and mapped back through PaymentType.getByName.
		paymentType = PaymentType.getByName(in.readString());
		signatureAvailability = in.readString();
		documentTypeId = in.readLong();
	}

	public Action getAvailableAction() {
		// The action is worked out on each call from the stored availability string.
		return Action.getActionByAvailability(signatureAvailability);
	}

	public long getDocumentTypeId() {
		return documentTypeId;
	}

	public ArrayList<Field> getFields() {
		return fields;
	}

	public PaymentType getPaymentType() {
		return paymentType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(fields);
		dest.writeString(paymentType == null ? null : paymentType.name());
		dest.writeString(signatureAvailability);
		dest.writeLong(documentTypeId);
	}

	public static class FieldDeserializer implements JsonDeserializer {

		@Override
		public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			ArrayList<Field> fields = new ArrayList<>();
			// Any input that is not a JSON array gives an empty list.
			if (json instanceof JsonArray) {
				JsonArray jsonArray;
				if (json.isJsonArray()) {
					jsonArray = json.getAsJsonArray();
				} else {
					throw new IllegalStateException("This is not a JSON Array.");
				}
				for (int i = 0; i < jsonArray.size(); i++) {
					// Each element must be a JSON object; otherwise getAsJsonObject throws
					// IllegalStateException.
					JsonObject jsonFieldAsObject = jsonArray.get(i).getAsJsonObject();
					Field field = context.deserialize(jsonFieldAsObject, Field.class);
					// Elements that Gson maps to null are dropped.
					if (field == null) continue;
					// A DATE field with no format gets a dot-separated two-digit day, two-digit
					// month and four-digit year.
					if (field.getType() == Field.Type.DATE && field.getDateFormat() == null) {
						field.setDateFormat("dd.MM.yyyy");
					}
					// An object becomes a typed defaultEntry chosen by the lookup method's
					// SearchType. Any other non-null element is stored as the defaultValue string.
					JsonElement defaultValue = jsonFieldAsObject.get("defaultValue");
					if (defaultValue != null && !defaultValue.isJsonNull()) {
						if (defaultValue instanceof JsonObject) {
							// The lookup method's SearchType gives the class that the object is
							// read into.
							Type entry = SearchType.getType(field.getLookupMethod());
							field.defaultEntry = context.deserialize(defaultValue, entry);
						} else {
							field.defaultValue = defaultValue.getAsString();
						}
					}
					// For this kind and COMBOBOX_WITH_PICTURE, "values" is read again with a
					// matching element class, replacing the list Gson filled. Other kinds keep the
					// default mapping.
					if (field.getType() == Field.Type.RADIOBUTTON) {
						field.values = context.deserialize(jsonFieldAsObject.get("values"),
										$Gson$Types.newParameterizedTypeWithOwner(null,
														ArrayList.class,
														SelectActionItem.class));
					}
					if (field.getType() == Field.Type.COMBOBOX_WITH_PICTURE) {
						field.values = context.deserialize(jsonFieldAsObject.get("values"),
										$Gson$Types.newParameterizedTypeWithOwner(null,
														ArrayList.class,
														SelectPictureItem.class));
					}
					fields.add(field);
				}
			}
			return fields;
		}


	}
}
