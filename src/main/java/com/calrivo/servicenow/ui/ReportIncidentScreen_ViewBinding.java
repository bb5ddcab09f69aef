/*
 * Connects a ReportIncidentScreen to its layout. The constructor looks up each bound view by id,
 * casts it to the field's type and assigns it, then routes clicks on the submit view to
 * submitOnClicked through a debouncing listener. unbind reverses all of this by clearing the
 * fields and the listener, and it can succeed only once.
 */
package com.calrivo.servicenow.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrivo.servicenow.R;

/**
 * ButterKnife generated file.
 */
public class ReportIncidentScreen_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a later unbind checks this to reject a second call.
   */
  private ReportIncidentScreen target;

  private View incidentSubmitView;

  @UiThread
  public ReportIncidentScreen_ViewBinding(ReportIncidentScreen target) {
    // Binds against the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportIncidentScreen_ViewBinding(final ReportIncidentScreen target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or the view has another type, and the
    // quoted name appears in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar_view, "field 'mToolbar'", Toolbar.class);
    target.mImpactSpinner = Utils.findRequiredViewAsType(source, R.id.incident_impact_spinner, "field 'mImpactSpinner'", Spinner.class);
    target.mShortDesEditText = Utils.findRequiredViewAsType(source, R.id.incident_short_description_edit_text, "field 'mShortDesEditText'", EditText.class);
    target.mImpactErrorTextView = Utils.findRequiredViewAsType(source, R.id.incident_impact_error_tv, "field 'mImpactErrorTextView'", TextView.class);
    target.mShortDesErrorTextView = Utils.findRequiredViewAsType(source, R.id.incident_short_des_error_tv, "field 'mShortDesErrorTextView'", TextView.class);
    target.mImpactHeaderTextView = Utils.findRequiredViewAsType(source, R.id.incident_impact_header_text_view, "field 'mImpactHeaderTextView'", TextView.class);
    target.mShortDescriptionHeaderTextView = Utils.findRequiredViewAsType(source, R.id.incident_short_description_header_tv, "field 'mShortDescriptionHeaderTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.incident_submit_text_view, "method 'submitOnClicked'");
    incidentSubmitView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, which keeps a quick double tap from submitting the form twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitOnClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportIncidentScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mImpactSpinner = null;
    target.mShortDesEditText = null;
    target.mImpactErrorTextView = null;
    target.mShortDesErrorTextView = null;
    target.mImpactHeaderTextView = null;
    target.mShortDescriptionHeaderTextView = null;

    // Removing the listener drops its reference to the activity through target.
    incidentSubmitView.setOnClickListener(null);
    incidentSubmitView = null;
  }
}
