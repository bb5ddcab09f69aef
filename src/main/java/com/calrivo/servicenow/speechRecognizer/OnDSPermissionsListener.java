package com.calrivo.servicenow.speechRecognizer;

/**
 * Reports the outcome of the audio recording permission request.
 */
public interface OnDSPermissionsListener {

    /**
     * Callback which is activated after ask for audio recording permission from user.
     */
    void onDroidSpeechAudioPermissionStatus(boolean granted, String denyMsg);
}
