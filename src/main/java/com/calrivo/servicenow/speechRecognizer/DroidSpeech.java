/*
 * Runs speech recognition in sessions: start checks RECORD_AUDIO, reuses or creates one
 * recognizer, sends a free-form intent with partial results and an optional language, and may show
 * a listening dialog. The recognition listener forwards readiness, volume, live and final results
 * to OnDSListener. After a final result, and after a no-match or timeout error, it either listens
 * again (continuous mode) or closes. mSpeechRecognizer being null marks a closed session. The
 * constructor separately asks the recognizer for its language details, which set the language used
 * by later sessions.
 */
package com.calrivo.servicenow.speechRecognizer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.calrivo.servicenow.R;
import com.calrivo.servicenow.utils.CatalogueLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Speech to text on Android's SpeechRecognizer. Results, errors and start/close events go to the
 * OnDSListener. A missing RECORD_AUDIO permission is asked for through a headless fragment, and
 * the answer goes to the context when it implements OnDSPermissionsListener.
 */
public class DroidSpeech {

    /**
     * Used both to add the permission fragment and to find one that is still pending, so repeated
     * starts while the prompt is open add no second request.
     */
    private static final String PERMISSION_FRAGMENT_TAG = "droid_speech_permissions";

    private final Context mContext;
    /**
     * May be null; then a missing permission is never requested and start returns without doing
     * anything.
     */
    private final FragmentManager mFragmentManager;
    private OnDSListener mOnDSListener;
    private boolean mShowRecognitionProgressView;
    /**
     * Applied when the dialog's text view is built; the setter also recolours a view that already
     * exists.
     */
    private int mRecognitionProgressMsgColor = Color.WHITE;
    private boolean mContinuousSpeechRecognition;
    /**
     * Created on the first start and set back to null by close. Both restart paths check it, so a
     * session closed by the listener is not started again.
     */
    private SpeechRecognizer mSpeechRecognizer;
    /**
     * Built once and reused by later starts; close only dismisses it.
     */
    private Dialog mProgressDialog;
    private TextView mProgressMsgView;
    /**
     * Preferred language reported by the recognizer's language details; null uses the default.
     */
    private String mSpeechLanguage;

    public DroidSpeech(Context context, FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;
        // The reply arrives later through a broadcast receiver, and mOnDSListener is read only
        // then. A listener set right after construction can therefore still receive the supported
        // languages.
        requestLanguageDetails();
    }

    public void setOnDroidSpeechListener(OnDSListener onDSListener) {
        mOnDSListener = onDSListener;
    }

    public void setShowRecognitionProgressView(boolean showRecognitionProgressView) {
        mShowRecognitionProgressView = showRecognitionProgressView;
    }

    public void setRecognitionProgressMsgColor(int color) {
        mRecognitionProgressMsgColor = color;
        // Only after the progress dialog has been built; before that, the colour is picked up when
        // the dialog is built.
        if (mProgressMsgView != null) {
            mProgressMsgView.setTextColor(color);
        }
    }

    /**
     * When on, listening starts again after each result and after a "nothing heard" error,
     * until closeDroidSpeechOperations is called.
     */
    public void setContinuousSpeechRecognition(boolean continuousSpeechRecognition) {
        mContinuousSpeechRecognition = continuousSpeechRecognition;
    }

    public void startDroidSpeechRecognition() {
        // Without the permission, this only asks for it and returns. Nothing here starts listening
        // once it is granted, so the caller has to call start again.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            requestAudioPermission();
            return;
        }
        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
            mSpeechRecognizer.setRecognitionListener(mRecognitionListener);
        } else {
            // Cancels the running session before a new one is started on the same recognizer.
            mSpeechRecognizer.cancel();
        }
        startListening();
        showProgressView();
    }

    public void closeDroidSpeechOperations() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.cancel();
            mSpeechRecognizer.destroy();
            // The next start builds a fresh recognizer and attaches the listener again.
            mSpeechRecognizer = null;
        }
        if (mProgressDialog != null) {
            // Dismiss does not fire the cancel listener, so closing here is not reported as closed
            // by the user.
            mProgressDialog.dismiss();
        }
    }

    private void startListening() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Needed for onPartialResults, which feeds the live text.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
        // Left out while no preference is known, so the recognizer's default language applies.
        if (mSpeechLanguage != null) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, mSpeechLanguage);
        }
        mSpeechRecognizer.startListening(intent);
    }

    private void showProgressView() {
        if (!mShowRecognitionProgressView) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(mContext);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressMsgView = new TextView(mContext);
            mProgressMsgView.setText(R.string.droid_speech_listening);
            mProgressMsgView.setGravity(Gravity.CENTER);
            mProgressMsgView.setTextColor(mRecognitionProgressMsgColor);
            mProgressMsgView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.droid_speech_progress_background));
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.droid_speech_progress_padding);
            mProgressMsgView.setPadding(padding, padding, padding, padding);
            mProgressDialog.setContentView(mProgressMsgView);
            // Touching outside or pressing back cancels the dialog. That cancel closes recognition
            // and reports it as closed by the user.
            mProgressDialog.setCanceledOnTouchOutside(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    closeDroidSpeechOperations();
                    if (mOnDSListener != null) {
                        mOnDSListener.onDroidSpeechClosedByUser();
                    }
                }
            });
        }
        // A start during a session that is still showing keeps the open dialog.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void requestAudioPermission() {
        if (mFragmentManager == null || mFragmentManager.findFragmentByTag(PERMISSION_FRAGMENT_TAG) != null) {
            return;
        }
        // State loss is allowed so the request can still be added after the host has saved its
        // state.
        mFragmentManager.beginTransaction()
                .add(new DroidSpeechPermissions(), PERMISSION_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    private void requestLanguageDetails() {
        // Null when no recognition service offers language details; then the language stays null.
        Intent detailsIntent = RecognizerIntent.getVoiceDetailsIntent(mContext);
        if (detailsIntent == null) {
            return;
        }
        LanguageReceiver languageReceiver = new LanguageReceiver();
        languageReceiver.setOnLanguageDetailsListener(new OnLanguageDetailsListener() {
            @Override
            public void onLanguageDetailsInfo(String languagePreference, List<String> supportedLanguages) {
                mSpeechLanguage = languagePreference;
                if (mOnDSListener != null) {
                    mOnDSListener.onDroidSpeechSupportedLanguages(languagePreference, supportedLanguages);
                }
            }
        });
        // Ordered so the LanguageReceiver gets the result the recognition service puts back,
        // starting from RESULT_OK.
        mContext.sendOrderedBroadcast(detailsIntent, null, languageReceiver, null, Activity.RESULT_OK, null, null);
    }

    private final RecognitionListener mRecognitionListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
            if (mOnDSListener != null) {
                mOnDSListener.onDroidSpeechStarted();
            }
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            if (mOnDSListener != null) {
                mOnDSListener.onDroidSpeechRmsChanged(rmsdB);
            }
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            CatalogueLog.d("DroidSpeech: onError: " + error);
            // Both mean the user said nothing usable, so continuous mode just listens again
            // instead of reporting them.
            boolean nothingHeard = error == SpeechRecognizer.ERROR_NO_MATCH
                    || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT;
            // A null recognizer means the session was already closed, so it is not restarted.
            if (mContinuousSpeechRecognition && nothingHeard && mSpeechRecognizer != null) {
                startListening();
                return;
            }
            // Closes before reporting, so a listener that calls start from onDroidSpeechError gets
            // a new recognizer.
            closeDroidSpeechOperations();
            if (mOnDSListener != null) {
                mOnDSListener.onDroidSpeechError(errorMessage(error));
            }
        }

        @Override
        public void onResults(Bundle results) {
            String result = firstResult(results);
            // Listening goes on before the listener hears the result, so a listener that closes
            // recognition on a final result is not undone here.
            if (mContinuousSpeechRecognition && mSpeechRecognizer != null) {
                startListening();
            } else {
                closeDroidSpeechOperations();
            }
            if (result != null && mOnDSListener != null) {
                mOnDSListener.onDroidSpeechFinalResult(result);
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            String result = firstResult(partialResults);
            if (result != null && mOnDSListener != null) {
                mOnDSListener.onDroidSpeechLiveResult(result);
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };

    /**
     * Only the top match counts. For example, matches of [" ", "hello"] give null, not "hello", so
     * blank results are never forwarded.
     */
    private static String firstResult(Bundle results) {
        if (results == null) {
            return null;
        }
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches == null || matches.isEmpty() || matches.get(0) == null || matches.get(0).trim().isEmpty()) {
            return null;
        }
        return matches.get(0);
    }

    /**
     * ERROR_NO_MATCH and ERROR_SPEECH_TIMEOUT share one text. Any other code is put into the
     * generic error string as its argument.
     */
    private String errorMessage(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return mContext.getString(R.string.droid_speech_audio_permission_denied);
            case SpeechRecognizer.ERROR_NO_MATCH:
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return mContext.getString(R.string.droid_speech_error_no_match);
            default:
                return mContext.getString(R.string.droid_speech_error, error);
        }
    }

    /**
     * Asks for RECORD_AUDIO once when added, gives the answer to the host activity through
     * OnDSPermissionsListener and then removes itself.
     */
    public static class DroidSpeechPermissions extends Fragment {

        /**
         * Checked in onRequestPermissionsResult, so results for other requests are ignored.
         */
        private static final int REQUEST_RECORD_AUDIO = 1;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment rebuilt from saved state does not ask a second time.
            if (savedInstanceState == null) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_RECORD_AUDIO) {
                return;
            }
            // An empty result array, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Activity activity = getActivity();
            // Hosts that don't implement OnDSPermissionsListener get no answer, but the fragment
            // still removes itself.
            if (activity instanceof OnDSPermissionsListener) {
                ((OnDSPermissionsListener) activity).onDroidSpeechAudioPermissionStatus(granted,
                        granted ? null : getString(R.string.droid_speech_audio_permission_denied));
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
