/*
 * Loads pending approvals for an approver and state, and updates one approval record's state from
 * a JSON body. Constants name the query keys, the JSON fields and the state values.
 */
package com.calrivo.servicenow.api.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PendingApprovalsApi {


    String STATE = "state";
    String SYS_ID_OF_APPROVAL_RECORD = "sys_id_of_approval_record";
    String APPROVER = "approver";
    /**
     * Value sent as the state query when listing approvals.
     */
    String STATE_VALUE = "requested";

    /**
     * These are the key and values for the JSON body of updatePendingApprovalState, for example a
     * state of approved or rejected plus comments.
     */
    String PUT_STATE_JSON_OBJECT_NAME = "state";
    String PUT_COMMENT_JSON_OBJECT_NAME = "comments";
    String PUT_STATE_APPROVED = "approved";
    String PUT_STATE_REJECTED = "rejected";

    @GET("https://instance.example/api/vsng2/uofl_mobile/manager_approval")
    Call<ResponseBody> getAllPendingApprovals(@Query("approver") String approver, @Query("state") String state);

    /**
     * The approval record's sys_id is URL-encoded into the path.
     */
    @PUT("/api/now/table/sysapproval_approver/{sys_id_of_approval_record}")
    Call<ResponseBody> updatePendingApprovalState(@Path(value = "sys_id_of_approval_record", encoded = false) String sys_id_of_approval_record, @Body String data);
}
