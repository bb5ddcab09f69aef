package com.calrivo.servicenow;

import android.Manifest;
import android.app.Application;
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
import com.calrivo.servicenow.db.managers.ChatBotHistoryManager;
import com.calrivo.servicenow.db.managers.ChatBotUserManager;
import com.calrivo.servicenow.db.models.ChatBotHistory;
import com.calrivo.servicenow.db.models.ChatBotUser;
import com.calrivo.servicenow.service.SyncService;
import com.calrivo.servicenow.ui.ChatActivity;
import com.calrivo.servicenow.utils.PrefManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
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

    private Application app;

    @Before
    public void setUp() {
        app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        ShadowSpeechRecognizer.reset();
    }

    @Test
    public void openConnectsAuthenticatesAddsUserAndShowsHistory() throws Exception {
        TestLogin.login("alice.morgan", "alice-pass");
        ChatBotUser bot = ChatBotUser.ChatBotUserBuilder.aChatBotUser().setUserSysId("0").setName("Virtual Agent").build();
        ChatBotUserManager.save(bot);
        ChatBotHistoryManager.save(ChatBotHistory.ChatBotBuilder.aChatBotHistory()
                .setUserId(bot.getId()).setMessage("Earlier <b>reply</b>").setTimestamp(1000L).build());
        runSync();
        // The chat server answers "add user" with "login", naming the user added.
        final List<Object> joined = new CopyOnWriteArrayList<>();
        ((CatalogueApplication) app).getSocket().on("login", new Emitter.Listener() {
            public void call(Object... args) {
                joined.add(args[0]);
            }
        });

        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        ChatActivity chat = controller.get();
        waitForToast(R.string.connect);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !joined.isEmpty();
            }
        });
        assertEquals("Alice", ((JSONObject) joined.get(0)).getString("username"));
        assertRow(chat, 0, "Virtual Agent", "Earlier reply");

        // A token the instance does not know is refused by the chat server.
        controller.pause().stop().destroy();
        PrefManager.setSharedPref(app, "access_token", "not-a-token");
        openChat();
        waitForToast(R.string.unauthorized_user);
    }

    @Test
    public void textIsSentStoredShownAndTheReplyToo() throws Exception {
        TestLogin.login("alice.morgan", "alice-pass");
        runSync();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        final ChatActivity chat = controller.get();
        waitForToast(R.string.connect);

        send(chat, "  state of INC0010001 ");
        assertEquals("", input(chat).getText().toString());
        assertRow(chat, 0, "Alice", "state of INC0010001");
        waitForReply(chat, 2);
        List<ChatBotHistory> stored = ChatBotHistoryManager.getAllChatBotHistory();
        assertEquals(2, stored.size());
        assertEquals("state of INC0010001", stored.get(0).getMessage());
        String reply = stored.get(1).getMessage();
        String botName = stored.get(1).getUserName();
        assertEquals("Support Bot", botName);
        assertTrue(reply, reply.contains("INC0010001") && reply.contains("Laptop does not start after update"));
        assertRow(chat, 1, botName, reply);

        controller.pause().stop().destroy();
        ChatActivity reopened = openChat();
        assertRow(reopened, 0, "Alice", "state of INC0010001");
        assertRow(reopened, 1, botName, reply);
    }

    @Test
    public void voiceIsHeardSentAndTheReplySpokenThenListeningAgain() throws Exception {
        TestLogin.login("alice.morgan", "alice-pass");
        runSync();
        final ChatActivity chat = openChat();
        waitForToast(R.string.connect);
        // ChatActivity checks for voice data first; the check passes and Speaker's engine is ready.
        ShadowActivity shadowChat = shadowOf(chat);
        Intent check = shadowChat.getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowChat.receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech shadowTts = shadowOf(tts);
        shadowTts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // No RECORD_AUDIO yet: the mic asks for it, and the grant starts listening.
        chat.findViewById(R.id.voice_button).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowChat.getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(recognizer);
        ShadowSpeechRecognizer shadowRecognizer = Shadow.extract(recognizer);
        shadowRecognizer.triggerOnReadyForSpeech(new Bundle());
        shadowRecognizer.triggerOnResults(results("hello there"));
        idle();
        assertRow(chat, 0, "Alice", "Hello there");
        String reply = waitForReply(chat, 2);
        assertTrue(reply, reply.startsWith("Hello Alice!"));
        assertEquals(reply, shadowTts.getLastSpokenText());
        // That reply leaves the intent open, so listening starts again once it is spoken.
        SpeechRecognizer again = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotSame(recognizer, again);
        ShadowSpeechRecognizer shadowAgain = Shadow.extract(again);
        assertNotNull(shadowAgain.getLastRecognizerIntent());

        // "Thank you" ends the intent: its reply is spoken and listening stays off.
        shadowAgain.triggerOnResults(results("THANK YOU"));
        idle();
        assertRow(chat, 2, "Alice", "Thank you");
        reply = waitForReply(chat, 4);
        assertEquals("You're welcome. Goodbye!", reply);
        assertEquals(reply, shadowTts.getLastSpokenText());
        assertSame(again, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(shadowAgain.isDestroyed());
    }

    @Test
    public void emptyTextOrNoConnectionSendsNothing() throws Exception {
        TestLogin.login("alice.morgan", "alice-pass");
        runSync();
        final ChatActivity chat = openChat();
        waitForToast(R.string.connect);

        send(chat, "   ");
        assertEquals(0, messages(chat).getAdapter().getItemCount());
        assertTrue(input(chat).hasFocus());

        ((CatalogueApplication) app).getSocket().disconnect();
        waitForToast(R.string.disconnect);
        send(chat, "hello");
        chat.findViewById(R.id.voice_button).performClick();
        idle();
        assertEquals(0, messages(chat).getAdapter().getItemCount());
        assertEquals(0, ChatBotHistoryManager.getAllChatBotHistory().size());
        assertEquals("hello", input(chat).getText().toString());
        assertEquals(null, shadowOf(chat).getLastRequestedPermission());
    }

    // --- helpers ---

    /** Runs the sync that CatalogueApplication started, which looks up the chat server and makes the socket. */
    private void runSync() throws Exception {
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((CatalogueApplication) app).getSocket() != null;
            }
        });
    }

    /** Waits for the list to reach count rows and gives the last one's stored text. */
    private static String waitForReply(final ChatActivity chat, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return messages(chat).getAdapter().getItemCount() == count;
            }
        });
        idle();
        return ChatBotHistoryManager.getAllChatBotHistory().get(count - 1).getMessage();
    }

    private ChatActivity openChat() {
        return Robolectric.buildActivity(ChatActivity.class).setup().get();
    }

    private static void send(ChatActivity chat, String text) {
        input(chat).setText(text);
        chat.findViewById(R.id.send_button).performClick();
        idle();
    }

    private static EditText input(ChatActivity chat) {
        return (EditText) chat.findViewById(R.id.message_input);
    }

    private static RecyclerView messages(ChatActivity chat) {
        return (RecyclerView) chat.findViewById(R.id.messages);
    }

    private static void assertRow(ChatActivity chat, int position, String sender, String text) {
        RecyclerView list = messages(chat);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        View row = holder.itemView;
        assertEquals(sender, ((TextView) row.findViewById(R.id.chat_message_user_name)).getText().toString());
        assertEquals(String.valueOf(com.calrivo.servicenow.utils.Util.fromHtml(text)),
                ((TextView) row.findViewById(R.id.chat_message_text)).getText().toString());
    }

    private static Bundle results(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }

    private void waitForToast(final int resId) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(resId).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Socket events arrive on the client's own thread and reach the activity through the main looper. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
