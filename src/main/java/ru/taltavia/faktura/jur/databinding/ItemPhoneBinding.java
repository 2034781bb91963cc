/*
 * Binds the item_phone row to its number and notes text views. inflate creates the row and calls
 * bind, which looks both views up by id and throws if either is missing, so a returned binding
 * always holds both.
 */
package ru.taltavia.faktura.jur.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.taltavia.faktura.jur.rostfinance.R;

/**
 * View binding for item_phone: a phone number row with its notes.
 */
public final class ItemPhoneBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView number;

  @NonNull
  public final TextView notes;

  public ItemPhoneBinding(@NonNull LinearLayout rootView, @NonNull TextView number, @NonNull TextView notes) {
    this.rootView = rootView;
    this.number = number;
    this.notes = notes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes its layout params from parent but is attached only when attachToParent is
    // true. In that case a null parent throws.
    View root = inflater.inflate(R.layout.item_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhoneBinding bind(@NonNull View rootView) {
    int id;
    // number is checked before notes, so a row lacking both reports number.
    missingId: {
      id = R.id.number;
      TextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = R.id.notes;
      TextView notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, and any other root type throws ClassCastException here.
      return new ItemPhoneBinding((LinearLayout) rootView, number, notes);
    }
    // getResourceName gives the id's full name, for example package:id/notes, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
