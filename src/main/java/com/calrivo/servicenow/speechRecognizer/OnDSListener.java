package com.calrivo.servicenow.speechRecognizer;

import java.util.List;

/**
 * Receives DroidSpeech results, errors, audio level changes, start and close events, and language
 * details. Live results come while speech is being captured. The final result comes once, after
 * capture ends. The closed-by-user callback also covers touches outside the dialog.
 */
public interface OnDSListener {

    /**
     * Callback which is automatically activated when DroidSpeech is capturing speech.
     */
    void onDroidSpeechLiveResult(String liveSpeechResult);

    /**
     * Callback which is automatically activated after DroidSpeech has captured spoken data.
     */
    void onDroidSpeechFinalResult(String finalSpeechResult);

    /**
     * Callback which is automatically activated after speech recognizer closed due to any error.
     */
    void onDroidSpeechError(String errorMsg);

    /**
     * Callback which is automatically activated when RMS audio level has changed.
     */
    void onDroidSpeechRmsChanged(float value);

    /**
     * Callback which is automatically activated when speech recognizer is ready to listen user.
     */
    void onDroidSpeechStarted();

    /**
     * Callback which is activated when DroidSpeech closed by user manually even by clicking outside the dialog etc.
     */
    void onDroidSpeechClosedByUser();

    /**
     * Callback which is activated at the start of speech recognizer for provide preference language and an array of supported languages.
     */
    void onDroidSpeechSupportedLanguages(String currentSpeechLanguage, List<String> supportedSpeechLanguages);
}
