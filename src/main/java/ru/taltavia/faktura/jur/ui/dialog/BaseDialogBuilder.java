/*
 * Base for fluent dialog builders. Subclasses supply the argument bundle and return themselves
 * from self, so setters chain with the concrete type. show instantiates the configured
 * DialogFragment class with those arguments and shows it as non-cancelable under the tag "up".
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {
    public final FragmentManager mFragmentManager;
    public final Context mContext;
    public final Class<? extends DialogFragment> mClass;
    /**
     * Stays -42 unless setRequestCode is called; show always writes it into the arguments under
     * request_code.
     */
    public int mRequestCode = -42;

    public BaseDialogBuilder(Context c, FragmentManager f, Class<? extends DialogFragment> clazz) {
        mFragmentManager = f;
        // Only the application context is kept, so the builder holds no reference to the calling
        // Activity.
        mContext = c.getApplicationContext();
        mClass = clazz;
    }

    public abstract Bundle prepareArguments();

    public abstract T self();

    public T setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return self();
    }

    public DialogFragment show() {
        final Bundle args = prepareArguments();
        final DialogFragment fragment = (DialogFragment) Fragment.instantiate(mContext, mClass.getName(), args);
        args.putInt("request_code", mRequestCode);
        fragment.setCancelable(false);
        fragment.show(mFragmentManager, "up");
        return fragment;
    }
}
