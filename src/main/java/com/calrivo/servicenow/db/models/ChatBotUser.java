/*
 * Represents a chat participant by a local numeric id, a sys id string and a display name, and
 * provides a fluent ChatBotUserBuilder that assembles one. The builder's id starts at -1 like the
 * bean's. build() copies all three values into a new ChatBotUser through its setters, so changes
 * made to the builder afterwards do not reach objects already built.
 */
package com.calrivo.servicenow.db.models;

public class ChatBotUser {
    public final static String CHAT_BOT_SYS_ID = "0";
    /**
     * Stays -1 until setId runs; a builder that never calls setId also yields -1.
     */
    private long id = -1;
    private String userSysId;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserSysId() {
        return userSysId;
    }

    public void setUserSysId(String userSysId) {
        this.userSysId = userSysId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ChatBotUser{" +
                "id=" + id +
                ", userSysId='" + userSysId + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    public static final class ChatBotUserBuilder {
        private long id;
        private String userSysId;
        private String name;

        private ChatBotUserBuilder() {
            id = -1;
        }

        public static ChatBotUserBuilder aChatBotUser() {
            return new ChatBotUserBuilder();
        }

        public ChatBotUserBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public ChatBotUserBuilder setUserSysId(String userSysId) {
            this.userSysId = userSysId;
            return this;
        }

        public ChatBotUserBuilder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Returns an independent builder preloaded with this one's id, sys id and name, so a
         * variant can be changed without touching the original.
         */
        public ChatBotUserBuilder but() {
            return aChatBotUser().setId(id).setUserSysId(userSysId).setName(name);
        }

        /**
         * Creates a new ChatBotUser on each call; repeated calls give separate objects with equal
         * values.
         */
        public ChatBotUser build() {
            ChatBotUser chatBotUser = new ChatBotUser();
            chatBotUser.setId(id);
            chatBotUser.setUserSysId(userSysId);
            chatBotUser.setName(name);
            return chatBotUser;
        }
    }
}
