package com.calrivo.servicenow.speechRecognizer;

/**
 * Drives the bar animation through start, animate and stop.
 */
interface OnBarParamsAnimListener {

    /**
     * Callback used when the bars animation should start.
     */
    void start();

    /**
     * Callback used for animating the bars when the audio level is changing.
     */
    void animate();

    /**
     * Callback used when the recognizer has stopped listening for input from the user.
     */
    void stop();
}
