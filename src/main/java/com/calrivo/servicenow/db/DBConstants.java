package com.calrivo.servicenow.db;

/**
 * Constants of ServiceNow database.
 */
public interface DBConstants {

    /**
     * Every table below names its row id "_id" through its own *_ID constant. A column looked up
     * by ID and by, for example, CATALOGUE_ID is the same column.
     */
    public static final String ID = "_id";
    public static final String SYS_ID = "sys_id";
    /**
     * Every per-table *_SYNC_DIRTY constant is an alias of this value. Changing this string
     * renames the column in all those tables at once, and each table's count and index constants
     * then still hold.
     */
    public static final String SYNC_DIRTY = "sync_dirty";


    // constants for database operation status
    public static final int SYNC_FLAG_NONE = 0;
    /**
     * The four status codes are distinct ints from 0 to 3. SYNC_FLAG_NONE is 0, so a stored zero
     * compares equal to "no pending operation".
     */
    public static final int SYNC_FLAG_CREATE = 1;
    public static final int SYNC_FLAG_UPDATE = 2;
    public static final int SYNC_FLAG_DELETE = 3;

    /**
     * Neither chat bot table has a sync_dirty column. These tables carry only their own named
     * columns.
     */
    public static final String TABLE_CHAT_BOT_HISTORY = "chat_bot_history";
    /**
     * This holds the same string as ID, so code using either constant addresses the same column.
     */
    public static final String CHAT_BOT_HISTORY_ID = "_id";
    public static final String CHAT_BOT_HISTORY_USER_ID = "user_id";
    public static final String CHAT_BOT_HISTORY_MESSAGE = "message";
    public static final String CHAT_BOT_HISTORY_TIME_STAMP = "timestamp";

    /**
     * The count is always the last index plus one. Here 4 columns give indexes 0 to 3, and the
     * same rule holds for every table below.
     */
    public static final int CHAT_BOT_HISTORY_COLUMN_COUNT = 4;
    public static final int INDEX_CHAT_BOT_HISTORY_ID = 0;
    public static final int INDEX_CHAT_BOT_HISTORY_USER_ID = 1;
    public static final int INDEX_CHAT_BOT_HISTORY_MESSAGE = 2;
    public static final int INDEX_CHAT_BOT_HISTORY_TIME_STAMP = 3;

    public static final String TABLE_CHAT_BOT_USER = "chat_bot_user";
    public static final String CHAT_BOT_USER_ID = "_id";
    public static final String CHAT_BOT_USER_SYS_ID = "sys_id";
    public static final String CHAT_BOT_USER_NAME = "name";

    /**
     * Three columns give indexes 0 to 2. There is no sync_dirty slot.
     */
    public static final int CHAT_BOT_USER_COLUMN_COUNT = 3;
    public static final int INDEX_CHAT_BOT_USER_ID = 0;
    public static final int INDEX_CHAT_BOT_USER_SYS_ID = 1;
    public static final int INDEX_CHAT_BOT_USER_NAME = 2;

    // Table name of Catalogues which stores all catalogue information, static table, which is used to display catalogue
    //information on screen in a section form.

    public static final String TABLE_CATALOGUE = "catalogue_category";
    public static final String CATALOGUE_ID = "_id";
    public static final String CATALOGUE_SYS_ID = "sys_id";
    public static final String CATALOGUE_TITLE = "title";
    public static final String CATALOGUE_DESCRIPTION = "description";
    public static final String CATALOGUE_ICON = "icon";
    /**
     * This is a compile-time alias of SYNC_DIRTY, not a separate column name, so it stays in step
     * if SYNC_DIRTY changes.
     */
    public static final String CATALOGUE_SYNC_DIRTY = SYNC_DIRTY;


    // Column count of all columns in the Catalogue table
    public static final int CATALOGUE_COLUMN_COUNT = 6;

    // Column Index of all columns in the Catalogue table
    public static final int INDEX_CATALOGUE_ID = 0;
    /**
     * Indexes here follow declaration order, and sync_dirty takes the last slot, 5, of the 6
     * columns.
     */
    public static final int INDEX_CATALOGUE_SYS_ID = 1;
    public static final int INDEX_CATALOGUE_TITLE = 2;
    public static final int INDEX_CATALOGUE_DESCRIPTION = 3;
    public static final int INDEX_CATALOGUE_ICON = 4;
    public static final int INDEX_CATALOGUE_SYNC_DIRTY = 5;

    // HR Case Categories is which stores all catalogue information, static table, which is used to display hr case catalogue
    //information on screen in a section form.
    public static final String TABLE_HR_CASE = "hr_case_category";
    public static final String HR_CASE_ID = "_id";
    public static final String HR_CASE_SYS_ID = "sys_id";
    public static final String HR_CASE_TITLE = "title";
    public static final String HR_CASE_DESCRIPTION = "description";
    public static final String HR_CASE_ICON = "icon";
    public static final String HR_CASE_SYNC_DIRTY = SYNC_DIRTY;

    // Column count of all columns in the HR Categories table
    public static final int HR_CASE_COLUMN_COUNT = 6;

    // Column Index of all columns in the HR Categories table
    public static final int INDEX_HR_CASE_ID = 0;
    /**
     * This table has the same layout as the catalogue category table: same column names, same
     * indexes and a count of 6.
     */
    public static final int INDEX_HR_CASE_SYS_ID = 1;
    public static final int INDEX_HR_CASE_TITLE = 2;
    public static final int INDEX_HR_CASE_DESCRIPTION = 3;
    public static final int INDEX_HR_CASE_ICON = 4;
    public static final int INDEX_HR_CASE_SYNC_DIRTY = 5;

    // Table Name of UI Policy Item table, static table, which stores info related to UI Policy Items like catalogue_item_id,
    //which is used to hide and show catalogue edit texts according to UI Policy.
    public static final String TABLE_UI_POLICY_ITEM = "ui_policy_item";
    public static final String UI_POLICY_ITEM_ID = "_id";
    public static final String UI_POLICY_ITEM_SYS_ID = "sys_id";
    public static final String UI_POLICY_ITEM_CATALOGUE_ITEM_ID = "catalogue_item_id";
    public static final String UI_POLICY_ITEM_CONDITION = "condition";
    public static final String UI_POLICY_ITEM_SYNC_DIRTY = SYNC_DIRTY;


    // Column count of all columns in the UI Policy Item table

    public static final int UI_POLICY_ITEM_COLUMN_COUNT = 5;

    // Column Index of all columns in the UI Policy Item table
    public static final int INDEX_UI_POLICY_ITEM_ID = 0;
    /**
     * Indexes in this table do not follow the order the column names are declared in. sys_id is
     * declared second but sits at index 3, and catalogue_item_id is at 1 and condition at 2. Any
     * projection read through these indexes has to list columns in index order, not declaration
     * order.
     */
    public static final int INDEX_UI_POLICY_ITEM_CATALOGUE_ITEM_ID = 1;
    public static final int INDEX_UI_POLICY_ITEM_CONDITION = 2;
    public static final int INDEX_UI_POLICY_ITEM_SYS_ID = 3;
    public static final int INDEX_UI_POLICY_ITEM_SYNC_DIRTY = 4;

    // Table Name of HR Case Item table, static table, which stores HR case item information like name,description etc, which
    //is used to display HR case items inside HR case categories.
    public static final String TABLE_HR_CASE_ITEM = "hr_case_category_item";
    public static final String HR_CASE_ITEM_ID = "_id";
    public static final String HR_CASE_ITEM_HR_CASE_ID = "hr_case_id";
    public static final String HR_CASE_ITEM_SYS_ID = "sys_id";
    public static final String HR_CASE_ITEM_NAME = "name";
    public static final String HR_CASE_ITEM_SHORT_DESCRIPTION = "short_description";
    public static final String HR_CASE_ITEM_DESCRIPTION = "item_description";
    public static final String HR_CASE_ITEM_ICON = "icon";
    public static final String HR_CASE_ITEM_SYNC_DIRTY = SYNC_DIRTY;


    /**
     * Seven named columns plus sync_dirty make 8, so the indexes run from 0 to 7.
     */
    public static final int HR_CASE_ITEM_COLUMN_COUNT = 8;


    public static final int INDEX_HR_CASE_ITEM_ID = 0;
    public static final int INDEX_HR_CASE_ITEM_HR_CASE_ID = 1;
    public static final int INDEX_HR_CASE_ITEM_SYS_ID = 2;
    public static final int INDEX_HR_CASE_ITEM_NAME = 3;
    public static final int INDEX_HR_CASE_ITEM_SHORT_DESCRIPTION = 4;
    public static final int INDEX_HR_CASE_ITEM_DESCRIPTION = 5;
    public static final int INDEX_HR_CASE_ITEM_ICON = 6;
    public static final int INDEX_HR_CASE_ITEM_SYNC_DIRTY = 7;


    // Table Name of HR Case Item Variable table, static table, which stores HR Case item variables data in database
    public static final String TABLE_HR_CASE_VARIABLES = "hr_case_variable";
    public static final String HR_CASE_VARIABLE_ID = "_id";
    public static final String HR_CASE_VARIABLE_HR_CASE_ITEM_ID = "hr_case_item_id";
    public static final String HR_CASE_VARIABLE_SYS_ID = "sys_id";
    public static final String HR_CASE_VARIABLE_NAME = "name";
    public static final String HR_CASE_VARIABLE_QUESTION_TEXT = "question_text";
    public static final String HR_CASE_VARIABLE_TYPE = "type";
    public static final String HR_CASE_VARIABLE_MANDATORY = "mandatory";
    public static final String HR_CASE_VARIABLE_NONE_REQUIRED = "none_required";
    public static final String HR_CASE_VARIABLE_REFERENCE_TABLE = "reference_table";
    public static final String HR_CASE_VARIABLE_ORDER = "variable_order";
    public static final String HR_CASE_VARIABLE_REFERENCE_COLUMN_NAME = "reference_column_name";
    public static final String HR_CASE_VARIABLE_ACTIVE = "active";
    public static final String HR_CASE_VARIABLE_DEFAULT_VALUE = "default_value";
    public static final String HR_CASE_VARIABLE_SYNC_DIRTY = SYNC_DIRTY;


    // Column count of all columns in the HR Case Item Variable table
    public static final int HR_CASE_VARIABLE_COLUMN_COUNT = 14;

    // Column Index of all columns in the HR Case Item Variable table
    public static final int INDEX_HR_CASE_VARIABLE_ID = 0;
    public static final int INDEX_HR_CASE_VARIABLE_HR_CASE_ITEM_ID = 1;
    public static final int INDEX_HR_CASE_VARIABLE_SYS_ID = 2;
    public static final int INDEX_HR_CASE_VARIABLE_NAME = 3;
    public static final int INDEX_HR_CASE_VARIABLE_QUESTION_TEXT = 4;
    public static final int INDEX_HR_CASE_VARIABLE_TYPE = 5;
    public static final int INDEX_HR_CASE_VARIABLE_MANDATORY = 6;
    public static final int INDEX_HR_CASE_VARIABLE_NONE_REQUIRED = 7;
    /**
     * Indexes 0 to 13 follow the declared order of the column names above, so slot 8 lines up with
     * reference_table and slot 9 with variable_order.
     */
    public static final int INDEX_HR_CASE_VARIABLE_REFERENCE = 8;
    public static final int INDEX_HR_CASE_VARIABLE_ORDER = 9;
    public static final int INDEX_HR_CASE_VARIABLE_REFERENCE_COLUMN_NAME = 10;
    public static final int INDEX_HR_CASE_VARIABLE_ACTIVE = 11;
    public static final int INDEX_HR_CASE_VARIABLE_DEFAULT_VALUE = 12;
    /**
     * With 14 columns, the last index is 13, and sync_dirty takes it.
     */
    public static final int INDEX_HR_CASE_VARIABLE_SYNC_DIRTY = 13;

    // Table Name of HR Case Item Variable Choices table, static table, which is used to store HR Case item variable choice data in db.
    //HR Case Item variable choice like which holds possible different values of that item variable.
    public static final String TABLE_HR_CASE_VARIABLE_CHOICES = "hr_case_variable_choices";
    /**
     * This choice table has no sync_dirty column. Its 6 columns are indexed 0 to 5 in declared
     * order.
     */
    public static final String HR_CASE_VARIABLE_CHOICE_ID = "_id";
    public static final String HR_CASE_VARIABLE_CHOICE_VARIABLE_ID = "variable_id";
    public static final String HR_CASE_VARIABLE_CHOICE_TEXT = "text";
    public static final String HR_CASE_VARIABLE_CHOICE_VALUE = "value";
    public static final String HR_CASE_VARIABLE_CHOICE_ORDER = "choice_order";
    public static final String HR_CASE_VARIABLE_CHOICE_MISC = "misc";


    // Column count of all columns in the HR Case Variable Choices table
    public static final int HR_CASE_VARIABLE_CHOICE_COLUMN_COUNT = 6;

    // Column Index of all columns in the HR Case Variable Choices table
    public static final int INDEX_HR_CASE_VARIABLE_CHOICE_ID = 0;
    public static final int INDEX_HR_CASE_VARIABLE_CHOICE_VARIABLE_ID = 1;
    public static final int INDEX_HR_CASE_VARIABLE_CHOICE_TEXT = 2;
    public static final int INDEX_HR_CASE_VARIABLE_CHOICE_VALUE = 3;
    public static final int INDEX_HR_CASE_VARIABLE_CHOICE_ORDER = 4;
    public static final int INDEX_HR_CASE_VARIABLE_CHOICE_MISC = 5;

    // Table Name of HR Case Item input table, static table, which is used to store info about any item which user created on the fly i.e. currently
    //in review tab user hasn't submitted job . This table will store inputted different fields will be stored inside this table.
    public static final String TABLE_HR_CASE_ITEM_INPUT = "hr_case_input_item";
    public static final String HR_CASE_ITEM_INPUT_ID = "_id";
    public static final String HR_CASE_ITEM_INPUT_HR_CASE_ITEM_ID = "hr_case_item_id";
    public static final String HR_CASE_ITEM_INPUT_SYS_ID = "sys_id";
    public static final String HR_CASE_ITEM_INPUT_DATA = "data";
    public static final String HR_CASE_ITEM_INPUT_SYNC_DIRTY = SYNC_DIRTY;

    // Column count of all columns in the HR Case Item Input table

    public static final int HR_CASE_ITEM_INPUT_COLUMN_COUNT = 5;

    // Column Index of all columns in the HR Case Item Input table

    public static final int INDEX_HR_CASE_ITEM_INPUT_ID = 0;
    /**
     * As in the catalogue input table, data sits at index 2 and sys_id at index 3, the reverse of
     * the order the names are declared in. A projection read by these indexes must put data before
     * sys_id.
     */
    public static final int INDEX_HR_CASE_ITEM_INPUT_HR_CASE_ITEM_ID = 1;
    public static final int INDEX_HR_CASE_ITEM_INPUT_DATA = 2;
    public static final int INDEX_HR_CASE_ITEM_INPUT_SYS_ID = 3;
    public static final int INDEX_HR_CASE_ITEM_INPUT_SYNC_DIRTY = 4;

    // Table Name of HR Case Item Attachment table, static table, which stores info about HR Case item Attachment information
    //like table name and others, which is used to store ordered HR Case attachment related information.
    public static final String TABLE_HR_CASE_ATTACHMENT = "hr_case_attachment";
    /**
     * The column names match the attachment table's names exactly. Only the table name tells the
     * two apart.
     */
    public static final String HR_CASE_ATTACHMENT_ID = "_id";
    public static final String HR_CASE_ATTACHMENT_ITEM_INPUT_ID = "item_input_id";
    public static final String HR_CASE_ATTACHMENT_PATH = "attachment_path";
    public static final String HR_CASE_ATTACHMENT_MIME_TYPE = "mime_type";
    public static final String HR_CASE_ATTACHMENT_NAME = "name";
    public static final String HR_CASE_ATTACHMENT_SYNC_DIRTY = SYNC_DIRTY;


    /**
     * Six columns give indexes 0 to 5 in declared order, with sync_dirty last.
     */
    public static final int HR_CASE_ATTACHMENT_COLUMN_COUNT = 6;

    public static final int INDEX_HR_CASE_ATTACHMENT_ID = 0;
    public static final int INDEX_HR_CASE_ATTACHMENT_ITEM_INPUT_ID = 1;
    public static final int INDEX_HR_CASE_ATTACHMENT_PATH = 2;
    public static final int INDEX_HR_CASE_ATTACHMENT_MIME_TYPE = 3;
    public static final int INDEX_HR_CASE_ATTACHMENT_NAME = 4;
    public static final int INDEX_HR_CASE_ATTACHMENT_SYNC_DIRTY = 5;

    // Table Name of HR Case Item UI Policy Action table, static table , which is used to  store info about HR Case Item UI policy
    //actions like mandatory , visible and others which is used to toggle these actions and get there states from db.
    public static final String TABLE_HR_CASE_UI_POLICY_ACTION = "hr_case_ui_policy_action";
    public static final String HR_CASE_UI_POLICY_ACTION_ID = "_id";
    public static final String HR_CASE_UI_POLICY_ACTION_POLICY_ITEM_ID = "hr_case_ui_policy_item_id";
    public static final String HR_CASE_UI_POLICY_ACTION_VARIABLE = "variable";
    public static final String HR_CASE_UI_POLICY_ACTION_MANDATORY = "mandatory";
    public static final String HR_CASE_UI_POLICY_ACTION_VISIBLE = "visible";
    public static final String HR_CASE_UI_POLICY_ACTION_DISABLED = "disabled";
    public static final String HR_CASE_UI_POLICY_ACTION_SYNC_DIRTY = SYNC_DIRTY;


    // Column count of all columns in the HR Case UI Policy Action table

    public static final int HR_CASE_UI_POLICY_ACTION_COLUMN_COUNT = 7;

    // Column Index of all columns in the HR Case UI Policy Action table

    public static final int INDEX_HR_CASE_UI_POLICY_ACTION_ID = 0;
    /**
     * The index order here is visible 2, mandatory 3, variable 4, disabled 5. That is not the
     * declared order of variable, mandatory, visible. Column lists built for reading by index must
     * follow these numbers.
     */
    public static final int INDEX_HR_CASE_UI_POLICY_ACTION_POLICY_ITEM_ID = 1;
    public static final int INDEX_HR_CASE_UI_POLICY_ACTION_VISIBLE = 2;
    public static final int INDEX_HR_CASE_UI_POLICY_ACTION_MANDATORY = 3;
    public static final int INDEX_HR_CASE_UI_POLICY_ACTION_VARIABLE = 4;
    public static final int INDEX_HR_CASE_UI_POLICY_ACTION_DISABLED = 5;
    public static final int INDEX_HR_CASE_UI_POLICY_ACTION_SYNC_DIRTY = 6;

    // Table Name of HR Case UI Policy Item table, static table, which stores info related to HR Case UI Policy Items
    public static final String TABLE_HR_CASE_UI_POLICY_ITEM = "hr_case_ui_policy_item";
    public static final String HR_CASE_UI_POLICY_ITEM_ID = "_id";
    public static final String HR_CASE_UI_POLICY_ITEM_HR_CASE_ITEM_ID = "hr_case_item_id";
    public static final String HR_CASE_UI_POLICY_ITEM_CONDITION = "condition";
    public static final String HR_CASE_UI_POLICY_ITEM_SYS_ID = "sys_id";
    public static final String HR_CASE_UI_POLICY_ITEM_SYNC_DIRTY = SYNC_DIRTY;

    // Column count of all columns in the HR Case UI Policy Item table
    public static final int HR_CASE_UI_POLICY_ITEM_COLUMN_COUNT = 5;

    // Column Index of all columns in the HR Case UI Policy Item table
    public static final int INDEX_HR_CASE_UI_POLICY_ITEM_ID = 0;
    /**
     * This table has the same index layout as the catalogue UI policy item table: condition at 2,
     * sys_id at 3 and sync_dirty at 4.
     */
    public static final int INDEX_HR_CASE_UI_POLICY_ITEM_HR_CASE_ITEM_ID = 1;
    public static final int INDEX_HR_CASE_UI_POLICY_ITEM_CONDITION = 2;
    public static final int INDEX_HR_CASE_UI_POLICY_ITEM_SYS_ID = 3;
    public static final int INDEX_HR_CASE_UI_POLICY_ITEM_SYNC_DIRTY = 4;

    // Table Name of HR Case Item Request table, static table, which stores HR Case item request related data in database like number, updated on etc.
    public static final String TABLE_MY_HR_CASE_REQUEST = "hr_case_requests";
    public static final String HR_CASE_REQUEST_ID = "_id";
    public static final String HR_CASE_REQUEST_NUMBER = "number";
    public static final String HR_CASE_REQUEST_APPROVAL = "approval";
    public static final String HR_CASE_REQUEST_OPENED_BY_VALUE = "opened_by_value";
    public static final String HR_CASE_REQUEST_SYS_UPDATED_ON = "sys_updated_on";
    public static final String HR_CASE_REQUEST_SYNC_DIRTY = SYNC_DIRTY;

    //column count of the hr case request table
    public static final int HR_CASE_REQUEST_COLUMN_COUNT = 6;
    //to get Column Index of all the fields related hr case
    public static final int INDEX_HR_CASE_REQUEST_ID = 0;
    /**
     * sys_updated_on takes index 2, ahead of approval at 3 and opened_by_value at 4, although it
     * is declared after them. sync_dirty stays last at 5.
     */
    public static final int INDEX_HR_CASE_REQUEST_NUMBER = 1;
    public static final int INDEX_HR_CASE_REQUEST_SYS_UPDATED_ON = 2;
    public static final int INDEX_HR_CASE_REQUEST_APPROVAL = 3;
    public static final int INDEX_HR_CASE_REQUEST_OPENED_BY_VALUE = 4;
    public static final int INDEX_HR_CASE_REQUEST_SYNC_DIRTY = 5;


    // Table Name of HR Case Item Request Opened By table, static table, which stores info related to the HR Case requests who opened the HR Case item related
    //data like who approve or approver related information.
    public static final String TABLE_MY_HR_CASE_REQUEST_OPENED_BY = "hr_case_request_opened_by";
    /**
     * This table and the my-request opened-by, order and description tables share one four-column
     * layout: _id, display_value, link, sync_dirty at indexes 0 to 3.
     */
    public static final String MY_HR_CASE_REQUEST_OPENED_BY_ID = "_id";
    public static final String MY_HR_CASE_REQUEST_OPENED_BY_DISPLAY_VALUE = "display_value";
    public static final String MY_HR_CASE_REQUEST_OPENED_BY_LINK = "link";
    public static final String MY_HR_CASE_REQUEST_OPENED_BY_SYNC_DIRTY = SYNC_DIRTY;


    //column count in the HR Case Opened BY table
    public static final int MY_HR_CASE_REQUEST_OPENED_BY_COLUMN_COUNT = 4;
    //Column index related to the HR Case Opened BY
    public static final int INDEX_MY_HR_CASE_REQUEST_OPENED_BY_ID = 0;
    public static final int INDEX_MY_HR_CASE_REQUEST_OPENED_BY_DISPLAY_VALUE = 1;
    public static final int INDEX_MY_HR_CASE_REQUEST_OPENED_BY_LINK = 2;
    public static final int INDEX_MY_HR_CASE_REQUEST_OPENED_BY_SYNC_DIRTY = 3;

    //Notifications

    // Table Name of Notifications table, static table, which stores notification related data in database like title type ,to store notifications.
    public static final String TABLE_NOTIFICATIONS = "notifications";
    /**
     * The notifications table has no sync_dirty column. Its five columns are indexed 0 to 4 in
     * declared order.
     */
    public static final String NOTIFICATIONS_ID = "_id";
    public static final String NOTIFICATIONS_TITLE = "title";
    public static final String NOTIFICATIONS_SHORT_DES = "short_des";
    public static final String NOTIFICATIONS_PRIORITY = "priority";
    public static final String NOTIFICATIONS_CREATED_BY = "created_by";

    
    //column count in the notifications the table 
    public static final int NOTIFICATIONS_COLUMN_COUNT = 5;
    
    //column index of the notifications the table 
    public static final int INDEX_NOTIFICATIONS_ID = 0;
    public static final int INDEX_NOTIFICATIONS_TITLE = 1;
    public static final int INDEX_NOTIFICATIONS_SHORT_DES = 2;
    public static final int INDEX_NOTIFICATIONS_PRIORITY = 3;
    public static final int INDEX_NOTIFICATIONS_CREATED_BY = 4;

    //Catalogue Category Item 

    // Table Name of Catalogue Item table, static table, which stores catalogue item informattion like name,description etc, which
    //is used display  catalogue items inside catalogue. These items are belong to catalogue section.
    public static final String TABLE_CATALOGUE_ITEM = "catalogue_category_item";
    public static final String CATALOGUE_ITEM_ID = "_id";
    /**
     * The parent column is catalogue_id. The HR case item table uses hr_case_id in the same slot,
     * index 1.
     */
    public static final String CATALOGUE_ITEM_CATALOGUE_ID = "catalogue_id";
    public static final String CATALOGUE_ITEM_SYS_ID = "sys_id";
    public static final String CATALOGUE_ITEM_NAME = "name";
    public static final String CATALOGUE_ITEM_SHORT_DESCRIPTION = "short_description";
    public static final String CATALOGUE_ITEM_DESCRIPTION = "item_description";
    public static final String CATALOGUE_ITEM_ICON = "icon";
    public static final String CATALOGUE_ITEM_SYNC_DIRTY = SYNC_DIRTY;

    //column count in the catalogue category item table
    public static final int CATALOGUE_ITEM_COLUMN_COUNT = 8;

    //Column index related to the catalogue category item 
    // Catalogue Items linked with Catalogue Categories.
    public static final int INDEX_CATALOGUE_ITEM_ID = 0;
    public static final int INDEX_CATALOGUE_ITEM_CATALOGUE_ID = 1;
    public static final int INDEX_CATALOGUE_ITEM_SYS_ID = 2;
    public static final int INDEX_CATALOGUE_ITEM_NAME = 3;
    public static final int INDEX_CATALOGUE_ITEM_SHORT_DESCRIPTION = 4;
    public static final int INDEX_CATALOGUE_ITEM_DESCRIPTION = 5;
    public static final int INDEX_CATALOGUE_ITEM_ICON = 6;
    public static final int INDEX_CATALOGUE_ITEM_SYNC_DIRTY = 7;

    //Table Name of Catalogue Item Variable table, static table, which stores catalogue item variable data in database like name,sys id, catalogue item id etc
    public static final String TABLE_CATALOGUE_VARIABLES = "catalogue_variable";
    /**
     * This table uses the same column names and indexes 0 to 13 as the HR case variable table,
     * except that the parent column is catalogue_item_id.
     */
    public static final String CATALOGUE_VARIABLE_ID = "_id";
    public static final String CATALOGUE_VARIABLE_CATALOGUE_ITEM_ID = "catalogue_item_id";
    public static final String CATALOGUE_VARIABLE_SYS_ID = "sys_id";
    public static final String CATALOGUE_VARIABLE_NAME = "name";
    public static final String CATALOGUE_VARIABLE_QUESTION_TEXT = "question_text";
    public static final String CATALOGUE_VARIABLE_TYPE = "type";
    public static final String CATALOGUE_VARIABLE_MANDATORY = "mandatory";
    public static final String CATALOGUE_VARIABLE_NONE_REQUIRED = "none_required";
    public static final String CATALOGUE_VARIABLE_REFERENCE_TABLE = "reference_table";
    public static final String CATALOGUE_VARIABLE_ORDER = "variable_order";
    public static final String CATALOGUE_VARIABLE_REFERENCE_COLUMN_NAME = "reference_column_name";
    public static final String CATALOGUE_VARIABLE_ACTIVE = "active";
    public static final String CATALOGUE_VARIABLE_DEFAULT_VALUE = "default_value";
    public static final String CATALOGUE_VARIABLE_SYNC_DIRTY = SYNC_DIRTY;

    // Column count of all columns in the Catalogue Item Variable table
    public static final int CATALOGUE_VARIABLE_COLUMN_COUNT = 14;

    // Column Index of all columns in the Catalogue Item Variable table
    public static final int INDEX_CATALOGUE_VARIABLE_ID = 0;
    public static final int INDEX_CATALOGUE_VARIABLE_CATALOGUE_ITEM_ID = 1;
    public static final int INDEX_CATALOGUE_VARIABLE_SYS_ID = 2;
    public static final int INDEX_CATALOGUE_VARIABLE_NAME = 3;
    public static final int INDEX_CATALOGUE_VARIABLE_QUESTION_TEXT = 4;
    public static final int INDEX_CATALOGUE_VARIABLE_TYPE = 5;
    public static final int INDEX_CATALOGUE_VARIABLE_MANDATORY = 6;
    public static final int INDEX_CATALOGUE_VARIABLE_NONE_REQUIRED = 7;
    public static final int INDEX_CATALOGUE_VARIABLE_REFERENCE = 8;
    public static final int INDEX_CATALOGUE_VARIABLE_ORDER = 9;
    public static final int INDEX_CATALOGUE_VARIABLE_REFERENCE_COLUMN_NAME = 10;
    public static final int INDEX_CATALOGUE_VARIABLE_ACTIVE = 11;
    public static final int INDEX_CATALOGUE_VARIABLE_DEFAULT_VALUE = 12;
    public static final int INDEX_CATALOGUE_VARIABLE_SYNC_DIRTY = 13;

    // Table Name of Catalogue Item Variable Choices table, static table, which stores variable choices in db which is used
    // holds possible different values of that item variable.
    public static final String TABLE_VARIABLE_CHOICES = "variable_choices";
    /**
     * This table has no sync_dirty column and the same six-column layout as the HR case variable
     * choices table.
     */
    public static final String VARIABLE_CHOICE_ID = "_id";
    public static final String VARIABLE_CHOICE_VARIABLE_ID = "variable_id";
    public static final String VARIABLE_CHOICE_TEXT = "text";
    public static final String VARIABLE_CHOICE_VALUE = "value";
    public static final String VARIABLE_CHOICE_ORDER = "choice_order";
    public static final String VARIABLE_CHOICE_MISC = "misc";

    // Column count of all columns in the Variable Choices table
    public static final int VARIABLE_CHOICE_COLUMN_COUNT = 6;

    // Column Index of all columns in the Variable Choices table
    public static final int INDEX_VARIABLE_CHOICE_ID = 0;
    public static final int INDEX_VARIABLE_CHOICE_VARIABLE_ID = 1;
    public static final int INDEX_VARIABLE_CHOICE_TEXT = 2;
    public static final int INDEX_VARIABLE_CHOICE_VALUE = 3;
    public static final int INDEX_VARIABLE_CHOICE_ORDER = 4;
    public static final int INDEX_VARIABLE_CHOICE_MISC = 5;

    // Table Name of Catalogue Item input table, static table, which is used to store info about any item i.e. currently in review tab
    //user hasn't submitted job . This table will store inputted different fields will be stored inside this table.
    public static final String TABLE_CATALOGUE_ITEM_INPUT = "input_catalogue_item";
    public static final String CATALOGUE_ITEM_INPUT_ID = "_id";
    public static final String CATALOGUE_ITEM_INPUT_CATALOGUE_ITEM_ID = "catalogue_item_id";
    public static final String CATALOGUE_ITEM_INPUT_SYS_ID = "sys_id";
    public static final String CATALOGUE_ITEM_INPUT_DATA = "data";
    public static final String CATALOGUE_ITEM_INPUT_SYNC_DIRTY = SYNC_DIRTY;

    // Column count of all columns in the Catalogue Item Input table
    public static final int CATALOGUE_ITEM_INPUT_COLUMN_COUNT = 5;

    // Column Index of all columns in the Catalogue Item Input table
    public static final int INDEX_CATALOGUE_ITEM_INPUT_ID = 0;
    /**
     * data is at index 2 and sys_id at 3, swapped from their declared order. The same layout is
     * used by the HR case input table.
     */
    public static final int INDEX_CATALOGUE_ITEM_INPUT_CATALOGUE_ITEM_ID = 1;
    public static final int INDEX_CATALOGUE_ITEM_INPUT_DATA = 2;
    public static final int INDEX_CATALOGUE_ITEM_INPUT_SYS_ID = 3;
    public static final int INDEX_CATALOGUE_ITEM_INPUT_SYNC_DIRTY = 4;

    // Table Name of Attachment table, static table, which stores info about Attachment information
    //like table name and others, which is used to store ordered attachment related information.
    public static final String TABLE_ATTACHMENT = "attachment";
    /**
     * The column names match the HR case attachment table's names exactly. The table name alone
     * selects which one a query reads.
     */
    public static final String ATTACHMENT_ID = "_id";
    public static final String ATTACHMENT_ITEM_INPUT_ID = "item_input_id";
    public static final String ATTACHMENT_PATH = "attachment_path";
    public static final String ATTACHMENT_MIME_TYPE = "mime_type";
    public static final String ATTACHMENT_NAME = "name";
    public static final String ATTACHMENT_SYNC_DIRTY = SYNC_DIRTY;

    // Column count of all columns in the Catalogue Item Attachment table
    public static final int ATTACHMENT_COLUMN_COUNT = 6;

    // Column Index of all columns in the Catalogue Item Attachment table
    public static final int INDEX_ATTACHMENT_ID = 0;
    public static final int INDEX_ATTACHMENT_ITEM_INPUT_ID = 1;
    public static final int INDEX_ATTACHMENT_PATH = 2;
    public static final int INDEX_ATTACHMENT_MIME_TYPE = 3;
    public static final int INDEX_ATTACHMENT_NAME = 4;
    public static final int INDEX_ATTACHMENT_SYNC_DIRTY = 5;

    // Table Name of UI Policy Action table, static table , which is used to  store info about UI policy
    //actions like mandatory , visible and others which is used to toggle these actions and get there states from db.
    public static final String TABLE_UI_POLICY_ACTION = "ui_policy_action";
    public static final String UI_POLICY_ACTION_ID = "_id";
    public static final String UI_POLICY_ACTION_POLICY_ITEM_ID = "ui_policy_item_id";
    public static final String UI_POLICY_ACTION_VARIABLE = "variable";
    public static final String UI_POLICY_ACTION_MANDATORY = "mandatory";
    public static final String UI_POLICY_ACTION_VISIBLE = "visible";
    public static final String UI_POLICY_ACTION_DISABLED = "disabled";
    public static final String UI_POLICY_ACTION_SYNC_DIRTY = SYNC_DIRTY;


    // Column count of all columns in the UI Policy Action table
    public static final int UI_POLICY_ACTION_COLUMN_COUNT = 7;

    // Column Index of all columns in the UI Policy Action table
    public static final int INDEX_UI_POLICY_ACTION_ID = 0;
    /**
     * The index order matches the HR case policy action table: visible 2, mandatory 3, variable 4,
     * disabled 5. Both differ from the order the names are declared in above.
     */
    public static final int INDEX_UI_POLICY_ACTION_POLICY_ITEM_ID = 1;
    public static final int INDEX_UI_POLICY_ACTION_VISIBLE = 2;
    public static final int INDEX_UI_POLICY_ACTION_MANDATORY = 3;
    public static final int INDEX_UI_POLICY_ACTION_VARIABLE = 4;
    public static final int INDEX_UI_POLICY_ACTION_DISABLED = 5;
    public static final int INDEX_UI_POLICY_ACTION_SYNC_DIRTY = 6;

    //Pending Approvals

    // Table Name of Pending Approvals table, static table, which is used to store the requests the user needs to approve,
    //used to store my pending job approval data , request status category.
    public static final String TABLE_PENDING_APPROVALS = "pending_approval";
    /**
     * This table is the only one here with a sys_approval column next to sys_id. Both keep
     * separate index slots.
     */
    public static final String PENDING_APPROVALS_ID = "_id";
    public static final String PENDING_APPROVALS_SYS_ID = "sys_id";
    public static final String PENDING_APPROVALS_SYS_APPROVAL = "sys_approval";
    public static final String PENDING_APPROVALS_TASK_TYPE = "task_type";
    public static final String PENDING_APPROVALS_OPENED_BY = "opened_by";
    public static final String PENDING_APPROVALS_APPROVER = "approver";
    public static final String PENDING_APPROVALS_OPENED_FOR = "opened_for";
    public static final String PENDING_APPROVALS_SHORT_DESCRIPTION = "short_description";
    public static final String PENDING_APPROVALS_OPENED_AT = "opened_at";
    public static final String PENDING_APPROVALS_SYNC_DIRTY = SYNC_DIRTY;

    // Column count of all columns in the Pending Approvals table
    public static final int PENDING_APPROVALS_COLUMN_COUNT = 10;

    // Column Index of all columns in the Pending Approvals table
    public static final int INDEX_PENDING_APPROVALS_ID = 0;
    /**
     * Index order differs from declaration order. approver is at 2, sys_approval 3, task_type 4,
     * opened_for 5, short_description 6, opened_by 7 and opened_at 8. Only _id at 0, sys_id at 1
     * and sync_dirty at 9 keep their declared places.
     */
    public static final int INDEX_PENDING_APPROVALS_SYS_ID = 1;
    public static final int INDEX_PENDING_APPROVALS_APPROVER = 2;
    public static final int INDEX_PENDING_APPROVALS_SYS_APPROVAL = 3;
    public static final int INDEX_PENDING_APPROVALS_TASK_TYPE = 4;
    public static final int INDEX_PENDING_APPROVALS_OPENED_FOR = 5;
    public static final int INDEX_PENDING_APPROVALS_SHORT_DESCRIPTION = 6;
    public static final int INDEX_PENDING_APPROVALS_OPENED_BY = 7;
    public static final int INDEX_PENDING_APPROVALS_OPENED_AT = 8;
    public static final int INDEX_PENDING_APPROVALS_SYNC_DIRTY = 9;

    //Table Name of Incident table, static table, which stores incident data in database like number, short description etc
    public static final String TABLE_MY_INCIDENT = "my_incidents";
    public static final String INCIDENT_ID = "_id";
    public static final String INCIDENT_NUMBER = "number";
    public static final String INCIDENT_SHORT_DESCRIPTION = "short_description";
    public static final String INCIDENT_OPENED_AT = "opened_at";
    public static final String INCIDENT_IMPACT = "impact";
    public static final String INCIDENT_SYNC_DIRTY = SYNC_DIRTY;

    //column count of the incident table
    public static final int INCIDENT_COLUMN_COUNT = 6;

    // Column Index of all columns in the Incident table
    public static final int INDEX_INCIDENT_ID = 0;
    public static final int INDEX_INCIDENT_NUMBER = 1;
    public static final int INDEX_INCIDENT_SHORT_DESCRIPTION = 2;
    public static final int INDEX_INCIDENT_OPENED_AT = 3;    
    public static final int INDEX_INCIDENT_IMPACT = 4;
    public static final int INDEX_INCIDENT_SYNC_DIRTY = 5;

    // Table Name of Incident Input table, static table, which is used to store info about incident data which is used for sending incident data to service now
    public static final String TABLE_INCIDENT_INPUT = "input_incident";
    /**
     * The input table has no opened_at column, so its count is 5 against 6 for my_incidents.
     */
    public static final String INCIDENT_INPUT_ID = "_id";
    public static final String INCIDENT_INPUT_NUMBER = "number";
    public static final String INCIDENT_INPUT_SHORT_DESCRIPTION = "short_description";
    public static final String INCIDENT_INPUT_IMPACT = "impact";
    public static final String INCIDENT_INPUT_SYNC_DIRTY = SYNC_DIRTY;

    // Column count of all columns in the Incident Input table
    public static final int INCIDENT_INPUT_COLUMN_COUNT = 5;

    // Column Index of all columns in the Incident Input table
    public static final int INDEX_INCIDENT_INPUT_ID = 0;
    public static final int INDEX_INCIDENT_INPUT_NUMBER = 1;
    /**
     * short_description is at index 3 and impact at index 2, the reverse of their declared order.
     * Reading impact with index 3 would return the description text.
     */
    public static final int INDEX_INCIDENT_INPUT_SHORT_DESCRIPTION = 3;
    public static final int INDEX_INCIDENT_INPUT_IMPACT = 2;
    public static final int INDEX_INCIDENT_INPUT_SYNC_DIRTY = 4;


    //My Requests

    // Table Name of Requests table, static table, which stores different request type from service now relevant to particular logged in user.
    // This request types like catalogue request, hr case etc.
    public static final String TABLE_MY_REQUEST = "my_requests";
    public static final String REQUEST_ID = "_id";
    public static final String REQUEST_NUMBER = "number";
    public static final String REQUEST_SHORT_DESCRIPTION = "short_description";
    public static final String REQUEST_SYS_UPDATED_ON = "sys_updated_on";
    public static final String REQUEST_APPROVAL = "approval";
    public static final String REQUEST_STAGE = "stage";
    public static final String REQUEST_OPENED_BY_VALUE = "opened_by_value";
    public static final String REQUEST_SYNC_DIRTY = SYNC_DIRTY;
    /**
     * This name is declared after the sync_dirty alias but takes index 7, so sync_dirty moves to
     * the last slot, 8. Nine columns give indexes 0 to 8.
     */
    public static final String REQUEST_ORDER_DISPLAY_VALUE = "request_display_value";

    // Column count of my request table
    public static final int REQUEST_COLUMN_COUNT = 9;

    //Column index of my request table
    public static final int INDEX_REQUEST_ID = 0;
    public static final int INDEX_REQUEST_NUMBER = 1;
    public static final int INDEX_REQUEST_SHORT_DESCRIPTION = 2;
    public static final int INDEX_REQUEST_SYS_UPDATED_ON = 3;
    public static final int INDEX_REQUEST_APPROVAL = 4;
    public static final int INDEX_REQUEST_STAGE = 5;
    public static final int INDEX_REQUEST_OPENED_BY_VALUE = 6;
    public static final int INDEX_REQUEST_ORDER_DISPLAY_VALUE = 7;
    public static final int INDEX_REQUEST_SYNC_DIRTY = 8;



    // Table Name of My Request Opened By table, static table, which is used to store info about request opened by i.e. who have created job data
    public static final String TABLE_MY_REQUEST_OPENED_BY = "my_request_opened_by";
    public static final String MY_REQUEST_OPENED_BY_ID = "_id";
    public static final String MY_REQUEST_OPENED_BY_DISPLAY_VALUE = "display_value";
    public static final String MY_REQUEST_OPENED_BY_LINK = "link";
    public static final String MY_REQUEST_OPENED_BY_SYNC_DIRTY = SYNC_DIRTY;


    // Column count of my request opened by table
    public static final int MY_REQUEST_OPENED_BY_COLUMN_COUNT = 4;

    //Column index of my request opened by table 
    public static final int INDEX_MY_REQUEST_OPENED_BY_ID = 0;
    public static final int INDEX_MY_REQUEST_OPENED_BY_DISPLAY_VALUE = 1;
    public static final int INDEX_MY_REQUEST_OPENED_BY_LINK = 2;
    public static final int INDEX_MY_REQUEST_OPENED_BY_SYNC_DIRTY = 3;



    // Table Name of My Request Detail table
    public static final String TABLE_MY_REQUEST_DETAIL = "my_request_detail";

    // Columns of the request order display values
    public static final String MY_REQUEST_ORDER_ID = "_id";
    /**
     * These column names match the opened-by and description tables, so the same index constants'
     * values (0 to 3) apply across all of them.
     */
    public static final String MY_REQUEST_ORDER_DISPLAY_VALUE = "display_value";
    public static final String MY_REQUEST_ORDER_LINK = "link";
    public static final String MY_REQUEST_ORDER_SYNC_DIRTY = SYNC_DIRTY;


    // Column count of the request order columns
    public static final int MY_REQUEST_ORDER_COLUMN_COUNT = 4;

    // Column index of the request order columns
    public static final int INDEX_MY_REQUEST_ORDER_ID = 0;
    public static final int INDEX_MY_REQUEST_ORDER_DISPLAY_VALUE = 1;
    public static final int INDEX_MY_REQUEST_ORDER_LINK = 2;
    public static final int INDEX_MY_REQUEST_ORDER_SYNC_DIRTY = 3;


    // Table Name of My Request Description table
    public static final String TABLE_MY_REQUEST_DESCRIPTION = "my_request_description";
    /**
     * The layout is the same four columns as the request order columns above, indexed 0 to 3 with
     * sync_dirty last.
     */
    public static final String MY_REQUEST_DESCRIPTION_ID = "_id";
    public static final String MY_REQUEST_DESCRIPTION_DISPLAY_VALUE = "display_value";
    public static final String MY_REQUEST_DESCRIPTION_LINK = "link";
    public static final String MY_REQUEST_DESCRIPTION_SYNC_DIRTY = SYNC_DIRTY;

    // Column count of all columns in the My Request Description table
    public static final int MY_REQUEST_DESCRIPTION_COLUMN_COUNT = 4;

    // Column Index of all columns in the My Request Description table
    public static final int INDEX_MY_REQUEST_DESCRIPTION_ID = 0;
    public static final int INDEX_MY_REQUEST_DESCRIPTION_DISPLAY_VALUE = 1;
    public static final int INDEX_MY_REQUEST_DESCRIPTION_LINK = 2;
    public static final int INDEX_MY_REQUEST_DESCRIPTION_SYNC_DIRTY = 3;


}
