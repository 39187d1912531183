/*
 * Shows genre categories in a three-column grid under the fragment's own toolbar. onCreateView
 * binds the views, installs the toolbar as the action bar with an up arrow and registers
 * GenreBinder for Category items. onViewCreated applies the dark or light theme from the
 * "dark_theme" preference, and onActivityCreated asks DatabaseManager for categories, whose
 * callback fills the adapter. The up arrow pops the back stack right away.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.ATE;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import music.technostore.mp3player.R;
import music.technostore.mp3player.fragments.BaseFragment2;
import music.technostore.mp3player.utils.WrapGridLayoutManager;
import music.technostore.mp3player.youtube.binders.GenreBinder;
import music.technostore.mp3player.youtube.database.DatabaseManager;
import music.technostore.mp3player.youtube.model.Category;

public class GenresFragment extends BaseFragment2 {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    MultiTypeAdapter adapter;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        View view = inflater.inflate(R.layout.single_recyclerview, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The host must be an AppCompatActivity, or this cast throws.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(R.string.genre_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
        adapter = new MultiTypeAdapter();
        // Each Category item in the list is drawn by GenreBinder.
        adapter.register(Category.class, new GenreBinder(activity));
        recyclerView.setAdapter(adapter);
        // Three columns per row.
        recyclerView.setLayoutManager(new WrapGridLayoutManager(activity, 3));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (getActivity());
        // The preference defaults to false, so the light theme applies until it is set.
        boolean isDarkTheme = sharedPreferences.getBoolean("dark_theme",false);
        if (isDarkTheme) {
            ATE.apply(this, "dark_theme");
        } else ATE.apply(this, "light_theme");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Loads after the activity exists; the callback fills the adapter created in onCreateView.
        loadGenres();
    }

    private void loadGenres() {
        DatabaseManager.getInstance().getCategories(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                // A null body, as Retrofit gives for an unsuccessful response, leaves the grid
                // unchanged.
                final List<Category> genreList = response.body();
                if (genreList == null) return;

                adapter.setItems(genreList);
                // The new list replaces the old one, and every row is redrawn.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home is the up arrow enabled in onCreateView; pressing it pops the back stack
        // immediately.
        if (item.getItemId() == android.R.id.home) {
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
        // The item is passed to the superclass in every case.
        return super.onOptionsItemSelected(item);
    }
}
