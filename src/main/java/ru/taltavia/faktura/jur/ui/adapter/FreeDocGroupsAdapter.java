/*
 * Shows free-document groups as a list. Each row gets a name, an icon tinted from a repeating set
 * of colors, and a count badge when the count is positive; tapping a row opens that group's
 * screen. The adapter is the click listener for every row. Binding stores the group object on the
 * row under R.id.tag_position, and onClick reads it back to build a FreeDocGroupFragment, which
 * the owning FreeDocGroupsFragment shows through innerClick.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.FreeDocGroup;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocGroupFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocGroupsFragment;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class FreeDocGroupsAdapter
        extends RecyclerView.Adapter
        implements View.OnClickListener {
    /**
     * Row colors are picked by position modulo the array length, so with seven entries the colors
     * repeat every seven rows.
     */
    public static int[] COLORS = {
            R.color.free_doc_group_0,
            R.color.free_doc_group_1,
            R.color.free_doc_group_2,
            R.color.free_doc_group_3,
            R.color.free_doc_group_4,
            R.color.free_doc_group_5,
            R.color.free_doc_group_6,
    };

    public ArrayList<FreeDocGroup> groups;
    public LayoutInflater inflater;

    /**
     * Must be a Fragment for the constructor and a FreeDocGroupsFragment for onClick, or the casts
     * there throw ClassCastException.
     */
    public ClickListener listener;

    public interface ClickListener {
    }

    public FreeDocGroupsAdapter(ClickListener listener,
                                ArrayList<FreeDocGroup> groups) {
        this.groups = groups;
        this.listener = listener;
        // The inflater is created only when the fragment already has a context, and
        // onCreateViewHolder uses it, so the adapter should be built once the fragment is
        // attached.
        final Fragment fragment = (Fragment) listener;
        if (fragment.getContext() != null) {
            inflater = LayoutInflater.from(fragment.getContext());
        }
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FreeDocGroupHolder groupHolder = (FreeDocGroupHolder) holder;
        FreeDocGroup group = groups.get(position);
        // The tag holds the whole group rather than an index, so onClick gets the data without
        // looking up a position.
        groupHolder.itemView.setTag(R.id.tag_position, group);
        groupHolder.nameView.setText(group.getName());
        groupHolder.nameView.setTag(group.getId());

        // Example: position 9 gives 9 % 7 = 2, so free_doc_group_2 is used. The icon background
        // must be a GradientDrawable for the cast below, and setColor tints it.
        @ColorInt int color = UiUtils.getColor(COLORS[position % COLORS.length]);
        ((GradientDrawable) groupHolder.icon.getBackground()).setColor(color);

        // Both branches set the badge visibility because holders are recycled. A count of zero or
        // less hides the badge, and an urgent count switches it to the red background.
        if (group.getCount() > 0) {
            groupHolder.countView.setText(String.valueOf(group.getCount()));
            groupHolder.countView.setVisibility(View.VISIBLE);
            groupHolder.countView.setBackgroundResource(group.isUrgentCount()
                    ? R.drawable.rounded_count_red_bg
                    : R.drawable.rounded_count_bg);
        } else {
            groupHolder.countView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        FreeDocGroup group = (FreeDocGroup) view.getTag(R.id.tag_position);
        BaseFragment fragment = (FreeDocGroupsFragment) listener;
        FreeDocGroupFragment groupFragment = new FreeDocGroupFragment();
        Bundle bundle = new Bundle();
        // The group is passed as a Parcelable under this key, and the group fragment reads it back
        // from its arguments.
        bundle.putParcelable("json/freedocuments/groups/creatableTypes", group);
        groupFragment.setArguments(bundle);
        groupFragment.setPageNameExtra("freedoc-page", group.getName());
        fragment.innerClick(groupFragment);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FreeDocGroupHolder(
                inflater.inflate(R.layout.item_free_doc_group, parent, false), this);
    }

    public static class FreeDocGroupHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView countView;
        public ImageView icon;

        public FreeDocGroupHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            // Every row shares one listener, the adapter, which tells rows apart by the tag set in
            // onBindViewHolder.
            itemView.setOnClickListener(listener);
            icon = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            countView = itemView.findViewById(R.id.count);
        }
    }
}
