/*
 * Drives the main grid of cloned apps: one flat list of AppItem rows, with an optional header
 * placeholder first and an optional ads placeholder last, each drawn with a view the caller
 * supplies. Guest rows show a name, an icon, a dual or hidden label and a notification badge.
 * Installing rows show an icon whose progress is polled on an IO thread and pushed to the main
 * thread. Badge counts arrive through a listener registered in the constructor and are kept in a
 * shared concurrent map keyed by package. Each badge change triggers a refresh of that package's
 * row on the UI thread, and each mutator pairs its list edit with the matching RecyclerView
 * notification.
 */
package com.seltatra.hide.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parallelapps.dualappspro.R;
import com.seltatra.gaia.client.BadgerChangeListener;
import com.seltatra.gaia.client.core.ClientPackageManager;
import com.seltatra.gaia.client.proxy2.ActivityServiceProxy;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.manager.GuestAppManager;
import com.seltatra.gaia.remote.BadgerInfo;
import com.seltatra.gaia.remote.GInstallProgress;
import com.seltatra.hide.bean.AddAppItem;
import com.seltatra.hide.bean.AdsItem;
import com.seltatra.hide.bean.AppItem;
import com.seltatra.hide.bean.FixFuncButtonItem;
import com.seltatra.hide.bean.GuestAppItem;
import com.seltatra.hide.bean.GuestItem;
import com.seltatra.hide.bean.InstallingItem;
import com.seltatra.hide.ui.acitivity.MainActivity;
import com.seltatra.hide.ui.widgets.CoverLoadingIconView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GuestAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = GaiaConstants.getClassTag(GuestAppAdapter.class);
    /**
     * Row model in display order; position i here is adapter position i, so the header placeholder
     * sits at 0 and the ads placeholder at the end when they are set.
     */
    private ArrayList<AppItem> items = new ArrayList<>();
    /**
     * Latest badge for each package name, written from the badge listener callback and read by
     * updateBadge during binding, hence the concurrent map.
     */
    private ConcurrentHashMap<String, BadgerInfo> badgerInfos = new ConcurrentHashMap<>();
    private Context context;
    private MainActivity.ItemClickListener listener;

    /**
     * Views reused as they are for the single header and footer rows; when non-null they also tell
     * setItems to add the placeholders back.
     */
    private View headerView;
    private View footerView;

    public ArrayList<AppItem> getItems() {
        return items;
    }


    /**
     * Puts the new item just before the first AddAppItem so the add button stays after the apps;
     * if none is found, index stays 0 and the item goes to the very front, ahead of any header
     * placeholder.
     */
    public void insertItem(AppItem addItem) {
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof AddAppItem) {
                index = i;
                break;
            }
        }
        items.add(index, addItem);
        notifyItemInserted(index);
    }

    /**
     * Rebuilds the whole list from the given items and wraps them in a FixFuncButtonItem first and
     * an AdsItem last when the header and footer views are set, so the placeholders survive a
     * reload.
     */
    public void setItems(List<AppItem> items) {
        this.items.clear();
        if (headerView != null) {
            this.items.add(new FixFuncButtonItem());
        }
        this.items.addAll(items);
        if (footerView != null) {
            this.items.add(new AdsItem());
        }
        notifyDataSetChanged();
    }

    /**
     * The index counts the header placeholder too; only that one row is rebound.
     */
    public void replaceItem(int index, AppItem item) {
        items.set(index, item);
        notifyItemChanged(index);
    }

    /**
     * indexOf and remove(Object) both find the first equal element, so the notified index is the
     * row actually removed; an absent item is ignored.
     */
    public void removeItem(AppItem item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        if (items.remove(item)) {
            notifyItemRemoved(index);
        }
    }

    /**
     * targetIndex counts in the list after removal: for [A,B,C], moving 0 to 2 gives [B,C] and
     * then [B,C,A].
     */
    public void moveItem(int currentIndex, int targetIndex) {
        AppItem item = items.remove(currentIndex);
        items.add(targetIndex, item);
        notifyItemMoved(currentIndex, targetIndex);
    }

    /**
     * Rebinds the row that holds an equal item; does nothing when the item is not in the list.
     */
    public void refreshItem(AppItem item) {
        if (items == null) {
            return;
        }
        int index = items.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }


    /**
     * 根据包名移除item
     *
     * @param pkg 包名
     */
    public void removeItemByPackage(String pkg) {
        // Only the first GuestItem whose package matches, ignoring case, is removed; rows of other
        // types are skipped.
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof GuestItem) {
                if (((GuestItem) items.get(i)).getPackageName().equalsIgnoreCase(pkg)) {
                    index = i;
                    break;
                }
            }
        }
        Logger.d(TAG, "input package:" + pkg + " failed, pos =" + index);
        if (index < 0) {
            return;
        }
        items.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Unlike removeItemByPackage, this match is case-sensitive; only the first matching row is
     * rebound, which makes onBindViewHolder read its badge again.
     */
    public void refreshItemByPackage(String pkg) {
        Logger.log(TAG, "refreshIndex pkg:", pkg);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof GuestItem) {
                if (((GuestItem) items.get(i)).getPackageName().equals(pkg)) {
                    refreshItem(items.get(i));
                    break;
                }
            }

        }
    }

    /**
     * Holds the views of one app cell inflated from layout_launcher_guest_app.
     */
    public static class GuestAppViewHolder extends RecyclerView.ViewHolder {
        private TextView badgeView;

        private CoverLoadingIconView iconView;

        private TextView hiddenLabel;

        private TextView nameView;

        public int position;

        public GuestAppViewHolder(View itemView) {
            super(itemView);
            badgeView = itemView.findViewById(R.id.notification_count);
            iconView = itemView.findViewById(R.id.item_app_icon);
            hiddenLabel = itemView.findViewById(R.id.isHiden);
            nameView = itemView.findViewById(R.id.item_app_name);
        }

    }

    /**
     * Returns the icon view of the AddAppItem row bound most recently, or null before any such row
     * has been bound.
     */
    public View getAddAppIcon() {
        return addAppIcon;
    }

    private View addAppIcon;

    /**
     * Registers for badge updates once per adapter; if registration throws, the error is
     * swallowed, badges stay hidden and the grid still works.
     */
    public GuestAppAdapter(final Context context, MainActivity.ItemClickListener itemClickListener) {
        this.context = context;
        this.listener = itemClickListener;
        try {
            ActivityServiceProxy.getInstance().registerBadgerChangeListener(new BadgerChangeListener.BadgerChangeListenerStub() {
                @Override
                public void onBadgesChanged(List<BadgerInfo> badgerInfos) {
                    // Entries without a package are skipped. A known package with a count above 0
                    // gets its count updated, a known package with 0 or less is dropped, and an
                    // unknown package is stored as given: for example 'x' with 3 is put, then 'x'
                    // with 0 removes it.
                    for (final BadgerInfo info : badgerInfos) {
                        if (info.packageName == null) {
                            continue;
                        }
                        if (GuestAppAdapter.this.badgerInfos.containsKey(info.packageName) && info.badgerCount > 0) {
                            GuestAppAdapter.this.badgerInfos.get(info.packageName).badgerCount = info.badgerCount;
                        } else if (GuestAppAdapter.this.badgerInfos.containsKey(info.packageName) && info.badgerCount <= 0) {
                            GuestAppAdapter.this.badgerInfos.remove(info.packageName);
                        } else {
                            GuestAppAdapter.this.badgerInfos.put(info.packageName, info);
                        }
                        // Row refreshes must run on the UI thread, so they are posted through the
                        // Activity; with a non-Activity context the map still updates, but no row
                        // is refreshed until it is next bound.
                        if (context != null && context instanceof Activity) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.log(TAG, "badger change: name=" + info.packageName + "; count=" + info.badgerCount);
                                    refreshItemByPackage(info.packageName);
                                }
                            });
                        }
                    }
                }
            });
        } catch (Throwable ignored) {

        }
    }

    /**
     * Inserts the header placeholder at position 0; each call inserts one more placeholder.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        items.add(0, new FixFuncButtonItem());
        notifyItemInserted(0);
    }

    /**
     * Appends the ads placeholder as the last row.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
        items.add(new AdsItem());
        notifyItemInserted(items.size() - 1);
    }


    /**
     * Only the header and footer placeholders get their own types. GuestAppItem, InstallingItem and
     * AddAppItem all use the app type.
     */
    @Override
    public int getItemViewType(int position) {
        AppItem appItem = items.get(position);
        if (appItem instanceof FixFuncButtonItem) {
            return MainActivity.ViewTypes.VIEW_TYPE_FIX_FUNC;
        }  else if (appItem instanceof AdsItem) {
            return MainActivity.ViewTypes.VIEW_TYPE_ADS;
        } else {
            return MainActivity.ViewTypes.VIEW_TYPE_APP;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders wrap ready-made views, so only app cells are bound here.
        if (!(holder instanceof GuestAppViewHolder)) {
            return;
        }
        final AppItem item = items.get(position);
        GuestAppViewHolder viewHolder = (GuestAppViewHolder) holder;
        viewHolder.nameView.setText(item.getName());
        viewHolder.iconView.setImageDrawable(item.getIcon());

        // The click reports the holder's current adapter position, not the position at bind time,
        // so it stays correct after moves and removals.
        viewHolder.itemView.setClickable(true);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(viewHolder.getAdapterPosition(), item, viewHolder.itemView);
            }
        });
        // An InstallingItem is an app still being installed. Its icon restarts at 0 percent and then
        // follows the polled progress. Every other item is drawn as complete.
        if (item instanceof InstallingItem) {
            InstallingItem installingItem = (InstallingItem) item;
            Logger.log(TAG, installingItem.getPackageName() + " is temp app");
            // Installing rows also start the dual or hidden label lookup.
            initHiddenLabel(installingItem.getPackageName(),viewHolder);
            viewHolder.iconView.setProgress(0);
            // Starts polling this package's install progress into the icon.
            startLoadingAnimation(viewHolder.iconView,installingItem.getPackageName());
        } else {
            viewHolder.iconView.setProgress(100);
        }

        // A recycled holder may still show another row's badge; only guest apps show one.
        viewHolder.badgeView.setVisibility(View.GONE);
        // Guest apps get their label and badge from package lookups, installing rows show the
        // label 1 second after binding, and rows of every other type hide it.
        if (item instanceof GuestAppItem) {
            GuestAppItem guestItem = (GuestAppItem) item;
            initHiddenLabel(guestItem.getPackageName(),viewHolder);
            updateBadge(guestItem.getPackageName(), viewHolder);
        }else if(item instanceof InstallingItem){
            viewHolder.hiddenLabel.postDelayed(() -> {
                viewHolder.hiddenLabel.setVisibility(View.VISIBLE);
            },1000);

        } else {
            viewHolder.hiddenLabel.setVisibility(View.GONE);
        }
        // Remembers this icon view so that getAddAppIcon can return it.
        if (item instanceof AddAppItem) {
            Log.d(TAG, "onBindViewHolder meet BtnAddApp");
            addAppIcon = viewHolder.iconView;
        }

    }

    /**
     * Shows the count only when the map holds a positive value for the package, so 5 shows "5"; a
     * missing entry or a zero count hides the badge.
     */
    private void updateBadge(String pkg, GuestAppViewHolder viewHolder) {
        if (badgerInfos.containsKey(pkg) && badgerInfos.get(pkg).badgerCount > 0) {
            viewHolder.badgeView.setVisibility(View.VISIBLE);
            viewHolder.badgeView.setText(String.format("%d", badgerInfos.get(pkg).badgerCount));
        } else {
            viewHolder.badgeView.setVisibility(View.GONE);
        }
    }


    /**
     * Collects GuestAppItem rows whose package equals pkg exactly; installing rows and
     * placeholders are never returned.
     */
    public List<AppItem> getItemsByPackage(String pkg, int userId) {
        List<AppItem> appItems = new ArrayList<>();
        for (AppItem item : items) {
            if (item instanceof GuestAppItem) {
                GuestAppItem guestAppItem = (GuestAppItem) item;
                if (guestAppItem.getPackageName().equals(pkg)) {
                    // -1 matches every user
                    if (userId == -1 || userId == guestAppItem.getUserId()) {
                        appItems.add(guestAppItem);
                    }
                }

            }
        }
        return appItems;
    }

    /**
     * Polls the install progress of packageName every 100 ms on an IO thread and sets each value
     * on the icon on the main thread.
     */
    private void startLoadingAnimation(CoverLoadingIconView iconView, final String packageName) {
        Logger.log(TAG, "startLoadingAnimation ", packageName);
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) {
                GInstallProgress progress = GuestAppManager.getInstance().getInstallProgress(packageName);
                Logger.log(TAG, "startLoadingAnimation: progress:", progress.getProgress());
                // The loop runs while the reported progress is at most 1.0 and the icon is below
                // 100, so once the icon reaches 100 the polling also ends.
                while (progress.getProgress() <= 1.0f && iconView.getProgress() < 100) {
                    // An installed package jumps straight to 100 and stops the polling.
                    if (GuestAppManager.getInstance().isAppInstalled(packageName)) {
                        e.onNext(100);
                        break;
                    } else if (packageName.equals(progress.getPkgName())) {
                        // Converts the fraction to a percent, so 0.42 becomes 42; reaching 1.0
                        // emits 100 and ends the loop.
                        int p = (int) (progress.getProgress() * 100);
                        e.onNext(p);
                        if (progress.getProgress() >= 1) {
                            break;
                        }
                    }

                    // An interrupt only cuts the current wait short; polling goes on.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e2) {
                    }

                    progress = GuestAppManager.getInstance().getInstallProgress(packageName);
                    Logger.log(TAG, "query progress = " + progress.getProgress());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(Object t) {
                // observeOn delivers values on the main thread, so the view can be set directly.
                showProgress((Integer) t);
            }

            public void showProgress(Integer p) {
                Logger.log(TAG, packageName + " install process: " + p);
                iconView.setProgress(p);
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * 初始化Hiden文字显示
     */
    private void initHiddenLabel(String pkgname, GuestAppViewHolder holder) {
        Logger.log(TAG, "initHidenLabel ", pkgname);
        // isDualApp runs on an IO thread; the result is applied on the main thread to the holder
        // passed in.
        Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                e.onNext(ClientPackageManager.getInstance().isDualApp(pkgname));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object t) {
                showHiddenLabel((Boolean) t);
            }

            public void showHiddenLabel(Boolean isDualApp) {
                // Both branches make the label visible: dual apps get the dual text and colour and
                // are disabled, other apps get the hidden text and colour and stay enabled.
                if (isDualApp) {
                    holder.hiddenLabel.setVisibility(View.VISIBLE);
                    holder.hiddenLabel.setEnabled(false);
                    holder.hiddenLabel.setTextColor(holder.hiddenLabel.getContext().getResources().getColor(R.color.label_dual));
                    holder.hiddenLabel.setText(holder.hiddenLabel.getContext().getResources().getString(R.string.dual_label));
                } else {
                    holder.hiddenLabel.setVisibility(View.VISIBLE);
                    holder.hiddenLabel.setEnabled(true);
                    holder.hiddenLabel.setTextColor(holder.hiddenLabel.getContext().getResources().getColor(R.color.label_hidden));
                    holder.hiddenLabel.setText(holder.hiddenLabel.getContext().getResources().getString(R.string.hiden_label));
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and footer rows reuse the single views given to setHeaderView and setFooterView
        // instead of inflating new ones.
        if (viewType == MainActivity.ViewTypes.VIEW_TYPE_FIX_FUNC) {
            Logger.log(TAG, "new FixFuncBtnViewHolder");
            return new FixFuncBtnViewHolder(headerView);
        } else if (viewType == MainActivity.ViewTypes.VIEW_TYPE_ADS) {
            Logger.log(TAG, "new AdsViewHolder");
            return new AdsViewHolder(footerView);
        } else {
            Logger.log(TAG, "new layout_launcher_guest_app");
            // Inflated without a parent, so the layout params from the XML root are not applied
            // here.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_launcher_guest_app, null, false);
            return new GuestAppViewHolder(view);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // In a grid, app cells take 1 span and every other row type takes 4, so header and footer
        // rows are wider than app cells.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == MainActivity.ViewTypes.VIEW_TYPE_APP ? 1 : 4);
                }
            });
        }
    }

    /**
     * Plain holders for the header and footer views; they carry no bound data.
     */
    private class FixFuncBtnViewHolder extends RecyclerView.ViewHolder {

        public FixFuncBtnViewHolder(View itemView) {
            super(itemView);
        }
    }
    private class AdsViewHolder extends RecyclerView.ViewHolder {

        public AdsViewHolder(View itemView) {
            super(itemView);
        }
    }

}
