/*
 * Binds an already inflated bank contact item to typed fields and has no inflate method, so a
 * caller inflates the layout and passes its root to bind. bind looks up six required children in a
 * fixed order and either builds the binding or throws, naming the first one it could not find.
 */
package ru.taltavia.faktura.jur.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import ru.taltavia.faktura.jur.rostfinance.R;

public final class ItemBankContactBinding implements ViewBinding {
  /**
   * Kept as a plain View, so the item's top view may be of any type; getRoot returns it unchanged.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout appList;

  @NonNull
  public final TextView bank;

  @NonNull
  public final LinearLayout chatItem;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LinearLayout popupHeader;

  public ItemBankContactBinding(@NonNull View rootView, @NonNull LinearLayout appList,
      @NonNull TextView bank, @NonNull LinearLayout chatItem, @NonNull LinearLayout container,
      @NonNull LinearLayout popupHeader, @NonNull TextView title) {
    this.rootView = rootView;
    this.appList = appList;
    this.bank = bank;
    this.chatItem = chatItem;
    this.container = container;
    this.popupHeader = popupHeader;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBankContactBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.app_list;
      // Each cast assumes the layout declares that id on a view of the same class; a different
      // class throws ClassCastException here rather than the missing-view exception.
      LinearLayout appList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (appList == null) {
        break missingId;
      }

      id = R.id.bank;
      TextView bank = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bank == null) {
        break missingId;
      }

      id = R.id.chat_item;
      LinearLayout chatItem = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (chatItem == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.popup_header;
      LinearLayout popupHeader = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (popupHeader == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemBankContactBinding(rootView, appList, bank, chatItem, container, popupHeader,
          title);
    }
    // The lookup order decides the report: if both bank and title are missing, the message names
    // bank, because its check runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
