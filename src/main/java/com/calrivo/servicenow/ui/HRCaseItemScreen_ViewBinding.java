/*
 * Connects HRCaseItemScreen's annotated fields and its refresh click to views in the layout, and
 * undoes that in unbind. The constructor looks up each required view by id and stores it on the
 * activity; the refresh icon's view is also kept here so unbind can remove its listener. unbind
 * may run only once; a second call throws.
 */
package com.calrivo.servicenow.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrivo.servicenow.R;

public class HRCaseItemScreen_ViewBinding implements Unbinder {
  private HRCaseItemScreen target;

  private View refreshIconView;

  @UiThread
  public HRCaseItemScreen_ViewBinding(HRCaseItemScreen target) {
    // Searches the activity's whole window decor view for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HRCaseItemScreen_ViewBinding(final HRCaseItemScreen target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar_view, "field 'mToolbar'", Toolbar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.hr_case_item_screen_list_view, "field 'mListView'", ListView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.hr_case_item_screen_empty_text_view, "field 'mEmptyTextView'", TextView.class);
    // One lookup serves both the field and the click handler; a required lookup throws if the id
    // is absent, and the quoted text names the field and method in that message.
    view = Utils.findRequiredView(source, R.id.toolbar_refresh_icon, "field 'mRefreshIcon' and method 'onRefreshClicked'");
    target.mRefreshIcon = Utils.castView(view, R.id.toolbar_refresh_icon, "field 'mRefreshIcon'", ImageView.class);
    refreshIconView = view;
    // The debouncing listener filters rapid repeat taps before calling onRefreshClicked.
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
    HRCaseItemScreen target = this.target;
    // Clearing target first makes a second unbind fail here rather than touching views that are
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mListView = null;
    target.mEmptyTextView = null;
    target.mRefreshIcon = null;
    target.mProgressBar = null;

    refreshIconView.setOnClickListener(null);
    refreshIconView = null;
  }
}
