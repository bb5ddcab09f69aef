/*
 * Fills CatalogueItemScreen's view fields by id, with Utils.findRequired* calls for a required
 * view that is missing, and sends refresh-icon clicks to onRefreshClicked through a debouncing
 * listener. unbind clears those fields and the click listener, and may run only once per binding.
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

public class CatalogueItemScreen_ViewBinding implements Unbinder {
  private CatalogueItemScreen target;

  private View refreshIconView;

  @UiThread
  public CatalogueItemScreen_ViewBinding(CatalogueItemScreen target) {
    // Binds against the activity window's decor view as the root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CatalogueItemScreen_ViewBinding(final CatalogueItemScreen target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar_view, "field 'mToolbar'", Toolbar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.catalogue_item_screen_list_view, "field 'mListView'", ListView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.catalogue_item_screen_empty_text_view, "field 'mEmptyTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_refresh_icon, "field 'mRefreshIcon' and method 'onRefreshClicked'");
    target.mRefreshIcon = Utils.castView(view, R.id.toolbar_refresh_icon, "field 'mRefreshIcon'", ImageView.class);
    // Kept so unbind can detach the click listener later.
    refreshIconView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before onRefreshClicked runs.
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
    CatalogueItemScreen target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mListView = null;
    target.mEmptyTextView = null;
    target.mRefreshIcon = null;
    target.mProgressBar = null;

    // The listener is removed from the view, so the view stops calling back into the unbound
    // activity.
    refreshIconView.setOnClickListener(null);
    refreshIconView = null;
  }
}
