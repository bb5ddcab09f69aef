package com.calrivo.servicenow.utils;

/**
 * Server addresses shared across the app.
 */
public class Constants {

    /**
     * Socket.io address of the chat server. SyncService sets it from the chat server lookup; it is
     * null until then.
     */
    public static String CHAT_SERVER_URL;

    /**
     * The user table the chat server reads to authenticate the signed-in user.
     */
    public static final String CHAT_USER_API_URL = "https://instance.example/api/now/table/sys_user";
}
