/*
 * Connects CatalogueScreen's view fields and refresh handler to views in its layout, and undoes
 * that on unbind. The constructor looks up each id in the source view, assigns it to the screen's
 * field and attaches a debounced click listener that calls onRefreshClicked. unbind clears the
 * fields and that listener, and it may run only once.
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

public class CatalogueScreen_ViewBinding implements Unbinder {
  /**
   * The bound screen; unbind sets this to null, which marks the binding as cleared.
   */
  private CatalogueScreen target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View refreshIconView;

  @UiThread
  public CatalogueScreen_ViewBinding(CatalogueScreen target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CatalogueScreen_ViewBinding(final CatalogueScreen target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar_view, "field 'mToolbar'", Toolbar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.catalogue_screen_list_view, "field 'mListView'", ListView.class);
    // The refresh icon is both a field and a click target, so it is found once as a plain View,
    // then cast.
    view = Utils.findRequiredView(source, R.id.toolbar_refresh_icon, "field 'mRefreshIcon' and method 'onRefreshClicked'");
    target.mRefreshIcon = Utils.castView(view, R.id.toolbar_refresh_icon, "field 'mRefreshIcon'", ImageView.class);
    refreshIconView = view;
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
    CatalogueScreen target = this.target;
    // A second unbind throws instead of silently doing nothing.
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
