/*
 * Binds an inflated bank rates item, whose root may be any View, to its bank text and three
 * layouts. bind checks the four ids in order and builds the binding only when every one is
 * present; otherwise it throws with the resource name of the first absent id, so a layout lacking
 * a view fails at bind time rather than later at use.
 */
package ru.taltavia.faktura.jur.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import ru.taltavia.faktura.jur.rostfinance.R;

public final class ItemBankRatesBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView bank;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final LinearLayout popupHeader;

  public ItemBankRatesBinding(@NonNull View rootView, @NonNull TextView bank,
      @NonNull LinearLayout container, @NonNull LinearLayout header,
      @NonNull LinearLayout popupHeader) {
    this.rootView = rootView;
    this.bank = bank;
    this.container = container;
    this.header = header;
    this.popupHeader = popupHeader;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBankRatesBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.bank;
      // ViewBindings.findChildViewById returns null instead of throwing when an id is not found,
      // and that null is what sends control to the break.
      TextView bank = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bank == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.popup_header;
      LinearLayout popupHeader = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (popupHeader == null) {
        break missingId;
      }

      return new ItemBankRatesBinding(rootView, bank, container, header, popupHeader);
    }
    // Only a break gets here, so id always holds the id that was not found; getResourceName turns
    // it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
