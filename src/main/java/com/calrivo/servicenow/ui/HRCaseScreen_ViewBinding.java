/*
 * Wires HRCaseScreen's toolbar, list, refresh icon and spinner fields to layout views and routes
 * refresh-icon clicks to onRefreshClicked. The constructor stores each found view on the activity
 * and keeps the refresh icon so unbind can detach its listener. unbind clears all of these and
 * throws on a second call.
 */
package com.calrivo.servicenow.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrivo.servicenow.R;

public class HRCaseScreen_ViewBinding implements Unbinder {
  private HRCaseScreen target;

  private View refreshIconView;

  @UiThread
  public HRCaseScreen_ViewBinding(HRCaseScreen target) {
    // Looks the ids up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HRCaseScreen_ViewBinding(final HRCaseScreen target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar_view, "field 'mToolbar'", Toolbar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.hr_case_screen_list_view, "field 'mListView'", ListView.class);
    // One lookup serves both the field and the click handler; a missing id throws with this
    // description.
    view = Utils.findRequiredView(source, R.id.toolbar_refresh_icon, "field 'mRefreshIcon' and method 'onRefreshClicked'");
    target.mRefreshIcon = Utils.castView(view, R.id.toolbar_refresh_icon, "field 'mRefreshIcon'", ImageView.class);
    refreshIconView = view;
    // The debouncing listener filters rapid repeat taps before refreshing.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefreshClicked();
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.toolbar_progress_icon, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HRCaseScreen target = this.target;
    // target is nulled first, so a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mListView = null;
    target.mRefreshIcon = null;
    target.mProgressBar = null;

    refreshIconView.setOnClickListener(null);
    refreshIconView = null;
  }
}
