/*
 * Holds a path, a display name and a MIME type for one attachment, linked by the numeric
 * itemInputId to another record and carrying a syncDirty flag, plus an id that starts at -1.
 * HRCaseAttachmentBuilder gathers the same six values with chained setters. build() copies them
 * into a new HRCaseAttachment through its setters. but() forks a builder so that several
 * attachments can share a base, for example the same itemInputId with different paths.
 */
package com.calrivo.servicenow.db.models;

public class HRCaseAttachment {
    private long id = -1;
    /**
     * Numeric link to another record's id. It defaults to 0 both here and in the builder, unlike
     * id, which defaults to -1, so callers must set it explicitly.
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
        return "HRCaseAttachment{" +
                "id=" + id +
                ", itemInputId=" + itemInputId +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", syncDirty=" + syncDirty +
                '}';
    }

    public static final class HRCaseAttachmentBuilder {
        private long id;
        private long itemInputId;
        private String path;
        private String name;
        private String mimeType;
        private int syncDirty;

        /**
         * Only id is preset. itemInputId and syncDirty start at 0, and path, name and mimeType
         * start at null.
         */
        private HRCaseAttachmentBuilder() {
            id = -1;
        }

        public static HRCaseAttachmentBuilder aHRCaseAttachment() {
            return new HRCaseAttachmentBuilder();
        }

        public HRCaseAttachmentBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public HRCaseAttachmentBuilder setItemInputId(long itemInputId) {
            this.itemInputId = itemInputId;
            return this;
        }

        public HRCaseAttachmentBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public HRCaseAttachmentBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public HRCaseAttachmentBuilder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public HRCaseAttachmentBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * Copies all six fields into a fresh builder. Setters called on the result do not change
         * this one, which makes it a base for attachments that differ in one or two values.
         */
        public HRCaseAttachmentBuilder but() {
            return aHRCaseAttachment().setId(id).setItemInputId(itemInputId).setPath(path).setName(name).setMimeType(mimeType).setSyncDirty(syncDirty);
        }

        /**
         * Each call yields a new HRCaseAttachment filled through its setters, so one builder can
         * produce several equal but separate objects.
         */
        public HRCaseAttachment build() {
            HRCaseAttachment hRCaseAttachment = new HRCaseAttachment();
            hRCaseAttachment.setId(id);
            hRCaseAttachment.setItemInputId(itemInputId);
            hRCaseAttachment.setPath(path);
            hRCaseAttachment.setName(name);
            hRCaseAttachment.setMimeType(mimeType);
            hRCaseAttachment.setSyncDirty(syncDirty);
            return hRCaseAttachment;
        }
    }
}
