/*
 * Wires MyRequestActivity's annotated fields and click handlers to the views of its layout. The
 * constructor looks up each required view by id, casts it to the field's type and installs
 * listeners that forward list item taps to listViewOnClicked and refresh icon taps to
 * onRefreshClicked. The two views that carry listeners are kept in fields so unbind can detach
 * those listeners after clearing the activity's references; unbind may run once only.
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

public class MyRequestActivity_ViewBinding implements Unbinder {
  private MyRequestActivity target;

  private View requestScreenListView;

  private View toolbarRefreshIconView;

  @UiThread
  public MyRequestActivity_ViewBinding(MyRequestActivity target) {
    // Binds against the window's decor view, so setContentView must already have run or the
    // required-view lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyRequestActivity_ViewBinding(final MyRequestActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar_view, "field 'mToolbar'", Toolbar.class);
    // The quoted text names the field and method and appears in the exception thrown when the id
    // is absent from the layout.
    view = Utils.findRequiredView(source, R.id.request_screen_list_view, "field 'mListView' and method 'listViewOnClicked'");
    target.mListView = Utils.castView(view, R.id.request_screen_list_view, "field 'mListView'", ListView.class);
    requestScreenListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.listViewOnClicked(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_refresh_icon, "field 'mRefreshIcon' and method 'onRefreshClicked'");
    target.mRefreshIcon = Utils.castView(view, R.id.toolbar_refresh_icon, "field 'mRefreshIcon'", ImageView.class);
    toolbarRefreshIconView = view;
    // The debouncing listener drops further clicks that arrive in quick succession, so a rapid
    // double tap does not trigger two refreshes at once.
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
    MyRequestActivity target = this.target;
    // A second unbind call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mListView = null;
    target.mRefreshIcon = null;
    target.mProgressBar = null;

    ((AdapterView<?>) requestScreenListView).setOnItemClickListener(null);
    requestScreenListView = null;
    toolbarRefreshIconView.setOnClickListener(null);
    toolbarRefreshIconView = null;
  }
}
