/*
 * Shows one Genre as a detail screen: a collapsing header with the genre name and the image
 * requested for genre.coverSong, above a GenreSongsFragment placed in the child container.
 * newInstance packs the Genre and an optional shared-element transition name into the arguments,
 * onCreate reads the Genre back, and onCreateView builds the header and adds the child fragment.
 * The loaded flag lets loadArtwork run its request once per view. onDestroyView removes the child
 * fragment and the offset listener and resets that flag. On each resume the toolbar background is
 * cleared and the inherited primaryColor is applied as the scrim.
 */
package music.technostore.mp3player.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.b.a.g_2;
import com.b.a.h.b.h;

import music.technostore.mp3player.R;
import music.technostore.mp3player.model.Genre;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.ThemeHelper;

public class ArtistDetailFragment2 extends BaseFragment3
        implements AppBarLayout.OnOffsetChangedListener {


    /**
     * Bundle key under which newInstance stores the serialized Genre and onCreate reads it back.
     */
    public static String ARG_GENRE = "GenreArg";

    ImageView artistArt;
    Toolbar toolbar;
    AppBarLayout appBar;
    boolean transitionPending = false;
    boolean collapsePending = false;
    /**
     * Set once loadArtwork has run for a genre whose name is not "<unknown>". Later calls then
     * return at once, and onDestroyView clears it so a recreated view loads again.
     */
    boolean loaded = false;
    /**
     * Last offset reported by the app bar; onOffsetChanged acts only when it is 0, the fully
     * expanded position.
     */
    int verticalOffset = 0;
    private Genre genre;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Builds the argument bundle that onCreate and onCreateView depend on. The transition name is
     * stored only when shouldAnimate is true, and onCreateView reads it only under the same flag.
     */
    public static ArtistDetailFragment2 newInstance(Genre genre, boolean shouldAnimate, String transitionString) {
        ArtistDetailFragment2 fragment = new ArtistDetailFragment2();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GENRE, genre);
        args.putBoolean("transition", shouldAnimate);
        if (shouldAnimate) args.putString("transition_name", transitionString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments genre stays null and onCreateView then fails on genre.id, so the
            // fragment has to be created through newInstance.
            genre = (Genre) getArguments().getSerializable(ARG_GENRE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_artist_detail, container, false);

        artistArt = (ImageView) root.findViewById(R.id.artist_art);
        collapsingToolbar = (CollapsingToolbarLayout) root.findViewById(R.id.collapsing_toolbar);
        appBar = (AppBarLayout) root.findViewById(R.id.app_bar);
        // Registered here and removed again in onDestroyView, so a recreated view does not stack
        // listeners.
        appBar.addOnOffsetChangedListener(this);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);

        // The shared-element name is applied only on API 21 and later, where
        // View.setTransitionName exists.
        if (getArguments().getBoolean("transition") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            artistArt.setTransitionName(getArguments().getString("transition_name"));
        }

        setupToolbar();
        // Passing true sets the collapsing title and starts the image request; loaded then blocks
        // repeat calls until onDestroyView.
        loadArtwork(true);

        // The song list for this genre lives in the child container, keyed by genre.id, and
        // onDestroyView removes it again.
        getChildFragmentManager().beginTransaction().replace(R.id.container, GenreSongsFragment.newInstance(genre.id)).commit();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics2.trackPage(getActivity(), "Genres详情页面");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container);
        if (fragment != null) {
            // commitAllowingStateLoss is used because the view can be torn down after state has
            // been saved, where a plain commit throws.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        appBar.removeOnOffsetChangedListener(this);
        loaded = false;
    }


    private void setupToolbar() {

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = (
                (AppCompatActivity) getActivity()
        ).getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * With setTitle false no request is made; the call can only mark the artwork as loaded.
     */
    private void loadArtwork(boolean setTitle) {
        if (loaded) return;
        if (setTitle) {
            collapsingToolbar.setTitle(genre.name);

            final Drawable placeholder = AppCompatResources.getDrawable(getActivity(),
                    ThemeUtils.getPlaceholderRes(getActivity(), true));

            // The request for genre.coverSong passes the themed placeholder to both .a and .b and
            // hands the result to the anonymous h<Bitmap>. Its Bitmap callback shows the image,
            // and its Exception callback falls back to the same placeholder.
            g_2.a(getActivity())
                    .a(genre.coverSong)
                    .j()
                    .a(placeholder)
                    .b(placeholder)
                    .a(new h<Bitmap>() {
                        @Override
                        public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                            artistArt.setImageBitmap(bitmap);
                        }

                        @Override
                        public void a(Exception e, Drawable errorDrawable) {
                            super.a(e, errorDrawable);
                            artistArt.setImageDrawable(placeholder);
                        }
                    });

        }

        // For the "<unknown>" genre loaded stays false, so a later loadArtwork call runs the whole
        // request again.
        if ("<unknown>".equals(genre.name)) return;

        loaded = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar is reset to transparent on every resume. Only when the inherited
        // primaryColor is not -1 is it used as the collapsed scrim color.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        if (primaryColor != -1 && getActivity() != null) {
            collapsingToolbar.setContentScrimColor(primaryColor);
            ThemeHelper.getAteKey(getActivity());
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        this.verticalOffset = verticalOffset;
        // A return to offset 0 calls loadArtwork(false) only when collapsePending is set. The flag
        // is cleared first, so each pending request triggers one call.
        if (this.verticalOffset == 0 && collapsePending) {
            collapsePending = false;
            loadArtwork(false);
        }
    }

}
