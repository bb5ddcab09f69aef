package com.calrivo.servicenow.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrivo.servicenow.R;
import com.calrivo.servicenow.db.managers.ChatBotUserManager;
import com.calrivo.servicenow.db.models.ChatBotHistory;
import com.calrivo.servicenow.utils.PrefManager;
import com.calrivo.servicenow.utils.Util;

import java.util.List;

/**
 * RecyclerView adapter for the chat. It keeps the caller's list itself, so the caller adds to that
 * list and then notifies. Own messages are told from the others by the local id of the logged-in
 * user's chat_bot_user row, since the stored sender name differs between live and reloaded rows.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageHolder> {

    private static final int TYPE_OWN = 1;
    private static final int TYPE_BOT = 2;

    private final List<ChatBotHistory> mMessages;
    private final long mOwnUserId;
    private final String mOwnName;

    public ChatMessageAdapter(Context context, List<ChatBotHistory> messages) {
        mMessages = messages;
        mOwnUserId = ChatBotUserManager.getChatBotUsersLocalId(PrefManager.getSharedPref(context, "sysId"));
        mOwnName = PrefManager.getSharedPref(context, "firstName");
    }

    @Override
    public int getItemViewType(int position) {
        // An unknown own id (-1) never matches, so without the user's row every message is the bot's.
        return mOwnUserId != -1 && mMessages.get(position).getUserId() == mOwnUserId ? TYPE_OWN : TYPE_BOT;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_OWN ? R.layout.chat_own_message_adapter : R.layout.chat_bot_message_adapter;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        ChatBotHistory chatBotHistory = mMessages.get(position);
        String message = chatBotHistory.getMessage() == null ? "" : chatBotHistory.getMessage();
        if (getItemViewType(position) == TYPE_OWN) {
            holder.userNameTextView.setText(mOwnName);
            holder.messageTextView.setText(message);
        } else {
            holder.userNameTextView.setText(chatBotHistory.getUserName());
            // Bot text may hold HTML, such as links or line breaks.
            holder.messageTextView.setText(Util.fromHtml(message));
            holder.messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        private final TextView userNameTextView;
        private final TextView messageTextView;

        MessageHolder(View itemView) {
            super(itemView);
            userNameTextView = itemView.findViewById(R.id.chat_message_user_name);
            messageTextView = itemView.findViewById(R.id.chat_message_text);
        }
    }
}
