/*
 * Creates and upgrades the app's local SQLite database through Android's SQLiteOpenHelper.
 * onCreate runs the table-creation helpers on a newly created file, and onUpgrade replays that
 * same sequence on a scratch in-memory database to add whichever tables the stored file lacks. The
 * chat and HR case table groups are created only when their Util feature flags are on at the
 * moment creation or upgrade runs. No table declares a foreign key, so the helpers' call order
 * carries no dependency; rows point to parents only through integer id columns that default to -1.
 */
package com.calrivo.servicenow.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.calrivo.servicenow.utils.Util;

/**
 * The framework opens uofl.db on the first getReadableDatabase or getWritableDatabase call and
 * invokes onCreate or onUpgrade from there, not from the constructor.
 */
public class DBManager extends SQLiteOpenHelper implements DBConstants {
    /**
     * Kept only so onUpgrade can reach the default SharedPreferences, since the framework passes
     * no Context to the callbacks.
     */
    private Context mContext;
    private static final String DATABASE_NAME = "uofl.db";
    /**
     * Stored inside the database file; onUpgrade runs only when this value exceeds the stored one,
     * for example when it is raised from 1 to 2.
     */
    private static final int DATABASE_VERSION = 1;

    public DBManager(Context context) {
        // A null CursorFactory makes queries return the framework's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }


    /**
     * Runs only when the file is first created. The framework wraps it in a transaction, so a
     * statement that throws rolls back all tables created before it.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createCatalogueTable(sqLiteDatabase);
        createCatalogueItemsTable(sqLiteDatabase);
        createVariableTable(sqLiteDatabase);
        createVariableChoiceTable(sqLiteDatabase);
        createMyIncidentTable(sqLiteDatabase);
        createMyRequestTable(sqLiteDatabase);
        createMyRequestItemTable(sqLiteDatabase);
        createMyRequestOrderTable(sqLiteDatabase);
        createMyRequestOpenedByTable(sqLiteDatabase);
        createUiPolicyItemTable(sqLiteDatabase);
        createUiPolicyActionTable(sqLiteDatabase);
        createCatalogueItemInputTable(sqLiteDatabase);
        createAttachmentTable(sqLiteDatabase);
        createIncidentInputTable(sqLiteDatabase);

        // The flags are read only here and in onUpgrade. A flag turned on after the file exists
        // gets its tables only when a later version bump triggers onUpgrade.
        if (Util.isChatItemEnabled()) {
            createChatBotTable(sqLiteDatabase);
            createChatBotUserTable(sqLiteDatabase);
        }

        if (Util.isHrCaseEnabled()) {
            createHRCaseTable(sqLiteDatabase);
            createHRCaseItemsTable(sqLiteDatabase);
            createHRCaseAttachmentTable(sqLiteDatabase);
            createHRCaseItemInputTable(sqLiteDatabase);
            createHRCaseVariableTable(sqLiteDatabase);
            createHRCaseUiPolicyActionTable(sqLiteDatabase);
            createHRCaseUiPolicyItemTable(sqLiteDatabase);
            createHRCaseVariableChoiceTable(sqLiteDatabase);
            createMyHRCaseRequestTable(sqLiteDatabase);
            createMyHRCaseRequestOpenedByTable(sqLiteDatabase);
        }

        // These two run whatever the flags say.
        createPendingApprovalsTable(sqLiteDatabase);
        createNotificationsTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Both versions go into the default shared preferences. apply() writes asynchronously, so
        // the values may not be on disk yet when the upgrade finishes.
        SharedPreferences.Editor preferences = PreferenceManager
                .getDefaultSharedPreferences(mContext).edit();
        preferences.putInt("oldVersionNumber", oldVersion);
        preferences.putInt("newVersionNumber", newVersion);
        preferences.apply();

        // Runs the full create sequence on an empty in-memory database, then creates here each of
        // its tables that this database lacks; existing tables and their rows stay as they are.
        SQLiteDatabase schema = SQLiteDatabase.create(null);
        // Calling onCreate here reads the feature flags again, so the reference schema matches the
        // flags as they stand during the upgrade.
        onCreate(schema);
        // Excludes internal tables such as sqlite_sequence, which AUTOINCREMENT creates by itself
        // and whose name cannot be used in a create statement. Column 0 is the table name and
        // column 1 the recorded CREATE statement text. Only tables are listed, so indexes or
        // triggers added to onCreate would not be copied.
        Cursor tables = schema.rawQuery("select name, sql from sqlite_master where type = 'table' and name not like 'sqlite_%'", null);
        while (tables.moveToNext()) {
            // Counts tables of that name in the real database; 0 means it is missing, for example
            // hr_case_requests when the HR flag was off at creation and is on now. The name is
            // bound as an argument rather than concatenated.
            if (DatabaseUtils.queryNumEntries(sqLiteDatabase, "sqlite_master", "type = 'table' and name = ?",
                    new String[]{tables.getString(0)}) == 0) {
                // Replays the recorded statement text, so the new table gets the same columns and
                // defaults a fresh onCreate would give it.
                sqLiteDatabase.execSQL(tables.getString(1));
            }
        }
        // Closing the in-memory database discards it along with its tables.
        tables.close();
        schema.close();
    }

    private void createCatalogueTable(SQLiteDatabase sqLiteDatabase) {
        // sync_dirty defaults to 0, so an insert that does not set it stores 0.
        sqLiteDatabase.execSQL("create table catalogue_category(_id integer primary key autoincrement, sys_id text, title text, "
                + "description text, icon text, sync_dirty integer default 0);");
    }

    private void createCatalogueItemsTable(SQLiteDatabase sqLiteDatabase) {
        // catalogue_id defaults to -1, so an item inserted without a category holds -1 rather than
        // null.
        sqLiteDatabase.execSQL("create table catalogue_category_item(" +
                "_id integer primary key autoincrement, catalogue_id integer default -1, sys_id text, " +
                "name integer, short_description text, item_description text, icon text, sync_dirty integer default 0);");
    }

    private void createVariableTable(SQLiteDatabase sqLiteDatabase) {
        // Same column set as hr_case_variable except for the parent id column; changes to one are
        // not reflected in the other.
        sqLiteDatabase.execSQL("create table catalogue_variable(" +
                "_id integer primary key autoincrement, catalogue_item_id integer default -1, sys_id text, " +
                "name text, question_text text, type integer, mandatory integer, " +
                "none_required integer, reference_table text, variable_order text, reference_column_name text, " +
                "active integer, default_value text, sync_dirty integer default 0);");
    }

    private void createVariableChoiceTable(SQLiteDatabase sqLiteDatabase) {
        // Choices point to catalogue_variable rows through variable_id and, unlike most tables
        // here, carry no sync_dirty column.
        sqLiteDatabase.execSQL("create table variable_choices(" +
                "_id integer primary key autoincrement, variable_id integer default -1, " +
                "text text, value integer, choice_order integer, misc real);");
    }

    private void createMyIncidentTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table my_incidents(" +
                "_id integer primary key autoincrement, number text, short_description text, opened_at" +
                " real, impact integer, sync_dirty integer default 0);");
    }

    private void createMyRequestTable(SQLiteDatabase sqLiteDatabase) {
        // Several columns here are declared real; SQLite's dynamic typing still stores whatever
        // value an insert supplies.
        sqLiteDatabase.execSQL("create table my_requests(" +
                "_id integer primary key autoincrement, number text, short_description real, sys_updated_on" +
                " real, approval text, stage text, opened_by_value real, request_display_value" +
                " real, sync_dirty integer default 0);");
    }

    private void createMyRequestItemTable(SQLiteDatabase sqLiteDatabase) {
        // Creates my_request_description, whose three data columns match my_request_opened_by and
        // my_request_detail.
        sqLiteDatabase.execSQL("create table my_request_description(" +
                "_id integer primary key autoincrement, display_value text, link real, sync_dirty integer default 0);");
    }

    private void createMyRequestOpenedByTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table my_request_opened_by(" +
                "_id integer primary key autoincrement, display_value text, link real, sync_dirty integer default 0);");
    }

    private void createMyRequestOrderTable(SQLiteDatabase sqLiteDatabase) {
        // Creates my_request_detail, not a table named after orders.
        sqLiteDatabase.execSQL("create table my_request_detail(" +
                "_id integer primary key autoincrement, display_value text, link real, sync_dirty integer default 0);");
    }

    private void createUiPolicyItemTable(SQLiteDatabase sqLiteDatabase) {
        // Policies attach to catalogue items through catalogue_item_id; ui_policy_action rows then
        // attach to these through ui_policy_item_id.
        sqLiteDatabase.execSQL("create table ui_policy_item(" +
                "_id integer primary key autoincrement, catalogue_item_id integer default -1, condition text, "
                + "sys_id text, sync_dirty integer default 0);");
    }

    private void createUiPolicyActionTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table ui_policy_action(" +
                "_id integer primary key autoincrement, ui_policy_item_id integer default -1, visible text, "
                + "mandatory text, variable text, disabled text, sync_dirty integer default 0);");
    }

    private void createCatalogueItemInputTable(SQLiteDatabase sqLiteDatabase) {
        // Holds a form's entered data as one text value per catalogue item.
        sqLiteDatabase.execSQL("create table input_catalogue_item(" +
                "_id integer primary key autoincrement, catalogue_item_id integer default -1, data text, "
                + "sys_id text, sync_dirty integer default 0);");
    }

    private void createAttachmentTable(SQLiteDatabase sqLiteDatabase) {
        // item_input_id points to the input_catalogue_item row whose submission these files belong
        // to.
        sqLiteDatabase.execSQL("create table attachment(" +
                "_id integer primary key autoincrement, item_input_id integer default -1, attachment_path text, "
                + "mime_type text, name text, sync_dirty integer default 0);");
    }

    private void createIncidentInputTable(SQLiteDatabase sqLiteDatabase) {
        // impact defaults to -1, so an incident saved without one holds -1 rather than null.
        sqLiteDatabase.execSQL("create table input_incident(" +
                "_id integer primary key autoincrement, number text, impact integer default -1, short_description text, "
                + "sync_dirty integer default 0);");
    }

    private void createNotificationsTable(SQLiteDatabase sqLiteDatabase) {
        // IF NOT EXISTS makes a repeated run a no-op instead of an error, which the tables without
        // it do not allow.
        sqLiteDatabase.execSQL("create table IF NOT EXISTS notifications(" +
                "_id integer primary key autoincrement, title text, " +
                "short_des text, priority text, created_by text);");
    }

    private void createChatBotTable(SQLiteDatabase sqLiteDatabase) {
        // Guarded like notifications, so repeating this statement does not throw.
        sqLiteDatabase.execSQL("create table IF NOT EXISTS chat_bot_history(" +
                "_id integer primary key autoincrement, user_id integer, " +
                "message text, timestamp real);");
    }

    private void createChatBotUserTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table IF NOT EXISTS chat_bot_user(" +
                "_id integer primary key autoincrement, sys_id integer, " +
                "name text);");
    }

    private void createHRCaseTable(SQLiteDatabase sqLiteDatabase) {
        // Same columns as catalogue_category, in a separate table for HR case categories.
        sqLiteDatabase.execSQL("create table hr_case_category(_id integer primary key autoincrement, sys_id text, title text, "
                + "description text, icon text, sync_dirty integer default 0);");
    }

    private void createHRCaseItemsTable(SQLiteDatabase sqLiteDatabase) {
        // Mirrors catalogue_category_item, with hr_case_id as the parent column.
        sqLiteDatabase.execSQL("create table hr_case_category_item(" +
                "_id integer primary key autoincrement, hr_case_id integer default -1, sys_id text, " +
                "name integer, short_description text, item_description text, icon text, " +
                "sync_dirty integer default 0);");
    }

    private void createHRCaseAttachmentTable(SQLiteDatabase sqLiteDatabase) {
        // Same layout as attachment; item_input_id here refers to hr_case_input_item rows.
        sqLiteDatabase.execSQL("create table hr_case_attachment(_id integer primary key autoincrement, " +
                "item_input_id integer default -1, attachment_path text, "
                + "mime_type text, name text, sync_dirty integer default 0);");
    }

    private void createHRCaseItemInputTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table hr_case_input_item(" +
                "_id integer primary key autoincrement, hr_case_item_id integer default -1, data text, "
                + "sys_id text, sync_dirty integer default 0);");
    }

    private void createHRCaseVariableTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table hr_case_variable(" +
                "_id integer primary key autoincrement, hr_case_item_id integer default -1, sys_id text, " +
                "name text, question_text text, type integer, mandatory integer, " +
                "none_required integer, reference_table text, variable_order text, reference_column_name text, " +
                "active integer, default_value text, sync_dirty integer default 0);");
    }

    private void createHRCaseUiPolicyActionTable(SQLiteDatabase sqLiteDatabase) {
        // Links to hr_case_ui_policy_item through hr_case_ui_policy_item_id, mirroring the
        // catalogue policy pair.
        sqLiteDatabase.execSQL("create table hr_case_ui_policy_action(" +
                "_id integer primary key autoincrement, hr_case_ui_policy_item_id integer default -1, visible text, "
                + "mandatory text, variable text, disabled text, sync_dirty integer default 0);");
    }

    private void createHRCaseUiPolicyItemTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table hr_case_ui_policy_item(" +
                "_id integer primary key autoincrement, hr_case_item_id integer default -1, condition text, "
                + "sys_id text, sync_dirty integer default 0);");
    }

    private void createHRCaseVariableChoiceTable(SQLiteDatabase sqLiteDatabase) {
        // Has the same layout as variable_choices, so variable_id here refers to hr_case_variable
        // rows.
        sqLiteDatabase.execSQL("create table hr_case_variable_choices(" +
                "_id integer primary key autoincrement, variable_id integer default -1, " +
                "text text, value integer, choice_order integer, misc real);");
    }

    private void createMyHRCaseRequestTable(SQLiteDatabase sqLiteDatabase) {
        // Holds fewer columns than my_requests, with no short_description, stage or
        // request_display_value.
        sqLiteDatabase.execSQL("create table hr_case_requests(_id integer primary key autoincrement, number text, " +
                "sys_updated_on real, approval text, opened_by_value real, sync_dirty integer default 0);");
    }

    private void createMyHRCaseRequestOpenedByTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table hr_case_request_opened_by(" +
                "_id integer primary key autoincrement, display_value text, link real, sync_dirty integer default 0);");
    }

    private void createPendingApprovalsTable(SQLiteDatabase sqLiteDatabase) {
        // Created whatever the feature flags say, and, like most tables here, without IF NOT
        // EXISTS.
        sqLiteDatabase.execSQL("create table pending_approval(" +
                "_id integer primary key autoincrement, sys_id text, approver text, sys_approval" +
                " text, task_type text, opened_for text, short_description text, opened_by" +
                " text, opened_at real, sync_dirty integer default 0);");
    }
}
