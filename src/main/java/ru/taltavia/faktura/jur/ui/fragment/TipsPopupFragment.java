/*
 * Shows a one-off tip popup whose title and text come from string resource ids stored in its
 * arguments. The close and ok buttons both call the activity's back press. Once the view exists,
 * the background transition and the slide-up of the tip card start together and run for the same
 * DURATION.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.animation.ObjectAnimator;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.Metrics;

public class TipsPopupFragment extends BaseFragment {
    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String TEXT_KEY = "TEXT_KEY";
    public static final long DURATION = AnimUtils.SHORT_DURATION;

    /**
     * Only resource ids are stored, not resolved strings, so the text is looked up when the view
     * is built. pageTag is passed to setPageNameExtra together with the fixed name
     * "onboarding-popup".
     */
    public static TipsPopupFragment newInstance(String pageTag, @StringRes int titleId, @StringRes int textId) {
        TipsPopupFragment fragment = new TipsPopupFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE_KEY, titleId);
        args.putInt(TEXT_KEY, textId);
        fragment.setArguments(args);
        fragment.setPageNameExtra("onboarding-popup", pageTag);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_popup_tips, container, false);
        TextView title = root.findViewById(R.id.title);
        TextView text = root.findViewById(R.id.text);
        root.findViewById(R.id.close).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        root.findViewById(R.id.ok).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        // Zero means no resource here: if the arguments or a key are missing, the id stays 0 and
        // the layout's own text is left as it is.
        int titleId = 0;
        int textId = 0;
        if (getArguments() != null) {
            titleId = getArguments().getInt(TITLE_KEY, 0);
        }
        if (getArguments() != null) {
            textId = getArguments().getInt(TEXT_KEY, 0);
        }

        if (titleId != 0) {
            title.setText(titleId);
        }
        if (textId != 0) {
            text.setText(textId);
        }

        InsetUtils.applyTopAndBottomInset(root);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A clickable root takes the touches on the popup itself, so they do not pass through to
        // the screen behind it.
        view.setClickable(true);

        // The cast expects the layout's background to be a TransitionDrawable; any other
        // background throws a ClassCastException.
        TransitionDrawable drawable = (TransitionDrawable) view.getBackground();
        drawable.startTransition((int) DURATION);

        View tip = view.findViewById(R.id.tip);
        // The card starts twice the pixel value of 84 dp below its resting place and decelerates
        // to translation 0 over DURATION, in step with the background transition.
        ObjectAnimator anim = ObjectAnimator.ofFloat(tip, "translationY", Metrics.dpToPx(84) * 2, 0);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(DURATION);
        anim.start();
    }
}
