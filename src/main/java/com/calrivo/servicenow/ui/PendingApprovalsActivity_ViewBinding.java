/*
 * Connects PendingApprovalsActivity to its layout: finds the toolbar, list, refresh icon and
 * progress bar by id, assigns them to the activity's fields, and routes list item clicks to
 * listViewOnClicked and refresh icon clicks to onRefreshClicked. The views must exist when the
 * constructor runs, and unbind clears the fields and listeners and may run only once.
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

public class PendingApprovalsActivity_ViewBinding implements Unbinder {
    private PendingApprovalsActivity target;

    /**
     * Kept so unbind can detach the listeners set on these views.
     */
    private View listViewView;
    private View refreshIconView;

    @UiThread
    public PendingApprovalsActivity_ViewBinding(PendingApprovalsActivity target) {
        // Uses the window's decor view as the root to search for the ids.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PendingApprovalsActivity_ViewBinding(final PendingApprovalsActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails with an error naming the field and method in the description
        // string if the id is missing from the layout.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar_view, "field 'mToolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.pending_approvals_screen_list_view, "field 'mListView' and method 'listViewOnClicked'");
        target.mListView = Utils.castView(view, R.id.pending_approvals_screen_list_view, "field 'mListView'", ListView.class);
        listViewView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Only the item position is passed on; the parent, item view and id are ignored.
                target.listViewOnClicked(position);
            }
        });
        view = Utils.findRequiredView(source, R.id.toolbar_refresh_icon, "field 'mRefreshIcon' and method 'onRefreshClicked'");
        target.mRefreshIcon = Utils.castView(view, R.id.toolbar_refresh_icon, "field 'mRefreshIcon'", ImageView.class);
        refreshIconView = view;
        // The debouncing listener drops repeated clicks that arrive before the first is handled,
        // so a quick double tap starts one refresh.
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
        PendingApprovalsActivity target = this.target;
        // A second unbind throws, because the target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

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
