/*
 * Binds fragment_qr_payments_settings to typed fields: the add-device button, the frame holding
 * it, a progress bar, the request status text and the toolbar. inflate creates the layout and
 * hands it to bind, which finds each view by id in that order. A binding is returned only when all
 * five views exist, so its fields are never null.
 */
package ru.taltavia.faktura.jur.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.taltavia.faktura.jur.rostfinance.R;

/**
 * View binding for fragment_qr_payments_settings: the QR payments settings screen.
 */
public final class FragmentQrPaymentsSettingsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button addDevice;

  @NonNull
  public final FrameLayout buttonLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView qrServiceRequestStatus;

  @NonNull
  public final Toolbar toolbar;

  public FragmentQrPaymentsSettingsBinding(@NonNull FrameLayout rootView, @NonNull Button addDevice, @NonNull FrameLayout buttonLayout, @NonNull ProgressBar progressBar, @NonNull TextView qrServiceRequestStatus, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addDevice = addDevice;
    this.buttonLayout = buttonLayout;
    this.progressBar = progressBar;
    this.qrServiceRequestStatus = qrServiceRequestStatus;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQrPaymentsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent gives the root its layout params without attaching it. The root is
    // added only when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_qr_payments_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQrPaymentsSettingsBinding bind(@NonNull View rootView) {
    int id;
    // If, for example, progress_bar and qr_service_request_status are both missing, id still holds
    // progress_bar when the block is left, and that name is the one reported.
    missingId: {
      id = R.id.add_device;
      Button addDevice = ViewBindings.findChildViewById(rootView, id);
      if (addDevice == null) {
        break missingId;
      }

      id = R.id.button_layout;
      FrameLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.qr_service_request_status;
      TextView qrServiceRequestStatus = ViewBindings.findChildViewById(rootView, id);
      if (qrServiceRequestStatus == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root has to be a FrameLayout, or this cast throws ClassCastException.
      return new FragmentQrPaymentsSettingsBinding((FrameLayout) rootView, addDevice, buttonLayout, progressBar, qrServiceRequestStatus, toolbar);
    }
    // The numeric id is turned into its package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
