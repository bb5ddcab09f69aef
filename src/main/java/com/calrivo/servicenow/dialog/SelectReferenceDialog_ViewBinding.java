/*
 * Connects SelectReferenceDialog's bound view fields and handler methods to views in its inflated
 * layout. The constructor looks up each required view, casts it and stores it on the dialog. It
 * then attaches listeners that forward list taps, editor actions, touches and cancel clicks to the
 * dialog's methods. unbind undoes this by clearing the dialog's fields, detaching every listener
 * and dropping the target. A second call to unbind throws.
 */
package com.calrivo.servicenow.dialog;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrivo.servicenow.R;

public class SelectReferenceDialog_ViewBinding implements Unbinder {
  private SelectReferenceDialog target;

  /**
   * These views are kept so unbind can remove the listeners attached to them.
   */
  private View listViewItemView;

  private View editTextView;

  private View cancelLayoutView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public SelectReferenceDialog_ViewBinding(final SelectReferenceDialog target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming the field and method if the layout lacks this id, so a
    // missing view is caught at bind time.
    view = Utils.findRequiredView(source, R.id.reference_search_dialog_list_view, "field 'mListView' and method 'listViewItemClick'");
    target.mListView = Utils.castView(view, R.id.reference_search_dialog_list_view, "field 'mListView'", ListView.class);
    listViewItemView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the row position is passed on; the view and row id are ignored.
        target.listViewItemClick(p2);
      }
    });
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.reference_search_dialog_title, "field 'mTitleTextView'", TextView.class);
    target.mNoResultTextView = Utils.findRequiredViewAsType(source, R.id.reference_search_dialog_no_result_tv, "field 'mNoResultTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.reference_search_dialog_edit_text, "field 'mEditText', method 'onEditorAction', and method 'onTouch'");
    target.mEditText = Utils.castView(view, R.id.reference_search_dialog_edit_text, "field 'mEditText'", EditText.class);
    editTextView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorAction(p0, p1, p2);
      }
    });
    // The dialog's return value is passed straight through. True consumes the touch, and the
    // dialog's handler returns true for every event except ACTION_UP.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_cancel_layout, "method 'cancelLayout'");
    cancelLayoutView = view;
    // The debouncing listener filters rapid repeat clicks so cancelLayout is not run several times
    // for one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelLayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectReferenceDialog target = this.target;
    // A null target means unbind has already run, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mTitleTextView = null;
    target.mNoResultTextView = null;
    target.mEditText = null;

    ((AdapterView<?>) listViewItemView).setOnItemClickListener(null);
    listViewItemView = null;
    ((TextView) editTextView).setOnEditorActionListener(null);
    editTextView.setOnTouchListener(null);
    editTextView = null;
    cancelLayoutView.setOnClickListener(null);
    cancelLayoutView = null;
  }
}
