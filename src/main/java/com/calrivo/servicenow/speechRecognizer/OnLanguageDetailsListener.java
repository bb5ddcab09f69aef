package com.calrivo.servicenow.speechRecognizer;

import java.util.List;

/**
 * Reports the preferred recognition language and the supported language list.
 */
interface OnLanguageDetailsListener {

    /**
     * Callback which is automatically activated and gives us the supported languages.
     */
    void onLanguageDetailsInfo(String languagePreference, List<String> supportedLanguages);
}
