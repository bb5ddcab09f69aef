/*
 * Wires the views and listeners that MyIncidentScreen declares through ButterKnife annotations; it
 * is the binding class ButterKnife.bind uses for that activity. The constructor finds each
 * required view under the given root, stores it in the activity's fields and attaches listeners
 * that forward item clicks to listViewOnClicked and refresh taps to onRefreshClicked. unbind
 * clears the fields and listeners and may run only once.
 */
package com.calrivo.servicenow.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrivo.servicenow.R;

public class MyIncidentScreen_ViewBinding implements Unbinder {
  private MyIncidentScreen target;

  /**
   * Kept so unbind can remove the listeners attached here.
   */
  private View listViewView;
  private View refreshIconView;

  @UiThread
  public MyIncidentScreen_ViewBinding(MyIncidentScreen target) {
    // With no root given, it searches the window's decor view, so setContentView must already have
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyIncidentScreen_ViewBinding(final MyIncidentScreen target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is absent from the layout; the quoted text names the
    // field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar_view, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.my_incidents_screen_list_view, "field 'mListView' and method 'listViewOnClicked'");
    target.mListView = Utils.castView(view, R.id.my_incidents_screen_list_view, "field 'mListView'", ListView.class);
    listViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.listViewOnClicked(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_refresh_icon, "field 'mRefreshIcon' and method 'onRefreshClicked'");
    target.mRefreshIcon = Utils.castView(view, R.id.toolbar_refresh_icon, "field 'mRefreshIcon'", ImageView.class);
    refreshIconView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap starts only one
    // fetch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRefreshClicked();
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.toolbar_progress_icon, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyIncidentScreen target = this.target;
    // A second call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the view fields so the activity stops referring to its views after unbinding.
    target.mToolbar = null;
    target.mListView = null;
    target.mRefreshIcon = null;
    target.mProgressBar = null;

    ((AdapterView<?>) listViewView).setOnItemClickListener(null);
    listViewView = null;
    refreshIconView.setOnClickListener(null);
    refreshIconView = null;
  }
}
