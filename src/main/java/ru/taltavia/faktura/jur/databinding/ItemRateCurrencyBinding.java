/*
 * Inflates one currency-rate row and binds its currency and rate text views; inflate does the
 * lookups itself instead of calling a separate bind method. Apart from the constructor, it is the
 * only way this file offers to build the binding.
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

public final class ItemRateCurrencyBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView currency;

  @NonNull
  public final TextView rate;

  public ItemRateCurrencyBinding(@NonNull LinearLayout rootView, @NonNull TextView currency,
      @NonNull TextView rate) {
    this.rootView = rootView;
    this.currency = currency;
    this.rate = rate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRateCurrencyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the parent must be non-null, since addView is called on it directly
    // after inflation.
    View root = inflater.inflate(R.layout.item_rate_currency, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.currency;
      TextView currency = (TextView) ViewBindings.findChildViewById(root, id);
      if (currency == null) {
        break missingId;
      }

      id = R.id.rate;
      TextView rate = (TextView) ViewBindings.findChildViewById(root, id);
      if (rate == null) {
        break missingId;
      }

      // The cast requires the row's top view to be a LinearLayout, matching the type getRoot
      // declares.
      return new ItemRateCurrencyBinding((LinearLayout) root, currency, rate);
    }
    // Reached only after a failed lookup, so the message names either currency or rate, whichever
    // was checked first and not found.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
