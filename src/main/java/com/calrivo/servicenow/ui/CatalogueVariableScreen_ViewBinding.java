/*
 * Connects CatalogueVariableScreen's view fields and three click handlers to views in its layout,
 * and releases them on unbind. The constructor finds each id in the source view and assigns the
 * toolbar, container, bottom layout, refresh icon and progress bar to the screen's fields. It then
 * attaches debounced listeners: the refresh icon calls onRefreshClicked, the submit text calls
 * submitOnClicked with the tapped view, and the back text calls backOnClicked. unbind nulls the
 * fields and listeners, and a second call throws.
 */
package com.calrivo.servicenow.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrivo.servicenow.R;

public class CatalogueVariableScreen_ViewBinding implements Unbinder {
  private CatalogueVariableScreen target;

  /**
   * Each view with a listener is kept here so that unbind can detach it; submit and back are click
   * targets only and have no field on the screen.
   */
  private View refreshIconView;

  private View submitTextView;

  private View backTextView;

  @UiThread
  public CatalogueVariableScreen_ViewBinding(CatalogueVariableScreen target) {
    // Defaults the source to the window's decor view, which needs the content view already set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CatalogueVariableScreen_ViewBinding(final CatalogueVariableScreen target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar_view, "field 'mToolbar'", Toolbar.class);
    target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.variable_screen_container_layout, "field 'mContainerLayout'", LinearLayout.class);
    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.variable_screen_bottom_layout, "field 'mBottomLayout'", RelativeLayout.class);
    // The refresh icon is found once as a plain View, then cast, because it serves as both a field
    // and a click target.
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
    // Only the click is bound for submit, and the tapped view is passed through to the handler.
    view = Utils.findRequiredView(source, R.id.variable_screen_submit_text_view, "method 'submitOnClicked'");
    submitTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitOnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.variable_screen_back_text_view, "method 'backOnClicked'");
    backTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CatalogueVariableScreen target = this.target;
    // Guards against a second unbind, which would otherwise null already-cleared references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mContainerLayout = null;
    target.mBottomLayout = null;
    target.mRefreshIcon = null;
    target.mProgressBar = null;

    // The anonymous listeners capture the screen, so removing them stops these views from holding
    // a reference to it.
    refreshIconView.setOnClickListener(null);
    refreshIconView = null;
    submitTextView.setOnClickListener(null);
    submitTextView = null;
    backTextView.setOnClickListener(null);
    backTextView = null;
  }
}
