/*
 * Binds the views of the fragment_inn_check layout to typed fields. inflate creates the layout and
 * passes it to bind, which looks up the button, the list, the INN field and the toolbar by id and
 * fails at once if any of them is absent. Once a binding exists, every field is non-null and the
 * root is the FrameLayout itself.
 */
package ru.taltavia.faktura.jur.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.model.forms.InnFieldControl;

/**
 * View binding for fragment_inn_check: the INN check screen.
 */
public final class FragmentInnCheckBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button btn;

  @NonNull
  public final RecyclerView content;

  @NonNull
  public final InnFieldControl innField;

  @NonNull
  public final Toolbar toolbar;

  public FragmentInnCheckBinding(@NonNull FrameLayout rootView, @NonNull Button btn, @NonNull RecyclerView content, @NonNull InnFieldControl innField, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btn = btn;
    this.content = content;
    this.innField = innField;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInnCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent, so the root gets layout params from it, and is then
    // added by hand only on request. parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_inn_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInnCheckBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is left at the first missing view, with that view's id still in id. Views
    // are checked in field order, so if both btn and toolbar are absent the error names btn.
    missingId: {
      id = R.id.btn;
      Button btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.content;
      RecyclerView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.inn_field;
      InnFieldControl innField = ViewBindings.findChildViewById(rootView, id);
      if (innField == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A layout whose root is not a FrameLayout fails here with ClassCastException.
      return new FragmentInnCheckBinding((FrameLayout) rootView, btn, content, innField, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
