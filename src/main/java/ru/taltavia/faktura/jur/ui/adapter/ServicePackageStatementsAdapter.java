/*
 * Shows service package statements in a RecyclerView and opens a detail popup when a row is
 * tapped. The constructor takes the listener, which must be a Fragment, and builds the inflater
 * from that fragment's context. Each bound row stores its statement object as a view tag. onClick
 * reads that tag back and passes the statement to a ServicePackageStatementPopupFragment as a
 * Parcelable argument. The listener, cast to ServicePackageStatementsFragment, then shows the
 * popup through popupClick.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.ServicePackageStatement;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.ServicePackageStatementPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.ServicePackageStatementsFragment;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class ServicePackageStatementsAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {

    public ArrayList<ServicePackageStatement> statements;
    public ClickListener listener;
    public LayoutInflater inflater;

    public interface ClickListener {
    }

    public ServicePackageStatementsAdapter(ClickListener listener,
                                           ArrayList<ServicePackageStatement> statements) {
        this.statements = statements;
        this.listener = listener;
        // A listener that is not a Fragment throws ClassCastException here. If the fragment has no
        // context yet, the inflater stays null, and onCreateViewHolder dereferences it.
        Fragment fragment = (Fragment) listener;
        if (fragment.getContext() != null) {
            this.inflater = LayoutInflater.from(fragment.getContext());
        }
    }

    @Override
    public int getItemCount() {
        return statements == null ? 0 : statements.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InstallationHolder i = (InstallationHolder) holder;
        ServicePackageStatement s = statements.get(position);
        // The tag holds the statement object itself, not an index, so onClick can use it directly
        // without looking up a position.
        i.itemView.setTag(R.id.tag_position, s);
        i.date.setText(s.getDate());
        i.number.setText(s.getAccountNumber());
        i.name.setText(s.getServicePackageName());
        State state = s.getState();
        // A row with no state gets its text cleared, so a recycled row does not keep the previous
        // statement's state. The colour is left unchanged in that case.
        if (state != null) {
            i.stateDate.setText(state.getName() + " " + state.getDate());
            i.stateDate.setTextColor(UiUtils.getColor(state.getCode().getColor()));
        } else {
            i.stateDate.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        ServicePackageStatement statement = (ServicePackageStatement) v.getTag(R.id.tag_position);
        // This cast needs the listener to be a ServicePackageStatementsFragment at click time. A
        // listener that is only a Fragment would fail here even though the constructor accepted
        // it.
        BaseFragment fragment = (ServicePackageStatementsFragment) listener;
        ServicePackageStatementPopupFragment popup = new ServicePackageStatementPopupFragment();
        Bundle args = new Bundle();
        // The popup reads the statement back from its arguments under this key, so both sides must
        // use the same string.
        args.putParcelable("json/servicePackage/statements/getList", statement);
        popup.setArguments(args);
        popup.setPageNameExtra("tariff-request-detail-page", null);
        fragment.popupClick(popup);
    }

    public static class InstallationHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public TextView number;
        public TextView name;
        public TextView stateDate;

        /**
         * onCreateViewHolder passes the adapter itself, so every row click reaches the adapter's
         * onClick.
         */
        public InstallationHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);
            date = itemView.findViewById(R.id.date);
            number = itemView.findViewById(R.id.number);
            name = itemView.findViewById(R.id.name);
            stateDate = itemView.findViewById(R.id.state_date);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_package_statement, parent, false);
        return new InstallationHolder(view, this);
    }

}
