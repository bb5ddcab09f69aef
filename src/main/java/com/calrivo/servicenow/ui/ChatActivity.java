/*
 * Runs a chat screen where the signed-in user talks with a bot over a Socket.IO connection, by
 * typing or by voice. On create it checks the stored user, registers socket listeners and
 * connects; a connect event emits an authentication payload, and the first authenticated event
 * announces the user. Each sent or received message is saved to chat history, appended to the
 * on-screen list and, in voice mode, spoken through a text-to-speech Speaker created after an
 * engine data check. When an utterance finishes and the bot has not marked the conversation ended,
 * recognition restarts, so voice replies form a loop. A delayed runnable closes listening after a
 * timeout, and a Handler toggles the keep-screen-on flag.
 */
package com.calrivo.servicenow.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.R;
import com.calrivo.servicenow.adapters.ChatMessageAdapter;
import com.calrivo.servicenow.api.managers.LoginApiManager;
import com.calrivo.servicenow.chat.Speaker;
import com.calrivo.servicenow.db.managers.ChatBotHistoryManager;
import com.calrivo.servicenow.db.managers.ChatBotUserManager;
import com.calrivo.servicenow.db.models.ChatBotHistory;
import com.calrivo.servicenow.db.models.ChatBotUser;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.speechRecognizer.DroidSpeech;
import com.calrivo.servicenow.speechRecognizer.OnDSListener;
import com.calrivo.servicenow.speechRecognizer.OnDSPermissionsListener;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.Constants;
import com.calrivo.servicenow.utils.PrefManager;
import com.calrivo.servicenow.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both DroidSpeech listener interfaces itself, so recognition results, start and close
 * events and microphone permission status all come back into this activity.
 */
public class ChatActivity extends AppCompatActivity implements OnDSListener, OnDSPermissionsListener {

    private static final String TAG = "ChatActivity";
    private RecyclerView.Adapter mAdapter;
    /**
     * Guards the authenticated handler so "add user" is emitted and the connect toast shown only
     * once per connection; onDisconnect sets it back to false.
     */
    private Boolean isConnected = false;
    private Socket mSocket;
    private String mLoggedInUserSysId;
    private String mLoggedInUsername;
    /**
     * Keys of the JSON object emitted with each outgoing message: the text and the stored user
     * email.
     */
    private static final String CLIENT_MESSAGE_KEY = "message";
    private static final String CLIENT_MAIL_KEY = "user_email";
    /**
     * Request code for the text-to-speech data check; onActivityResult only reacts to this value.
     */
    private static final int CHECK_CODE = 102;
    /**
     * Input modes held in CURRENT_STATE: in VOICE_STATE, replies from other users are spoken
     * aloud; TYPING_STATE and NONE only list them.
     */
    private static final int VOICE_STATE = 1;
    private static final int TYPING_STATE = 2;
    private static final int NONE = -1;
    private static String ADD_USER = "add user";
    private static String NEW_MESSAGE = "new message";
    private static String AUTHENTICATED = "authenticated";
    private static String UNAUTHORIZED = "unauthorized";
    private static String NEW_MESSAGE_USER_NAME = "username";
    private static String NEW_MESSAGE_MESSAGE = "message";
    private RecyclerView mMessagesView;
    private EditText mInputMessageView;
    /**
     * Static, so the mode is shared by every instance of this screen and outlives any one of them;
     * onPause resets it to NONE.
     */
    private static int CURRENT_STATE = NONE;
    private List<ChatBotHistory> mMessages = new ArrayList<>();
    private DroidSpeech droidSpeech;
    private Speaker speaker;
    private ImageButton mVoiceButton;
    private static final int SCREEN_ON = 1;
    private static final int SCREEN_OFF = 0;
    /**
     * Set to the clock time in milliseconds when each server message is parsed and passed to speak
     * as the utterance id, so onDone can tell whether the utterance that finished is that message.
     */
    private String mNewMessageUtteranceId;
    /**
     * Holds the is_end_of_intent flag of the latest server message; when true, onDone does not
     * restart listening.
     */
    private boolean mIsConversationEnd;
    private static String IS_END_OF_INTENT = "is_end_of_intent";
    private static final int LISTENING_DELAY_STARTED_STATE = 1;
    private static final int LISTENING_DELAY_DONE_STATE = 2;
    /**
     * STARTED while a listening timeout is posted on the handler, DONE otherwise. It is static
     * like CURRENT_STATE and so shared across instances, which is why onDestroy resets it.
     */
    private static int LISTENING_DELAY_STATE = LISTENING_DELAY_DONE_STATE;

    /**
     * Ten seconds (1000 × 10 ms) after listening starts, the runnable closes recognition unless a
     * final result has cancelled it first.
     */
    private static final long LISTENING_DIALOG_DISMISS_DELAY_TIME = 1000 * 10;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        int id = item.getItemId();
        if (id == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);

        mLoggedInUserSysId = PrefManager.getSharedPref(this, "sysId");
        mLoggedInUsername = PrefManager.getSharedPref(this, "firstName");

        // Both values come from shared preferences; if either is empty the user is sent to the
        // login screen with a request code asking it to return, and this screen finishes without
        // building views or touching the socket.
        if (TextUtils.isEmpty(mLoggedInUserSysId) || TextUtils.isEmpty(mLoggedInUsername)) {
            CatalogueLog.e("User Sys id or Name is Null");
            Intent i = new Intent(this, LoginScreen.class);
            i.putExtra(LoginScreen.EXTRA_LOGIN_REQUEST_CODE, LoginScreen.LOGIN_REQUEST_CODE_RETURN);
            startActivity(i);
            finish();
        } else {
            Toolbar mToolbar = findViewById(R.id.tool_bar_view);
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setElevation(0);
                actionBar.setTitle(R.string.message_welcome);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
            }

            // The socket belongs to the application object; this screen connects it, adds its own
            // listeners and removes the same listener instances in onDestroy.
            this.mSocket = ((CatalogueApplication) getApplication()).getSocket();
            if (this.mSocket == null) {
                CatalogueLog.e("mSocket is null");
                finish();
                return;
            }

            // Listeners are in place before connect() is called; connect error and connect timeout
            // share one toast handler.
            this.mSocket.on(Socket.EVENT_CONNECT, onConnect);
            this.mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            this.mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            this.mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            this.mSocket.on(NEW_MESSAGE, onNewMessage);
            this.mSocket.on(AUTHENTICATED, authenticated);
            this.mSocket.on(UNAUTHORIZED, unAuthorized);
            this.mSocket.connect();
            // Starts the engine data check; speaker is only created in onActivityResult, so it is
            // null until then and each use checks for null.
            checkTTS();
            mMessagesView = findViewById(R.id.messages);
            mMessagesView.setLayoutManager(new LinearLayoutManager(this));
            // The field is replaced by the stored history and handed to the adapter, so later adds
            // to this same list appear once notifyItemInserted is called.
            mMessages = ChatBotHistoryManager.getAllChatBotHistory();
            mAdapter = new ChatMessageAdapter(this, mMessages);
            mMessagesView.setAdapter(this.mAdapter);
            scrollToBottom();

            this.mInputMessageView = findViewById(R.id.message_input);
            this.mInputMessageView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                    // Either the custom send action id or IME_NULL, which the Enter key produces,
                    // sends the text in typing mode.
                    if (id == R.id.send || id == EditorInfo.IME_NULL) {
                        CURRENT_STATE = TYPING_STATE;
                        attemptSend();
                        return true;
                    }
                    return false;
                }
            });
            this.mInputMessageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Each touch-down on a non-empty list adds a fresh layout listener; it removes
                    // itself the first time the keyboard shrinks the list.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && mMessagesView.getAdapter().getItemCount() > 0) {
                        mMessagesView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                // A smaller bottom means the soft keyboard shrank the list. The
                                // 100 ms delay lets the resize settle before scrolling to the last
                                // item; this tap's listener is then done and removed.
                                if (bottom < oldBottom) {
                                    mMessagesView.removeOnLayoutChangeListener(this);
                                    mMessagesView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mMessagesView.smoothScrollToPosition(mMessagesView.getAdapter().getItemCount() - 1);
                                        }
                                    }, 100);
                                }
                            }
                        });
                    }
                    // Returning false leaves the touch to the EditText so focus and cursor
                    // handling still happen.
                    return false;
                }
            });

            // Continuous recognition with an on-screen progress view; results arrive through this
            // activity's OnDSListener methods.
            droidSpeech = new DroidSpeech(this, getSupportFragmentManager());
            droidSpeech.setOnDroidSpeechListener(ChatActivity.this);
            droidSpeech.setShowRecognitionProgressView(true);
            droidSpeech.setRecognitionProgressMsgColor(Color.WHITE);
            droidSpeech.setContinuousSpeechRecognition(true);

            ImageButton mSendButton = findViewById(R.id.send_button);
            mSendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CURRENT_STATE = TYPING_STATE;
                    attemptSend();
                }
            });
            this.mVoiceButton = findViewById(R.id.voice_button);
            // Clears any typed text, then, only when a user name is set and the socket is
            // connected, stops speech in progress and starts recognition in voice mode so the
            // bot's reply will be spoken.
            this.mVoiceButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Util.hideSoftKeyboard(ChatActivity.this, v);
                    mInputMessageView.setText("");
                    if (null == mLoggedInUsername)
                        return;
                    if (!mSocket.connected()) {
                        return;
                    }
                    if (null != ChatActivity.this.speaker && ChatActivity.this.speaker.isSpeaking())
                        ChatActivity.this.speaker.stop();
                    droidSpeech.startDroidSpeechRecognition();
                    CURRENT_STATE = VOICE_STATE;
                }
            });
            // Touches on the list can interrupt speech; see mOnItemTouchListener.
            mMessagesView.addOnItemTouchListener(mOnItemTouchListener);
        }
    }

    /**
     * Saves a message to history, appends it to the list and scrolls down; an empty user or
     * message is ignored. The logged-in user name maps to that user's local id, and any other name
     * maps to the local id for sys id "0", the value onNewMessage gives to unknown senders.
     */
    private void addMessage(String user, String message) {
        if (user.isEmpty() || message.isEmpty()) {
            return;
        }
        long userId;
        if (user.equals(mLoggedInUsername)) {
            userId = ChatBotUserManager.getChatBotUsersLocalId(mLoggedInUserSysId);
        } else {
            userId = ChatBotUserManager.getChatBotUsersLocalId("0");
        }
        ChatBotHistory chatBotHistory = ChatBotHistory.ChatBotBuilder.aChatBotHistory()
                .setMessage(message)
                .setUserId(userId)
                .setUserName(user)
                .setTimestamp(System.currentTimeMillis())
                .build();

        ChatBotHistoryManager.save(chatBotHistory);

        // Only replies from others are spoken, and only in voice mode; recognition is closed
        // before speaking so listening and speaking do not overlap, and mNewMessageUtteranceId
        // lets onDone match this utterance.
        if (CURRENT_STATE == VOICE_STATE && !user.equals(mLoggedInUsername)) {
            if (null != droidSpeech) {
                droidSpeech.closeDroidSpeechOperations();
            }
            if (null != speaker) {
                speaker.allow(true);
                speaker.speak(message, mNewMessageUtteranceId);
            }
        }

        mMessages.add(chatBotHistory);
        // The new item is the last one: with five messages after the add, position 4 is inserted.
        mAdapter.notifyItemInserted(mMessages.size() - 1);
        scrollToBottom();
    }

    /**
     * Sends the trimmed input text. It returns quietly when there is no user name or the socket is
     * not connected, and refocuses the input when the text is empty; otherwise the message is
     * listed locally through addMessage before it is emitted.
     */
    private void attemptSend() {
        if (null == mLoggedInUsername)
            return;
        if (!mSocket.connected())
            return;
        if (null != this.speaker && this.speaker.isSpeaking())
            this.speaker.stop();

        String message = this.mInputMessageView.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            this.mInputMessageView.requestFocus();
            return;
        }
        // The input is cleared before the add, so the same text is not sent twice by a second tap.
        this.mInputMessageView.setText("");
        addMessage(this.mLoggedInUsername, message);
        JSONObject sendText = new JSONObject();
        // If a put fails the exception is only printed and the object is still emitted with
        // whatever keys were set.
        try {
            sendText.put(CLIENT_MESSAGE_KEY, message);
            sendText.put(CLIENT_MAIL_KEY, PrefManager.getSharedPref(this, "user_email_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.mSocket.emit(NEW_MESSAGE, sendText);
    }

    private void scrollToBottom() {
        // Jumps without animation to the last item; called after loading history and after each
        // added message.
        mMessagesView.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    /**
     * Socket events can arrive off the main thread, so each listener moves its work onto the UI
     * thread with runOnUiThread before touching views, toasts or activity fields.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    userAuthenticateTask();
                }
            });
        }
    };
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resetting the flag makes the next authenticated event announce the user
                    // again after a reconnect.
                    isConnected = false;
                    Toast.makeText(getApplicationContext(), R.string.disconnect, Toast.LENGTH_LONG).show();
                }
            });
        }
    };
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.error_connect, Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    /**
     * Calls refreshLogin with the stored refresh token and, on SUCCESS, runs userAuthenticateTask
     * again with the new access token; any other status is only logged.
     */
    private void refreshTokenApiTask() {
        CatalogueLog.d("-- is 401, try refresh token...");
        SyncStatus result = LoginApiManager.refreshLogin(this, PrefManager.getSharedPref(this, "refresh_token"));
        if (result == SyncStatus.SUCCESS) {
            CatalogueLog.d("refresh token success, retry same...");
            userAuthenticateTask();
        } else {
            CatalogueLog.d("refresh token failed, return FAIL");
        }
    }

    /**
     * Emits the authentication event: a bearer token, a lookup URL built from the stored chat
     * user's name, plus stored user id and email. A user named demo gives CHAT_USER_API_URL +
     * "?user_name=demo".
     */
    private void userAuthenticateTask() {
        CatalogueLog.e("USER IS TRYING TO MAKING AUTHORIZED CONNECTION");
        String accessToken = PrefManager.getSharedPref(this, "access_token");
        ChatBotUser chatBotUser = ChatBotUserManager.getChatBotUsersByUserSysId(mLoggedInUserSysId);
        String nextUrl = null;
        if (null != chatBotUser) {
            nextUrl = chatBotUser.getName();
        }
        // Both the token and the name must be non-empty; otherwise nothing is emitted and a
        // connect error toast is shown.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(nextUrl)) {
            nextUrl = Constants.CHAT_USER_API_URL + "?user_name=" + nextUrl;
            JSONObject chatAuthenticate = new JSONObject();
            try {
                chatAuthenticate.put("token", "Bearer " + accessToken);
                chatAuthenticate.put("url", nextUrl);
                chatAuthenticate.put("user_id", PrefManager.getSharedPref(this, "user_id"));
                chatAuthenticate.put("user_email", PrefManager.getSharedPref(this, "user_email_id"));
            } catch (JSONException e) {
                CatalogueLog.e("userAuthenticateTask: JSONException: " + e.toString());
            }
            this.mSocket.emit("authentication", chatAuthenticate);
        } else {
            CatalogueLog.e("Access Token is empty.");
            Toast.makeText(getApplicationContext(), R.string.error_connect, Toast.LENGTH_LONG).show();
        }
    }

    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Cleared before parsing, so a message whose parse fails leaves it false.
            mIsConversationEnd = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All three keys are required: if any is missing the JSONException is logged
                    // and the message is dropped.
                    JSONObject data = (JSONObject) args[0];
                    String username;
                    String message;
                    try {
                        username = data.getString(NEW_MESSAGE_USER_NAME);
                        message = data.getString(NEW_MESSAGE_MESSAGE);
                        mIsConversationEnd = data.getBoolean(IS_END_OF_INTENT);
                        mNewMessageUtteranceId = String.valueOf(System.currentTimeMillis());
                    } catch (JSONException e) {
                        CatalogueLog.e(e.getMessage());
                        return;
                    }
                    if (!message.isEmpty()) {
                        // An unknown sender name gets a user row with sys id "0" before addMessage
                        // looks up its local id.
                        if (ChatBotUserManager.getChatBotUsersByName(username) == null) {
                            ChatBotUser chatBotUser = ChatBotUser.ChatBotUserBuilder.aChatBotUser()
                                    .setName(username)
                                    .setUserSysId("0")
                                    .build();
                            ChatBotUserManager.save(chatBotUser);
                        }
                        addMessage(username, message);
                    }
                }
            });
        }
    };

    private Emitter.Listener authenticated = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs once per connection; the "add user" event carries the logged-in first
                    // name.
                    if (!isConnected) {
                        if (null != mLoggedInUsername) {
                            mSocket.emit(ADD_USER, mLoggedInUsername);
                        }
                        Toast.makeText(getApplicationContext(), R.string.connect, Toast.LENGTH_LONG).show();
                        isConnected = true;
                    }
                }
            });
        }
    };
    private Emitter.Listener unAuthorized = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a toast is shown; the socket stays as it is and no retry is made.
                    Toast.makeText(getApplicationContext(), R.string.unauthorized_user, Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a passed data check the Speaker is created and its progress callbacks hooked;
        // otherwise the engine's install-data screen is opened and speaker stays null.
        if (requestCode == CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                this.speaker = new Speaker(this);
                speaker.getTTS().setOnUtteranceProgressListener(new UtteranceProgressListener() {

                    @Override
                    public void onStart(String utteranceId) {
                        // Keeps the screen on while speaking and closes recognition so it does not
                        // run during playback.
                        callScreenOnAndOff(SCREEN_ON);
                        if (null != droidSpeech) {
                            droidSpeech.closeDroidSpeechOperations();
                        }
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        // Clears keep-screen-on, stops the speaker if the finished id is the
                        // latest message's and it still reports speaking, then restarts
                        // recognition on the UI thread unless the conversation ended. Ids are
                        // compared as numbers; the id passed to speak in addMessage is a
                        // millisecond string.
                        callScreenOnAndOff(SCREEN_OFF);
                        if (Long.parseLong(utteranceId) == Long.parseLong(mNewMessageUtteranceId)) {
                            if (null != speaker && speaker.isSpeaking()) {
                                speaker.stop();
                            }
                        }

                        if (mIsConversationEnd || speaker.isSpeaking()) {
                            // stop listening.....
                        } else {
                            // start listening
                            if (null != droidSpeech) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        droidSpeech.startDroidSpeechRecognition();
                                    }
                                });
                                // Staying in voice mode means the next reply is spoken too,
                                // continuing the loop.
                                CURRENT_STATE = VOICE_STATE;
                            }
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {
                    }
                });
            } else {
                // Opens the engine's screen for installing voice data; no Speaker is created here.
                Intent intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(intent);
            }
        }
    }

    /**
     * The result comes back to onActivityResult with CHECK_CODE.
     */
    private void checkTTS() {
        Intent intent = new Intent();
        intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(intent, CHECK_CODE);
    }

    /**
     * Stops speech and recognition and drops to NONE, so a reply arriving while paused is saved
     * and listed but not spoken.
     */
    @Override
    public void onPause() {
        if (null != this.speaker && this.speaker.isSpeaking())
            this.speaker.stop();
        if (null != droidSpeech) {
            droidSpeech.closeDroidSpeechOperations();
        }
        CURRENT_STATE = NONE;
        super.onPause();
    }


    @Override
    public void onDroidSpeechSupportedLanguages(String currentSpeechLanguage, List<String> supportedSpeechLanguages) {

    }

    @Override
    public void onDroidSpeechRmsChanged(float rmsChangedValue) {

    }

    @Override
    public void onDroidSpeechLiveResult(String liveSpeechResult) {

    }

    /**
     * Cancels the pending timeout and closes recognition, then puts the recognized text, first
     * letter capitalised, into the input and sends it like typed text. CURRENT_STATE stays
     * VOICE_STATE, so the reply is spoken.
     */
    @Override
    public void onDroidSpeechFinalResult(String finalSpeechResult) {
        LISTENING_DELAY_STATE = LISTENING_DELAY_DONE_STATE;
        handler.removeCallbacks(runnable);
        if (null != droidSpeech) {
            droidSpeech.closeDroidSpeechOperations();
        }
        mInputMessageView.setText(firstLetterCaps(finalSpeechResult));
        attemptSend();
    }

    @Override
    public void onDroidSpeechStarted() {
        // Keeps the screen on while listening.
        callScreenOnAndOff(SCREEN_ON);
        // Close the listening dialog automatically if nothing is recognized in time
        if (LISTENING_DELAY_STATE == LISTENING_DELAY_DONE_STATE) {
            LISTENING_DELAY_STATE = LISTENING_DELAY_STARTED_STATE;
            handler.postDelayed(runnable, LISTENING_DIALOG_DISMISS_DELAY_TIME);
        }
    }

    @Override
    public void onDroidSpeechClosedByUser() {
        // Clears keep-screen-on once the user closes the listening view.
        callScreenOnAndOff(SCREEN_OFF);
    }

    /**
     * Upper-cases the first character and lower-cases the rest: "hello World" becomes "Hello
     * world".
     */
    private String firstLetterCaps(String data) {
        String firstLetter = data.substring(0, 1).toUpperCase();
        String restLetters = data.substring(1).toLowerCase();
        return firstLetter + restLetters;
    }

    @Override
    public void onDroidSpeechError(String errorMsg) {
    }

    @Override
    public void onDroidSpeechAudioPermissionStatus(boolean audioPermissionGiven, String errorMsgIfAny) {

        // When granted, the voice button is clicked again on the next frame, so listening starts
        // as if the user had tapped it; otherwise the error text, if any, is shown.
        if (audioPermissionGiven) {
            mVoiceButton.post(new Runnable() {
                public void run() {
                    mVoiceButton.performClick();
                }
            });
        } else {
            if (null != errorMsgIfAny) {
                Toast.makeText(this, errorMsgIfAny, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Disconnects the shared socket and removes each listener added in onCreate, passing the
        // same instances to off(), so socket events no longer reach this activity; the speaker is
        // released too.
        super.onDestroy();
        callScreenOnAndOff(SCREEN_OFF);
        if (null != this.mSocket) {
            this.mSocket.disconnect();
            this.mSocket.off(Socket.EVENT_CONNECT, onConnect);
            this.mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
            this.mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
            this.mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            this.mSocket.off(NEW_MESSAGE, onNewMessage);
            this.mSocket.off(AUTHENTICATED, authenticated);
            this.mSocket.off(UNAUTHORIZED, unAuthorized);
        }

        if (null != speaker) {
            this.speaker.destroy();
        }
        // A listening timer still pending would close this destroyed screen's recognition later
        // and keep the next screen from arming its own.
        handler.removeCallbacks(runnable);
        LISTENING_DELAY_STATE = LISTENING_DELAY_DONE_STATE;

    }


    /**
     * Routes the flag change through the handler so it runs on the thread that created it, the
     * main thread where the activity is constructed, letting text-to-speech callbacks call this
     * from any thread.
     */
    private void callScreenOnAndOff(int status) {
        Message msg = this.handler.obtainMessage();
        msg.what = status;
        this.handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any value other than SCREEN_ON clears the flag.
            switch (msg.what) {
                case SCREEN_ON:
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case SCREEN_OFF:
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                default:
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
            }
        }
    };
    /**
     * Timeout task posted by onDroidSpeechStarted: it resets the state to DONE so the next start
     * can arm a new timer, and closes recognition.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LISTENING_DELAY_STATE = LISTENING_DELAY_DONE_STATE;
            droidSpeech.closeDroidSpeechOperations();
        }
    };
    /**
     * Watches list touches without consuming them: if speech is playing, a touch stops it and
     * restarts listening at once. Returning false keeps scrolling and item clicks working.
     */
    RecyclerView.OnItemTouchListener mOnItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            if (null != speaker && speaker.isSpeaking()) {
                speaker.stop();
                if (null != droidSpeech) {
                    droidSpeech.startDroidSpeechRecognition();
                }
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };
}
