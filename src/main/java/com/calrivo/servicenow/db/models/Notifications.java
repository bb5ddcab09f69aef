/*
 * Holds one stored notification's title, short description, status and creator, filled either
 * through the setters or through the nested builder. The builder's build copies each builder field
 * onto a fresh instance through those setters. Neither class checks its values, so any string
 * field may be null.
 */
package com.calrivo.servicenow.db.models;

/**
 * A received push notification as stored in the notifications table. priority holds the
 * message's request status. id starts at -1, both here and in NotificationsBuilder.
 */
public class Notifications {
    /**
     * Stays -1 until setId is called.
     */
    private long id = -1;
    private String title;
    private String shortDescription;
    private String priority;
    private String created_by;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    /**
     * Meant for logging; each string field is wrapped in single quotes, so a null one prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "Notifications{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                ", priority='" + priority + '\'' +
                ", created_by='" + created_by + '\'' +
                '}';
    }

    /**
     * Each setter stores its argument and returns the same builder so calls can be chained. Fields
     * never set stay null, and id stays -1.
     */
    public static final class NotificationsBuilder {
        private long id;
        private String title;
        private String shortDescription;
        private String priority;
        private String createdBy;

        private NotificationsBuilder() {
            // Matches the model's starting id, so a build without setId still yields -1 instead of
            // the primitive default 0.
            id = -1;
        }

        public static NotificationsBuilder aNotification() {
            return new NotificationsBuilder();
        }

        public NotificationsBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public NotificationsBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Fills shortDescription; the shorter setter name exists only on the builder.
         */
        public NotificationsBuilder setShortDes(String shortDescription) {
            this.shortDescription = shortDescription;
            return this;
        }

        public NotificationsBuilder setPriority(String priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Kept as createdBy here and handed to setCreated_by in build.
         */
        public NotificationsBuilder setCreatedBy(String createdBy) {
            this.createdBy = createdBy;
            return this;
        }

        /**
         * Each call returns a new Notifications, so the builder can be reused after build.
         */
        public Notifications build() {
            Notifications notifications = new Notifications();
            notifications.setId(id);
            notifications.setTitle(title);
            notifications.setShortDescription(shortDescription);
            notifications.setPriority(priority);
            notifications.setCreated_by(createdBy);
            return notifications;
        }
    }
}
