/*
 * Hosts the home screen: a toolbar, a ViewPager of library tabs with an optional leading online
 * tab, a play-all button, and ad and interstitial handling. State is shared through static
 * PlayerBroadcasts fields. playerTypeHandlingEnabled decides whether the online tab exists,
 * queueSize holds the selected page index, and currentSongId gates queue reloads. onCreateView
 * builds the pager and subscribes to play-state and song-list updates, so the playback queue is
 * replaced when the current song is no longer in the library. onViewCreated restores the last page
 * and colours the tabs. onResume loads ads and may show an interstitial, and onDestroyView clears
 * every subscription.
 */
package music.technostore.mp3player.fragments;

import a.b.e.g;
import a.b.f_2;
import a.b.u;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.a.m;
import com.afollestad.appthemeengine.e_2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.ads.AdManager2;
import music.technostore.mp3player.ads.AdPlacement;
import music.technostore.mp3player.ads.ThemeEvents;
import music.technostore.mp3player.config.DisplayUtils;
import music.technostore.mp3player.config.InterstitialConfig;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.widgets.indexScroller.IndexFastScrollRecyclerView;
import music.technostore.mp3player.youtube.fragment.OnlineHomeFragment;

public class MainFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

	AppPreferences prefs;
	ViewPager viewPager;
	TabLayout tabLayout;
	AppBarLayout appBarLayout;

	private CompositeDisposable disposables = new CompositeDisposable();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = AppPreferences.getInstance(getActivity());
		// A static pixel size shared by every IndexFastScrollRecyclerView, recomputed each time
		// this fragment is created.
		IndexFastScrollRecyclerView.twoDpInPixels = com.zjsoft.funnyad.effects.b_2.a(ContextHolder.getInstance().getContext(), 2.0F);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_main, container, false);
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.app_name);
		}

		// Must run before tabLayout.setupWithViewPager, which needs viewPager assigned and its
		// adapter in place.
		setupViewPager(rootView);
		appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
		tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		rootView.findViewById(R.id.fab).setOnClickListener(this);

		// On each play-state emission, the queue is rebuilt on BackgroundExecutor from the songs
		// relay's current list, but only when a playback service exists and a current song id is
		// set.
		disposables.add(PlayerBroadcasts.playStateSubject
				.g()
				.a(Schedulers.single())
				.a(state -> {
					if (PlaybackController.service == null) {
						return;
					}

					// Integer.MIN_VALUE marks that no song is current, so there is no queue to
					// check.
					if (PlayerBroadcasts.currentSongId == Integer.MIN_VALUE) {
						return;
					}

					BackgroundExecutor.execute(()
							-> reloadQueue(DataManager.getInstance().getSongsRelay().c(Collections.emptyList())));
				}, e -> {
					ThrowableExtension.printStackTrace(e);
				}));

		observeQueue();
		checkOnlineMusic();
		return rootView;
	}

	/**
	 * Each emission of this chain clears playerTypeHandlingEnabled and maps to it, so the value is
	 * false unless another thread sets it in between. setupPagerAdapter then runs on the main
	 * thread and removes an online tab at index 0 if one is present.
	 */
	private void checkOnlineMusic() {
		disposables.add(f_2.a(1L, TimeUnit.SECONDS)
				.a(4L)
				.b(aLong -> {
					clearOnlineFlag();
					return PlayerBroadcasts.playerTypeHandlingEnabled;
				})
				.b()
				.a(AndroidSchedulers.mainThread())
				.a(hasOnlineMusic -> {
					Log.e("MainFragment", "HasOnlineMusic:" + PlayerBroadcasts.playerTypeHandlingEnabled);
					setupPagerAdapter(viewPager);
				}, e -> {
					ThrowableExtension.printStackTrace(e);
				}));
	}

	private void clearOnlineFlag() {
		PlayerBroadcasts.playerTypeHandlingEnabled = false;
	}

	private void observeQueue() {
		disposables.add(DataManager.getInstance().getSongsRelay()
				.a(Schedulers.single())
				.g()
				.a(list -> {
					if (PlaybackController.service == null) {
						return;
					}

					if (PlayerBroadcasts.currentSongId == Integer.MIN_VALUE) {
						return;
					}

					reloadQueue(list);
				}, e -> {
					ThrowableExtension.printStackTrace(e);
				}));
	}

	/**
	 * Only replaces the queue when needed. If currentId is 42 and the list ids are [7, 42], the
	 * queue is kept. With [7, 9], the song was hidden, and the queue becomes [7, 9]. With
	 * currentId 0 or below, the queue is always rebuilt from the list.
	 */
	private void reloadQueue(List<Song> list) {
		// This runs from subscriptions and BackgroundExecutor, possibly after detach, when
		// getActivity() would be null.
		if (!isAdded()) return;

		long currentId = PlayerBroadcasts.currentSongId;
		FragmentActivity activity = getActivity();

		if (currentId > 0) {
			// Matches the current song by id against every song in the new list.
			if (com.a.a.j.a(list).c((com.a.a.a.j<Song>) song -> song.id == currentId)) {
				Log.d("MainFragment", "current audio exist");
			} else {
				Log.d("MainFragment", "current audio is hide, Reload queue");
				PlaybackController.playQueue(activity,
						com.a.a.j.a(list).a((m<Song>) song -> song.id).a(),
					0,
					-1L,
						DeviceUtils.SourceType.NA);
			}
		} else {
			Log.d("MainFragment", "Reload queue");

			PlaybackController.playQueue(activity,
					com.a.a.j.a(list).a((m<Song>) song -> song.id).a(),
				0,
				-1L,
					DeviceUtils.SourceType.NA);
		}
	}

	private void setupViewPager(View rootView) {
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		if (viewPager != null) {
			// Clearing the flag first means the first adapter is built without the online tab.
			clearOnlineFlag();
			setupPagerAdapter(viewPager);
			// Keeps one page on each side of the current tab alive.
			viewPager.setOffscreenPageLimit(1);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {

					// queueSize holds the selected page index. Only an actual change is recorded
					// and, when banners are enabled, hands HOME_BANNER to dataSubject.
					if (PlayerBroadcasts.queueSize != position) {
						PlayerBroadcasts.queueSize = position;

						if (AdManager2.getInstance().isBannerEnabled()) {
							PlayerBroadcasts.dataSubject.a_(AdPlacement.HOME_BANNER);
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int value) {

				}
			});
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The dark_theme boolean preference picks the theme key passed to a_2.a.
		boolean isDarkTheme = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("dark_theme", false);
		if (isDarkTheme) {
			com.afollestad.appthemeengine.a_2.a(this, "dark_theme");
		} else {
			com.afollestad.appthemeengine.a_2.a(this, "light_theme");
		}

		// queueSize is set before setCurrentItem, so the page listener sees an unchanged index and
		// does not push a banner for the restored page.
		if (prefs.isStartPageLastOpened()) {
			int startPage = prefs.getStartPageIndex();
			PlayerBroadcasts.queueSize = startPage;

			viewPager.setCurrentItem(startPage);
			onPageSelected(startPage);
		}
		applyTheme();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// clear rather than dispose keeps the composite usable when onCreateView runs again for a
		// recreated view.
		disposables.clear();
		if (viewPager != null) {
			// Detaching the adapter means the next setupPagerAdapter sees null and builds a fresh
			// tab set.
			viewPager.setAdapter(null);
			viewPager.removeOnPageChangeListener(this);
		}

		AdManager2.getInstance().destroy(getActivity());
	}

	private void applyTheme() {
		int headerColor = e_2.h(getActivity(), ThemeHelper.getThemeKey(getActivity()));
		int accentColor = ThemeUtils.getContrastColor(headerColor);
		tabLayout.setBackgroundColor(headerColor);

		// When the contrast colour equals the header, white text and indicator are used. A
		// LIGHT_PRIMARY_COLOR header uses the light tab text colour. Any other header uses the
		// default tab colour and removes the app bar elevation.
		if (headerColor == accentColor) {
			tabLayout.setTabTextColors(com.afollestad.appthemeengine.c.c_2.a(Color.WHITE, 0.5f), Color.WHITE);
			tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
		} else {
			if (headerColor == ThemeUtils.LIGHT_PRIMARY_COLOR) {
				tabLayout.setTabTextColors(ThemeUtils.LIGHT_TAB_COLOR, accentColor);
			} else {
				appBarLayout.setTargetElevation(0);
				tabLayout.setTabTextColors(ThemeUtils.DEFAULT_TAB_COLOR, accentColor);
			}
			tabLayout.setSelectedTabIndicatorColor(accentColor);
		}
		if (ThemeUtils.isFlatTheme(getActivity())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// A null outline provider removes the app bar shadow for flat themes;
				// setOutlineProvider exists only from Lollipop.
				appBarLayout.setOutlineProvider(null);
			}
		}
	}

	/**
	 * Builds the tab set once. Later calls only insert or remove the online tab at index 0,
	 * shifting the current page so the same tab stays shown. With queueSize 2 (Playlist),
	 * inserting the online tab moves Playlist to index 3. Removing it maps 3 back to 2, and index
	 * 0 stays put.
	 */
	private void setupPagerAdapter(ViewPager viewPager) {
		TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();

		if (adapter == null) {
			adapter = new TabPagerAdapter(getChildFragmentManager());

			if (PlayerBroadcasts.playerTypeHandlingEnabled) {
				adapter.addFragment(new OnlineHomeFragment(), getString(R.string.online));
			}

			adapter.addFragment(new SongListFragment(), getString(R.string.songs));
			adapter.addFragment(new PlaylistFragment(), getString(R.string.playlist));
			adapter.addFragment(new FolderListFragment().build(), getString(R.string.folders));
			adapter.addFragment(new AlbumFragment(), getString(R.string.albums));
			adapter.addFragment(new ArtistsFragment(), getString(R.string.artists));
			adapter.addFragment(new GenreListFragment(), getString(R.string.genres));
			viewPager.setAdapter(adapter);
			viewPager.addOnPageChangeListener(this);
		} else {
			if (PlayerBroadcasts.playerTypeHandlingEnabled) {

				if (adapter.getItem(0) instanceof OnlineHomeFragment) {
					return;
				}

				adapter.insertFragment(0,new OnlineHomeFragment(), getString(R.string.online));
				// Re-setting the same adapter makes the pager rebuild its pages for the changed
				// list.
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(PlayerBroadcasts.queueSize + 1);
			} else {
				if (!(adapter.getItem(0) instanceof OnlineHomeFragment)) {
					return;
				}

				adapter.removeFragment(0);
				viewPager.setAdapter(adapter);
				if(PlayerBroadcasts.queueSize > 0){
					viewPager.setCurrentItem(PlayerBroadcasts.queueSize - 1);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (prefs.isStartPageLastOpened()) {
			// Saves the shown tab so onViewCreated can reopen it next time.
			prefs.setStartPageIndex(viewPager.getCurrentItem());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Ad setup runs only with a network connection. com.zjsoft.admob.a_2.a is given
		// Schedulers.newThread(), and AdManager2 init then load are given the main thread.
		if (DisplayUtils.isNetworkAvailable(getContext())) {
			disposables.add(a.b.b_2.a(500L, TimeUnit.MILLISECONDS)
					.a(Schedulers.newThread())
					.b(a.b.b_2.a(() -> {
						com.zjsoft.admob.a_2.a(getActivity());
					}))
					.a(AndroidSchedulers.mainThread())
					.a(() -> {
						AdManager2.getInstance().init(getActivity());
						AdManager2.getInstance().load(getActivity());
					}, e -> ThrowableExtension.printStackTrace(e)));


		}

		showInterstitialIfDue();
	}

	/**
	 * The decision is computed in a callable: false when interstitials are disabled, otherwise
	 * whether the time since the last show exceeds config.getInterval(). The interval is compared
	 * directly with milliseconds. Math.abs also counts a stored time in the future by its
	 * distance. Example: interval 60000, last show 100000, now 170000 gives 70000, so it shows.
	 */
	private void showInterstitialIfDue() {
		final Activity activity = getActivity();
		disposables.add(u.b(() -> {
			InterstitialConfig config = DisplayUtils.getInterstitialConfig(activity);
			if (!config.isEnable()) {
				return false;
			}
			return Math.abs(System.currentTimeMillis() - AppPreferences.getInstance(activity).getInterstitialShowTime()) > config.getInterval();
		})
				.b(Schedulers.newThread())
				.a(AndroidSchedulers.mainThread())
				.a(shouldShow -> {
					if (shouldShow) {
						// By the time the result reaches the main thread, the fragment may no
						// longer be visible.
						if (!isVisible()) {
							return;
						}

						// The show time is saved only when showInterstitial returns true, so a
						// failed attempt is tried again on the next resume.
						if (ThemeEvents.getInstance().showInterstitial(activity)) {
							if ("online".equals("adTest")) {
								Log.e("ad_log", "set last interstital show time:" + Calendar.getInstance().getTime().toString());
							}
							AppPreferences.getInstance(activity).setInterstitialShowTime(System.currentTimeMillis());
						}
					}
				}, e -> ThrowableExtension.printStackTrace(e)));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result only to tab fragments that are currently visible.
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter instanceof TabPagerAdapter) {
			for (int i = 0; i < adapter.getCount(); i++) {
				final Fragment fragment = ((TabPagerAdapter) adapter).getItem(i);
				if (fragment.isVisible()) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int value) {

	}

	/**
	 * Keeps two parallel lists in which title i labels fragment i. Every mutator changes both at
	 * the same index, so they stay the same length, and getItem returns the stored instance.
	 */
	static class TabPagerAdapter extends FragmentStatePagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		/**
		 * Inserting shifts every later tab up by one position.
		 */
		public void insertFragment(int index, Fragment fragment, String title){
			fragments.add(index, fragment);
			titles.add(index, title);
		}

		public void removeFragment(int index){
			fragments.remove(index);
			titles.remove(index);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fab:
				// A click after detach is ignored.
				if (!isAdded()) return;

				// Maps the songs relay's list to an array of song ids in list order and passes it
				// to PlaybackController.playAll.
				disposables.add(DataManager.getInstance().getSongsRelay()
						.d(Collections.emptyList())
						.a((g<List<Song>, long[]>) list -> com.a.a.j.a(list).a((m<Song>) song -> song.id).a())
						.b(Schedulers.io())
						.a(Schedulers.single())
						.a(PlaybackController::playAll,
								e -> ThrowableExtension.printStackTrace(e)));
				break;
		}
	}
}
