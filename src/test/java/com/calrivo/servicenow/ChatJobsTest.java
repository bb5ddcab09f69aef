/*
 * Drives the chat screen in Robolectric against the chat server and the instance. It covers
 * connecting and authenticating, text messages that are stored and answered, voice input with
 * spoken replies, a listening timeout, and refusing to send with no text or no connection. Each
 * test follows one order: setUp logs in, runSync runs the sync service by hand to create the app's
 * socket, open() builds a ChatActivity, and socket results are then awaited by polling. The opened
 * list and tearDown close every screen a test leaves alive. Closing waits for the socket's close
 * event, so a following connect is not lost.
 */
package com.calrivo.servicenow;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Manager;
import com.github.nkzawa.socketio.client.Socket;
import com.calrivo.servicenow.db.managers.ChatBotHistoryManager;
import com.calrivo.servicenow.db.managers.ChatBotUserManager;
import com.calrivo.servicenow.db.models.ChatBotHistory;
import com.calrivo.servicenow.db.models.ChatBotUser;
import com.calrivo.servicenow.service.SyncService;
import com.calrivo.servicenow.ui.ChatActivity;
import com.calrivo.servicenow.utils.PrefManager;
import com.calrivo.servicenow.utils.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.calrivo.servicenow.ListsScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 12: chat with the bot, by text and by voice, against the chat and instance stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Cast to the app's own class so tests can reach its socket.
     */
    private CatalogueApplication app;
    /**
     * Every controller open() built, kept so tearDown can find screens a test left open.
     */
    private final List<ActivityController<ChatActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        app = (CatalogueApplication) RuntimeEnvironment.getApplication();
        // The shadow remembers the last recognizer across tests; the reset lets the voice test
        // expect null before permission is granted.
        ShadowSpeechRecognizer.reset();
        TestLogin.login("alice.morgan", "alice-pass");
    }

    /**
     * socket.io keeps one socket per address for the whole JVM, so the next test's app gets this
     * same socket back: it is left closed and without this test's screens listening.
     */
    @After
    public void tearDown() throws Exception {
        for (ActivityController<ChatActivity> controller : opened) {
            // Screens the test already closed are skipped, so their lifecycle is not driven a
            // second time.
            if (!controller.get().isDestroyed()) {
                close(controller);
            }
        }
    }

    @Test
    public void openConnectsAuthenticatesAddsUserAndShowsHistory() throws Exception {
        // The bot user is saved first, so the history row below can point at its local id.
        ChatBotUser bot = ChatBotUser.ChatBotUserBuilder.aChatBotUser().setUserSysId("0").setName("Support Bot").build();
        ChatBotUserManager.save(bot);
        // Local id of the signed-in user's chat user row, looked up by the sysId preference.
        long own = ChatBotUserManager.getChatBotUsersLocalId(PrefManager.getSharedPref(app, "sysId"));
        ChatBotHistoryManager.save(ChatBotHistory.ChatBotBuilder.aChatBotHistory()
                .setUserId(own).setMessage("Any news?").setTimestamp(1000L).build());
        // Timestamps 1000 and 2000 match the shown order: the user's message in row 0, the bot's
        // in row 1.
        ChatBotHistoryManager.save(ChatBotHistory.ChatBotBuilder.aChatBotHistory()
                .setUserId(bot.getId()).setMessage("Not <b>yet</b>").setTimestamp(2000L).build());
        runSync();
        // The chat server answers "add user" with "login", naming the user it added.
        List<Object> joined = new CopyOnWriteArrayList<>();
        // CopyOnWriteArrayList because the listener runs on the socket's thread while the test
        // thread reads the list.
        Emitter.Listener onLogin = args -> joined.add(args[0]);
        // Attached before the screen opens, so the login reply cannot arrive unheard.
        app.getSocket().on("login", onLogin);

        ActivityController<ChatActivity> controller = open();
        waitForToast(R.string.connect);
        waitFor(() -> !joined.isEmpty());
        // Removed so the shared socket carries no listener from this test.
        app.getSocket().off("login", onLogin);
        // The added user is named by first name only.
        assertEquals("Alice", ((JSONObject) joined.get(0)).getString("username"));
        assertRow(controller.get(), 0, "Alice", "Any news?");
        // The stored text holds bold markup; the row shows it rendered, so the visible text is
        // "Not yet".
        assertRow(controller.get(), 1, "Support Bot", "Not yet");

        // A token the instance does not know is refused by the chat server.
        close(controller);
        // The next connect authenticates with this token, which the instance does not accept.
        PrefManager.setSharedPref(app, "access_token", "not-a-token");
        open();
        waitForToast(R.string.unauthorized_user);
    }

    @Test
    public void textIsSentStoredShownAndTheReplyToo() throws Exception {
        runSync();
        ActivityController<ChatActivity> controller = open();
        ChatActivity chat = controller.get();
        waitForToast(R.string.connect);

        // The surrounding spaces are trimmed before sending, so row 0 and the stored message hold
        // the bare text.
        send(chat, "  state of INC0010001 ");
        assertEquals("", input(chat).getText().toString());
        assertRow(chat, 0, "Alice", "state of INC0010001");
        String reply = waitForReply(chat, 2);
        List<ChatBotHistory> stored = ChatBotHistoryManager.getAllChatBotHistory();
        assertEquals("state of INC0010001", stored.get(0).getMessage());
        assertEquals("Support Bot", stored.get(1).getUserName());
        // The reply has to carry both the incident number and its short description, so it holds
        // data looked up for that number.
        assertTrue(reply, reply.contains("INC0010001") && reply.contains("Laptop does not start after update"));
        assertRow(chat, 1, "Support Bot", reply);

        close(controller);
        // A fresh screen rebuilds both rows from storage, not from the closed screen.
        ChatActivity reopened = open().get();
        assertEquals(2, messages(reopened).getAdapter().getItemCount());
        assertRow(reopened, 0, "Alice", "state of INC0010001");
        assertRow(reopened, 1, "Support Bot", reply);
    }

    @Test
    public void voiceIsHeardSentAndTheReplySpokenThenListeningAgain() throws Exception {
        runSync();
        ChatActivity chat = open().get();
        waitForToast(R.string.connect);
        // ChatActivity checks for voice data first; the check passes and Speaker's engine is ready.
        ShadowActivity shadowChat = shadowOf(chat);
        // The first activity started for a result is the voice data check; answering it as passed
        // leads to the TextToSpeech instance read next.
        Intent check = shadowChat.getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowChat.receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The init listener is called by hand, since nothing in the shadow reports init on its
        // own.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // Without RECORD_AUDIO the mic asks for it, and the grant starts listening.
        chat.findViewById(R.id.voice_button).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowChat.getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        // No recognizer exists yet: the click asked for permission instead of starting to listen.
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The grant is recorded before the result is delivered, so a permission check in the
        // callback agrees with it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        ShadowSpeechRecognizer heard = Shadow.extract(recognizer);
        assertNotNull(heard.getLastRecognizerIntent());
        // Ready-then-results mimics a recognizer that heard speech.
        heard.triggerOnReadyForSpeech(new Bundle());
        heard.triggerOnResults(results("hello there"));
        idle();
        // The first letter is raised and the rest lowered: "hello there" shows as "Hello there",
        // and later "THANK YOU" as "Thank you".
        assertRow(chat, 0, "Alice", "Hello there");
        String reply = waitForReply(chat, 2);
        assertTrue(reply, reply.startsWith("Hello Alice!"));
        assertEquals(reply, tts.getLastSpokenText());
        // That reply leaves the intent open, so listening starts again once it is spoken.
        SpeechRecognizer again = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Listening again uses a new recognizer instance.
        assertNotSame(recognizer, again);
        ShadowSpeechRecognizer heardAgain = Shadow.extract(again);
        assertNotNull(heardAgain.getLastRecognizerIntent());

        // "Thank you" ends the intent: its reply is spoken and listening stays off.
        heardAgain.triggerOnResults(results("THANK YOU"));
        idle();
        assertRow(chat, 2, "Alice", "Thank you");
        reply = waitForReply(chat, 4);
        assertEquals("You're welcome. Goodbye!", reply);
        assertEquals(reply, tts.getLastSpokenText());
        // No new recognizer follows the goodbye, and the one that heard it is destroyed.
        assertSame(again, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(heardAgain.isDestroyed());
    }

    @Test
    public void listeningThatHearsNothingClosesAfterTenSecondsAlsoAfterAChatClosedWhileListening() throws Exception {
        runSync();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<ChatActivity> first = open();
        waitForToast(R.string.connect);
        // The first screen starts listening and is then closed while still listening.
        listen(first.get());
        close(first);

        ChatActivity chat = open().get();
        waitForToast(R.string.connect);
        ShadowSpeechRecognizer heard = listen(chat);
        // Advances the main looper clock ten seconds with no speech; the recognizer must be
        // destroyed by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(heard.isDestroyed());
    }

    @Test
    public void emptyTextOrNoConnectionSendsNothing() throws Exception {
        runSync();
        ChatActivity chat = open().get();
        waitForToast(R.string.connect);

        // Whitespace alone is not sent; no row is added and focus stays in the input.
        send(chat, "   ");
        assertEquals(0, messages(chat).getAdapter().getItemCount());
        assertTrue(input(chat).hasFocus());

        // The socket is disconnected directly while the screen stays open.
        closeSocket(app.getSocket()::disconnect);
        waitForToast(R.string.disconnect);
        send(chat, "hello");
        // Without a connection the typed text stays in the input rather than being cleared.
        assertEquals("hello", input(chat).getText().toString());
        chat.findViewById(R.id.voice_button).performClick();
        idle();
        assertEquals(0, messages(chat).getAdapter().getItemCount());
        assertEquals(0, ChatBotHistoryManager.getAllChatBotHistory().size());
        // With no connection the mic does not even ask for RECORD_AUDIO.
        assertNull(shadowOf(chat).getLastRequestedPermission());
        // Neither press reconnected the socket.
        assertFalse(app.getSocket().connected());
    }

    // --- helpers ---

    /** Runs the sync that CatalogueApplication started; it looks up the chat server and makes the socket. */
    private void runSync() throws Exception {
        // Robolectric only records service starts, so the recorded intent is taken and the service
        // is run by hand.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        // No flags and start id 1.
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        // The socket appears off the test thread, so the test polls until it exists.
        waitFor(() -> app.getSocket() != null);
    }

    /**
     * Closes the socket and waits until its connection is gone: a connect made while the old
     * connection is still closing is lost.
     */
    private void closeSocket(Runnable closing) throws Exception {
        // Counted down by the manager's close event, registered with once so it fires a single
        // time.
        CountDownLatch closed = new CountDownLatch(1);
        app.getSocket().io().once(Manager.EVENT_CLOSE, args -> closed.countDown());
        closing.run();
        // Fails the test if the close does not arrive within ten seconds.
        assertTrue(closed.await(10, TimeUnit.SECONDS));
    }

    private ActivityController<ChatActivity> open() {
        // setup() takes the screen through create to resume, after which it connects.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        opened.add(controller);
        return controller;
    }

    /** Leaves the chat screen, which disconnects the socket. */
    private void close(ActivityController<ChatActivity> controller) throws Exception {
        // The close event is awaited only when connected; an unconnected socket would send none
        // and the wait would time out.
        if (app.getSocket().connected()) {
            closeSocket(() -> controller.pause().stop().destroy());
        } else {
            controller.pause().stop().destroy();
        }
    }

    /** Taps the mic, RECORD_AUDIO being granted, and the recognizer gets ready to hear. */
    private static ShadowSpeechRecognizer listen(ChatActivity chat) {
        chat.findViewById(R.id.voice_button).performClick();
        // Lets the click's posted main-looper work create the recognizer before it is read.
        idle();
        ShadowSpeechRecognizer heard = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        heard.triggerOnReadyForSpeech(new Bundle());
        idle();
        return heard;
    }

    private static void send(ChatActivity chat, String text) {
        // idle() runs the click's posted work before the caller checks anything.
        input(chat).setText(text);
        chat.findViewById(R.id.send_button).performClick();
        idle();
    }

    /** Waits for the list to reach count rows and gives the last one's stored text. */
    private static String waitForReply(ChatActivity chat, int count) throws Exception {
        // Waits for the row count first, then idles so storage catches up. Index count minus one
        // is the newest stored message; with count 2 that is the reply at index 1.
        waitFor(() -> messages(chat).getAdapter().getItemCount() == count);
        idle();
        return ChatBotHistoryManager.getAllChatBotHistory().get(count - 1).getMessage();
    }

    private static EditText input(ChatActivity chat) {
        return (EditText) chat.findViewById(R.id.message_input);
    }

    private static RecyclerView messages(ChatActivity chat) {
        return (RecyclerView) chat.findViewById(R.id.messages);
    }

    /** Binds the row at position as the list shows it and checks its sender and text. */
    private static void assertRow(ChatActivity chat, int position, String sender, String text) {
        RecyclerView.Adapter adapter = messages(chat).getAdapter();
        // A holder is created and bound directly, so a row can be checked even if the list has not
        // laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(messages(chat), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        View row = holder.itemView;
        assertEquals(sender, ((TextView) row.findViewById(R.id.chat_message_user_name)).getText().toString());
        // The expected text goes through the same HTML conversion as the screen, so markup
        // compares as displayed.
        assertEquals(Util.fromHtml(text).toString(),
                ((TextView) row.findViewById(R.id.chat_message_text)).getText().toString());
    }

    private static Bundle results(String text) {
        Bundle bundle = new Bundle();
        // The results bundle holds a list of candidate phrases; a single candidate is given.
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }

    private void waitForToast(int resId) throws Exception {
        // Polls until the latest toast's text equals the string resource.
        waitFor(() -> app.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Socket events arrive on the client's own thread and reach the activity through the main looper. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        ListsScreens.waitFor("timed out", 10000, condition);
    }
}
