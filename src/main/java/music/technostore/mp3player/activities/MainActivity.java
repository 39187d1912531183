/*
 * Runs the player's main screen: it swaps fragments in one shared fragment_container, maps launch
 * actions and drawer choices to navigator Runnables, and reacts to player broadcasts to update the
 * drawer header, the sleep timer label and deferred playback. Work that must wait or run later
 * goes through sendDelayedMessage into handleMessage, keyed by the MSG_ constants, and the static
 * sendMessageToActivity lets other code post there through a weak reference to the newest
 * instance. Startup is gated on storage permission: initAfterPermission binds the player,
 * navigates, starts ads, billing and library sync only once access exists. Most Rx subscriptions
 * go into one CompositeDisposable that onDestroy clears.
 */
package music.technostore.mp3player.activities;

import a.b.u;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.appthemeengine.a.e_2;
import com.afollestad.appthemeengine.a.f;
import com.b.a.g_2;
import com.cantrowitz.rxbroadcast.RxBroadcast;
import com.commons.inappbilling.BillingHelper;
import com.rateus.lib.RateDialog;
import com.rateus.lib.listener.RateListener;
import com.zjsoft.baseadlib.AdSdk;
import com.zjsoft.config.RemoteConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import music.technostore.mp3player.MusicService;
import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.ads.AdManager;
import music.technostore.mp3player.ads.AdManager2;
import music.technostore.mp3player.ads.AdManager3;
import music.technostore.mp3player.ads.FunnyAdView;
import music.technostore.mp3player.ads.ThemeEvents;
import music.technostore.mp3player.dataloaders.SongRepository;
import music.technostore.mp3player.dialogs.GuideAllowDialog;
import music.technostore.mp3player.dialogs.GuideEnableDialog;
import music.technostore.mp3player.folders.DirectoryItem;
import music.technostore.mp3player.fragments.AlbumDetailFragment;
import music.technostore.mp3player.fragments.ArtistDetailFragment;
import music.technostore.mp3player.fragments.CustomToast;
import music.technostore.mp3player.fragments.FileListFragment;
import music.technostore.mp3player.fragments.MainFragment;
import music.technostore.mp3player.fragments.PlaylistDetailFragment;
import music.technostore.mp3player.fragments.PlaylistFragment;
import music.technostore.mp3player.fragments.QueueFragment;
import music.technostore.mp3player.fragments.SleepTimerDialog;
import music.technostore.mp3player.model.Album;
import music.technostore.mp3player.model.Artist;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.permission.PermissionCallback;
import music.technostore.mp3player.permission.PermissionChecker;
import music.technostore.mp3player.provider.MediaProvider;
import music.technostore.mp3player.result.ActivityResultHelper;
import music.technostore.mp3player.slidinguppanel.SlidingUpPanelLayout;
import music.technostore.mp3player.storage.BackupStorage;
import music.technostore.mp3player.subfragments.QuickControlsFragment;
import music.technostore.mp3player.tasks.DeleteDialog;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.utils.Analytics;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.DeviceUtils2;
import music.technostore.mp3player.utils.FileExtensions;
import music.technostore.mp3player.utils.FileUtils2;
import music.technostore.mp3player.utils.Logger;
import music.technostore.mp3player.utils.MediaStoreSync;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PermissionHelper;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.PlaylistBackup;
import music.technostore.mp3player.utils.SleepTimer;
import music.technostore.mp3player.youtube.activity.YoutubePlayerActivity;
import music.technostore.mp3player.youtube.helper.PowerSavingHelper;

public class MainActivity extends BaseActivity implements com.afollestad.appthemeengine.a.a_2, e_2, f
{
	/**
	 * Message codes posted through sendDelayedMessage and dispatched by the switch in
	 * handleMessage; the values must stay distinct from each other because the switch keys on
	 * them.
	 */
	private static final int MSG_SHOW_GUIDE_DIALOG = 8193;
	private static final int MSG_SHOW_PERMISSION = 8194;
	private static final int MSG_SHOW_LAST_REQUEST_PERMISSION = 8195;
	private static final int MSG_SHOW_SETTINGS = 8196;
	private static final int MSG_SHOW_RATE_DIALOG = 8197;
	private static final int MSG_HANDLE_INTENT = 8198;
	private static final int MSG_CREATE_NAVIGATIONVIEW = 8199;
	private static final int MSG_NAVIGATION_ITEM = 8200;
	private static final int MSG_FINISH = 8208;
	private static final int MSG_QUEUE_RELOADED = 8209;

	/**
	 * Set by scheduleIdleInit and cleared either by the handler itself after its single run or by
	 * onDestroy, so a non-null value means the deferred billing and backup work is still queued.
	 */
	private MessageQueue.IdleHandler idleHandler;
	/**
	 * Non-null only while the ad overlay is in use; the back key, onBackPressed and onDestroy all
	 * dismiss it and reset this to null.
	 */
	private FunnyAdView funnyAds = null;
	/**
	 * Holds only a weak reference to this activity, so a permission result that arrives after the
	 * activity is gone does nothing.
	 */
	final PermissionCallback permissionCallback = new StoragePermissionCallback(this);
	AppPreferences settings = null;
	private boolean darkTheme;
	/**
	 * Intent action that drives the first navigation; onCreate clears it for VIEW and SEND when
	 * restoring from saved state, and onNewIntent replaces it with the new intent's action.
	 */
	String action;
	/**
	 * Maps intent action strings to navigator Runnables; filled in onCreate and read by
	 * navigateTo, which falls back to the library for a null or unmapped action.
	 */
	Map<String, Runnable> navigationActions = new HashMap<>();
	/**
	 * Shows the library unless it is already the current fragment or a fragment tagged with the
	 * MainFragment name already exists, which keeps repeated navigateTo calls from onNewIntent
	 * from stacking copies.
	 */
	Runnable libraryNavigator = new Runnable()
	{
		@Override
		public void run()
		{
			if (!isLibraryShown())
			{
				Analytics.log("Library主界面");
				// A MainFragment may exist while hidden under a detail page added by showFragment;
				// in that case nothing is replaced.
				if (getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName()) != null)
					return;
				MainFragment mainFragment = new MainFragment();
				try
				{
					// commitAllowingStateLoss lets this run after the state was saved, for example
					// from a delayed message, at the cost that the change may be lost if the
					// activity is restored.
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.fragment_container, mainFragment, MainFragment.class.getSimpleName())
							.commitAllowingStateLoss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Reuses a dialog found by its tag, otherwise creates one, and shows it under that same tag.
	 */
	Runnable sleepTimerNavigator = new Runnable()
	{
		@Override
		public void run()
		{
			Analytics.log("定时器界面");
			Fragment dialog = getSupportFragmentManager().findFragmentByTag(SleepTimerDialog.class.getSimpleName());
			if (dialog == null)
				dialog = new SleepTimerDialog();
			((SleepTimerDialog) dialog).show(getSupportFragmentManager(), SleepTimerDialog.class.getSimpleName());
		}
	};
	/**
	 * Puts the library under the now-playing screen first if it is missing, so returning from
	 * NowPlayingActivity does not land on an empty container.
	 */
	Runnable nowPlayingNavigator = new Runnable()
	{
		@Override
		public void run()
		{
			if (getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName()) == null)
				libraryNavigator.run();
			startActivity(new Intent(MainActivity.this, NowPlayingActivity.class));
			overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_half_fade);
		}
	};
	/**
	 * Replaces the container content with the playlist fragment, reusing a tagged instance when
	 * one exists. It uses plain commit, so a call after the state is saved throws, and the catch
	 * only logs it.
	 */
	Runnable playlistNavigator = new Runnable()
	{
		@Override
		public void run()
		{
			Fragment f = getSupportFragmentManager().findFragmentByTag(PlaylistFragment.class.getSimpleName());
			if (f == null)
				f = new PlaylistFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			try
			{
				if (current != null)
					transaction.hide(current);
				transaction
						.replace(R.id.fragment_container, f, PlaylistFragment.class.getSimpleName())
						.commit();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	/**
	 * Same flow as the playlist navigator, for the queue fragment.
	 */
	Runnable queueNavigator = new Runnable()
	{
		@Override
		public void run()
		{
			Fragment f = getSupportFragmentManager().findFragmentByTag(QueueFragment.class.getSimpleName());
			if (f == null)
				f = new QueueFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			try
			{
				if (current != null)
					transaction.hide(current);
				transaction
						.replace(R.id.fragment_container, f, QueueFragment.class.getSimpleName())
						.commit();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reads a serialized Album from the current intent's extras under the key "album" and pushes
	 * its detail page onto the back stack; the intent must carry extras, since getExtras() is used
	 * without a check.
	 */
	Runnable albumNavigator = new Runnable()
	{
		@Override
		public void run()
		{
			Analytics.log("专辑详情界面");
			Album album = (Album) getIntent().getExtras().getSerializable("album");
			AlbumDetailFragment albumFragment = AlbumDetailFragment.newInstance(album, false, null);
			MainActivity.showFragment(getSupportFragmentManager(), albumFragment, true);
		}
	};
	/**
	 * Same as the album navigator, with the Artist stored under "Extra_Artist".
	 */
	Runnable artistNavigator = new Runnable()
	{
		@Override
		public void run()
		{
			Analytics.log("艺术家详情界面");
			Artist artist = (Artist) getIntent().getExtras().getSerializable("Extra_Artist");
			ArtistDetailFragment artistFragment = ArtistDetailFragment.newInstance(artist, false, null);
			MainActivity.showFragment(getSupportFragmentManager(), artistFragment, true);
		}
	};
	/**
	 * Opens the subscription screen, passing 2 under the extra_from key.
	 */
	Runnable removeAdsNavigator = () ->
	{
		Intent intent = new Intent(MainActivity.this, SubscriptionActivity.class);
		intent.putExtra("extra_from", 2);
		startActivity(intent);
	};
	/**
	 * True while an external file waits to be played, either because the player or queue was not
	 * ready or because DeleteDialog was shown; the queuereloaded subscription re-posts the intent
	 * while it is set, and a successful playFile clears it.
	 */
	private boolean pendingPlay;
	NavigationView navigationView;
	TextView songTitleView;
	TextView songArtistView;
	TextView equalizerView;
	TextView sleepTimerView;
	ImageView albumArtView;

	/**
	 * Created only in initAfterPermission, so it stays null until storage access exists, and
	 * onActivityResult checks for that.
	 */
	private ActivityResultHelper activityResultHelper;

	/**
	 * Static weak handle on the newest instance; onCreate finishes an older live instance on a
	 * fresh launch and then points this at itself, and sendMessageToActivity reads it.
	 */
	private static WeakReference<MainActivity> activityRef;
	private DrawerLayout drawerLayout;

	SlidingUpPanelLayout slidingPanel;

	/**
	 * Toolbar ads item set in onCreateOptionsMenu; it is null until the menu is built, which
	 * hideRemoveAdsMenu allows for.
	 */
	private MenuItem adsMenuItem;
	RateListener rateUsListener = null;

	private CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * Guards the SleepTimer countdown subscription so startSleepTimerDisplay subscribes at most
	 * once; it is never reset to null.
	 */
	private a.b.b.b_2 sleepTimerSubscription;

	// 订阅和购买的开通结果，实际是各自独立开通的
	private BillingHelper subscriptionBilling;
	/**
	 * Created lazily by getPremiumBilling; onDestroy releases both billing helpers and nulls them.
	 */
	private BillingHelper premiumBilling;

	/**
	 * Reschedules the display only while drawerLayout.isDrawerVisible(Gravity.START) holds. Once it returns
	 * false the 500 ms refresh loop stops.
	 */
	Runnable sleepTimerTick = new Runnable()
	{
		@Override
		public void run()
		{
			if (drawerLayout.isDrawerVisible(Gravity.START))
			{
				startSleepTimerDisplay();
			}
		}
	};

	/**
	 * Full-screen frame that showFunnyAds makes visible and hands to the overlay.
	 */
	private FrameLayout adContainer = null;

	/**
	 * Hides whatever is current in the container and adds the new fragment instead of replacing
	 * it, so the hidden one keeps its state and shows again when the back stack entry, named after
	 * the new fragment's class, is popped. Any failure is only logged.
	 */
	public static void showFragment(FragmentManager fragmentManager, Fragment fragment, boolean addToBackStack)
	{
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment current = fragmentManager.findFragmentById(R.id.fragment_container);
		try
		{
			if (current != null)
				transaction.hide(current);
			transaction.add(R.id.fragment_container, fragment);
			if (addToBackStack)
				transaction.addToBackStack(fragment.getClass().getSimpleName());
			transaction.commitAllowingStateLoss();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Lets code without an activity reference post to the current screen; it does nothing if no
	 * instance was ever created or the last one has been collected.
	 */
	public static void sendMessageToActivity(Message msg, int delay)
	{
		if (null == activityRef)
			return;
		MainActivity activty = activityRef.get();
		if (null == activty)
			return;
		activty.sendDelayedMessage(msg, (long) delay);
	}

	/**
	 * Every message is logged first, then handled by code; codes not listed here are left to the
	 * base class call above.
	 */
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		Log.d("MainActivity", "Process msg:" + msg.what);
		Logger.getInstance(this).log("Process msg:" + msg.what);
		switch (msg.what)
		{
			case MSG_QUEUE_RELOADED:
				refreshMediaState();
				break;
			case MSG_FINISH:
				finish();
				break;
			case MSG_HANDLE_INTENT:
			{
				// Start from external intent
				Intent intent = getIntent();
				// This is the intent from onCreate or, after onNewIntent calls setIntent, the most
				// recent one.
				if (intent != null)
				{
					Uri playUri = null;
					// VIEW carries the file as the intent data, SEND carries it as the
					// EXTRA_STREAM parcelable; any other action leaves playUri null and nothing
					// plays.
					if (Intent.ACTION_VIEW.equals(intent.getAction()))
						playUri = intent.getData();
					else if (Intent.ACTION_SEND.equals(intent.getAction()))
					{
						Bundle bundle = intent.getExtras();
						if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM))
							playUri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
					}

					if (playUri != null)
					{
						// The URI is turned into a filesystem path and played only if that file
						// exists; an unresolvable path or missing file is dropped without a
						// message.
						String playFile = FileUtils2.getPath(this, playUri);
						if (playFile != null && new File(playFile).exists())
							playFile(playFile);
					}
				}
				break;
			}
			case MSG_NAVIGATION_ITEM:
				handleNavigationItem(msg.arg1);
				break;
			case MSG_SHOW_RATE_DIALOG:
				showRateDialog();
				break;
			case MSG_CREATE_NAVIGATIONVIEW:
				setupNavigation(navigationView);
				applyNavigationIcons(navigationView);
				break;
			case MSG_SHOW_GUIDE_DIALOG:
				new GuideAllowDialog(this).show();
				break;
			case MSG_SHOW_PERMISSION:
				requestStoragePermission();
				break;
			// Finishes right after opening the app settings, so a later launch goes through
			// onCreate and the permission check again.
			case MSG_SHOW_SETTINGS:
				Analytics2.trackEvent(this, "Storage权限", "进入系统设置");
				PermissionChecker.openAppSettings(this);
				finish();
				break;
			case MSG_SHOW_LAST_REQUEST_PERMISSION:
				new GuideEnableDialog(this).show();
				break;
		}
	}

	/**
	 * Called for MSG_QUEUE_RELOADED and for every shuffle event. The second call runs on the io
	 * scheduler and is tracked in disposables, so onDestroy cancels it; its errors are only
	 * printed.
	 */
	private void refreshMediaState()
	{
		g_2.a((Context) this)
				.i();
		disposables.add(
				a.b.b_2.a(
						() -> g_2.a((Context) this)
								.j()
				)
						.b(Schedulers.io())
						.a(() ->
										{
										},
								Throwable::printStackTrace)
		);
	}

	/**
	 * Plays an external file as a fresh one-item queue and then opens now playing. If the
	 * controller is not ready or the queue has not reloaded yet, it only sets pendingPlay, and the
	 * queuereloaded subscription re-posts the intent later.
	 */
	private void playFile(String path)
	{
		if (!PlaybackController.isReady() || !PlayerBroadcasts.queueReloaded)
		{
			pendingPlay = true;
			return;
		}
		// A file outside the library first goes through DeleteDialog; confirming re-posts the
		// intent so this method runs again from the top, while cancelling leaves pendingPlay set.
		if (!FileUtils2.isInLibrary(this, path))
		{
			DeleteDialog.show(Collections.singletonList(path), Collections.emptyList(), false, false, new DeleteDialog.DeleteCallback()
			{
				@Override
				public void onConfirmed()
				{
					postHandleIntent();
				}

				@Override
				public void onCanceled(String path)
				{
				}
			});
			pendingPlay = true;
			return;
		}

		// Clear, open and play run in that order on the single scheduler, off the main thread;
		// only after they complete does the main thread clear pendingPlay and show the now-playing
		// screen.
		disposables.add(
				a.b.b_2.a(
						() ->
						{
							PlaybackController.clearQueue();
							PlaybackController.openFile(path);
							PlaybackController.play();
						}
				)
						.b(Schedulers.single())
						.a(AndroidSchedulers.mainThread())
						.a(() ->
								{
									pendingPlay = false;
									nowPlayingNavigator.run();
								},
								Throwable::printStackTrace)
		);
	}

	/**
	 * Opens a folder listing with reset set to true, pushed onto the back stack.
	 */
	public void openPath(String path)
	{
		openFragment(path, true, true);
	}

	/**
	 * Folders open a listing without reset, media files play through playTrack with one prompt
	 * allowed, and anything else shows an unknown-file toast.
	 */
	public void playItem(DirectoryItem item)
	{
		if (item.isFolder)
			openFragment(item.path, false, true);
		else if (item.isMedia)
		{
			Log.e("MainActivity", "File path:" + item.path);
			playTrack(item, true);
		}
		else
			CustomToast.makeText(this, "Unknown file", Toast.LENGTH_SHORT).show2();
	}

	/**
	 * Looks up the song for the path on the io scheduler, then on the main thread plays it as a
	 * one-song queue. When no library row exists (null or id -1) the first attempt offers
	 * DeleteDialog, and confirming retries with allowPrompt false, so the second failure shows an
	 * error toast instead of prompting again.
	 */
	private void playTrack(DirectoryItem item, boolean allowPrompt)
	{
		disposables.add(
				u.b(
						() -> SongRepository.getSongByPath(this, item.path)
				)
						.b(Schedulers.io())
						.a(AndroidSchedulers.mainThread())
						.a(
								song ->
								{
									if (song != null && song.id != -1L)
									{
										// openQueue runs on the background executor rather than on
										// the main thread this callback uses; the queue holds only
										// this id and starts at position 0.
										BackgroundExecutor.execute(() -> PlaybackController.openQueue(this, new long[]{song.id}, 0, -1L, DeviceUtils.SourceType.NA, false));
									}
									else if (allowPrompt)
									{
										DeleteDialog.show(Collections.singletonList(item.path), Collections.emptyList(), false, false, new DeleteDialog.DeleteCallback()
										{
											@Override
											public void onConfirmed()
											{
												playTrack(item, false);
											}

											@Override
											public void onCanceled(String path)
											{
											}
										});
									}
									else
										CustomToast.makeText(this, getString(R.string.error_playing_track, item.name), Toast.LENGTH_SHORT).show2();
								},
								Throwable::printStackTrace
						)
		);
	}

	private void openFragment(String path, boolean reset, boolean addToBackstack)
	{
		FileListFragment fragment = FileListFragment.newInstance(path, reset);
		showFragment(getSupportFragmentManager(), fragment, addToBackstack);
	}

	/**
	 * The three running levels release the ad managers; the background, moderate and complete
	 * levels also trim ThemeEvents. Any other level, such as UI_HIDDEN, does nothing.
	 */
	@Override
	public void onTrimMemory(int level)
	{
		switch (level)
		{
			case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
			case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
			case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
			{
				AdManager2.getInstance()
						.release(this);
				AdManager.getInstance()
						.release(this);
				AdManager3.getInstance()
						.destroy(this);
				break;
			}
			case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
			case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
			case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
			{
				AdManager2.getInstance()
						.release(this);
				AdManager.getInstance()
						.release(this);
				AdManager3.getInstance()
						.destroy(this);
				ThemeEvents.getInstance()
						.trim(this);
				break;
			}
		}
	}

	/**
	 * Removes a still-queued idle handler so it cannot run after destruction, releases both
	 * billing helpers, cancels tracked Rx work and closes the ad overlay before calling super.
	 */
	@Override
	protected void onDestroy()
	{
		if (idleHandler != null)
		{
			Looper.myQueue()
					.removeIdleHandler(idleHandler);
			idleHandler = null;
		}
		if (subscriptionBilling != null)
		{
			subscriptionBilling.release();
			subscriptionBilling = null;
		}
		if (premiumBilling != null)
		{
			premiumBilling.release();
			premiumBilling = null;
		}
		disposables.clear();
		dismissFunnyAds();
		super.onDestroy();
	}

	/**
	 * Re-posts MSG_HANDLE_INTENT with a delay of 50; used after DeleteDialog confirmation and when
	 * the queue reloads with pendingPlay set.
	 */
	private void postHandleIntent()
	{
		sendDelayedMessage(Message.obtain(null, MSG_HANDLE_INTENT), 50L);
	}

	private WeakReference<List<Playlist>> cachedPlaylists = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		action = getIntent().getAction();
		// On restore from saved state, an external VIEW or SEND action is dropped so a recreated
		// activity does not play the shared file again.
		if (savedInstanceState != null)
		{
			if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action))
				action = null;
		}

		// Only one main screen is kept: a fresh launch finishes an older live instance, while a
		// restore leaves it and simply overwrites the reference below.
		if (activityRef != null)
		{
			if (activityRef.get() != null && savedInstanceState == null)
			{
				Log.d("MainActivity", "finish last activty");
				activityRef.get()
						.finish();
				activityRef = null;
			}
		}

		// Read once here; b() and applyNavigationIcons use this value, so a theme change only
		// shows after the activity is recreated.
		darkTheme = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("dark_theme", false);
		settings = AppPreferences.getInstance(this);

		activityRef = new WeakReference<MainActivity>(this);
		setTitle(getString(R.string.app_name));

		if (ThemeUtils.needsThemeRefresh(this))
			a((Activity) this);

		navigationActions.put("navigate_library", libraryNavigator);
		navigationActions.put("navigate_playlist", playlistNavigator);
		navigationActions.put("navigate_queue", queueNavigator);
		navigationActions.put("navigate_nowplaying", nowPlayingNavigator);
		navigationActions.put("navigate_album", albumNavigator);
		navigationActions.put("navigate_artist", artistNavigator);
		navigationActions.put("navigate_remove_ad", removeAdsNavigator);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		navigationView = (NavigationView) findViewById(R.id.nav_view);

		// Header and action views are looked up once here; observeCurrentSong,
		// updateEqualizerLabel and startSleepTimerDisplay later write into them.
		View headerLayout = navigationView.inflateHeaderView(R.layout.nav_header);
		equalizerView = (TextView) navigationView.getMenu().findItem(R.id.nav_equalizer).getActionView();
		sleepTimerView = (TextView) navigationView.getMenu().findItem(R.id.nav_sleep_timer).getActionView();
		albumArtView = (ImageView) headerLayout.findViewById(R.id.album_art);
		songTitleView = (TextView) headerLayout.findViewById(R.id.song_title);
		songArtistView = (TextView) headerLayout.findViewById(R.id.song_artist);
		adContainer = (FrameLayout) findViewById(R.id.ad_full_layout);
		setupPanelListener(slidingPanel);

		// create the navigation view later to speed up startup
		sendDelayedMessage(Message.obtain(null, MSG_CREATE_NAVIGATIONVIEW), 700L);

		initFirstLaunch();

		handleSenderIntent();

		// Storage access gates the rest of startup; without it, initAfterPermission runs later
		// from StoragePermissionCallback.onPermissionGranted.
		if (PermissionHelper.hasStoragePermission(this))
		{
			initAfterPermission();
		}
		else
		{
			requestStoragePermission();
		}

		// These listeners and subscriptions start whether or not permission is granted yet.
		listenBackStack();
		observeCurrentSong();
		subscribeToPlayerState();
		subscribeToPlayerTypeChanges();
		subscribeToMediaRefresh();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * The play-state subscription keeps only the latest value under backpressure and, on the
	 * single scheduler, marks the controller as playing when the value is true; false values are
	 * ignored. The intent subscription re-posts a deferred external play once the queuereloaded
	 * broadcast arrives.
	 */
	private void subscribeToPlayerState()
	{
		disposables.add(
				PlayerBroadcasts.playStateSubject
						.a(
								io.reactivex.BackpressureStrategy.LATEST
						)
						.b()
						.a(Schedulers.single())
						.a(
								playState -> {
									boolean isPlaying = (Boolean) playState.b;
									if (isPlaying)
									{
										PlaybackController.setPlayingState(true);
									}
								},
								e -> {
									e.printStackTrace();
								}
						)
		);

		disposables.add(
				PlayerBroadcasts.intentSubject
						.a(AndroidSchedulers.mainThread())
						.a(
								intent -> {
									if (intent.getAction()
											.equals("music.technostore.mp3player.queuereloaded"))
									{
										if (pendingPlay)
										{
											Log.e("MainActivity", "handle pending play request");
											postHandleIntent();
										}
									}
								},
								e -> {
									Logger.logError("Queue", "PlayerPresenter: Error sending broadcast", e);
								}
						)
		);
	}

	/**
	 * Each player type change broadcast rebuilds the quick controls, which shows or hides the
	 * bottom panel for the new type.
	 */
	private void subscribeToPlayerTypeChanges()
	{
		disposables.add(
				com.cantrowitz.rxbroadcast.f.b(this, new IntentFilter("music.technostore.mp3player.player_type_change"))
						.a(AndroidSchedulers.mainThread())
						.a(
								intent -> {
									setupQuickControls();
								},
								e -> {
									e.printStackTrace();
								}
						)
		);
	}

	/**
	 * Each value on the shuffle subject triggers refreshMediaState; the value itself is not read.
	 */
	private void subscribeToMediaRefresh()
	{
		disposables.add(
				PlayerBroadcasts.shuffleSubject
						.a(AndroidSchedulers.mainThread())
						.a(
								shuffleMode -> {
									refreshMediaState();
								},
								e -> {
									e.printStackTrace();
								}
						)
		);
	}

	/**
	 * Defers billing setup and the playlist backup check until the main looper is idle. The
	 * handler returns false so it runs once, and it nulls the field so a later call can schedule
	 * again; the null check stops a second handler being queued while one is pending.
	 */
	private void scheduleIdleInit()
	{
		if (idleHandler == null)
		{
			idleHandler = () ->
			{
				getSubscriptionBilling();
				getPremiumBilling();
				PlaylistBackup.backupIfDue(this);
				idleHandler = null;
				return false;
			};
			Looper.myQueue()
					.addIdleHandler(idleHandler);
		}
	}

	/**
	 * Lazily creates the helper for the subscription product. onOwned sets the no-ad flag and
	 * hides the remove-ads entries only when the flag was unset, and onNotOwned clears it, so the
	 * flag follows the latest ownership result. This flag is kept apart from the VIP flag the
	 * premium helper writes.
	 */
	private BillingHelper getSubscriptionBilling()
	{
		if (subscriptionBilling == null)
		{
			subscriptionBilling = new BillingHelper(this, "music.technostore.mp3player.no_ads", "subs", new BillingHelper.Callback()
			{
				@Override
				public void onOwned()
				{
					Log.e("iab", "subscription purchased succeed");
					Context context = MainActivity.this;
					Logger.getInstance(MainActivity.this)
							.log("subscription purchased succeed");
					AppPreferences a = AppPreferences.getInstance(context);
					if (!a.isNoAdUser())
					{
						a.setNoAdUser(true);
						hideRemoveAdsMenu();
					}
				}

				@Override
				public void onNotOwned()
				{
					Log.e("iab", "remove ads not purchased");
					Context context = MainActivity.this;
					Logger.getInstance(context)
							.log("subscription not purchased");
					AppPreferences a = AppPreferences.getInstance(context);
					if (a.isNoAdUser())
					{
						a.setNoAdUser(false);
					}
				}

				@Override
				public void onPurchaseSuccess()
				{
					Log.e("iab", "Purchase success");
					Logger.getInstance(MainActivity.this)
							.log("subscription Purchase success");
					hideRemoveAdsMenu();
				}
			});
		}
		return subscriptionBilling;
	}

	/**
	 * Same pattern as the subscription helper, for the one-time product, writing the VIP flag
	 * instead.
	 */
	private BillingHelper getPremiumBilling()
	{
		if (premiumBilling == null)
		{
			premiumBilling = new BillingHelper(this, "music.technostore.mp3player.premium", "inapp", new BillingHelper.Callback()
			{
				@Override
				public void onOwned()
				{
					Log.e("iab", "remove ads purchased succeed");
					Context context = MainActivity.this;
					Logger.getInstance(MainActivity.this)
							.log("remove ads purchased succeed");
					AppPreferences a = AppPreferences.getInstance(context);
					if (!a.isVipUser())
					{
						a.setVipUser(true);
						hideRemoveAdsMenu();
					}
				}

				@Override
				public void onNotOwned()
				{
					Log.e("iab", "remove ads not purchased");
					Context context = MainActivity.this;
					Logger.getInstance(context)
							.log("remove ads not purchased");
					AppPreferences a = AppPreferences.getInstance(context);
					if (a.isVipUser())
					{
						a.setVipUser(false);
					}
				}

				@Override
				public void onPurchaseSuccess()
				{
					Log.e("iab", "Purchase success");
					Logger.getInstance(MainActivity.this)
							.log("Purchase success");
					hideRemoveAdsMenu();
				}
			});
		}
		return premiumBilling;
	}

	/**
	 * Hides both the toolbar item and the drawer entry; either may not exist yet because the menu
	 * and the drawer are built later, hence the null checks.
	 */
	private void hideRemoveAdsMenu()
	{
		if (adsMenuItem != null && adsMenuItem.isVisible())
		{
			adsMenuItem.setVisible(false);
		}
		if (navigationView != null && navigationView.getMenu() != null)
		{
			MenuItem item = navigationView.getMenu()
					.findItem(R.id.nav_remove_ad);
			if (item != null)
				item.setVisible(false);
		}
	}

	/**
	 * Initializes the ad SDK with backup storage and remote config; an init exception is only
	 * logged, so startup goes on.
	 */
	private void loadAds()
	{
		AdSdk.Config config = new AdSdk.Config();
		config.configUrl = "https://ads.example/music_player";
		config.storage = BackupStorage.getInstance(this);
		config.debug = false;
		config.remoteConfig = RemoteConfig.get(this);
		config.enabled = true;

		try
		{
			AdSdk.init(this, config);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A start version of 0 means none was recorded. If the rate-check play time is also 0, it
	 * stores the current version code and card time, marks playlist backup as not new and scans
	 * the library; otherwise it stores 1. Either branch leaves a non-zero start version, so this
	 * work happens once.
	 */
	private void initFirstLaunch()
	{
		AppPreferences prefs = AppPreferences.getInstance(this);
		long lastPlay = prefs.getLastCheckRatePlayTime();
		int version = DeviceUtils.getVersionCode(this);
		if (prefs.getStartVersion() == 0)
		{
			if (lastPlay == 0L)
			{
				prefs.setStartVersion(version);
				prefs.setPlayingCardShowTime(System.currentTimeMillis());
				prefs.setPlaylistBackupNew(false);
				scanLibrary();
			}
			else
				prefs.setStartVersion(1);
		}
	}

	/**
	 * Scans the configured paths with an empty exclusion list on the background executor.
	 */
	private void scanLibrary()
	{
		BackgroundExecutor.execute(
				() -> MediaProvider.getInstance()
						.scan(
								this,
								FileExtensions.getScanPaths(),
								Collections.emptyList()
						)
		);
	}

	/**
	 * Reuses the current overlay unless there is none or it was already dismissed, then shows it
	 * in the full-screen container.
	 */
	private void showFunnyAds()
	{
		Analytics.log("Show Funny Ads");
		if (funnyAds == null || funnyAds.isDismissed())
		{
			funnyAds = new FunnyAdView(this);
		}

		adContainer.setVisibility(View.VISIBLE);
		funnyAds.show(adContainer);
	}

	/**
	 * While an overlay reference is set, the back key is consumed here to dismiss it, before
	 * onBackPressed would run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && funnyAds != null)
		{
			funnyAds.dismiss();
			funnyAds = null;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true only when an overlay was dismissed, which lets onBackPressed stop at that step.
	 */
	private boolean dismissFunnyAds()
	{
		if (funnyAds != null)
		{
			funnyAds.dismiss();
			funnyAds = null;
			return true;
		}
		return false;
	}

	/**
	 * Runs once storage access exists, from onCreate or the permission callback. The player
	 * service is bound and the screen built by navigateTo before handleIntentAction posts any
	 * external playback; if the controller is still not ready then, playFile defers through
	 * pendingPlay.
	 */
	private void initAfterPermission()
	{
		bindPlayerService();
		navigateTo(action);
		handleIntentAction(action);
		loadAds();
		// The rate dialog check is posted with a delay of 2000.
		sendDelayedMessage(Message.obtain(null, MSG_SHOW_RATE_DIALOG), 2000L);
		setupQuickControls();

		scheduleIdleInit();

		PlaylistBackup.syncPlaylists(this, disposables);

		// Library refresh, then removal of songs whose files are gone, on a new thread; completion
		// does nothing and errors are only printed.
		disposables.add(
				a.b.b_2.a(
						() ->
						{
							MediaStoreSync.refreshLibrary(this);
							MediaStoreSync.removeMissingSongs(this);
						}
				)
						.b(Schedulers.newThread())
						.a(AndroidSchedulers.mainThread())
						.a(() ->
								{

								},
								Throwable::printStackTrace
						)
		);

		// Created last, so results that arrive before permission is granted are not routed to the
		// helper.
		activityResultHelper = new ActivityResultHelper(this, disposables);
	}

	/**
	 * Once the player is connected the drawer labels can query it, and the service is started if
	 * no current song is known.
	 */
	@Override
	public void onPlayerConnected()
	{
		super.onPlayerConnected();

		updateEqualizerLabel();
		startSleepTimerDisplay();

		startMusicServiceIfNeeded();
	}

	/**
	 * Player type 1 hides the quick-controls container and the sliding panel; any other type shows
	 * them and installs a new QuickControlsFragment in place of the previous one. Errors are only
	 * logged.
	 */
	protected void setupQuickControls()
	{
		try
		{
			View container = findViewById(R.id.quickcontrols_container);
			View fragmentContainer = findViewById(R.id.fragment_container);
			SlidingUpPanelLayout.LayoutParams params = (SlidingUpPanelLayout.LayoutParams) fragmentContainer.getLayoutParams();
			int playerType = AppPreferences.getInstance(this).getPlayerType();
			if (playerType == 1)
			{
				container.setVisibility(View.GONE);
				slidingPanel.hidePanel();
			}
			else
			{

				container.setVisibility(View.VISIBLE);
				slidingPanel.showPanel();
				// Setting the same params again asks the content view to lay out anew.
				fragmentContainer.setLayoutParams(params);

				QuickControlsFragment quickControlsFragment = new QuickControlsFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.quickcontrols_container, quickControlsFragment).commitAllowingStateLoss();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * After one second on the single scheduler, starts MusicService with the ui_recreated action
	 * when no current song is known; on Android O and later this must be a foreground-service
	 * start.
	 */
	private void startMusicServiceIfNeeded()
	{
		// If current song is null, service should be started
		disposables.add(
				a.b.b_2.a(1L, TimeUnit.SECONDS)
						.a(Schedulers.single())
						.a(
								() -> {
									if (PlayerBroadcasts.currentSong == null)
									{
										Intent intent = new Intent(MainActivity.this, MusicService.class);
										intent.setAction("music.technostore.mp3player.ui_recreated");
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
										{
											startForegroundService(intent);
										} else {
											startService(intent);
										}
									}
								},
								Throwable::printStackTrace
						)
		);
	}

	private void requestStoragePermission()
	{
		Analytics2.trackEvent(this, "Storage权限", "系统权限弹窗展示");
		PermissionHelper.requestStoragePermission(this, permissionCallback);
	}

	/**
	 * Premium users get the ads item hidden; other users get it with a themed icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.menu_ads, menu);
		adsMenuItem = menu.findItem(R.id.action_ads);
		if (AppPreferences.getInstance(this)
				.isPremiumUser())
		{
			adsMenuItem.setVisible(false);
		}
		else
			adsMenuItem.setIcon(com.afollestad.appthemeengine.e_2.E(this, a()));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The ads item opens the full-screen overlay.
			case R.id.action_ads:
			{
				showFunnyAds();
				return true;
			}
			case android.R.id.home:
			{
				// On the library screen the home button collapses an expanded panel, calls
				// drawerLayout.openDrawer(Gravity.START) and refreshes the sleep timer and equalizer
				// labels. Elsewhere it behaves as back.
				if (isLibraryShown())
				{
					if (slidingPanel.isPanelExpanded())
						slidingPanel.collapsePanel();
					drawerLayout.openDrawer(Gravity.START);
					startSleepTimerDisplay();
					updateEqualizerLabel();
					Analytics2.trackEvent(MainActivity.this, "首页", "Drawer");
				}
				else
				{
					try
					{
						super.onBackPressed();
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// Back closes, in order: the ad overlay, an expanded panel, then the drawer when
		// drawerLayout.isDrawerOpen(Gravity.START) holds. Only after that does it fall through to the default
		// behaviour.
		if (dismissFunnyAds())
			return;

		if (slidingPanel.isPanelExpanded())
		{
			slidingPanel.collapsePanel();
		}
		else if (drawerLayout.isDrawerOpen(Gravity.START))
		{
			drawerLayout.closeDrawer(Gravity.START);
		}
		else
		{
			try
			{
				super.onBackPressed();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the local on_stop_action broadcast each time the activity stops, to listeners in the
	 * same process.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		LocalBroadcastManager.getInstance(this)
				.sendBroadcast(new Intent("on_stop_action"));
	}

	/**
	 * Drawer taps are posted as MSG_NAVIGATION_ITEM with the item id in arg1 and a delay of 0
	 * instead of being handled inline, and the drawer closes at once.
	 */
	private void setupNavigation(NavigationView navigationView)
	{
		navigationView.setNavigationItemSelectedListener(
				new NavigationView.OnNavigationItemSelectedListener()
				{
					@Override
					public boolean onNavigationItemSelected(MenuItem menuItem)
					{
						sendDelayedMessage(Message.obtain(null, MSG_NAVIGATION_ITEM, menuItem.getItemId(), 0), 0L);
						drawerLayout.closeDrawer(Gravity.START);
						return true;
					}
				}
		);
		// The remove-ads entry is visible only for non-premium users.
		navigationView.getMenu()
				.findItem(R.id.nav_remove_ad)
				.setVisible(!AppPreferences.getInstance(this)
						.isPremiumUser());
	}

	/**
	 * Sets the light-theme icons; with the dark theme the menu keeps the icons it already has.
	 */
	private void applyNavigationIcons(NavigationView navigationView)
	{
		if (!darkTheme)
		{
			navigationView.getMenu()
					.findItem(R.id.nav_library)
					.setIcon(R.drawable.ic_library);
			navigationView.getMenu()
					.findItem(R.id.nav_equalizer)
					.setIcon(R.drawable.ic_equalizer);
			navigationView.getMenu()
					.findItem(R.id.nav_scan)
					.setIcon(R.drawable.ic_scan);
			navigationView.getMenu()
					.findItem(R.id.nav_sleep_timer)
					.setIcon(R.drawable.ic_sleep_timer);
			navigationView.getMenu()
					.findItem(R.id.nav_theme)
					.setIcon(R.drawable.ic_theme);
			navigationView.getMenu()
					.findItem(R.id.nav_settings)
					.setIcon(R.drawable.ic_settings);
			navigationView.getMenu()
					.findItem(R.id.nav_remove_ad)
					.setIcon(R.drawable.icon_remove_ads);
		}
	}

	private void handleNavigationItem(int itemId)
	{
		// Equalizer, scan, theme and settings open directly. Library, sleep timer and remove-ads run
		// their navigators. Any other id does nothing.
		Runnable navigation = null;
		switch (itemId)
		{
			case R.id.nav_library:
				navigation = libraryNavigator;
				break;
			case R.id.nav_sleep_timer:
				Analytics2.trackEvent(this, "Drawer", "睡眠定时");
				navigation = sleepTimerNavigator;
				break;
			case R.id.nav_equalizer:
				Analytics2.trackEvent(this, "Drawer", "均衡器");
				Navigator.openEqualizer(this);
				break;
			case R.id.nav_scan:
				Navigator.openScan(this);
				break;
			case R.id.nav_theme:
			{
				Analytics2.trackEvent(this, "Drawer", "皮肤主题");
				Navigator.openThemeChooser(this);
				break;
			}
			case R.id.nav_remove_ad:
			{
				Analytics2.trackEvent(this, "Drawer", "Remove Ads");
				navigation = removeAdsNavigator;
				break;
			}
			case R.id.nav_settings:
			{
				Analytics2.trackEvent(this, "Drawer", "设置");
				Navigator.openSettings((Activity) this);
				break;
			}
		}
		if (navigation != null)
			navigation.run();
	}

	/**
	 * Keeps the drawer header in step with the current song, keeping only the latest value under
	 * backpressure. Title and artist change only when both are non-null, otherwise the previous
	 * text stays; the song is then passed on for albumArtView with ic_music_default_big as both
	 * fallback drawables.
	 */
	public void observeCurrentSong()
	{
		// Observe current song
		a.b.b.b_2 sub = PlayerBroadcasts.songSubject.a(io.reactivex.BackpressureStrategy.LATEST)
				.b()
				.a(AndroidSchedulers.mainThread())
				.a(
						(Song song) ->
						{
							String title = song.title;
							String artist = song.artist;
							if (title != null && artist != null)
							{
								songTitleView.setText(title);
								songArtistView.setText(artist);
							}
							g_2.b(getApplicationContext())
									.a(song)
									.a()
									.a(R.drawable.ic_music_default_big)
									.b(R.drawable.ic_music_default_big)
									.d()
									.a(albumArtView);
						},
						e ->
						{
							e.printStackTrace();
						}
				);
		disposables.add(sub);
	}

	/**
	 * Empty when the equalizer is off. When on, the index is getBandCount() minus 1: below zero
	 * shows the custom string, otherwise that entry of the pipe-separated preset names. Example:
	 * band count 3 and names "Normal|Rock|Pop" give index 2, "Pop"; band count 0 gives custom.
	 * Empty names leave the label empty.
	 */
	private void updateEqualizerLabel()
	{
		DeviceUtils2 eq = DeviceUtils2.getInstance(this);
		int preset = eq.getBandCount() - 1;
		String label = "";
		if (eq.isEnabled())
		{
			if (preset < 0)
			{
				label = getString(R.string.equ_custom);
			}
			else
			{
				String presetsString = eq.getPresetNames();
				if (!TextUtils.isEmpty(presetsString))
				{
					String[] presets = presetsString.split("\\|");
					label = presets[preset];
				}
			}
		}
		equalizerView.setText(label);
		int color = com.afollestad.appthemeengine.e_2.p(this, a());
		equalizerView.setTextColor(color);
	}

	/**
	 * Player type 0 asks the controller for the remaining milliseconds on a new thread; other
	 * types subscribe once to the SleepTimer countdown in seconds. Both format the same way and,
	 * while time remains, post sleepTimerTick after 500 so the label refreshes while the drawer is
	 * visible; a negative value clears the label and stops that loop.
	 */
	private void startSleepTimerDisplay()
	{
		int playerType = AppPreferences.getInstance(this).getPlayerType();
		if (playerType == 0)
		{
			// Remaining time in milliseconds
			u.b(
					() ->
					{
						return PlaybackController.getSleepRemaining();
					}
			)
					.b(Schedulers.newThread())
					.a(AndroidSchedulers.mainThread())
					.a(
							sleepTimerValue ->
							{
								if (sleepTimerView == null)
									return;
								if (sleepTimerValue < 0L)
								{
									sleepTimerView.setText("");
								}
								else
								{
									// Example: 3725000 ms gives 3725 s, hours 1, rest 125, minutes
									// 2, seconds 5, shown as 01:02:05; 125000 ms has no hours and
									// shows 02:05.
									long totalSeconds = sleepTimerValue / 1000L;
									int hours = (int) (totalSeconds / 3600L);
									long rest = totalSeconds - hours * 3600;
									int minutes = (int) (rest / 60L);
									int seconds = (int) (rest - minutes * 60);
									String display;
									if (hours > 0)
									{
										display = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
									}
									else
									{
										display = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
									}
									sleepTimerView.setText(display);
									int color = com.afollestad.appthemeengine.e_2.p(this, a());
									sleepTimerView.setTextColor(color);
									// Removing callbacks first keeps a single tick pending, so
									// calls from the drawer, the home button and player connect do
									// not multiply the refresh loop.
									sleepTimerView.removeCallbacks(sleepTimerTick);
									sleepTimerView.postDelayed(sleepTimerTick, 500L);
								}
							},
							Throwable::printStackTrace
					);
		}
		else
		{
			// Observe Sleep Timer update
			if (sleepTimerSubscription == null)
				disposables.add(sleepTimerSubscription = SleepTimer.getInstance()
					.getCountdown()
					.a(AndroidSchedulers.mainThread())
					.a(
							seconds ->
							{
								if (sleepTimerView == null)
									return;
								if (seconds < 0L)
								{
									sleepTimerView.setText("");
								}
								else
								{
									// The value here is already whole seconds, so there is no
									// division by 1000; for example 59 shows 00:59 and 3600 shows
									// 01:00:00.
									int totalSeconds = seconds.intValue();
									int hours = totalSeconds / 3600;
									int rest = totalSeconds - hours * 3600;
									int minutes = rest / 60;
									int secondsPart = rest - minutes * 60;
									String display;
									if (hours > 0)
									{
										display = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, secondsPart);
									}
									else
									{
										display = String.format(Locale.getDefault(), "%02d:%02d", minutes, secondsPart);
									}
									sleepTimerView.setText(display);
									int color = com.afollestad.appthemeengine.e_2.p(this, a());
									sleepTimerView.setTextColor(color);
									// In this branch the tick only re-enters
									// startSleepTimerDisplay, which finds the subscription already
									// set and does nothing; the label updates come from the
									// countdown itself.
									sleepTimerView.removeCallbacks(sleepTimerTick);
									sleepTimerView.postDelayed(sleepTimerTick, 500L);
								}
							}
					));
		}
	}

	@Override
	public void onMetaChanged()
	{
		super.onMetaChanged();
	}

	/**
	 * Static nested class holding a weak reference, so a pending request does not keep the
	 * activity alive. On denial, if PermissionChecker.hasPermission reports true for
	 * READ_EXTERNAL_STORAGE the allow guide dialog is posted; otherwise the denial is tracked as
	 * remembered and the enable guide dialog is posted.
	 */
	static class StoragePermissionCallback implements PermissionCallback
	{
		WeakReference<MainActivity> activityRef;

		public StoragePermissionCallback(MainActivity activity)
		{
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onPermissionGranted()
		{
			MainActivity activty = activityRef.get();
			if (activty != null)
			{
				Analytics2.trackEvent(activty, "Storage权限", "同意");
				activty.initAfterPermission();
			}
		}

		@Override
		public void onPermissionDenied()
		{
			MainActivity activty = activityRef.get();
			if (activty != null)
			{
				Analytics2.trackEvent(activty, "Storage权限", "拒绝");
				if (PermissionChecker.hasPermission(activty, Manifest.permission.READ_EXTERNAL_STORAGE))
				{
					activty.sendDelayedMessage(Message.obtain(null, MSG_SHOW_GUIDE_DIALOG), 0L);
				}
				else
				{
					Analytics2.trackEvent(activty, "Storage权限", "记住拒绝");
					activty.sendDelayedMessage(Message.obtain(null, MSG_SHOW_LAST_REQUEST_PERMISSION), 0L);
				}
			}
		}
	}

	/**
	 * If the ad SDK shows its privacy notice, the rate check is skipped this time. Otherwise the
	 * played time is read on a new thread, and the dialog shows only when it exceeds the last
	 * check time plus the rate delay and the user has not rated. Example: delay 600000, last
	 * 1000000, played 1700000 shows it and stores 1700000 as the new last time.
	 */
	private void showRateDialog()
	{
		if (AdSdk.showPrivacyNotice(this, "\"" + getString(R.string.settings) + "\" - \"" + getString(R.string.ad_privacy_policy) + "\""))
			return;
		a.b.b.b_2 sub = u.b(
				() ->
				{
					return PlaybackController.getPlayedTime();
				}
		)
				.b(Schedulers.newThread())
				.a(AndroidSchedulers.mainThread())
				.a(
						playedTime ->
						{
							Log.d("TEST", "Played Time " + String.valueOf(playedTime));
							boolean haveRated = settings.hasRatedUs();
							long minTime = settings.getRateDelay();
							long lastShowTime = settings.getLastCheckRatePlayTime();
							if (playedTime > minTime + lastShowTime && !haveRated)
							{
								settings.setLastCheckRatePlayTime(playedTime.longValue());
								if (rateUsListener == null)
								{
									// Rated, feedback and declined all stop later prompts; later
									// keeps them, and incrementDelayRateTime runs for each dialog
									// shown.
									rateUsListener = new RateListener()
									{
										@Override
										public void onRated()
										{
											settings.setHasRatedUs(true);
										}

										@Override
										public void onFeedback()
										{
											settings.setHasRatedUs(true);
										}

										@Override
										public void onDeclined()
										{
											settings.setHasRatedUs(true);
										}

										@Override
										public void onLater()
										{
											settings.setHasRatedUs(false);
										}
									};
								}
								settings.incrementDelayRateTime();
								new RateDialog().show(MainActivity.this, rateUsListener);
							}
						},
						Throwable::printStackTrace
				);
		disposables.add(sub);
	}

	/**
	 * Re-hides the remove-ads entries on each resume for premium users, so a premium state set
	 * while another screen was on top is reflected.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		Log.e("ad_log", "Main on resume");
		if (AppPreferences.getInstance(this)
				.isPremiumUser())
		{
			hideRemoveAdsMenu();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Results go only to PermissionChecker; super is not called.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		PermissionChecker.handleResult(requestCode, permissions, grantResults);
	}

	/**
	 * True only when the container's current fragment is a MainFragment; a library hidden under a
	 * detail page does not count.
	 */
	private boolean isLibraryShown()
	{
		return getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment;
	}

	/**
	 * Used by w_() to choose a transparent color for album, artist and playlist detail pages.
	 */
	private boolean isDetailShown()
	{
		Fragment detailFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		return detailFragment instanceof AlbumDetailFragment || detailFragment instanceof ArtistDetailFragment
				|| detailFragment instanceof PlaylistDetailFragment;
	}

	/**
	 * After each back-stack change the fragment now in the container gets onResume called
	 * directly, because a fragment shown again after hide is not resumed again by the framework;
	 * for the library an extra theme call follows.
	 */
	private void listenBackStack()
	{
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
		{
			@Override
			public void onBackStackChanged()
			{
				Fragment fragment = MainActivity.this.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
				if (fragment == null)
					return;
				fragment.onResume();
				if (fragment instanceof MainFragment)
				{
					com.afollestad.appthemeengine.a_2.b(MainActivity.this, MainActivity.this.a());
				}
			}
		});
	}

	/**
	 * Picks the dark or light normal style from the dark_theme preference read in onCreate.
	 */
	@Override
	public int b()
	{
		if (darkTheme)
			return R.style.AppThemeNormalDark;
		return R.style.AppThemeNormalLight;
	}

	/**
	 * The helper gets the first chance and a consumed result stops here. Request 120 carries a
	 * playlist: without the from_playlist_detail flag its page opens; with it and a positive song
	 * count, the count is stored and the playlist list is told to refresh that playlist. The
	 * result is then forwarded to the container's current fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (activityResultHelper != null && activityResultHelper.handleResult(requestCode, resultCode, data))
			return;

		if (requestCode == 120)
		{
			if (data != null)
			{
				Playlist playlist = (Playlist) data.getSerializableExtra("Extra_Playlist");
				boolean hasProgress = data.getBooleanExtra("from_playlist_detail", false);
				int count = playlist.songCount;
				if (!hasProgress)
				{
					Navigator.showPlaylistFragment(this, playlist, null);
				}
				else if (count > 0)
				{
					DeviceUtils.setPlaylistCount(this, count);
					PlaylistFragment.notifyPlaylistUpdated(this, playlist.id);
				}
			}
		}
		getSupportFragmentManager().findFragmentById(R.id.fragment_container)
				.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Transparent on detail pages, otherwise the themed color.
	 */
	@Override
	public int w_()
	{
		if (isDetailShown())
			return Color.TRANSPARENT;
		return com.afollestad.appthemeengine.e_2.v(getApplicationContext(), a());
	}

	@Override
	public int c()
	{
		return com.afollestad.appthemeengine.e_2.l(getApplicationContext(), a());
	}

	/**
	 * Only the ads item has a themed value; any other id gives 0.
	 */
	@Override
	public int b(int id)
	{
		switch (id)
		{
			case R.id.action_ads:
				return com.afollestad.appthemeengine.e_2.E(this, a());
		}
		return 0;
	}

	/**
	 * Replaces the stored intent and action. handleSenderIntent logs the Sender extra for every
	 * new intent; when Sender matches one of the values listed below nothing else happens,
	 * otherwise a non-empty action navigates and is handled, but only when storage access is
	 * already granted.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		action = intent.getAction();

		String sender = getIntent().getStringExtra("Sender");
		handleSenderIntent();
		if ("Notificaton".equals(sender) || "SmallWidget".equals(sender) || "StandardWidget".equals(sender) || "Standard4x1Widget".equals(sender)
				|| "IconWidget".equals(sender))
		{

		}
		else
		{
			if (TextUtils.isEmpty(action))
				return;
			if (PermissionHelper.hasStoragePermission(this))
			{
				navigateTo(action);
				handleIntentAction(action);
			}
		}
	}

	/**
	 * Analytics only: the Sender value picks the event, and a missing or unknown value logs
	 * nothing.
	 */
	private void handleSenderIntent()
	{
		if (getIntent() == null)
			return;
		String sender = getIntent().getStringExtra("Sender");
		if ("Notification".equals(sender))
		{
			Analytics2.trackEvent(this, "通知栏播放器", "进入程序");
		}
		else if ("SmallWidget".equals(sender))
		{
			Analytics2.trackEvent(this, "小插件播放器", "进入程序");
		}
		else if ("StandardWidget".equals(sender))
		{
			Analytics2.trackEvent(this, "标准小插件播放器", "进入程序");
		}
		else if ("Standard4x1Widget".equals(sender))
		{
			Analytics2.trackEvent(this, "4*1小插件播放器", "进入程序");
		}
		else if ("IconWidget".equals(sender))
		{
			Analytics2.trackEvent(this, "IconWidget", "进入程序");
		}
	}

	/**
	 * VIEW and SEND post MSG_HANDLE_INTENT with a delay of 350; the two player actions open
	 * YoutubePlayerActivity, the power-saving one with Extra_Player_Type 1; network_denied passes
	 * an empty action to the power-saving helper; any other action is ignored.
	 */
	private void handleIntentAction(String action)
	{
		if (Intent.ACTION_VIEW.equals(action)
				|| Intent.ACTION_SEND.equals(action))
		{
			// 这两个action是通过其他app打开当前app
			sendDelayedMessage(Message.obtain(null, MSG_HANDLE_INTENT), 350L);
		}
		else if ("music.technostore.mp3player.youtube_player".equals(action))
		{
			openYoutubePlayer();
		}
		else if ("music.technostore.mp3player.youtube_power_saving_player".equals(action))
		{
			openYoutubePowerSavingPlayer();
		}
		else if ("music.technostore.mp3player.network_denied".equals(action))
		{
			PowerSavingHelper.runIfNetworkAllowed(this, () ->
			{
				// do nothing
			});
		}
	}

	/**
	 * A null or unmapped action falls back to the library navigator, so a plain launch shows the
	 * library.
	 */
	private void navigateTo(String action)
	{
		Runnable command = action != null ? navigationActions.get(action) : null;
		if (command != null)
			command.run();
		else
			libraryNavigator.run();
	}

	private void openYoutubePlayer()
	{
		startActivity(new Intent(this, YoutubePlayerActivity.class));
	}

	private void openYoutubePowerSavingPlayer()
	{
		Intent intent = new Intent(this, YoutubePlayerActivity.class);
		intent.putExtra("Extra_Player_Type", 1);
		startActivity(intent);
	}

	/**
	 * True only for the ads item id.
	 */
	@Override
	public boolean a(int id)
	{
		return id == R.id.action_ads;
	}
}
