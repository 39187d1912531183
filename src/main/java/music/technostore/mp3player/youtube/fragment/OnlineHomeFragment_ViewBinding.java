/*
 * Wires OnlineHomeFragment to its layout: one FrameLayout field, three view lists, and eighteen
 * clickable views whose clicks go to five handler methods. Chart and genre views share
 * chartClicked and genreClicked, which receive the clicked view so they can branch on its id. Each
 * clickable view is kept in its own private field only so that unbind can detach its listener, and
 * unbind works only once.
 */
package music.technostore.mp3player.youtube.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;

public class OnlineHomeFragment_ViewBinding implements Unbinder {
  private OnlineHomeFragment target;

  private View topTrackerLayout;

  private View latestTrackerLayout;

  private View allChartTitle;

  private View chartBillboard;

  private View chartUk;

  private View chartSpotify;

  private View genrePop;

  private View genreRb;

  private View genreEdm;

  private View genreCountry;

  private View genreLatin;

  private View genreRock;

  private View genreElectronic;

  private View genreAlternative;

  private View genreIndie;

  private View genreChristian;

  private View genreMetal;

  private View genreRegionalMexican;

  public OnlineHomeFragment_ViewBinding(final OnlineHomeFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup: a layout without ad_container makes the constructor throw an
    // IllegalStateException that quotes field 'adContainer'.
    target.adContainer =Utils.findRequiredViewAsType(source, R.id.ad_container,"field 'adContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.top_tracker_layout,"method 'topTrackersClicked'");
    topTrackerLayout = view;
    // The debouncing listener drops a second click that lands before the first has been handled,
    // so a double tap opens one playlist screen instead of two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.topTrackersClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.latest_tracker_layout,"method 'latestTrackersClicked'");
    latestTrackerLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.latestTrackersClicked(v);
      }
    });
    // allChartsClicked takes no argument, so this listener ignores v, unlike the other card
    // listeners.
    view = Utils.findRequiredView(source, R.id.all_chart_title,"method 'allChartsClicked'");
    allChartTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.allChartsClicked();
      }
    });
    // Each of the three chart views gets its own listener instance that forwards the clicked view,
    // which lets chartClicked tell them apart by id.
    view = Utils.findRequiredView(source, R.id.chart_billboard,"method 'chartClicked'");
    chartBillboard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chartClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.chart_uk,"method 'chartClicked'");
    chartUk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chartClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.chart_spotify,"method 'chartClicked'");
    chartSpotify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chartClicked(v);
      }
    });
    // Each of the twelve genre views gets its own forwarding listener and its own field, and
    // unbind releases every one. A genre id missing from the layout fails here at bind time.
    view = Utils.findRequiredView(source, R.id.genre_pop,"method 'genreClicked'");
    genrePop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view =Utils.findRequiredView(source, R.id.genre_rb,"method 'genreClicked'");
    genreRb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.genre_edm,"method 'genreClicked'");
    genreEdm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view =Utils.findRequiredView(source, R.id.genre_country,"method 'genreClicked'");
    genreCountry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view =Utils.findRequiredView(source, R.id.genre_latin,"method 'genreClicked'");
    genreLatin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view =Utils.findRequiredView(source, R.id.genre_rock,"method 'genreClicked'");
    genreRock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view =Utils.findRequiredView(source, R.id.genre_electronic,"method 'genreClicked'");
    genreElectronic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view =Utils.findRequiredView(source, R.id.genre_alternative,"method 'genreClicked'");
    genreAlternative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view =Utils.findRequiredView(source, R.id.genre_indie,"method 'genreClicked'");
    genreIndie = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view =Utils.findRequiredView(source, R.id.genre_christian,"method 'genreClicked'");
    genreChristian = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view =Utils.findRequiredView(source, R.id.genre_metal,"method 'genreClicked'");
    genreMetal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view =Utils.findRequiredView(source, R.id.genre_regional_mexican,"method 'genreClicked'");
    genreRegionalMexican = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    // The lists are built after the click bindings, and their order follows the @BindViews ids:
    // index 0 is the top-chart title and index 4 the genre title. Every element reuses one
    // description string, so a failure message names the list field.
    target.primaryTextViews =Utils.listOf(new TextView[]{Utils.findRequiredViewAsType(source, R.id.top_chart_title,"field 'primaryTextViews'", TextView.class),Utils.findRequiredViewAsType(source, R.id.latest_tracker_tv,"field 'primaryTextViews'", TextView.class),Utils.findRequiredViewAsType(source, R.id.recommend_tv,"field 'primaryTextViews'", TextView.class),Utils.findRequiredViewAsType(source, R.id.top_tracker_tv,"field 'primaryTextViews'", TextView.class),Utils.findRequiredViewAsType(source, R.id.genre_title,"field 'primaryTextViews'", TextView.class)});
    target.dividers =Utils.listOf(new View[]{Utils.findRequiredView(source, R.id.divider_1,"field 'dividers'"),Utils.findRequiredView(source, R.id.divider_2,"field 'dividers'")});
    target.moreTextViews =Utils.listOf(new TextView[]{Utils.findRequiredViewAsType(source, R.id.top_chart_more,"field 'moreTextViews'", TextView.class)});
  }

  @Override
  public void unbind() {
    OnlineHomeFragment target = this.target;
    // target doubles as the bound-state flag. The first unbind nulls it, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adContainer = null;
    // Only four fields belong to the fragment. The eighteen click views are held by this binding
    // and are released below.
    target.primaryTextViews = null;
    target.dividers = null;
    target.moreTextViews = null;

    // Clearing each listener drops the anonymous class's reference to the fragment, so the views
    // no longer keep the fragment reachable.
    topTrackerLayout.setOnClickListener(null);
    topTrackerLayout = null;
    latestTrackerLayout.setOnClickListener(null);
    latestTrackerLayout = null;
    allChartTitle.setOnClickListener(null);
    allChartTitle = null;
    chartBillboard.setOnClickListener(null);
    chartBillboard = null;
    chartUk.setOnClickListener(null);
    chartUk = null;
    chartSpotify.setOnClickListener(null);
    chartSpotify = null;
    genrePop.setOnClickListener(null);
    genrePop = null;
    genreRb.setOnClickListener(null);
    genreRb = null;
    genreEdm.setOnClickListener(null);
    genreEdm = null;
    genreCountry.setOnClickListener(null);
    genreCountry = null;
    genreLatin.setOnClickListener(null);
    genreLatin = null;
    genreRock.setOnClickListener(null);
    genreRock = null;
    genreElectronic.setOnClickListener(null);
    genreElectronic = null;
    genreAlternative.setOnClickListener(null);
    genreAlternative = null;
    genreIndie.setOnClickListener(null);
    genreIndie = null;
    genreChristian.setOnClickListener(null);
    genreChristian = null;
    genreMetal.setOnClickListener(null);
    genreMetal = null;
    genreRegionalMexican.setOnClickListener(null);
    genreRegionalMexican = null;
  }
}
