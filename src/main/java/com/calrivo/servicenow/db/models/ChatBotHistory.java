/*
 * Holds one chat message record: a sender id and name, the message text and a timestamp, in a
 * mutable bean whose id starts at -1. The nested ChatBotBuilder collects the same five values
 * through chained setters. build() then copies them into a fresh ChatBotHistory through the bean's
 * public setters, so the two share no fields once build() returns. but() clones a builder's
 * current values so that variants can be made from a common base.
 */
package com.calrivo.servicenow.db.models;

public class ChatBotHistory {
    /**
     * -1 marks an id that has not been set. The builder constructor also presets -1, so build()
     * keeps this value unless setId is called.
     */
    private long id = -1;
    private long userId;
    private String message;
    private long timestamp;
    private String userName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "ChatBotHistory{" +
                "id=" + id +
                ", userId=" + userId +
                ", message='" + message + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

    public static final class ChatBotBuilder {
        private long id;
        private long userId;
        private String userName;
        private String message;
        private long timestamp;

        private ChatBotBuilder() {
            id = -1;
        }

        public static ChatBotBuilder aChatBotHistory() {
            return new ChatBotBuilder();
        }

        public ChatBotBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public ChatBotBuilder setUserId(long userId) {
            this.userId = userId;
            return this;
        }

        public ChatBotBuilder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public ChatBotBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ChatBotBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Starts a new builder and copies each field into it. Later setter calls on either builder
         * leave the other unchanged; the String values are shared references, but a String cannot
         * change.
         */
        public ChatBotBuilder but() {
            return aChatBotHistory().setId(id).setUserId(userId).setUserName(userName).setMessage(message).setTimestamp(timestamp);
        }

        /**
         * Each call creates a new ChatBotHistory, so one builder can produce several independent
         * objects with the same values.
         */
        public ChatBotHistory build() {
            ChatBotHistory chatBotHistory = new ChatBotHistory();
            chatBotHistory.setId(id);
            chatBotHistory.setUserId(userId);
            chatBotHistory.setUserName(userName);
            chatBotHistory.setMessage(message);
            chatBotHistory.setTimestamp(timestamp);
            return chatBotHistory;
        }
    }
}
