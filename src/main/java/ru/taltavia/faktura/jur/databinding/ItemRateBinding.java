/*
 * Binds the rate row layout to its hint, buy and sale TextViews under a LinearLayout root.
 * inflate() creates the row and passes it to bind(). bind() looks up each child by id and either
 * builds the binding or throws, naming the first id it could not find.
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
 * View binding for item_rate: one buy/sale rate of a currency.
 */
public final class ItemRateBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView hint;

  @NonNull
  public final TextView buy;

  @NonNull
  public final TextView sale;

  public ItemRateBinding(@NonNull LinearLayout rootView, @NonNull TextView hint, @NonNull TextView buy, @NonNull TextView sale) {
    this.rootView = rootView;
    this.hint = hint;
    this.buy = buy;
    this.sale = sale;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated with attachToParent false so that the returned view is the row's own
    // root, which bind() needs. It is then added to the parent by hand.
    View root = inflater.inflate(R.layout.item_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRateBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it still holds the id that was not found.
    missingId: {
      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.buy;
      TextView buy = ViewBindings.findChildViewById(rootView, id);
      if (buy == null) {
        break missingId;
      }

      id = R.id.sale;
      TextView sale = ViewBindings.findChildViewById(rootView, id);
      if (sale == null) {
        break missingId;
      }

      // The root is cast here, so bind() expects the row's root view itself, not one of its
      // parents.
      return new ItemRateBinding((LinearLayout) rootView, hint, buy, sale);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
