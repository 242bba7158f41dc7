/*
 * Lists installed apps for the user to pick and passes the picked ones to the hosting activity.
 * onAttach requires the host to implement AppSelectListener. onCreateView builds the RecyclerView
 * with its adapter, a divider and a scroll listener that updates an index title. onStart wires the
 * import button and starts an AppLoadPresenter with this fragment as its view. showLoading and
 * showApps, the ImportContract.AppListView methods, switch between the progress bar and the list,
 * and the adapter's selection count enables the import button and appears in its label.
 */
package com.seltatra.hide.ui.importapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parallelapps.dualappspro.R;
import com.seltatra.hide.bean.AppInfo;
import com.seltatra.hide.contract.ImportContract;
import com.seltatra.hide.presenter.AppLoadPresenter;
import com.seltatra.hide.presenter.Loadable;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.hide.ui.adapter.AppListAdapter;
import com.seltatra.hide.ui.decoration.AppDividerDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImportAppFragment extends Fragment implements ImportContract.AppListView {
    /**
     * Replaced by a new presenter, which is then loaded, on every onStart.
     */
    private Loadable presenter;
    private static final String logTag = GaiaConstants.getClassTag(ImportAppFragment.class);

    public ImportAppFragment() {
    }

    /**
     * Both parameters are ignored; the fragment gets an empty arguments bundle.
     */
    public static ImportAppFragment newInstance(String param1, String param2) {
        ImportAppFragment fragment = new ImportAppFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    private RecyclerView appList;
    private ProgressBar loadingBar;
    private Button importButton;

    private LinearLayoutManager layoutManager;

    private AppListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_from_os_import_app, container, false);
        appList = v.findViewById(R.id.select_app_recycler_view);
        loadingBar = v.findViewById(R.id.pb_list_installed_apps);
        importButton = v.findViewById(R.id.btn_begin_import);

        appList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        appList.setLayoutManager(layoutManager);

        // The decoration is kept in the list's tag, so it is added only while the tag is still
        // empty and is not stacked twice on the same view.
        if (appList.getTag() == null) {
            appList.setTag(new AppDividerDecoration(getContext().getResources().getDimensionPixelSize(R.dimen.list_apps_on_host_divider)));
            appList.addItemDecoration((AppDividerDecoration) appList.getTag());
        }

        final LinearLayout titleArea = v.findViewById(R.id.top_idx_title_area);

        adapter = new AppListAdapter(getActivity(), new AppListAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int count) {
                // Any selection enables the button; the label's format gets "(3)" for three
                // selected apps and an empty string for none.
                importButton.setEnabled(count > 0);
                importButton.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.install_ds), (count > 0 ? "(" + count + ")" : "")));
            }
        });
        appList.setAdapter(adapter);
        final TextView indexTitle = v.findViewById(R.id.index_title);
        // keeps the index title in sync with the first visible list item
        appList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts at -1, so the first onScrolled call always counts as a change, and moving to
            // position 0 counts as downward.
            private int lastFirstVisible = -1;
            private int titleHeight;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                titleHeight = titleArea.getHeight();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (lastFirstVisible != layoutManager.findFirstVisibleItemPosition()) {
                    int cur = layoutManager.findFirstVisibleItemPosition();
                    boolean toDown = cur > lastFirstVisible;

                    lastFirstVisible = cur;
                    // Only even positions reached by scrolling down and odd positions reached by
                    // scrolling up change the title. Scrolling down onto 4 shows the title of 4,
                    // scrolling up onto 3 shows the title of 2, and any other move keeps the
                    // current title.
                    if (lastFirstVisible % 2 == 0 && toDown) {
                        final String title = adapter.getIndexTitle(lastFirstVisible);
                        indexTitle.setText(title);
                    } else if (lastFirstVisible % 2 == 1 && !toDown) {
                        final String title = adapter.getIndexTitle(lastFirstVisible - 1);
                        indexTitle.setText(title);
                    }
                }
            }
        });

        return v;
    }

    private AppSelectListener hostListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time if the host cannot take the selected apps, so hostListener is
        // non-null while the fragment is attached.
        if (context instanceof AppSelectListener) {
            hostListener = (AppSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so the fragment holds no reference to an activity that is gone.
        hostListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start resets the button to disabled with the plain label, before the adapter
        // reports any selection.
        importButton.setEnabled(false);
        importButton.setText(getResources().getString(R.string.install_d));
        importButton.setOnClickListener((View v) -> {
            final ArrayList<AppInfo> arrayList = adapter.getSelectedApps();
            // Hands the adapter's current selection to the host activity.
            hostListener.onAppsSelected(arrayList);
        });

        // A new presenter is built on each start with this fragment as its view and asked to load.
        presenter = new AppLoadPresenter(getContext(), this);
        presenter.load();
    }

    @Override
    public void showLoading() {
        // The list is hidden while loading; showApps reverses both visibility changes.
        loadingBar.setVisibility(View.VISIBLE);
        appList.setVisibility(View.GONE);
    }

    @Override
    public void showApps(List<AppInfo> apps) {
        Logger.debug(logTag, "loadApp finish, count = " + apps.size());
        // The adapter gets the apps before the list is made visible again.
        adapter.setApps(apps);
        loadingBar.setVisibility(View.GONE);
        appList.setVisibility(View.VISIBLE);
    }

    /**
     * Must be implemented by the host activity, as onAttach checks.
     */
    public interface AppSelectListener {
        void onAppsSelected(ArrayList<AppInfo> appInfo);
    }

}
