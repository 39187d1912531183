/*
 * Renders the online home screen. It themes its section titles, link labels and dividers, shows a
 * banner ad to non-premium users, and turns taps on chart, genre and track cards into Category
 * objects passed to PowerSavingHelper.showPlaylistDetails. ButterKnife supplies the view
 * references in onCreateView, and onDestroyView releases them. One disposables container holds
 * both the ad-placement subscription made when the view is created and the ad work started on each
 * resume. Clearing that container before unbinding keeps late ad callbacks away from adContainer
 * once it has been nulled.
 */
package music.technostore.mp3player.youtube.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.e_2;

import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import music.technostore.mp3player.R;
import music.technostore.mp3player.ads.AdManager3;
import music.technostore.mp3player.fragments.BaseFragment2;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.youtube.model.Category;
import music.technostore.mp3player.youtube.helper.PowerSavingHelper;

import a.b.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class OnlineHomeFragment extends BaseFragment2 {
  /**
   * Five section headings, recolored together with the theme's primary text color in onCreateView.
   */
  @BindViews({R.id.top_chart_title, R.id.latest_tracker_tv, R.id.recommend_tv, R.id.top_tracker_tv, R.id.genre_title})
  List<TextView> primaryTextViews;

  @BindViews({R.id.divider_1, R.id.divider_2})
  List<View> dividers;

  /**
   * A list holding a single view, colored in onCreateView with a key taken from
   * ThemeHelper.getAteKey.
   */
  @BindViews(R.id.top_chart_more)
  List<TextView> moreTextViews;

  @BindView(R.id.ad_container)
  FrameLayout adContainer;

  Unbinder unbinder;

  /**
   * Created once per fragment instance and only cleared, never disposed. It therefore stays usable
   * when the view is recreated and onCreateView adds a new subscription to it.
   */
  CompositeDisposable disposables = new CompositeDisposable();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The cast requires the host to be an AppCompatActivity. The lambdas below capture this local
    // instead of calling getActivity again.
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    View view = inflater.inflate(R.layout.fragment_online_home, container, false);
    unbinder = ButterKnife.bind(this, view);
    ButterKnife.apply(primaryTextViews, (textView, index) -> {
      textView.setTextColor(ThemeUtils.getPrimaryTextColor(activity));
    });
    ButterKnife.apply(moreTextViews, (textView, index) ->
        textView.setTextColor(e_2.j(activity, ThemeHelper.getAteKey(activity)))
    );
    // Each divider's color comes from the same blur-theme check, so both dividers always end up
    // with the same color.
    ButterKnife.apply(dividers, (view1, index) -> {
      if (ThemeUtils.isBlurTheme(activity)) {
        view1.setBackgroundColor(ContextCompat.getColor(activity, R.color.divider_blur));
      } else {
        view1.setBackgroundColor(ContextCompat.getColor(activity, R.color.divider_white));
      }

    });
    // Premium users never subscribe, so placement events are ignored for them. For other users
    // only YOUTUBE_BANNER leads to showBannerAd, every other placement falls through to the empty
    // default, and the second lambda prints any error it receives.
    if (!AppPreferences.getInstance(activity).isPremiumUser()) {
      disposables.add(PlayerBroadcasts.dataSubject.a(
          AndroidSchedulers.mainThread()).a(placement -> {
        switch (placement) {
          case YOUTUBE_BANNER:
            showBannerAd();
            break;
          default:
            break;
        }
      }, error -> error.printStackTrace()));

    }
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Picks the theme key from the dark_theme preference. When the preference was never set, the
    // default of false selects "light_theme".
    if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("dark_theme", false)) {
      com.afollestad.appthemeengine.a_2.a(this, "dark_theme");
    } else {
      com.afollestad.appthemeengine.a_2.a(this, "light_theme");
    }
  }
  @Override
  public void onDestroyView() {
    // Clearing subscriptions first ensures that no placement event or scheduled ad callback
    // reaches showBannerAd after unbind has set adContainer to null. isAdded is still true at this
    // point, so that guard alone would not stop them.
    disposables.clear();
    unbinder.unbind();
    super.onDestroyView();
  }

  @Override
  public void onStart() {
    super.onStart();
    Analytics2.trackScreen(getActivity(), "Online Home");
  }

  @OnClick
  public void topTrackersClicked(View view) {
    Analytics2.trackEvent(getActivity(), "推荐卡片点击数", "Top tracks");
    // Top tracks and latest tracks differ only in the numeric id and title passed to Category;
    // both start with an empty list.
    Category category = new Category(6,
        getString(R.string.top_tracks), new ArrayList<>());
    PowerSavingHelper.showPlaylistDetails(getActivity(), category);
  }

  @OnClick
  public void latestTrackersClicked(View view) {
    Analytics2.trackEvent(getActivity(), "推荐卡片点击数", "New tracks");
    Category category = new Category(7,
        getString(R.string.latest_tracks), new ArrayList<>());
    PowerSavingHelper.showPlaylistDetails(getActivity(), category);
  }

  @OnClick
  public void allChartsClicked() {
    // Reuses a TopChartsFragment already registered under its simple class name, so repeated taps
    // do not build a second instance while one is still known to the manager.
    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    Fragment fragment = fragmentManager.findFragmentByTag(TopChartsFragment.class.getSimpleName());
    if (fragment == null) {
      fragment = new TopChartsFragment();
    }

    try {
      // The same simple class name serves as both the fragment tag and the back-stack name, which
      // is what lets the lookup above find it. commitAllowingStateLoss lets the transaction
      // proceed even after the activity has saved its state, and any exception is printed instead
      // of propagating.
      fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, TopChartsFragment.class.getSimpleName()).addToBackStack(TopChartsFragment.class.getSimpleName()).commitAllowingStateLoss();

    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so each return to this screen schedules another ad load and adds it to
    // disposables.
    scheduleAds();
  }

  private void scheduleAds() {
    // isAdded keeps this from running once the fragment has left its activity, when getActivity
    // would return null.
    if (isAdded() && !AppPreferences.getInstance(getActivity()).isPremiumUser()) {
        // Initialise the ad SDK in the background after a short delay, then load ads on the main thread.
        disposables.add(Completable.timer(500, TimeUnit.MILLISECONDS)
          .a(Schedulers.newThread())
          .b(Completable.a(() -> com.zjsoft.admob.a_2.a(getActivity()))).a(
              AndroidSchedulers.mainThread())
          .a(() -> {
          AdManager3.getInstance().loadBackupBanner(getActivity());
          AdManager3.getInstance().loadBanner(getActivity());
        }, e -> e.printStackTrace()));

        // Called right away without waiting for the scheduled work, so a banner that is already
        // available shows at once. showBannerAd does nothing when no banner is ready.
        showBannerAd();
    }


  }

  private void showBannerAd() {
    if (!isAdded()) {
      return;
    }
    // hasBanner gates both the background change and the show call, so adContainer is left
    // untouched when no banner is available.
    if (AdManager3.getInstance().hasBanner()) {
      if (ThemeUtils.isBlurTheme(getActivity())) {
        adContainer.setBackgroundResource(R.drawable.ad_bg_blur);
      } else {
        adContainer.setBackgroundResource(R.drawable.ad_bg_white);
      }
      AdManager3.getInstance().showBanner(getActivity(), adContainer);
    }
  }

  @OnClick
  public void chartClicked(View view) {
    // Each chart logs one analytics event, using a shared event name and the chart's label. It
    // then builds a Category from an id, a localized title and an empty list.
    Category category = null;
    switch (view.getId()) {
      case R.id.chart_uk:
        Analytics2.trackEvent(getActivity(), "排行榜点击数", "UK Charts");
        category = new Category(2, getString(R.string.uk_chart), new ArrayList<>());
        break;
      case R.id.chart_billboard:
        Analytics2.trackEvent(getActivity(), "排行榜点击数", "Billboard");
        category = new Category(1, getString(R.string.billboard), new ArrayList<>());
        break;
      case R.id.chart_spotify:
        Analytics2.trackEvent(getActivity(), "排行榜点击数", "Spotify");
        category = new Category(3, getString(R.string.spotify), new ArrayList<>());
        break;
    }
    PowerSavingHelper.showPlaylistDetails(getActivity(), category);
  }


  @OnClick
  public void genreClicked(View view) {
    // Genre categories use the two-argument Category constructor, while chart and track cards also
    // pass an empty list. The ids do not follow the order of the cases; for example, EDM is 11 and
    // Latin is 10.
    Category category = null;
    switch (view.getId()){
      case R.id.genre_pop:
        Analytics2.trackEvent(getActivity(), "曲风点击数", "Pop");
        category = new Category(8, getString(R.string.pop));
        break;
      case R.id.genre_rb:
        Analytics2.trackEvent(getActivity(), "曲风点击数", "Hip Pop");
        category = new Category(9, getString(R.string.hip_hop));
        break;
      case R.id.genre_edm:
        Analytics2.trackEvent(getActivity(), "曲风点击数", "EDM");
        category = new Category(11, getString(R.string.edm));

        break;
      case R.id.genre_country:
        Analytics2.trackEvent(getActivity(), "曲风点击数", "Country");
        category = new Category(12, getString(R.string.country));
        break;
      case R.id.genre_latin:
        Analytics2.trackEvent(getActivity(), "曲风点击数", "Latin");
        category = new Category(10, getString(R.string.latin));
        break;
      case R.id.genre_rock:
        Analytics2.trackEvent(getActivity(), "曲风点击数", "Rock");
        category = new Category(14, getString(R.string.rock));
        break;
      case R.id.genre_electronic:
        Analytics2.trackEvent(getActivity(), "曲风点击数", "Electronic");
        category = new Category(18, getString(R.string.electronic));
        break;
      case R.id.genre_alternative:
        Analytics2.trackEvent(getActivity(), "曲风点击数", "Alternative");
        category = new Category(13, getString(R.string.alternative));
        break;
      case R.id.genre_indie:
        Analytics2.trackEvent(getActivity(), "曲风点击数", "Indie");
        category = new Category(15, getString(R.string.indie));
        break;
      case R.id.genre_christian:
        Analytics2.trackEvent(getActivity(), "曲风点击数", "Christian");
        category = new Category(17, getString(R.string.christian));
        break;
      case R.id.genre_metal:
        Analytics2.trackEvent(getActivity(), "曲风点击数", "Metal");
        category = new Category(19, getString(R.string.metal));
        break;
      case R.id.genre_regional_mexican:
        Analytics2.trackEvent(getActivity(), "曲风点击数", "Regional Mexican");
        category = new Category(16, getString(R.string.regional_mexican));
        break;

    }
    PowerSavingHelper.showPlaylistDetails(getActivity(), category);
  }
}
