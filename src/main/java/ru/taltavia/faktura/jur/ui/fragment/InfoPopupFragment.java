/*
 * Shows a help popup. PopupFragment builds the frame, and this class inflates the info layout into
 * its content container and fills the title, text and subtext from the HelpInfo stored under
 * "info_key". Each of the three views is hidden when its value is null. The popup has no view
 * state.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ru.taltavia.faktura.jur.model.HelpInfo;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;

public class InfoPopupFragment extends PopupFragment {
    @Nullable
    @Override
    public ViewStateInterface getViewState() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_popup_info, content);
        // With no arguments or no HelpInfo, the frame is returned with the layout inflated but its
        // texts unfilled.
        HelpInfo info = getArguments() != null ? (HelpInfo) getArguments().getParcelable("info_key") : null;
        if (info == null) {
            return contentView;
        }
        TextView title = contentView.findViewById(R.id.title);
        // Only null hides a view; an empty string still leaves it visible but blank.
        title.setVisibility(info.getTitle() == null ? View.GONE : View.VISIBLE);
        title.setText(info.getTitle());
        TextView text = contentView.findViewById(R.id.text);
        text.setVisibility(info.getText() == null ? View.GONE : View.VISIBLE);
        text.setText(info.getText());
        TextView subtext = contentView.findViewById(R.id.subtext);
        subtext.setVisibility(info.getSubText() == null ? View.GONE : View.VISIBLE);
        subtext.setText(info.getSubText());
        return contentView;
    }
}
