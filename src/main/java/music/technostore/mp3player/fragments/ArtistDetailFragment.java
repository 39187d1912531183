/*
 * Shows an artist's header image in a collapsing app bar and hosts ArtistMusicFragment for the
 * artist's id in its container. onCreateView sets up the toolbar, calls loadArtistInfo, and adds
 * the child fragment; onDestroyView removes the child and the offset listener again.
 * loadArtistInfo asks LastfmApi for the artist's artwork list and uses two entries from it:
 * loadArtwork handles entry 1, and a second request uses entry 4's URL. The bitmap from entry 4 is
 * set only while the app bar is fully expanded; otherwise a pending flag makes onOffsetChanged
 * repeat the lookup once the bar reaches offset zero.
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.b.a.g_2;
import com.b.a.h.b.h;
import com.b.a.h.b.k;
import com.b.a.h.f;

import music.technostore.mp3player.R;
import music.technostore.mp3player.http.lastfmapi.LastfmApi;
import music.technostore.mp3player.http.lastfmapi.callbacks.ArtistCallback;
import music.technostore.mp3player.http.lastfmapi.models.ArtistQuery;
import music.technostore.mp3player.http.lastfmapi.models.LastfmArtist;
import music.technostore.mp3player.model.Artist;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.Analytics;
import music.technostore.mp3player.utils.ThemeHelper;

public class ArtistDetailFragment extends BaseFragment3
        implements AppBarLayout.OnOffsetChangedListener {

    ImageView artistArt;
    Toolbar toolbar;
    Artist artist;

    AppBarLayout appBar;
    /**
     * artistLoading blocks overlapping lookups. pendingArtworkReload records a bitmap that arrived
     * while the bar was collapsed. artworkLoaded is set on each successful bitmap.
     */
    boolean artworkLoaded = false, pendingArtworkReload = false, artistLoading = false;
    /**
     * The last vertical offset reported by the app bar: 0 when fully expanded, and negative as the
     * bar collapses.
     */
    int appBarOffset = 0;

    public static ArtistDetailFragment newInstance(Artist artist, boolean transition, String transitionName){
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle arguments = new Bundle();
        // The key "Extra_Artist" must match the one read back in onCreate.
        arguments.putSerializable("Extra_Artist", artist);
        arguments.putBoolean("transition", transition);
        if(transition) {
            arguments.putString("transition_name", transitionName);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    public ArtistDetailFragment() {
        // Required empty constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            artist = (Artist) getArguments().getSerializable("Extra_Artist");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_detail, container, false);
        artistArt = (ImageView) rootView.findViewById(R.id.artist_art);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        appBar = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(this);

        // The transition name is applied only on API 21 and above, where setTransitionName exists.
        if(getArguments().getBoolean("transition") && Build.VERSION.SDK_INT >= 21){
            artistArt.setTransitionName(getArguments().getString("transition_name"));
        }
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        setupToolbar();
        // Passing true resets the title and shows the placeholder before any network answer
        // arrives.
        loadArtistInfo(true);
        // Added with replace, so the container holds a single ArtistMusicFragment for this
        // artist's id.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, ArtistMusicFragment.newInstance(artist.id))
                .commit();
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackPage(getActivity(), "Artist详情页面");
    }

    /**
     * Removes the child fragment from the container and pairs with appBar.addOnOffsetChangedListener(this) in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentById(R.id.container);
        if (f != null)
            fm.beginTransaction().remove(f).commitAllowingStateLoss();
        appBar.removeOnOffsetChangedListener(this);
    }

    private void setupToolbar(){
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * forceDownload only controls the title and placeholder reset. The lookup itself runs either
     * way unless one is already in flight or the name is "<unknown>". Called from onOffsetChanged
     * with false, it leaves the current image in place until the new bitmap arrives.
     */
    private void loadArtistInfo(boolean forceDownload) {
        if (artistLoading) {
            return;
        }

        if (forceDownload){
            collapsingToolbar.setTitle(artist.name);
            artistArt.setImageResource(ThemeUtils.getArtistPlaceholder(getActivity()));
        }

        if("<unknown>".equals(artist.name))
            return;

        // Set before the request, so a repeated call is ignored until onArtistLoaded or onError
        // clears the flag.
        artistLoading = true;

        LastfmApi.getInstance(getActivity().getApplicationContext())
                .getArtistInfo(new ArtistQuery(artist.name), new ArtistCallback() {
                    @Override
                    public void onArtistLoaded(LastfmArtist artistInfo) {
                        // Returns when detached, because both follow-up requests need
                        // getActivity().
                        if(getActivity() == null)
                            return;

                        artistLoading = false;
                        if (artistInfo == null || artistInfo.mArtwork == null)
                            return;

                        loadArtwork(artistInfo);
                        String artworkUrl = artistInfo.mArtwork.get(4).mUrl;

                        g_2.b(getActivity().getApplicationContext()).a(artworkUrl)
                                .j().a(new h<Bitmap>() {
                                    @Override
                                    public void a(Exception e, Drawable errorDrawable) {
                                        if (!isAdded()) return;

                                        artistArt.setImageResource(ThemeUtils.getArtistPlaceholder(getActivity()));
                                    }

                                    @Override
                                    public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                                        if (getActivity() == null)
                                            return;

                                        // For example, a bitmap arriving at offset -120 is not
                                        // shown; only the flag is set, and the image is fetched
                                        // again once the bar is back at 0.
                                        if (appBarOffset == 0)
                                            artistArt.setImageBitmap(bitmap);
                                        else
                                            pendingArtworkReload = true;

                                        artworkLoaded = true;
                                        onArtworkLoaded(bitmap);
                                    }
                                });
                    }

                    @Override
                    public void onError() {
                        artistLoading = false;
                    }
                });
    }

    private void loadArtwork(LastfmArtist artistInfo) {
        g_2.b(getActivity().getApplicationContext()).a(artistInfo.mArtwork.get(1).mUrl)
                .a(new f<String, com.b.a.d.d.b.b_2>() {
                    @Override
                    public boolean a(Exception exception, String s, k<com.b.a.d.d.b.b_2> target, boolean isFirstResource) {
                        // On failure the placeholder is restored only if the fragment is still
                        // attached.
                        if (!isAdded()) return false;

                        artistArt.setImageResource(ThemeUtils.getArtistPlaceholder(getActivity()));
                        return false;
                    }

                    @Override
                    public boolean a(com.b.a.d.d.b.b_2 resource, String model, k<com.b.a.d.d.b.b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .a(new com.b.a.d.d.a.d_2[]{new com.zjs.glidetransform.b_2(getActivity(), 3)})
                .a(artistArt);
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        // A themeColor of -1 means none has been set, so the scrim keeps its layout colour.
        if(themeColor != -1 && getActivity() != null) {
            int color = themeColor;
            collapsingToolbar.setContentScrimColor(color);
            ThemeHelper.getThemeName(getActivity());
        }
    }

    /**
     * Called on every scroll step. The pending flag is cleared before loadArtistInfo(false), so
     * further steps at offset 0 do not start another lookup.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        appBarOffset = verticalOffset;
        if (appBarOffset == 0 && pendingArtworkReload) {
            pendingArtworkReload = false;
            loadArtistInfo(false);
        }

    }
}
