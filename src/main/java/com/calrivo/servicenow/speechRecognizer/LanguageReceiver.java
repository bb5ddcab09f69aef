/*
 * Collects the speech recognizer's language preference and supported-language list from the result
 * extras of an ordered broadcast and passes both to the one listener set through
 * setOnLanguageDetailsListener.
 */
package com.calrivo.servicenow.speechRecognizer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

class LanguageReceiver extends BroadcastReceiver {

    private OnLanguageDetailsListener onLanguageDetailsListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Both defaults reach the listener unchanged when the result code is not RESULT_OK, a key
        // is missing or the stored list is null, so the listener gets an empty list rather than
        // null, while languagePref can still be null.
        ArrayList<String> supportedLanguages = new ArrayList<>();
        String languagePref = null;

        if (getResultCode() == Activity.RESULT_OK) {

            Bundle result = getResultExtras(true);
            if (result != null) {
                if (result.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
                    languagePref = result.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
                }
                if (result.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                    // The list is read twice, and only a non-null value replaces the empty
                    // default.
                    if (result.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES) != null) {
                        supportedLanguages = result.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
                    }
                }
            }
        }

        // With no listener set, the collected values are dropped.
        if (onLanguageDetailsListener != null) {
            onLanguageDetailsListener.onLanguageDetailsInfo(languagePref, supportedLanguages);
        }
    }

    void setOnLanguageDetailsListener(OnLanguageDetailsListener onLanguageDetailsListener) {
        this.onLanguageDetailsListener = onLanguageDetailsListener;
    }
}
