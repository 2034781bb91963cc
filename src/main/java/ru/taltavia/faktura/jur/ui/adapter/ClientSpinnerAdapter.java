/*
 * Backs a spinner that lists bank clients, each shown as an organisation name over a bank name,
 * with the list fetched once from BanksHelper in the constructor. The closed view and the
 * drop-down rows share getCommonView and differ only in layout and extras. Drop-down rows also
 * mark the client equal to BanksHelper.instance.bankClient with a check view, and show a status
 * icon taken from the scores map, which callers assign directly.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import ru.taltavia.faktura.jur.datamanager.BankClient;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.ScoreStatus;
import ru.taltavia.faktura.jur.rostfinance.R;

public class ClientSpinnerAdapter extends BaseAdapter {
    public ArrayList<BankClient> bankClients;
    public Map<BankClient, ScoreStatus> scores;

    public ClientSpinnerAdapter() {
        bankClients = BanksHelper.getBankClientsForSpinner();
    }

    @Override
    public int getCount() {
        return bankClients == null ? 0 : bankClients.size();
    }

    @Override
    public Object getItem(int position) {
        return bankClients == null ? null : bankClients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the client's hashCode, so clients that are equal report the same id.
        return bankClients == null ? 0 : bankClients.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCommonView(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCommonView(position, convertView, parent, true);
    }

    public final View getCommonView(int position, View convertView, ViewGroup parent, boolean dd) {
        ClientHolder holder;
        // The holder is kept in the view's default tag so a recycled view skips the findViewById
        // lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(dd ? R.layout.menu_item_bank :
                    R.layout.toolbar_client_item, parent, false);
            holder = new ClientHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClientHolder) convertView.getTag();
        }

        BankClient bankClient = bankClients == null ? null : bankClients.get(position);
        holder.orgName.setText(bankClient.organization.getName());
        holder.bankName.setText(bankClient.bank.getName());
        // The client is stored under a separate keyed tag so it does not overwrite the holder kept
        // in the default tag.
        convertView.setTag(R.id.tag_bank, bankClient);

        if (dd) {
            // The check is shown for the client equal to the one currently held by BanksHelper and
            // hidden for every other row.
            holder.checkView.setVisibility(bankClient.equals(BanksHelper.instance.bankClient) ?
                    View.VISIBLE : View.GONE);

            // The icon is left untouched when no scores are set or the inflated layout has no
            // status view; a client missing from the map gets the gray dot.
            if (scores != null && holder.whiteAccountStatus != null) {
                ScoreStatus scoreStatus = scores.get(bankClient);
                int icon = scoreStatus != null ? scoreStatus.spinnerIcon : R.drawable.ic_gray_dot;
                holder.whiteAccountStatus.setImageResource(icon);
            }
        }

        return convertView;
    }

    public static class ClientHolder {
        public TextView orgName;
        public TextView bankName;
        public View checkView;
        public ImageView whiteAccountStatus;

        /**
         * findViewById returns null for ids the inflated layout lacks, so fields may be null
         * depending on which of the two layouts was used.
         */
        public ClientHolder(View v) {
            orgName = v.findViewById(R.id.org);
            bankName = v.findViewById(R.id.bank);
            checkView = v.findViewById(R.id.check);
            whiteAccountStatus = v.findViewById(R.id.white_account_status);
        }
    }
}
