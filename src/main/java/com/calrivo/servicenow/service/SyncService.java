/*
 * Runs as an IntentService that, when the device is online, pushes locally saved records that are
 * marked dirty to the server. It first fetches the chat server URL and starts the socket if chat
 * is enabled and no socket exists yet. It then syncs in a fixed order: catalogue forms, catalogue
 * attachments, HR case forms and attachments when HR cases are enabled, and finally incident
 * forms. Each sync method sends one record through an API manager, and its success listener stores
 * the id the server returns and sets the row's flag to SYNC_FLAG_NONE. Attachment uploads send the
 * sysId of their parent input, which the form sync stores, and every method and listener reports
 * its result through the one shared syncStatus field.
 */
package com.calrivo.servicenow.service;

import android.app.IntentService;
import android.content.Intent;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.api.listeners.get.GetChatServerApiListener;
import com.calrivo.servicenow.api.listeners.post.PostAttachmentApiListener;
import com.calrivo.servicenow.api.listeners.post.PostHRCaseAttachmentApiListener;
import com.calrivo.servicenow.api.listeners.post.PostHRCaseVariableFormApiListener;
import com.calrivo.servicenow.api.listeners.post.PostIncidentApiListener;
import com.calrivo.servicenow.api.listeners.post.PostVariableFormApiListener;
import com.calrivo.servicenow.api.managers.CatalogueVariableApiManager;
import com.calrivo.servicenow.api.managers.ChatServerApiManager;
import com.calrivo.servicenow.api.managers.HRCaseVariableApiManager;
import com.calrivo.servicenow.api.managers.IncidentApiManager;
import com.calrivo.servicenow.api.pojos.ChatServerApiResponse;
import com.calrivo.servicenow.api.pojos.HRCaseVariableSubmitApiResponse;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.managers.AttachmentManager;
import com.calrivo.servicenow.db.managers.CatalogueItemInputManager;
import com.calrivo.servicenow.db.managers.CatalogueItemManager;
import com.calrivo.servicenow.db.managers.HRCaseAttachmentManager;
import com.calrivo.servicenow.db.managers.HRCaseItemInputManager;
import com.calrivo.servicenow.db.managers.HRCaseItemManager;
import com.calrivo.servicenow.db.managers.ReportIncidentValueManager;
import com.calrivo.servicenow.db.models.Attachment;
import com.calrivo.servicenow.db.models.CatalogueItemInput;
import com.calrivo.servicenow.db.models.HRCaseAttachment;
import com.calrivo.servicenow.db.models.HRCaseItemInput;
import com.calrivo.servicenow.db.models.Incident;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.Constants;
import com.calrivo.servicenow.utils.PrefManager;
import com.calrivo.servicenow.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync pending items to server.
 */
public class SyncService extends IntentService {

    /**
     * Starts as FAIL and is overwritten by each listener that runs. It is never reset per item, so
     * a method that skips its record returns whatever value an earlier call left.
     */
    private SyncStatus syncStatus = SyncStatus.FAIL;

    public SyncService() {
        // IntentService uses this name for its worker thread, and onHandleIntent runs there one
        // intent at a time.
        super(SyncService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CatalogueApplication app = (CatalogueApplication) getApplication();

        // An offline run returns before making any request, so dirty rows stay flagged for a later
        // run.
        if (!app.isNetConnected()) {
            CatalogueLog.e("SyncService: onHandleIntent(): Not connected to net. Exit.");
            return;
        }

        // The chat URL is requested only when the chat feature is on and the application holds no
        // socket, and the request is made before any record sync starts.
        if (Util.isChatItemEnabled() && app.getSocket() == null) {
            getChatServerUrl();
        }

        startSync();
    }

    private SyncStatus getChatServerUrl() {

        CatalogueLog.d("getChatServerUrl");

        // The value returned below is whatever the field holds when this method returns; the
        // listener changes it only when it runs.
        ChatServerApiManager.getChatServerUrl(new GetChatServerApiListener() {
            @Override
            public void onDoneApiCall(ChatServerApiResponse chatServerApiResponse) {
                CatalogueLog.e("getChatServerUrl: result is SUCCESS");
                syncStatus = SyncStatus.SUCCESS;

                // The URL is kept both in preferences under "chat_server_url" and in the static
                // Constants.CHAT_SERVER_URL, and both are written before initializeSocket is
                // called.
                PrefManager.setSharedPref(SyncService.this, "chat_server_url",
                        chatServerApiResponse.getChatbotUrl());

                Constants.CHAT_SERVER_URL = chatServerApiResponse.getChatbotUrl();
                ((CatalogueApplication) getApplication()).initializeSocket();
            }

            @Override
            public void onFailApiCall() {
                syncStatus = SyncStatus.FAIL;
                CatalogueLog.e("getChatServerUrl: result is FAIL");
            }
        });

        return syncStatus;
    }

    /**
     * Each list is fetched and walked in turn, so every catalogue form is handed to the API before
     * any attachment list is read, and incidents come last.
     */
    private void startSync() {

        CatalogueLog.d("---- START SyncService START ----");

        // Sync variable forms in CatalogueItemInput.

        List<CatalogueItemInput> catalogueItemInputs = CatalogueItemInputManager.getDirtyItemInput();

        CatalogueLog.d("startSync: catalogue form to sync: " + catalogueItemInputs.size());

        for (int i = 0; i < catalogueItemInputs.size(); i++) {
            // The sync call runs inside the string built for the log, so dropping or reworking
            // this log line would also drop the sync itself; the same holds for each loop below.
            CatalogueLog.d("startSync: result of syncing catalogueItemInput " + i + ": "
                    + syncVariableForm(catalogueItemInputs.get(i)));
        }


        // Sync attachment in CatalogueItemInput.

        List<Attachment> attachmentList = AttachmentManager.getDirtyAttachment();

        CatalogueLog.d("startSync: attachment to sync: " + attachmentList.size());

        for (int i = 0; i < attachmentList.size(); i++) {
            CatalogueLog.d("startSync: result of syncing attachment " + i + ": "
                    + syncAttachment(attachmentList.get(i)));
        }

        // Sync variable form in HRCaseItemInput.

        if (Util.isHrCaseEnabled()) {
            List<HRCaseItemInput> hrCaseItemInputs = HRCaseItemInputManager.getDirtyItemInput();

            CatalogueLog.d("startSync: HRCase form to sync: " + hrCaseItemInputs.size());

            for (int i = 0; i < hrCaseItemInputs.size(); i++) {
                CatalogueLog.d("startSync: result of syncing hrCaseItemInput " + i + ": "
                        + syncHRCaseVariableForm(hrCaseItemInputs.get(i)));
            }

            // Sync attachment of HRCaseItem.

            List<HRCaseAttachment> hrCaseAttachments = HRCaseAttachmentManager.getDirtyHRCaseAttachment();

            CatalogueLog.d("startSync: HRCaseAttachment to sync: " + hrCaseAttachments.size());

            for (int i = 0; i < hrCaseAttachments.size(); i++) {
                CatalogueLog.d("startSync: result of syncing hrCaseAttachment " + i + ": "
                        + syncHRCaseAttachment(hrCaseAttachments.get(i)));
            }
        }

        // Sync incident forms.

        List<Incident> incidentInputs = ReportIncidentValueManager.getDirtyIncident();

        CatalogueLog.d("startSync: incident form to sync: " + incidentInputs.size());

        for (int i = 0; i < incidentInputs.size(); i++) {
            CatalogueLog.d("startSync: result of syncing incidentInput " + i + ": "
                    + syncIncidentForm(incidentInputs.get(i)));
        }
    }

    /**
     * Only the success listener writes the server sysId back and clears the dirty flag, and the
     * method returns the shared syncStatus.
     */
    private SyncStatus syncVariableForm(final CatalogueItemInput catalogueItemInput) {

        CatalogueLog.d("syncVariableForm");

        // A record is sent when it is flagged for creation or has no server sysId yet; for
        // example, a row with another flag and sysId "x" is skipped and no request is made.
        if (catalogueItemInput.getSyncDirty() == DBConstants.SYNC_FLAG_CREATE || catalogueItemInput.getSysId() == null
                || catalogueItemInput.getSysId().isEmpty()) {

            // The form is posted against the server sysId of its local catalogue item, which is
            // looked up by catalogueItemId.
            CatalogueVariableApiManager.submitVariableForm(this,
                    CatalogueItemManager.get(catalogueItemInput.getCatalogueItemId()).getSysId(),
                    catalogueItemInput.getData(), new PostVariableFormApiListener() {
                        @Override
                        public void onDoneApiCall(String itemSysId) {
                            syncStatus = SyncStatus.SUCCESS;

                            CatalogueLog.e("syncVariableForm: saveVariableForm: result is SUCCESS");

                            // Storing the returned sysId and saving only the "sys_id" column with
                            // SYNC_FLAG_NONE marks the row as synced and gives its attachments the
                            // id they upload against.
                            catalogueItemInput.setSysId(itemSysId);
                            CatalogueItemInputManager.handleSaveServerResponse(catalogueItemInput,
                                    Collections.singletonList("sys_id"), DBConstants.SYNC_FLAG_NONE);
                        }

                        @Override
                        public void onFailApiCall() {
                            CatalogueLog.e("syncVariableForm: saveVariableForm: result is FAIL");
                            syncStatus = SyncStatus.FAIL;
                        }
                    });
        }

        // A skipped record makes no call and leaves syncStatus as it was.
        return syncStatus;
    }

    private SyncStatus syncAttachment(final Attachment attachment) {

        CatalogueLog.d("syncAttachment");

        // Check type to make sure the attachment is valid.
        if (attachment.getSyncDirty() == DBConstants.SYNC_FLAG_CREATE && attachment.getMimeType() != null) {

            File file = new File(attachment.getPath());

            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // A file that is gone leaves the row as it is, as a failed upload does.
                e.printStackTrace();
                return SyncStatus.FAIL;
            }

            byte[] fileData = null;
            // The stream is closed when the read ends, however it ends.
            try (FileInputStream stream = fileInputStream) {
                // The buffer is sized from available(), and the loop keeps reading until the
                // buffer is full or the stream ends; for a 3000-byte file, reads of 2048 and then
                // 952 bytes bring offset to 3000 and stop the loop.
                fileData = new byte[stream.available()];

                int offset = 0;
                int read;
                while (offset < fileData.length
                        && (read = stream.read(fileData, offset, fileData.length - offset)) != -1) {
                    offset += read;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The upload is addressed to the parent input's server sysId, which syncVariableForm
            // stores on success.
            CatalogueItemInput catalogueItemInput = CatalogueItemInputManager.get(attachment.getItemInputId());

            // MediaType.parse turns the stored MIME string into the content type of the request
            // body.
            RequestBody fileRequestBodyContent =
                    RequestBody.create(MediaType.parse(attachment.getMimeType()), fileData);

            CatalogueVariableApiManager.postAttachment(this, attachment.getMimeType(),
                    catalogueItemInput.getSysId(), attachment.getName(),
                    fileRequestBodyContent, new PostAttachmentApiListener() {
                        @Override
                        public void onDoneApiCall() {
                            syncStatus = SyncStatus.SUCCESS;
                            // Only a successful upload calls update(..., SYNC_FLAG_NONE). A failed one leaves
                            // the row unchanged.
                            AttachmentManager.update(attachment, DBConstants.SYNC_FLAG_NONE);
                            CatalogueLog.e("syncVariableForm: postAttachment: result is SUCCESS");
                        }

                        @Override
                        public void onFailApiCall() {
                            syncStatus = SyncStatus.FAIL;
                            CatalogueLog.e("syncVariableForm: postAttachment: result is FAIL");
                        }
                    });
        }

        return syncStatus;
    }

    /**
     * Reads the user sysId from preferences under "sysId", the same key that the notification
     * services check.
     */
    private SyncStatus syncIncidentForm(final Incident incident) {

        CatalogueLog.d("syncVariableForm");

        // When no user is stored this is null, and JSONObject.put with a null value removes the
        // key, so caller_id and opened_by are then omitted.
        String authUserId = PrefManager.getSharedPref(this, "sysId");

        // As with catalogue forms, an incident is sent when it is flagged for creation or has no
        // server number yet.
        if (incident.getSyncDirty() == DBConstants.SYNC_FLAG_CREATE || incident.getNumber() == null
                || incident.getNumber().isEmpty()) {

            // The body carries impact as its server string, the short description, and the stored
            // user sysId as both opener and caller.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("impact", incident.getImpact().getServerString());
                jsonObject.put("short_description", incident.getShortDescription());
                jsonObject.put("opened_by", authUserId);
                jsonObject.put("caller_id", authUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            IncidentApiManager.submitIncidentForm(this, jsonObject.toString(),
                    new PostIncidentApiListener() {
                        @Override
                        public void onDoneApiCall(String number) {
                            syncStatus = SyncStatus.SUCCESS;
                            CatalogueLog.e("syncIncidentForm: saveIncidentForm: result is SUCCESS");

                            // The number the server returns is saved as the only changed column,
                            // with the flag set to SYNC_FLAG_NONE.
                            incident.setNumber(number);
                            ReportIncidentValueManager.handleSaveServerResponse(incident,
                                    Collections.singletonList("number"), DBConstants.SYNC_FLAG_NONE);
                        }

                        @Override
                        public void onFailApiCall() {
                            CatalogueLog.e("syncVariableForm: saveIncidentForm: result is FAIL");
                            syncStatus = SyncStatus.FAIL;
                        }
                    });
        }

        return syncStatus;
    }


    private SyncStatus syncHRCaseVariableForm(final HRCaseItemInput hrCaseItemInput) {

        CatalogueLog.d("syncHRCaseVariableForm");

        // The rule matches catalogue forms: a record is sent when flagged for creation or when it
        // lacks a server sysId.
        if (hrCaseItemInput.getSyncDirty() == DBConstants.SYNC_FLAG_CREATE || hrCaseItemInput.getSysId() == null
                || hrCaseItemInput.getSysId().isEmpty()) {

            // The form is posted against the server sysId of the local HR case item found by
            // HRCaseItemId.
            HRCaseVariableApiManager.submitHRCaseVariableForm(this,
                    HRCaseItemManager.get(hrCaseItemInput.getHRCaseItemId()).getSysId(),
                    hrCaseItemInput.getData(), new PostHRCaseVariableFormApiListener() {
                        @Override
                        public void onDoneApiCall(HRCaseVariableSubmitApiResponse hrCaseVariableSubmitApiResponse) {
                            syncStatus = SyncStatus.SUCCESS;

                            CatalogueLog.e("syncHRCaseVariableForm: saveHRCaseVariableForm: result is SUCCESS");

                            // The sysId is the last "/"-separated segment of the returned record:
                            // "a/b/c" gives "c", a value with no "/" is kept whole, and "/" splits
                            // to an empty array, which leaves the sysId null.
                            String[] split = hrCaseVariableSubmitApiResponse.getRecord().split("/");
                            String itemSysId = null;
                            if (split.length > 0) {
                                itemSysId = split[split.length - 1];
                            }

                            hrCaseItemInput.setSysId(itemSysId);
                            HRCaseItemInputManager.handleSaveServerResponse(hrCaseItemInput,
                                    Collections.singletonList("sys_id"), DBConstants.SYNC_FLAG_NONE);
                        }

                        @Override
                        public void onFailApiCall() {
                            CatalogueLog.e("syncHRCaseVariableForm: saveHRCaseVariableForm: result is FAIL");
                            syncStatus = SyncStatus.FAIL;
                        }
                    });
        }

        return syncStatus;
    }

    /**
     * Mirrors syncAttachment and reads the file the same way, but addresses the upload to the
     * parent HR case input and clears the flag through HRCaseAttachmentManager.
     */
    private SyncStatus syncHRCaseAttachment(final HRCaseAttachment hrCaseAttachment) {

        CatalogueLog.d("syncHRCaseAttachment");

        // Check type to make sure the attachment is valid.
        if (hrCaseAttachment.getSyncDirty() == DBConstants.SYNC_FLAG_CREATE && hrCaseAttachment.getMimeType() != null) {

            File file = new File(hrCaseAttachment.getPath());

            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // A file that is gone leaves the row as it is, as a failed upload does.
                e.printStackTrace();
                return SyncStatus.FAIL;
            }

            byte[] fileData = null;
            // The stream is closed when the read ends, however it ends.
            try (FileInputStream stream = fileInputStream) {
                fileData = new byte[stream.available()];

                int offset = 0;
                int read;
                while (offset < fileData.length
                        && (read = stream.read(fileData, offset, fileData.length - offset)) != -1) {
                    offset += read;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The upload uses the parent HR case input's sysId, which syncHRCaseVariableForm
            // stores on success.
            HRCaseItemInput hrCaseItemInput = HRCaseItemInputManager.get(hrCaseAttachment.getItemInputId());

            RequestBody fileRequestBodyContent =
                    RequestBody.create(MediaType.parse(hrCaseAttachment.getMimeType()), fileData);

            HRCaseVariableApiManager.postHRCaseAttachment(this, hrCaseAttachment.getMimeType(),
                    hrCaseItemInput.getSysId(), hrCaseAttachment.getName(),
                    fileRequestBodyContent, new PostHRCaseAttachmentApiListener() {
                        @Override
                        public void onDoneApiCall() {
                            syncStatus = SyncStatus.SUCCESS;
                            // As with catalogue attachments, only success calls update(..., SYNC_FLAG_NONE),
                            // and a failed upload leaves the row unchanged.
                            HRCaseAttachmentManager.update(hrCaseAttachment, DBConstants.SYNC_FLAG_NONE);
                            CatalogueLog.e("syncVariableForm: postHRCaseAttachment: result is SUCCESS");
                        }

                        @Override
                        public void onFailApiCall() {
                            syncStatus = SyncStatus.FAIL;
                            CatalogueLog.e("syncVariableForm: postHRCaseAttachment: result is FAIL");
                        }
                    });
        }

        // Returns the shared field's current value, as the other sync methods do.
        return syncStatus;
    }
}
