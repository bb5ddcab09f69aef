/*
 * Holds one attachment record as a plain mutable object: an id, the id of the item input it
 * belongs to, a file path, a display name, a MIME type and a syncDirty number. The nested builder
 * collects the same six values and copies them onto a new Attachment in build(). Neither type
 * checks its input, so nulls and any numbers pass straight through.
 */
package com.calrivo.servicenow.db.models;

public class Attachment {

    /**
     * Starts at -1, so an Attachment whose setId was never called reports -1 rather than 0, and so
     * does one built by a builder whose setId was never called.
     */
    private long id = -1;
    /**
     * Unlike id, this field has no -1 default; an unset value reads as 0.
     */
    private long itemInputId;
    private String path;
    private String name;
    private String mimeType;
    private int syncDirty;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getItemInputId() {
        return itemInputId;
    }

    public void setItemInputId(long itemInputId) {
        this.itemInputId = itemInputId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getSyncDirty() {
        return syncDirty;
    }

    public void setSyncDirty(int syncDirty) {
        this.syncDirty = syncDirty;
    }

    @Override
    public String toString() {
        // Prints all six fields and puts the three strings in single quotes, so a null string
        // shows as 'null' inside quotes.
        return "Attachment{" +
                "id=" + id +
                ", itemInputId=" + itemInputId +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", syncDirty=" + syncDirty +
                '}';
    }

    /**
     * The private constructor means instances come only from anAttachment(). Each setter returns
     * this same builder, so calls can be chained.
     */
    public static final class AttachmentBuilder {
        private long id = -1;
        private long itemInputId;
        private String path;
        private String name;
        private String mimeType;
        private int syncDirty;

        private AttachmentBuilder() {
        }

        public static AttachmentBuilder anAttachment() {
            return new AttachmentBuilder();
        }

        public AttachmentBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public AttachmentBuilder setItemInputId(long itemInputId) {
            this.itemInputId = itemInputId;
            return this;
        }

        public AttachmentBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public AttachmentBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public AttachmentBuilder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public AttachmentBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * Starts a new builder that carries all six of this builder's values. A variant can then
         * be changed on the copy while the original keeps its settings.
         */
        public AttachmentBuilder but() {
            return anAttachment().setId(id).setItemInputId(itemInputId).setPath(path).setName(name).setMimeType(mimeType).setSyncDirty(syncDirty);
        }

        /**
         * Creates a fresh Attachment on every call, so one builder can produce several independent
         * objects. Later setter calls on the builder leave objects that were already built
         * unchanged.
         */
        public Attachment build() {
            Attachment attachment = new Attachment();
            attachment.setId(id);
            attachment.setItemInputId(itemInputId);
            attachment.setPath(path);
            attachment.setName(name);
            attachment.setMimeType(mimeType);
            attachment.setSyncDirty(syncDirty);
            return attachment;
        }
    }
}
