/*
 * Stores and looks up chat bot user records in the chat_bot_user SQLite table, using the
 * application's shared database handle. Writes turn a ChatBotUser into ContentValues holding
 * sys_id and name, and reads rebuild one from a cursor row through its builder, so both directions
 * must agree with the table's columns. Every method first fetches the database and returns a
 * sentinel (-1 or null) when it is unavailable instead of throwing. Rows here carry no sync flag,
 * so saves and deletes act on the table directly.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.ChatBotUser;

import java.util.List;

public class ChatBotUserManager implements DBConstants {
    public static long save(ChatBotUser chatBotUser) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // insert returns the new row id, or -1 if the insert fails. Either value is copied
            // into the model so that later update or delete calls target that row.
            long id = db.insert("chat_bot_user", null, getContentValues(chatBotUser));
            chatBotUser.setId(id);
            return id;
        }
        return -1;
    }

    public static int delete(ChatBotUser chatBotUser) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // Returns the number of rows removed, so 0 means no row had this _id. -1 is reserved
            // for a missing database.
            return db.delete("chat_bot_user", "_id=" + chatBotUser.getId(), null);
        }
        return -1;
    }

    public static int update(ChatBotUser chatBotUser) {
        return update(chatBotUser,null);
    }

    public static int update(ChatBotUser chatBotUser,List<String> fieldName) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // A null or empty field list rewrites both columns. Otherwise only the listed names
            // are written, and any other name is skipped.
            if (fieldName == null || fieldName.size() == 0) {
                return db.update("chat_bot_user", getContentValues(chatBotUser), "_id=" + chatBotUser.getId(), null);
            } else {
                ContentValues contentValues = new ContentValues(fieldName.size());
                for (int i = 0; i < fieldName.size(); ++i) {
                    String field = fieldName.get(i);
                    if ("sys_id".equals(field)) {
                        contentValues.put("sys_id",chatBotUser.getUserSysId());
                    } else if ("name".equals(field)) {
                        contentValues.put("name",chatBotUser.getName());
                    }
                }
                return db.update("chat_bot_user", contentValues, "_id=" + chatBotUser.getId(), null);
            }
        }
        return -1;
    }

    public static ChatBotUser getChatBotUsersByUserSysId(String sysId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        ChatBotUser chatBotUser = null;
        if (db != null) {
            // String.valueOf turns a null sysId into the text "null", so a null argument matches
            // no row whose sys_id is NULL. When several rows share the value, only the first is
            // built.
            Cursor cursor = db.rawQuery("select * from chat_bot_user where sys_id=?", new String[]{String.valueOf(sysId)});
            if (cursor.moveToFirst()) {
                ChatBotUser.ChatBotUserBuilder chatBotUserBuilder = ChatBotUser.ChatBotUserBuilder.aChatBotUser();
                fillAllChatBotUserDetails(cursor, chatBotUserBuilder);
                chatBotUser = chatBotUserBuilder.build();
            }
            cursor.close();
        }
        return chatBotUser;
    }

    public static ChatBotUser getChatBotUsersByName(String name) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        ChatBotUser chatBotUser = null;
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from chat_bot_user where name=?", new String[]{String.valueOf(name)});
            if (cursor.moveToFirst()) {
                ChatBotUser.ChatBotUserBuilder chatBotUserBuilder = ChatBotUser.ChatBotUserBuilder.aChatBotUser();
                fillAllChatBotUserDetails(cursor, chatBotUserBuilder);
                chatBotUser = chatBotUserBuilder.build();
            }
            cursor.close();
        }
        return chatBotUser;
    }

    public static long getChatBotUsersLocalId(String sysId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        long userId = -1;
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from chat_bot_user where sys_id=?", new String[]{String.valueOf(sysId)});
            if (cursor.moveToFirst()) {
                // Reads only the _id column, so the result stays -1 when no row matches.
                userId = cursor.getLong(INDEX_CHAT_BOT_USER_ID);
            }
            cursor.close();
        }
        return userId;
    }

    /**
     * Column positions come from DBConstants and must match the column order that select * returns
     * for this table.
     */
    private static void fillAllChatBotUserDetails(Cursor cursor, ChatBotUser.ChatBotUserBuilder chatBotUserBuilder) {
        chatBotUserBuilder.setId(cursor.getLong(INDEX_CHAT_BOT_USER_ID));
        chatBotUserBuilder.setUserSysId(cursor.getString(INDEX_CHAT_BOT_USER_SYS_ID));
        chatBotUserBuilder.setName(cursor.getString(INDEX_CHAT_BOT_USER_NAME));
    }

    private static ContentValues getContentValues(ChatBotUser chatBotUser) {
        ContentValues contentValues = new ContentValues(2);
        contentValues.put("sys_id", chatBotUser.getUserSysId());
        contentValues.put("name", chatBotUser.getName());
        return contentValues;
    }

    public static int deleteAllRows() {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // A null where clause deletes every row, and the result is the number of rows removed.
            return db.delete("chat_bot_user", null, null);
        }
        return -1;
    }
}
