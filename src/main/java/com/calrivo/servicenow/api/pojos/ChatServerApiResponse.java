/*
 * Holds the chat server settings parsed from JSON. Gson maps the keys sn_base_url, chatbot_url and
 * env onto the three fields, and @Expose keeps them included when Gson is set to skip unannotated
 * fields.
 */
package com.calrivo.servicenow.api.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatServerApiResponse {
    @Expose
    @SerializedName("sn_base_url")
    private String snBaseUrl;

    @Expose
    @SerializedName("chatbot_url")
    private String chatbotUrl;

    @Expose
    @SerializedName("env")
    private String env;

    public String getSnBaseUrl() {
        return snBaseUrl;
    }

    public void setSnBaseUrl(String snBaseUrl) {
        this.snBaseUrl = snBaseUrl;
    }

    public String getChatbotUrl() {
        return chatbotUrl;
    }

    public void setChatbotUrl(String chatbotUrl) {
        this.chatbotUrl = chatbotUrl;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }
}
