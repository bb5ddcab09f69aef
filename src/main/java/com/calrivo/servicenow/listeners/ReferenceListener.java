/*
 * Callback reporting either a chosen Reference on confirm or a dismissal.
 */
package com.calrivo.servicenow.listeners;

import com.calrivo.servicenow.db.models.Reference;

public interface ReferenceListener {
    void positiveButtonClick(Reference reference);
    void negativeButtonClick();
}
