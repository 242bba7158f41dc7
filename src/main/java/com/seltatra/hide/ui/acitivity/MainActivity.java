/*
 * Hosts the grid of hidden guest apps and serves as the view for HideAppPresenter, which loads the
 * items and calls back through showApps, addItem, updateItem, removeItem and showInstallResult.
 * The adapter's item list is the shared state: the presenter reads it through findItems, the drag
 * callback reorders it and saves its order, and showApps rebuilds it with an add cell at the end.
 * The import list is a fragment in a container that takes the grid's place until apps are picked
 * or back is pressed. A refresh broadcast reloads everything through the presenter.
 */
package com.seltatra.hide.ui.acitivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.parallelapps.dualappspro.R;
import com.seltatra.ads.commons2.adapter.BaseAdAdapter;
import com.seltatra.ads.commons2.common.AdListener2;
import com.seltatra.gaia.client.stub.PermissionActivity;
import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.hide.ads.CardAdManager;
import com.seltatra.hide.bean.AddAppItem;
import com.seltatra.hide.bean.AppInfo;
import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.bean.AppItem;
import com.seltatra.hide.bean.GuestAppItem;
import com.seltatra.hide.bean.GuestItem;
import com.seltatra.hide.bean.InstallingItem;
import com.seltatra.hide.contract.HideAppContract;
import com.seltatra.hide.presenter.HideAppPresenter;
import com.seltatra.hide.ui.adapter.GuestAppAdapter;
import com.seltatra.hide.ui.importapp.ImportAppFragment;
import com.seltatra.hide.util.LauncherHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the grid of hidden apps. Tapping an app offers to launch it, hide it, put its
 * launcher shortcut back or clone it; the last cell opens the import list.
 */
public class MainActivity extends AppCompatActivity implements HideAppContract.View,
        ImportAppFragment.AppSelectListener {

    public interface ItemClickListener {
        void onItemClick(int position, AppItem item, View view);
    }

    public static class ViewTypes {
        public static final int VIEW_TYPE_APP = 0;
        public static final int VIEW_TYPE_FIX_FUNC = 1;
        public static final int VIEW_TYPE_ADS = 2;
    }

    /**
     * The id of the single menu entry added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int MENU_SETTINGS = 1;

    private HideAppPresenter presenter;
    private GuestAppAdapter adapter;
    private RecyclerView grid;
    private View progress;

    /**
     * Reloads the grid on the refresh broadcast; it is registered at the end of onCreate, after
     * the presenter exists, and unregistered in onDestroy.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.showLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progress = findViewById(R.id.main_progress);
        grid = findViewById(R.id.main_app_grid);
        // Four cells per row.
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new GuestAppAdapter(this, this::onItemClick);
        grid.setAdapter(adapter);
        new ItemTouchHelper(new SortCallback()).attachToRecyclerView(grid);
        // The presenter is built after the adapter is attached, so the callbacks that follow
        // showLoading have an adapter to fill.
        presenter = new HideAppPresenter(this, this);
        presenter.showLoading();
        loadCardAd();
        PermissionActivity.requestMissingPermissions(this);
        registerReceiver(refreshReceiver, new IntentFilter(LauncherHelper.ACTION_REFRESH_LAUNCHER));
    }

    /**
     * Asks for one card ad; a loaded ad is bound into the request's adapter, whose list becomes the
     * grid's footer. A failed load leaves the grid as it is.
     */
    private void loadCardAd() {
        BaseAdAdapter request = CardAdManager.createAdRequest(this);
        CardAdManager.getInstance().loadCardAd(this, new AdListener2() {
            @Override
            public void onAdLoaded(Object ad) {
                // A vertical list wraps the ad request's adapter so that it can be handed to the
                // grid adapter as one footer view.
                RecyclerView card = new RecyclerView(MainActivity.this);
                card.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                card.setAdapter(request);
                adapter.setFooterView(card);
            }
        }, request);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate, so the system holds no receiver for this activity
        // once it is destroyed.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SETTINGS) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A long press picks up a sortable cell and dragging moves it among the sortable cells; the
     * order is saved on the drop.
     */
    private class SortCallback extends ItemTouchHelper.SimpleCallback {
        SortCallback() {
            // All four drag directions are allowed and the swipe directions are 0, so cells move
            // along both grid axes but cannot be swiped away.
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        private boolean isSortable(RecyclerView.ViewHolder holder) {
            // getAdapterPosition returns -1 while a holder's position is pending, so that case
            // counts as not sortable instead of indexing the list with -1.
            int position = holder.getAdapterPosition();
            return position >= 0 && adapter.getItems().get(position).isSortable();
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            // Returning 0 flags stops a non-sortable cell, such as the trailing add cell, from
            // being picked up at all.
            return isSortable(holder) ? super.getMovementFlags(recyclerView, holder) : 0;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                                   RecyclerView.ViewHolder target) {
            // With cells A, B and the add cell, A may drop onto B's slot but never onto the add
            // cell, so the add cell stays last.
            return isSortable(target);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            // Each step of a drag reorders the adapter's list at once; nothing is saved here.
            adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            super.clearView(recyclerView, holder);
            // clearView runs when the dragged cell is released, so the order is saved once per
            // drop rather than on every onMove step.
            presenter.saveOrder(adapter.getItems());
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }
    }

    /**
     * Only the add cell and guest apps react to a tap; other cells, such as an InstallingItem,
     * which is a GuestItem but not a GuestAppItem, do nothing.
     */
    private void onItemClick(int position, AppItem item, View view) {
        if (item instanceof AddAppItem) {
            showImport();
        } else if (item instanceof GuestAppItem) {
            // The order of this array fixes the indexes that onAction switches on: 0 launch, 1
            // hide, 2 shortcut, 3 clone.
            String[] actions = {getString(R.string.action_launch), getString(R.string.action_hide),
                    getString(R.string.action_shortcut), getString(R.string.action_clone)};
            new AlertDialog.Builder(this).setTitle(item.getName())
                    .setItems(actions, (dialog, which) -> onAction(which, (GuestAppItem) item))
                    .show();
        }
    }

    private void onAction(int which, GuestAppItem item) {
        switch (which) {
            case 0:
                // An imported guest whose enabled flag is off is not launched; the dialog simply
                // closes.
                if (item instanceof AppInfoImportedGuest && !((AppInfoImportedGuest) item).enabled) {
                    return;
                }
                presenter.launchApp(item, progress -> {
                    // Only a progress of 100 or more sets enabled; a lower report leaves the flag
                    // as it was.
                    if (progress >= 100 && item instanceof AppInfoImportedGuest) {
                        ((AppInfoImportedGuest) item).enabled = true;
                    }
                });
                break;
            case 1:
                presenter.hideApp(item);
                break;
            case 2:
                presenter.addShortcut(item);
                break;
            default:
                // A clone is a fresh AppInfo holding just the package name and label, sent down
                // the same install path as an imported app.
                AppInfo clone = new AppInfo();
                clone.packageName = item.getPackageName();
                clone.label = item.getName();
                presenter.installApp(clone);
                break;
        }
    }

    private void showImport() {
        // The grid is hidden and the container shown before the fragment is added; commitNow puts
        // the fragment in place before this method returns.
        grid.setVisibility(View.GONE);
        findViewById(R.id.main_import_container).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_import_container, ImportAppFragment.newInstance(null, null))
                .commitNow();
    }

    private void hideImport() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_import_container);
        if (fragment != null) {
            // When no fragment is in the container, only the visibility is switched back.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        findViewById(R.id.main_import_container).setVisibility(View.GONE);
        grid.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // A grid that is not visible means the import list is showing, so back closes it rather
        // than leaving the activity.
        if (grid.getVisibility() != View.VISIBLE) {
            hideImport();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onAppsSelected(ArrayList<AppInfo> apps) {
        // The import list closes first, then one install is requested for each selected app, in
        // the order of the list.
        hideImport();
        for (AppInfo app : apps) {
            presenter.installApp(app);
        }
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void showApps(List<AppItem> apps) {
        // Sorting works on a copy, so the caller's list is left unchanged, and the add cell is
        // appended after sorting, so it always ends up last.
        ArrayList<AppItem> items = presenter.sortApps(new ArrayList<>(apps));
        items.add(new AddAppItem(getString(R.string.add_app), getResources().getDrawable(R.drawable.ic_add_app)));
        adapter.setItems(items);
    }

    @Override
    public void showError(Throwable e) {
        // String.valueOf turns a null message into the text "null" rather than passing null to the
        // toast.
        Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
    }

    /**
     * An installed guest takes the place of the cell that showed its install progress.
     */
    @Override
    public void addItem(AppItem item) {
        if (item instanceof GuestItem) {
            String pkg = ((GuestItem) item).getPackageName();
            List<AppItem> items = adapter.getItems();
            // With cells [A, installing B, add] and guest B arriving, index 1 is replaced and the
            // grid keeps three cells; with no matching placeholder, or for an item that is not a
            // GuestItem, the item is inserted instead.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof InstallingItem
                        && pkg.equals(((InstallingItem) items.get(i)).getPackageName())) {
                    adapter.replaceItem(i, item);
                    return;
                }
            }
        }
        adapter.insertItem(item);
    }

    @Override
    public void updateItem(AppItem item) {
        adapter.refreshItem(item);
    }

    @Override
    public void removeItem(AppItem item) {
        adapter.removeItem(item);
    }

    @Override
    public List<AppItem> findItems(String packageName, int userId) {
        return adapter.getItemsByPackage(packageName, userId);
    }

    @Override
    public void showInstallResult(InstallResult result, String name, String packageName) {
        if (result.success) {
            Toast.makeText(this, getString(R.string.install_done, name), Toast.LENGTH_SHORT).show();
            // A successful install reloads the whole list through the presenter instead of
            // inserting a single cell.
            presenter.showLoading();
        } else {
            // String.valueOf lets a null error still be formatted into the message.
            Toast.makeText(this, getString(R.string.install_failed, name, String.valueOf(result.error)),
                    Toast.LENGTH_LONG).show();
        }
    }
}
