/*
 * Shows a list of function entries, each with an icon and a name on the light launcher background,
 * and forwards taps to the shared item click listener along with the item and its row view. The
 * list is supplied through setItems, and refreshItem rebinds one entry found by equality.
 */
package com.seltatra.hide.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.parallelapps.dualappspro.R;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.hide.bean.AppItem;
import com.seltatra.hide.ui.acitivity.MainActivity;

import java.util.ArrayList;

public class LauncherFixFunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = GaiaConstants.getClassTag(LauncherFixFunAdapter.class);
    private Context context;
    private MainActivity.ItemClickListener listener;

    /**
     * The list given to setItems, held by reference; it is null until then, and getItemCount
     * treats null as empty.
     */
    private ArrayList<AppItem> items;

    public LauncherFixFunAdapter(Context context, MainActivity.ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Rebinds the row equal to item; does nothing before setItems or when the item is absent.
     */
    public void refreshItem(AppItem item) {
        if (items == null) {
            return;
        }
        int index = items.indexOf(item);

        Logger.log(TAG, "refresh item:", item, " index:", index);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Keeps the caller's list itself, so later edits to that list show up in this adapter; no
     * change notification is sent here.
     */
    public void setItems(ArrayList<AppItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_launcher_fix_fun_item, null, false);
        return new FixFunViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AppItem item = items.get(position);
        FixFunViewHolder viewHolder = (FixFunViewHolder) holder;
        viewHolder.icon.setImageDrawable(item.getIcon());
        viewHolder.name.setText(item.getName());
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.item_back_launcher_light));

        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time together with the item and its row
                // view.
                listener.onItemClick(position, item, holder.itemView);
            }
        });
    }

    /**
     * Holds the icon and name views of one entry.
     */
    private class FixFunViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;

        public FixFunViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_app_icon);
            name = itemView.findViewById(R.id.item_app_name);
        }
    }

}
