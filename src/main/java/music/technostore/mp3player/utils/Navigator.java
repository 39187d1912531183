/*
 * Static helpers that move the user between screens. The fragment helpers show a detail page
 * inside R.id.fragment_container of an AppCompatActivity: each one chooses a shared-element
 * transition or a fade, builds the new fragment, then hides the current fragment, adds the new
 * one, pushes a back-stack entry and commits, all inside one try. The Intent helpers build or
 * launch activities, and most of them read AppPreferences to decide whether to suppress the launch
 * animation. Two string switches map a now-playing style name to a fragment and to an index. No
 * helper keeps state between calls.
 */
package music.technostore.mp3player.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Pair;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.AlbumEditorActivity;
import music.technostore.mp3player.activities.EqualizerActivity;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.activities.NowPlayingActivity;
import music.technostore.mp3player.activities.PlaylistManageActivity;
import music.technostore.mp3player.activities.QueueActivity;
import music.technostore.mp3player.activities.ScanActivity;
import music.technostore.mp3player.activities.SearchActivity;
import music.technostore.mp3player.activities.SettingsActivity;
import music.technostore.mp3player.activities.SongTagEditorActivity;
import music.technostore.mp3player.activities.SongsMultipleSelectActivity;
import music.technostore.mp3player.activities.ThemeColorChooserActivity;
import music.technostore.mp3player.fragments.AlbumDetailFragment;
import music.technostore.mp3player.fragments.ArtistDetailFragment;
import music.technostore.mp3player.fragments.ArtistDetailFragment2;
import music.technostore.mp3player.fragments.DefaultFragment;
import music.technostore.mp3player.fragments.FolderDetailFragment;
import music.technostore.mp3player.fragments.HiddenDirectoryFragment;
import music.technostore.mp3player.fragments.PlaylistDetailFragment;
import music.technostore.mp3player.model.Album;
import music.technostore.mp3player.model.Artist;
import music.technostore.mp3player.model.Folder;
import music.technostore.mp3player.model.Genre;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.nowplaying.NowPlaying1Fragment;
import music.technostore.mp3player.nowplaying.NowPlaying2Fragment;
import music.technostore.mp3player.nowplaying.NowPlaying3Fragment;
import music.technostore.mp3player.nowplaying.NowPlaying4Fragment;
import music.technostore.mp3player.nowplaying.NowPlaying5Fragment;
import music.technostore.mp3player.nowplaying.NowPlaying6Fragment;
import music.technostore.mp3player.nowplaying.NowPlaying7Fragment;

/**
 * 在activity和fragment之间进行导航
 *
 */
public class Navigator {

    /**
     * Opens the album detail over the current page. The cast to AppCompatActivity sits outside the
     * try, so passing a plain Activity throws ClassCastException to the caller. Only failures from
     * hiding, adding or committing are caught and printed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showAlbumFragment(Activity mContext, Album album, Pair<View, String> transitionPair) {
        Analytics.logScreen("专辑详情界面");
        // Every transaction below comes from this activity's support FragmentManager, so the
        // container must belong to this activity's layout.
        AppCompatActivity activity = (AppCompatActivity) mContext;

        android.support.v4.app.Fragment fragment;
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The shared-element path needs all three conditions: a Lollipop or later device, a
        // non-null pair, and animations enabled in AppPreferences. If any one is missing, the fade
        // branch runs and the fragment is built with false and a null name.
        if (DeviceUtils.isLollipop() && transitionPair != null && AppPreferences.getInstance(mContext).isAnimationsEnabled()) {
            Transition transition = TransitionInflater.from(mContext).inflateTransition(R.transition.image_transform);
            // Maps the source view to the transition name, so the framework can match it with the
            // view that has the same name in the new fragment; the same name is also passed to
            // newInstance.
            transaction.addSharedElement(transitionPair.first, transitionPair.second);
            fragment = AlbumDetailFragment.newInstance(album, true, transitionPair.second);
            fragment.setSharedElementEnterTransition(transition);
        } else {
            // The four arguments are enter, exit, pop-enter and pop-exit, so popping back replays
            // the same fade pair in reverse roles.
            transaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            fragment = AlbumDetailFragment.newInstance(album, false, null);
        }

        // Looked up before the add, so this is the fragment currently on show, not the new one.
        android.support.v4.app.Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Hiding instead of replacing keeps the previous fragment attached with its view state, so
        // pressing back pops this entry and shows it again.
        try {
            // The current container fragment is passed to hide only when one exists, since the
            // container can be empty on first show.
            if (currentFragment != null) transaction.hide(currentFragment);
            // The simple class name is given both with the fragment and to addToBackStack, so
            // the two stay the same string.
            transaction.add(R.id.fragment_container, fragment, AlbumDetailFragment.class.getSimpleName());
            // commit throws IllegalStateException if the activity has already saved its state; the
            // catch below absorbs it, and the page is then not shown.
            transaction.addToBackStack(AlbumDetailFragment.class.getSimpleName()).commit();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Same flow as showAlbumFragment, but the Genre argument is passed to
     * ArtistDetailFragment2.newInstance.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showGenreFragment(Activity mContext, Genre album, Pair<View, String> transitionPair) {
        Analytics.logScreen("流派界面");
        AppCompatActivity activity = (AppCompatActivity) mContext;

        android.support.v4.app.Fragment fragment;
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Same three conditions as in showAlbumFragment choose between the shared-element
        // transition and the fade.
        if (DeviceUtils.isLollipop() && transitionPair != null && AppPreferences.getInstance(mContext).isAnimationsEnabled()) {
            Transition transition = TransitionInflater.from(mContext).inflateTransition(R.transition.image_transform);
            transaction.addSharedElement(transitionPair.first, transitionPair.second);
            fragment = ArtistDetailFragment2.newInstance(album, true, transitionPair.second);
            fragment.setSharedElementEnterTransition(transition);
        } else {
            transaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            fragment = ArtistDetailFragment2.newInstance(album, false, null);
        }

        android.support.v4.app.Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) transaction.hide(currentFragment);
            // Unlike its siblings, this passes no tag and gives a null name to addToBackStack.
            transaction.add(R.id.fragment_container, fragment);
            // With a null name, this entry cannot be found by name on the back stack. The back
            // button or a plain popBackStack() still removes it.
            transaction.addToBackStack((String) null).commit();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Same flow as showAlbumFragment for ArtistDetailFragment. The entry is tagged and named with
     * the simple class name, so it can be looked up by that tag.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showArtistFragment(Activity mContext, Artist artist, Pair<View, String> transitionPair) {
        Analytics.logScreen("艺术家详情界面");
        AppCompatActivity activity = (AppCompatActivity) mContext;

        android.support.v4.app.Fragment fragment;
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (DeviceUtils.isLollipop() && transitionPair != null && AppPreferences.getInstance(mContext).isAnimationsEnabled()) {
            Transition transition = TransitionInflater.from(mContext).inflateTransition(R.transition.image_transform);
            transaction.addSharedElement(transitionPair.first, transitionPair.second);
            fragment = ArtistDetailFragment.newInstance(artist, true, transitionPair.second);
            fragment.setSharedElementEnterTransition(transition);
        } else {
            transaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            fragment = ArtistDetailFragment.newInstance(artist, false, null);
        }

        android.support.v4.app.Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) transaction.hide(currentFragment);
            transaction.add(R.id.fragment_container, fragment, ArtistDetailFragment.class.getSimpleName());
            transaction.addToBackStack(ArtistDetailFragment.class.getSimpleName()).commit();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Same flow for FolderDetailFragment. Each call adds a new instance and a new back-stack
     * entry, even when a folder detail is already showing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showFolderFragment(Activity mContext, Folder folder, Pair<View, String> transitionPair) {
        Analytics.logScreen("文件夹详情界面");
        AppCompatActivity activity = (AppCompatActivity) mContext;

        android.support.v4.app.Fragment fragment;
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (DeviceUtils.isLollipop() && transitionPair != null && AppPreferences.getInstance(mContext).isAnimationsEnabled()) {
            Transition transition = TransitionInflater.from(mContext).inflateTransition(R.transition.image_transform);
            transaction.addSharedElement(transitionPair.first, transitionPair.second);
            fragment = FolderDetailFragment.newInstance(folder, true, transitionPair.second);
            fragment.setSharedElementEnterTransition(transition);
        } else {
            transaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            fragment = FolderDetailFragment.newInstance(folder, false, null);
        }

        android.support.v4.app.Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) transaction.hide(currentFragment);
            transaction.add(R.id.fragment_container, fragment, FolderDetailFragment.class.getSimpleName());
            transaction.addToBackStack(FolderDetailFragment.class.getSimpleName()).commit();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Same flow for PlaylistDetailFragment, tagged and back-stack-named with its simple class
     * name.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showPlaylistFragment(Activity mContext, Playlist playlist, Pair<View, String> transitionPair) {
        Analytics.logScreen("播放列表详情界面");
        AppCompatActivity activity = (AppCompatActivity) mContext;

        android.support.v4.app.Fragment fragment;
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (DeviceUtils.isLollipop() && transitionPair != null && AppPreferences.getInstance(mContext).isAnimationsEnabled()) {
            Transition transition = TransitionInflater.from(mContext).inflateTransition(R.transition.image_transform);
            transaction.addSharedElement(transitionPair.first, transitionPair.second);
            fragment = PlaylistDetailFragment.newInstance(playlist, true, transitionPair.second);
            fragment.setSharedElementEnterTransition(transition);
        } else {
            transaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            fragment = PlaylistDetailFragment.newInstance(playlist, false, null);
        }

        android.support.v4.app.Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) transaction.hide(currentFragment);
            transaction.add(R.id.fragment_container, fragment, PlaylistDetailFragment.class.getSimpleName());
            transaction.addToBackStack(PlaylistDetailFragment.class.getSimpleName()).commit();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Goes to the artist page through MainActivity instead of adding a fragment directly, so it
     * takes a plain Context. The artist travels as a Serializable inside a Bundle under key
     * Extra_Artist, and the action string marks the request.
     */
    public static void navigateToArtist(Context context, Artist artist) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_artist");
        Bundle bundle = new Bundle();
        bundle.putSerializable("Extra_Artist", artist);
        intent.putExtras(bundle);
        // With CLEAR_TOP and SINGLE_TOP together, if MainActivity is already in the task, the
        // activities above it are finished and that instance receives this intent through
        // onNewIntent instead of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Same routing and flags as navigateToArtist, but the album is put straight into the intent
     * under key album instead of through a separate Bundle.
     */
    public static void navigateToAlbum(Context context, Album album) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_album");
        intent.putExtra("album", album);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * The preference can only add FLAG_ACTIVITY_NO_ANIMATION. overridePendingTransition still runs
     * afterwards and sets the bottom-in and half-fade pair whatever the preference says.
     */
    public static void startNowPlaying(Activity activity, boolean withAnimation) {
        Intent i = new Intent(activity, NowPlayingActivity.class);
        if (!AppPreferences.getInstance(activity).isSystemAnimationsEnabled()) {
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        activity.startActivity(i);

        // Must come directly after startActivity, because Android applies the override to the
        // transition that was just started.
        activity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_half_fade);
    }

    /**
     * Returns the intent without starting it. The flags reuse an existing MainActivity in the same
     * way as navigateToArtist.
     */
    public static Intent nowPlayingIntent(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        i.setAction("navigate_nowplaying");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return i;
    }

    /**
     * Plain explicit intent with no action, flags or extras.
     */
    public static Intent queueIntent(Context context) {
        Intent i = new Intent(context, QueueActivity.class);
        return i;
    }

    /**
     * setFlags replaces any existing flags, which changes nothing here because the new intent has
     * none. The action is set after the flag and does not depend on it.
     */
    public static void openSettings(Activity activity) {
        Intent i = new Intent(activity, SettingsActivity.class);
        if (!AppPreferences.getInstance(activity).isSystemAnimationsEnabled()) {
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        i.setAction("navigate_settings");
        activity.startActivity(i);
    }

    /**
     * Same pattern as openSettings, with ThemeColorChooserActivity and action navigate_themes.
     */
    public static void openThemeChooser(Activity activity) {
        Intent i = new Intent(activity, ThemeColorChooserActivity.class);
        if (!AppPreferences.getInstance(activity).isSystemAnimationsEnabled()) {
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        i.setAction("navigate_themes");
        activity.startActivity(i);
    }

    /**
     * Same pattern as openSettings, with SearchActivity and action navigate_search.
     */
    public static void openSearch(Activity activity) {
        Intent i = new Intent(activity, SearchActivity.class);
        if (!AppPreferences.getInstance(activity).isSystemAnimationsEnabled()) {
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        i.setAction("navigate_search");
        activity.startActivity(i);
    }

    /**
     * Same pattern as openSettings, with EqualizerActivity and action navigate_equalizer.
     */
    public static void openEqualizer(Activity activity) {
        Intent i = new Intent(activity, EqualizerActivity.class);
        if (!AppPreferences.getInstance(activity).isSystemAnimationsEnabled()) {
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        i.setAction("navigate_equalizer");
        activity.startActivity(i);
    }

    /**
     * Builds the intent but does not start it. whatStyle goes under key style_selector_what with
     * action settings_style_selector, and the no-animation flag follows the same preference as
     * openSettings.
     */
    public static Intent settingsStyleSelectorIntent(Activity activity, String whatStyle) {
        Intent i = new Intent(activity, SettingsActivity.class);
        if (!AppPreferences.getInstance(activity).isSystemAnimationsEnabled()) {
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        i.setAction("settings_style_selector");
        i.putExtra("style_selector_what", whatStyle);
        return i;
    }

    /**
     * Maps a style name to a new now-playing fragment, creating a fresh instance on every call. A
     * null style throws NullPointerException, because a switch on a String calls hashCode on it.
     */
    public static android.support.v4.app.Fragment fragmentForStyle(String style) {
        switch (style) {
            case "timber1":
                return new NowPlaying1Fragment();
            case "timber2":
                return new NowPlaying2Fragment();
            case "timber3":
                return new NowPlaying3Fragment();
            case "timber4":
                return new NowPlaying4Fragment();
            case "timber5":
                return new NowPlaying5Fragment();
            case "timber6":
                return new NowPlaying6Fragment();
            case "timber7":
                return new NowPlaying7Fragment();
            // Any unrecognised name gets NowPlaying7Fragment, the same as timber7.
            default:
                return new NowPlaying7Fragment();
        }
    }

    /**
     * timber1 to timber6 map to 1 to 6, so timber3 gives 3, while timber7 gives 0. A null style
     * throws, as in fragmentForStyle.
     */
    public static int styleIndex(String style) {
        switch (style) {
            case "timber1":
                return 1;
            case "timber2":
                return 2;
            case "timber3":
                return 3;
            case "timber4":
                return 4;
            case "timber5":
                return 5;
            case "timber6":
                return 6;
            case "timber7":
                return 0;
            default:
                // Unrecognised names give 2, the same index as timber2.
                return 2;
        }
    }


    /**
     * Shows DefaultFragment with no transition and no screen log. The tag and the name passed to
     * addToBackStack are both "DefaultFragment".
     */
    public static void showDefaultPage(Activity mContext) {
        AppCompatActivity activity = (AppCompatActivity) mContext;
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
        android.support.v4.app.Fragment fragment = new DefaultFragment();
        // Read before the add, as in the detail helpers. The hide, add and commit steps match
        // theirs, so back returns to the hidden page.
        android.support.v4.app.Fragment currentFragment = fm.findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) transaction.hide(currentFragment);
            transaction.add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
            transaction.addToBackStack(fragment.getClass().getSimpleName()).commit();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The intent comes from SongTagEditorActivity.createIntent; this method only logs the screen
     * before the launch.
     */
    public static void startSongTagEditor(Context context, Song mSong) {
        Analytics.logScreen("歌曲Tag编辑界面");
        context.startActivity(SongTagEditorActivity.createIntent(context, mSong));
    }

    /**
     * Logs the screen, then starts ScanActivity with no flags or extras.
     */
    public static void openScan(Activity context) {
        Analytics.logScreen("Scan Music界面");
        Intent intent = new Intent(context, ScanActivity.class);
        context.startActivity(intent);
    }

    /**
     * The source goes under key ArgSource; no action or flags are set.
     */
    public static void openMultipleSelect(Activity context, Serializable argSource) {
        Intent intent = new Intent(context, SongsMultipleSelectActivity.class);
        intent.putExtra("ArgSource", argSource);
        context.startActivity(intent);
    }

    /**
     * Same steps as showDefaultPage, but with HiddenDirectoryFragment, tagged and back-stack-named
     * by its simple class name; no screen is logged.
     */
    public static void showSecondaryPage(Activity context) {
        AppCompatActivity activity = (AppCompatActivity) context;
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
        android.support.v4.app.Fragment fragment = new HiddenDirectoryFragment();
        android.support.v4.app.Fragment currentFragment = fm.findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) transaction.hide(currentFragment);
            transaction.add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
            transaction.addToBackStack(fragment.getClass().getSimpleName()).commit();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Takes a FragmentActivity but only calls startActivity, with no flags, extras or screen log.
     */
    public static void openPlaylistManage(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, PlaylistManageActivity.class));
    }

    /**
     * Logs the screen, then launches the intent that AlbumEditorActivity.createIntent builds for
     * this album.
     */
    public static void openAlbumEditor(Context context, Album album) {
        Analytics.logScreen("专辑编辑界面");
        context.startActivity(AlbumEditorActivity.createIntent(context, album));
    }
}
