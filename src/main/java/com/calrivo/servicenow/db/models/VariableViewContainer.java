package com.calrivo.servicenow.db.models;

import android.view.View;
import android.widget.TextView;

/**
 * The views Util builds for one form variable: its label, the input view whose value is read
 * back, the error text shown under a mandatory input, and the container that goes onto the form.
 * Any of them may be null, e.g. a check box sets only its input view.
 */
public class VariableViewContainer {

    private TextView labelView;
    private View inputView;
    private TextView errorView;
    private View containerView;

    public VariableViewContainer() {

    }

    public TextView getLabelView() {
        return labelView;
    }

    public void setLabelView(TextView labelView) {
        this.labelView = labelView;
    }

    public View getInputView() {
        return inputView;
    }

    public void setInputView(View inputView) {
        this.inputView = inputView;
    }

    public TextView getErrorView() {
        return errorView;
    }

    public void setErrorView(TextView errorView) {
        this.errorView = errorView;
    }

    public View getContainerView() {
        return containerView;
    }

    public void setContainerView(View containerView) {
        this.containerView = containerView;
    }
}
