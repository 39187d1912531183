/*
 * Shows the charts as a vertical list of cards drawn by TopChartBinder. onCreateView sets up the
 * toolbar and an empty adapter. onViewCreated applies the theme and then asks the chart server for
 * categories 1-5 with their tracks, and the answer fills the adapter on the main thread. The
 * toolbar's up button pops this screen off the back stack.
 */
package music.technostore.mp3player.youtube.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.appthemeengine.ATE;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import music.technostore.mp3player.R;
import music.technostore.mp3player.fragments.BaseFragment2;
import music.technostore.mp3player.utils.WrapLinearLayoutManager;
import music.technostore.mp3player.youtube.binders.TopChartBinder;
import music.technostore.mp3player.youtube.database.DatabaseManager;
import music.technostore.mp3player.youtube.model.Category;

/**
 * All charts (the online home's "more"): one card a chart (ids 1-5) with its icon and first
 * three tracks, loaded from the chart server; a card opens the chart's track list.
 */
public class TopChartsFragment extends BaseFragment2 {
    /** The charts' category ids: Billboard, UK, Spotify, iTunes, YouTube. */
    private static final int[] CHART_IDS = {1, 2, 3, 4, 5};

    RecyclerView recyclerView;
    Toolbar toolbar;
    MultiTypeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.single_recyclerview, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The fragment's own toolbar becomes the activity's action bar, so the title and the up
        // arrow below are set on it.
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(R.string.online_top_charts);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Without this the fragment is not offered menu items, and the up arrow would never reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        adapter = new MultiTypeAdapter();
        // Every item given to the adapter is a Category, so this one binder draws all the cards.
        adapter.register(Category.class, new TopChartBinder(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The "dark_theme" setting picks the theme key passed to ATE; when it was never set, the
        // light theme is used.
        if (sharedPreferences.getBoolean("dark_theme", false)) {
            ATE.apply(this, "dark_theme");
        } else {
            ATE.apply(this, "light_theme");
        }
        loadCharts();
    }

    /**
     * A card shows three tracks, so a chart with fewer is left out. A failure shows the network
     * error.
     */
    private void loadCharts() {
        DatabaseManager.getInstance().getCategories(CHART_IDS, new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                // The answer may come after the user has left this screen; in that case the
                // adapter and the activity are not touched.
                if (!isAdded() || getView() == null) {
                    return;
                }
                // Retrofit gives a null body for a non-2xx answer, so a server error shows the
                // same message as a failed connection.
                List<Category> charts = response.body();
                if (charts == null) {
                    showError();
                    return;
                }
                List<Category> shown = new ArrayList<>();
                for (Category chart : charts) {
                    // A chart with two tracks is dropped and one with three or more is kept;
                    // getTrackers is never null, so a category sent without tracks is dropped
                    // rather than causing a failure.
                    if (chart.getTrackers().size() >= 3) {
                        shown.add(chart);
                    }
                }
                // The whole item list is replaced, so a repeated load does not append duplicate
                // cards.
                adapter.setItems(shown);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                showError();
            }
        });
    }

    private void showError() {
        // onFailure may also arrive after the fragment is detached, when getActivity() would be
        // null.
        if (!isAdded()) {
            return;
        }
        Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Goes back to the screen below by popping the back stack at once.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
