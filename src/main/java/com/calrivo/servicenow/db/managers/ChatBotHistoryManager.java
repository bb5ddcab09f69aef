/*
 * Stores chatbot conversation entries in chat_bot_history using plain insert, update and delete,
 * with no sync flag. getAllChatBotHistory returns the whole conversation oldest first and joins
 * chat_bot_user to attach each entry's user name, and deleteAllRows clears the table. Each method
 * returns -1 or an empty list when the application has no database.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.ChatBotHistory;

import java.util.ArrayList;
import java.util.List;

public class ChatBotHistoryManager implements DBConstants {



    /**
     *
     * @return ChatBotHistory row id
     */
    public static long save( ChatBotHistory chatBotHistory)
    {
        // Stays -1 when there is no database; SQLiteDatabase.insert also returns -1 when the
        // insert fails, and that value is still written back as the object's id.
        long                  rowId = -1;
        SQLiteDatabase db    = CatalogueApplication.getDatabase();
        if( db!=null)
        {

            ContentValues contentValues = getContentValues(chatBotHistory);

            rowId = db.insert("chat_bot_history", null, contentValues);

            chatBotHistory.setId( rowId );

        }
        return rowId;
    }

    /**
     *
     * @param chatBot chatBot object
     */
    public static int delete( ChatBotHistory chatBot )
    {
        int                   rowAffected = -1;
        SQLiteDatabase db          = CatalogueApplication.getDatabase();
        if( db!=null)
            //Delete Permanently
            rowAffected = db.delete("chat_bot_history", "_id=" + chatBot.getId(), null);

        return rowAffected;

    }

    /**
     * updates all fields
     */
    public static int update(ChatBotHistory chatBotHistory) {
        return update( chatBotHistory, null );
    }

    /**
     *
     * @param chatBotHistory ChatBot data fields
     * @param fields list of fields to update
     */
    public static int update( ChatBotHistory chatBotHistory, List<String> fields)
    {
        int                   rowAffected = -1;
        SQLiteDatabase db          = CatalogueApplication.getDatabase();
        if( db!=null)
        {
            ContentValues contentValues;
            // A null or empty list writes all three columns; otherwise only the named ones, and
            // unmatched names are ignored.
            if( fields==null || fields.size()==0) {
                contentValues = getContentValues( chatBotHistory );
            }
            else
            {
                contentValues = new ContentValues( fields.size() );
                String field = null;
                // Fill Content Values
                for (int i=0; i<fields.size(); i++) {
                    field = fields.get(i);

                    if ( "user_id".equals(field) )
                        contentValues.put("user_id", chatBotHistory.getUserId());
                    else if ( "message".equals(field) )
                        contentValues.put( "message", chatBotHistory.getMessage() );
                    else if ( "timestamp".equals(field))
                        contentValues.put( "timestamp", chatBotHistory.getTimestamp() );
                }
            }

            // Matches on the local _id, so the object must carry the id from save or a read.
            rowAffected = db.update("chat_bot_history", contentValues, "_id=" + chatBotHistory.getId(), null);

        }
        return rowAffected;

    }

    /**
     *
     * @return existing ChatBot history
     */
    public static List<ChatBotHistory> getAllChatBotHistory( )
    {
        List<ChatBotHistory> list;
        SQLiteDatabase       db    = CatalogueApplication.getDatabase();
        if( db!=null) {
            // The left join keeps entries whose user_id matches no user, and those get a null user
            // name; ascending timestamp puts the oldest message first.
            String select = "select * from chat_bot_history left join chat_bot_user on chat_bot_history.user_id=chat_bot_user._id order by chat_bot_history.timestamp ASC";

            Cursor cursor = db.rawQuery(select, null);
            if (cursor.getCount() > 0) {
                list = new ArrayList<>(cursor.getCount());
                ChatBotHistory chatBotHistory;
                while (cursor.moveToNext()) {
                    // The fixed indexes still work because select * over a join lists
                    // chat_bot_history's columns before chat_bot_user's.
                    ChatBotHistory.ChatBotBuilder chatBotBuilder = ChatBotHistory.ChatBotBuilder.aChatBotHistory();
                    fillAllChatBotHistoryDetails(cursor, chatBotBuilder);
                    chatBotHistory = chatBotBuilder.build();
                    // Read by column name because it comes from the joined user table rather than
                    // from chat_bot_history.
                    chatBotHistory.setUserName( cursor.getString( cursor.getColumnIndex("name")));
                    list.add(chatBotHistory);
                }
            } else list = new ArrayList<>(0);
            cursor.close();
        }
        else
            list = new ArrayList<>(0);

        return list;
    }

    public static int deleteAllRows( )
    {
        // Clear all chat history
        int deleted = -1;
        SQLiteDatabase      database = CatalogueApplication.getDatabase();
        if( database != null ) {
            // A null where clause matches every row, so the whole history is removed; -1 means
            // there was no database.
            deleted = database.delete("chat_bot_history", null, null);
        }
        return deleted;
    }

    private static void fillAllChatBotHistoryDetails( Cursor cursor, ChatBotHistory.ChatBotBuilder chatBuilder)
    {
        chatBuilder.setId( cursor.getLong(INDEX_CHAT_BOT_HISTORY_ID) );
        chatBuilder.setUserId( cursor.getInt(INDEX_CHAT_BOT_HISTORY_USER_ID) );
        chatBuilder.setMessage( cursor.getString(INDEX_CHAT_BOT_HISTORY_MESSAGE) );
        chatBuilder.setTimestamp( cursor.getLong(INDEX_CHAT_BOT_HISTORY_TIME_STAMP) );
    }

    private static ContentValues getContentValues(ChatBotHistory chatBotHistory)
    {
        // _id is left out, so insert lets the database assign it and a full update never changes
        // it.
        ContentValues contentValues = new ContentValues(3);
        contentValues.put("user_id", chatBotHistory.getUserId());
        contentValues.put( "message", chatBotHistory.getMessage() );
        contentValues.put( "timestamp", chatBotHistory.getTimestamp() );
        return contentValues;
    }
}
