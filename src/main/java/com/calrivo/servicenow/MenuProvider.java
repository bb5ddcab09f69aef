/*
 * Builds one fixed, read-only list of ten menu items in a static initializer that runs once when
 * the class is loaded. Each item comes from its own Builder, given a title string resource and an
 * icon string resource. The list is then wrapped so callers can read it but not change it.
 */
package com.calrivo.servicenow;

import com.calrivo.servicenow.menu.ApprovalsMenuItemData;
import com.calrivo.servicenow.menu.ChatMenuItemData;
import com.calrivo.servicenow.menu.CreateHRCaseMenuItemData;
import com.calrivo.servicenow.menu.HomeScreenMenuItemData;
import com.calrivo.servicenow.menu.MyIncidentMenuItemData;
import com.calrivo.servicenow.menu.MyRequestMenuItemData;
import com.calrivo.servicenow.menu.NotificationMenuItemData;
import com.calrivo.servicenow.menu.OrderServicesMenuItemData;
import com.calrivo.servicenow.menu.ReportIncidentMenuItemData;
import com.calrivo.servicenow.menu.ReportsMenuItemData;
import com.calrivo.servicenow.menu.ViewHRCaseMenuItemData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's features, in home screen order. The list is complete once this class is loaded,
 * before the database is first created: DBManager creates the chat and HR tables only for items
 * present here. Each icon is a string resource whose value names a drawable.
 */
public class MenuProvider {

    /**
     * Shared by every caller. Calling add, remove or set on it throws
     * UnsupportedOperationException, so the order fixed below lasts for the life of the process.
     */
    public static final List<HomeScreenMenuItemData> MENU_ITEMS;

    static {
        // The capacity of 10 matches the ten adds below. An eleventh item would only make the list
        // grow.
        List<HomeScreenMenuItemData> items = new ArrayList<>(10);
        // Both setters take R.string ids, so no text is resolved here. Each item keeps only the
        // two resource ids.
        items.add(new OrderServicesMenuItemData.Builder()
                .setTitle(R.string.menu_order_services_title).setMenuIconResId(R.string.menu_order_services_icon).build());
        items.add(new MyRequestMenuItemData.Builder()
                .setTitle(R.string.menu_my_requests_title).setMenuIconResId(R.string.menu_my_requests_icon).build());
        items.add(new ReportIncidentMenuItemData.Builder()
                .setTitle(R.string.menu_report_incident_title).setMenuIconResId(R.string.menu_report_incident_icon).build());
        items.add(new MyIncidentMenuItemData.Builder()
                .setTitle(R.string.menu_my_incidents_title).setMenuIconResId(R.string.menu_my_incidents_icon).build());
        items.add(new ApprovalsMenuItemData.Builder()
                .setTitle(R.string.menu_approvals_title).setMenuIconResId(R.string.menu_approvals_icon).build());
        items.add(new CreateHRCaseMenuItemData.Builder()
                .setTitle(R.string.menu_create_hr_case_title).setMenuIconResId(R.string.menu_create_hr_case_icon).build());
        items.add(new ViewHRCaseMenuItemData.Builder()
                .setTitle(R.string.menu_view_hr_cases_title).setMenuIconResId(R.string.menu_view_hr_cases_icon).build());
        items.add(new ReportsMenuItemData.Builder()
                .setTitle(R.string.menu_reports_title).setMenuIconResId(R.string.menu_reports_icon).build());
        items.add(new ChatMenuItemData.Builder()
                .setTitle(R.string.menu_chat_title).setMenuIconResId(R.string.menu_chat_icon).build());
        items.add(new NotificationMenuItemData.Builder()
                .setTitle(R.string.menu_notifications_title).setMenuIconResId(R.string.menu_notifications_icon).build());
        // The list is wrapped only after all ten adds, so no reader can see a partly filled list.
        MENU_ITEMS = Collections.unmodifiableList(items);
    }
}
