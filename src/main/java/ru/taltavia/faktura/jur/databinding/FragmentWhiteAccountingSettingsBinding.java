/*
 * Binds the views of the white-accounting settings layout to typed fields: inflate builds the
 * layout and hands its root to bind, which looks up each required child by id and either
 * constructs the binding or throws, naming the first view it could not find. Callers then reach
 * the progress bar, toolbar, info text and on/off button through the public fields, and getRoot
 * gives the view to show.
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

public final class FragmentWhiteAccountingSettingsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView whiteAccountActivateInfo;

  @NonNull
  public final Button whiteAccountOnOff;

  public FragmentWhiteAccountingSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout layout, @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar,
      @NonNull TextView whiteAccountActivateInfo, @NonNull TextView hint,
      @NonNull Button backAccountingActivateBtn) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.whiteAccountActivateInfo = whiteAccountActivateInfo;
    // The button found under the white_account_on_off id arrives here as the last constructor
    // argument.
    this.whiteAccountOnOff = backAccountingActivateBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWhiteAccountingSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the inflated layout itself rather
    // than the parent, while the parent still supplies layout parameters; the addView below
    // attaches it only when asked.
    View root = inflater.inflate(R.layout.fragment_white_accounting_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWhiteAccountingSettingsBinding bind(@NonNull View rootView) {
    // Each step stores the id it is about to look up, so after a break out of the labelled block
    // the id still names the view that was missing.
    int id;
    missingId: {
      id = R.id.layout;
      FrameLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.white_account_activate_info;
      TextView whiteAccountActivateInfo = ViewBindings.findChildViewById(rootView, id);
      if (whiteAccountActivateInfo == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.white_account_on_off;
      Button whiteAccountOnOff = ViewBindings.findChildViewById(rootView, id);
      if (whiteAccountOnOff == null) {
        break missingId;
      }

      // The cast needs the layout's top view to be a FrameLayout; reaching this point means all
      // six lookups found a view.
      return new FragmentWhiteAccountingSettingsBinding((FrameLayout) rootView, layout, progressBar,
          toolbar, whiteAccountActivateInfo, hint, whiteAccountOnOff);
    }
    // Reached only through a break; for example, if progress_bar is absent, id still holds
    // R.id.progress_bar and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
