package ru.taltavia.faktura.jur.databinding;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for the white accounting settings screen. getRoot returns the same frame passed to
 * the constructor as rootView.
 */
public final class FragmentWhiteAccountingSettingsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView whiteAccountActivateInfo;

  public FragmentWhiteAccountingSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout layout, @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar,
      @NonNull TextView whiteAccountActivateInfo, @NonNull TextView hint,
      @NonNull Button backAccountingActivateBtn) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.whiteAccountActivateInfo = whiteAccountActivateInfo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
