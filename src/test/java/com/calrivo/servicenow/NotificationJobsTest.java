/*
 * Feeds data messages straight into NotificationMessagingService and checks three results: a
 * system notification, a stored Notifications row, and a dialog from whichever screen is in front
 * once the local broadcast is delivered. Login here is only the sysId and firstName preferences,
 * and without them a message is dropped. The dialog's positive button opens the notification
 * screen, or the pending approvals when the body title is My Approvals. Further tests cover the
 * notification screen's list and empty text, a body that is not JSON, and a database upgrade that
 * adds the notifications table.
 */
package com.calrivo.servicenow;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrivo.servicenow.db.DBManager;
import com.calrivo.servicenow.db.managers.CatalogueManager;
import com.calrivo.servicenow.db.managers.NotificationsManager;
import com.calrivo.servicenow.db.models.Catalogue;
import com.calrivo.servicenow.db.models.Notifications;
import com.calrivo.servicenow.service.NotificationMessagingService;
import com.calrivo.servicenow.ui.HomeScreen;
import com.calrivo.servicenow.ui.NotificationScreen;
import com.calrivo.servicenow.ui.PendingApprovalsActivity;
import com.calrivo.servicenow.ui.ReportIncidentScreen;
import com.calrivo.servicenow.utils.PrefManager;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.calrivo.servicenow.ListsScreens.idle;
import static com.calrivo.servicenow.ListsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 10: push notifications are received (system notification, stored, the screen in front
 * shows a dialog) and listed. The push host's part is handing NotificationMessagingService a
 * RemoteMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    private Application app;
    /**
     * Its shadow lists what the service posted to the tray.
     */
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void receiveShowsStoresAndTheScreenInFrontOffersTheNotifications() throws Exception {
        logIn();
        // Set up and resumed, so it is the screen in front that receives the broadcast.
        ReportIncidentScreen screen = Robolectric.buildActivity(ReportIncidentScreen.class).setup().get();

        push("Incident INC0010001", "Incidents", "Printer out of toner", "Resolved", "Bob Keller");

        // The tray entry and the stored row exist before any idling, so both come from
        // onMessageReceived itself.
        List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Incident INC0010001", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text is "Status: " plus the body's u_request_status, a newline, then its
        // short_description. Resolved and "Printer out of toner" give "Status: Resolved\nPrinter
        // out of toner".
        assertEquals("Status: Resolved\nPrinter out of toner", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Notifications stored = NotificationsManager.getAllNotifications().get(0);
        // The stored title is the outer title, not the body's own title. The stored priority holds
        // u_request_status, and created_by is copied as given.
        assertEquals("Incident INC0010001|Printer out of toner|Resolved|Bob Keller", stored.getTitle() + "|"
                + stored.getShortDescription() + "|" + stored.getPriority() + "|" + stored.getCreated_by());

        // The local broadcast reaches the screen in front, which clears the tray and shows a dialog.
        idle();
        // Reaching the screen in front clears every notification from the tray.
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        // The dialog's message is the short description, and its title is the outer title.
        AlertDialog dialog = latestDialog("Printer out of toner");
        assertEquals("Incident INC0010001",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        clickPositive(dialog, R.string.go_to_notification_string);
        // The positive button starts NotificationScreen from the screen that showed the dialog.
        assertEquals(NotificationScreen.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationScreenListsTheStoredNotificationsOrItsEmptyText() throws Exception {
        logIn();
        // With nothing stored, the empty text shows and the list is hidden.
        ActivityController<NotificationScreen> empty = openNotificationsFromHome();
        assertEquals(View.VISIBLE, empty.get().findViewById(R.id.notification_screen_empty_text_view).getVisibility());
        assertEquals(View.GONE, empty.get().findViewById(R.id.notification_recycle_view).getVisibility());
        // Paused so this screen is no longer the one in front when the next messages arrive.
        empty.pause();

        push("Request RITM0010003", "Order Services", "New laptop", "Approved", "Alice Morgan");
        push("Case HRC0001", "HR Cases", "Payroll question", "In progress", "Alice Morgan");
        // A new screen opened after the pushes reads both stored rows. Idling lets the
        // RecyclerView lay out its children before they are read.
        NotificationScreen screen = openNotificationsFromHome().get();
        idle();

        assertEquals(View.GONE, screen.findViewById(R.id.notification_screen_empty_text_view).getVisibility());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.notification_recycle_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 1 is the later push, so rows keep the order they were received in. Each text view
        // shows the body field of the same meaning.
        View row = list.getChildAt(1);
        assertEquals("Case HRC0001", text(row, R.id.notification_adapter_title_text_view));
        assertEquals("Payroll question", text(row, R.id.notification_adapter_short_des_text_view));
        assertEquals("In progress", text(row, R.id.notification_adapter_priority_text_view));
        assertEquals("Alice Morgan", text(row, R.id.notification_adapter_created_by_text_view));
    }

    @Test
    public void withNoUserLoggedInAMessageIsIgnored() throws Exception {
        // No sysId is stored, so even with a screen in front the service produces nothing: no tray
        // entry, no stored row and no dialog.
        Robolectric.buildActivity(ReportIncidentScreen.class).setup();

        push("Incident INC0010001", "Incidents", "Printer out of toner", "Resolved", "Bob Keller");
        idle();

        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        assertTrue(NotificationsManager.getAllNotifications().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anApprovalMessageOffersTheApprovals() throws Exception {
        logIn();
        ActivityController<ReportIncidentScreen> screen = Robolectric.buildActivity(ReportIncidentScreen.class).setup();
        push("Approval RITM0010003", "My Approvals", "New laptop for Alice", "Requested", "Alice Morgan");
        idle();
        // The body title My Approvals gives the positive button the approvals label, and its click
        // starts PendingApprovalsActivity.
        clickPositive(latestDialog("New laptop for Alice"), R.string.go_to_approvals_string);
        assertEquals(PendingApprovalsActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        // Paused so the NotificationScreen built next is the one in front for the second message.
        screen.pause();

        // NotificationScreen's own dialog makes the same choice.
        NotificationScreen notifications = Robolectric.buildActivity(NotificationScreen.class).setup().get();
        push("Approval RITM0010004", "My Approvals", "Monitor for Alice", "Requested", "Alice Morgan");
        idle();
        clickPositive(latestDialog("Monitor for Alice"), R.string.go_to_approvals_string);
        assertEquals(PendingApprovalsActivity.class.getName(),
                shadowOf(notifications).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBodyThatIsNotJsonStillShowsAndStoresTheTitle() throws Exception {
        logIn();
        ReportIncidentScreen screen = Robolectric.buildActivity(ReportIncidentScreen.class).setup().get();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Service update");
        data.put("body", "not json");
        // The body is not JSON, yet the outer title alone still produces the tray entry and the
        // stored row.
        receive(data);

        Notification shown = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Service update", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Notifications stored = NotificationsManager.getAllNotifications().get(0);
        assertEquals("Service update", stored.getTitle());
        // No body fields could be read, so the short description stays null.
        assertNull(stored.getShortDescription());
        idle();
        // The dialog has no message at all. Without a My Approvals title, its positive button
        // still goes to the notification screen.
        clickPositive(latestDialog(null), R.string.go_to_notification_string);
        assertEquals(NotificationScreen.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Nor does a message without a body.
        data.remove("body");
        data.put("title", "Service restored");
        receive(data);
        // The message without a body is stored too, so two rows exist after the two messages.
        assertEquals(2, NotificationsManager.getAllNotifications().size());
    }

    @Test
    public void anUpgradedInstallKeepsItsRowsAndGainsTheNotificationsTable() throws Exception {
        Catalogue hardware = new Catalogue();
        hardware.setSysId("d258b953c611227a0146101fb1be7c31");
        hardware.setTitle("Hardware");
        // A catalogue row saved first shows whether the upgrade keeps data in existing tables.
        CatalogueManager.save(hardware, 0);
        // An install from before the notifications table was added.
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        // Dropping the table leaves the database like an install that never had it.
        db.execSQL("drop table notifications");

        // Runs the helper's onUpgrade from schema version 1 to 2 directly on that database.
        new DBManager(app).onUpgrade(db, 1, 2);
        assertEquals("Hardware", CatalogueManager.getAllCatalogues().get(0).getTitle());
        // Saving and reading back a row proves the upgrade created the notifications table again.
        NotificationsManager.save(new Notifications());
        assertEquals(1, NotificationsManager.getAllNotifications().size());
    }

    /** The home screen's toolbar action opens the notifications. */
    private static ActivityController<NotificationScreen> openNotificationsFromHome() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Builds NotificationScreen from the intent that home started, so the screen is reached
        // through the toolbar action rather than built directly.
        shadowOf(home).clickMenuItem(R.id.home_screen_notifications_action);
        return Robolectric.buildActivity(NotificationScreen.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Logged in, as far as the push service asks: the user's sys_id is stored. */
    private void logIn() {
        PrefManager.setSharedPref(app, "sysId", "6816f79cc0a8016401c5a33be04be441");
        PrefManager.setSharedPref(app, "firstName", "Alice");
    }

    /**
     * Builds the body as a JSON string holding title, short_description, u_request_status and
     * created_by, and sends it under a separate outer title. The two titles differ, so tests can
     * tell which one each result uses.
     */
    private void push(String title, String bodyTitle, String description, String status, String createdBy) throws Exception {
        JSONObject body = new JSONObject();
        body.put("title", bodyTitle);
        body.put("short_description", description);
        body.put("u_request_status", status);
        body.put("created_by", createdBy);
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("body", body.toString());
        receive(data);
    }

    /** What the push host does: hands the service a data message. */
    private void receive(Map<String, String> data) {
        // Each message goes to a newly created service whose onMessageReceived is called directly,
        // with no messaging delivery involved.
        Robolectric.buildService(NotificationMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    private AlertDialog latestDialog(String message) {
        // A null result here, meaning no dialog was shown, fails the test with a
        // NullPointerException on the next line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        // A dialog without a message leaves its message view out.
        assertEquals(message, messageView == null || messageView.getVisibility() != View.VISIBLE ? null
                : messageView.getText().toString());
        return (AlertDialog) dialog;
    }

    private void clickPositive(AlertDialog dialog, int label) {
        // Checks both labels before clicking: the positive label names where it leads, and the
        // negative one is OK.
        assertEquals(app.getString(label), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(R.string.ok_string), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's handler start its activity before the caller reads the next
        // started activity.
        idle();
    }
}
