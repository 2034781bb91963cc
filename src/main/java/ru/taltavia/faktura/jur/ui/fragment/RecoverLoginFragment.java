/*
 * Shows the recover-login screen with a bank contacts button appended to its action row, and plays
 * an entry animation on that row. onCreateView inflates the layout, adds and labels the button and
 * gives it the id that onClick switches on. onViewCreated then animates the row and each of its
 * children. Tapping the button opens ContactsFragment as a popup through the activity's back
 * stack.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.animation.ObjectAnimator;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ru.taltavia.faktura.jur.model.BankContactsType$EnumUnboxingLocalUtility;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.Metrics;

public class RecoverLoginFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        BaseActivity activity = (MainActivity) getActivity();
        // getActivity returns null once the fragment is detached; the click is then dropped.
        if (activity == null) return;
        switch (v.getId()) {
            case R.id.menu_contacts:
                ContactsFragment fragment = new ContactsFragment();
                Bundle args = new Bundle();
                args.putString("strategy", "ContactsPopup");
                args.putString("bank", BankContactsType$EnumUnboxingLocalUtility.name(2));
                fragment.setArguments(args);
                fragment.setPageName("contacts-page", false);
                activity.addPopupToBackStack(fragment);

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forgot_login, container, false);

        ViewGroup actions = root.findViewById(R.id.actions);
        // With attachToRoot true, inflate returns the actions group rather than the new item, so
        // the added button is taken as the group's last child.
        inflater.inflate(R.layout.login_item, actions, true);
        View contactsButton = actions.getChildAt(actions.getChildCount() - 1);
        ImageView icon = contactsButton.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_menu_contacts);
        TextView text = contactsButton.findViewById(R.id.text);
        text.setText(R.string.bank_contacts);
        // The new id is what the switch in onClick matches.
        contactsButton.setId(R.id.menu_contacts);
        contactsButton.setOnClickListener(this);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> ((MainActivity) getActivity()).onBackPressed());

        InsetUtils.applyTopInset(toolbar);
        InsetUtils.applyBottomInset(root);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // отключаем нажатия на главный view
        view.setClickable(true);

        // анимируем кнопки снизу
        int startDelay = 100;
        ViewGroup actions = view.findViewById(R.id.actions);
        ObjectAnimator actionAnimator = ObjectAnimator.ofFloat(actions,
                "translationY", 4f * Metrics.EDGE_MARGIN, 0f);
        actionAnimator.setInterpolator(new DecelerateInterpolator());
        actionAnimator.setDuration(2 * startDelay);
        actionAnimator.start();

        // For child i the background transition lasts 200 + 200 * i ms, so the first finishes at
        // 200 ms and the third at 600 ms; each bg view needs a TransitionDrawable background for
        // the cast.
        for (int i = 0, count = actions.getChildCount(); i < count; i++) {
            View action = actions.getChildAt(i);
            View bg = action.findViewById(R.id.bg);
            ((TransitionDrawable) bg.getBackground()).startTransition(
                    2 * startDelay + i * 2 * startDelay);

            // анимируем кнопки в три этапа - смещение вниз, возврат на место с задержкой
            // и покачивание иконки
            View icon = action.findViewById(R.id.icon);
            int restHeight = Metrics.dpToPx(84);
            int shakeHeight = -Metrics.EDGE_MARGIN;
            Interpolator interpolator = AnimUtils.DECELERATE_INTERPOLATOR;
            // o1 pushes the button down to 84 dp in 150 ms, and o2 returns it to 0 over 400 ms
            // after 100 * i ms, so for i = 2 the return starts at 200 ms.
            ObjectAnimator o1 = ObjectAnimator.ofFloat(action, "translationY", restHeight);
            o1.setInterpolator(new DecelerateInterpolator());
            o1.setDuration(3 * startDelay / 2);
            o1.start();
            ObjectAnimator o2 = ObjectAnimator.ofFloat(action, "translationY", 0);
            o2.setInterpolator(new DecelerateInterpolator());
            o2.setStartDelay(i * startDelay);
            o2.setDuration(4 * startDelay);
            o2.start();
            // The icon rises by EDGE_MARGIN and falls back with o2's delay and duration, so it
            // shakes while its button returns.
            ObjectAnimator o3 = ObjectAnimator.ofFloat(icon, "translationY", 0.0f, shakeHeight, 0.0f);
            o3.setInterpolator(new DecelerateInterpolator());
            o3.setStartDelay(i * startDelay);
            o3.setDuration(4 * startDelay);
            o3.start();
        }
    }
}
