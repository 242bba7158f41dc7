/*
 * Backs the import list. setApps replaces the rows and sorts them by label, ignoring case, and a
 * tap on a row toggles that app in or out of the selection. The selection is a separate list that
 * survives setApps only for apps still present, and each change to it is reported to the listener
 * as a count. getSelectedApps hands out a copy, and getIndexTitle gives a row's first letter.
 */
package com.seltatra.hide.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.parallelapps.dualappspro.R;
import com.seltatra.hide.bean.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The phone's apps that can be imported, sorted by label, each with a check box.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int count);
    }

    private final Activity activity;
    private final OnSelectionChangedListener listener;
    private final List<AppInfo> apps = new ArrayList<>();
    private final ArrayList<AppInfo> selected = new ArrayList<>();

    public AppListAdapter(Activity activity, OnSelectionChangedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        // String.valueOf makes a null label sort as the text "null" instead of throwing; for
        // example, labels beta, Alpha and null sort as Alpha, beta, null.
        Collections.sort(this.apps, (a, b) -> String.valueOf(a.label).compareToIgnoreCase(String.valueOf(b.label)));
        // retainAll compares with AppInfo's equals, so a selected app stays selected only if an
        // equal entry is in the new list.
        selected.retainAll(this.apps);
        notifyDataSetChanged();
        // The count is reported even when it has not changed, so the listener always sees the
        // state after a reload.
        listener.onSelectionChanged(selected.size());
    }

    public ArrayList<AppInfo> getSelectedApps() {
        return new ArrayList<>(selected);
    }

    /**
     * The first letter of the label at the position, upper-cased; empty past the end.
     */
    public String getIndexTitle(int position) {
        if (position < 0 || position >= apps.size()) {
            return "";
        }
        String label = String.valueOf(apps.get(position).label);
        // For example, the label maps gives M; an empty label gives an empty title instead of
        // failing on substring.
        return label.isEmpty() ? "" : label.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_import_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        final AppInfo app = apps.get(position);
        holder.icon.setImageDrawable(app.icon);
        holder.name.setText(app.label);
        // The check box is set from the selection on every bind because a recycled holder still
        // shows the previous row's state.
        holder.check.setChecked(selected.contains(app));
        holder.itemView.setOnClickListener(v -> {
            // remove returns false when the app was not selected, so one tap either drops the app
            // or adds it once, and no duplicate can be added.
            if (!selected.remove(app)) {
                selected.add(app);
            }
            // The check box is set from the list rather than from the click itself, so it matches
            // the selection.
            holder.check.setChecked(selected.contains(app));
            listener.onSelectionChanged(selected.size());
        });
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckBox check;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.import_app_icon);
            name = itemView.findViewById(R.id.import_app_name);
            check = itemView.findViewById(R.id.import_app_check);
        }
    }
}
