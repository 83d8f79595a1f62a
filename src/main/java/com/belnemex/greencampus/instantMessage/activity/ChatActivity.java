/*
 * Shows one conversation, with the peer named by the "userId" extra, and sends text messages to
 * that peer. The list is reloaded whole from the SDK conversation on resume, after each successful
 * send, and whenever the SDK listener (registered only between onResume and onPause) sees a text
 * message from the peer. A long press on a text message opens ForwardMessageActivity with that
 * text. When this intent carries that screen's extra, the text is sent once, on first creation.
 */
package com.belnemex.greencampus.instantMessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 和一个好友聊天："userId"是对方；带"forward_msg_id"(转发的文字)时进来就发给对方。
 * 长按一条消息可转发给别的好友。
 */
public class ChatActivity extends BaseActivity {

	@ViewId(R.id.back_image)
	private ImageView mBackImage;
	@ViewId(R.id.title_text)
	private TextView mTitleText;
	@ViewId(R.id.message_list)
	private ListView mMessageList;
	@ViewId(R.id.et_sendmessage)
	private EditText mMessageEdit;
	@ViewId(R.id.btn_send)
	private Button mSendBtn;

	private String mUserId;
	private MessageAdapter mAdapter;
	private EMEventListener mMessageListener = new EMEventListener() {

		@Override
		public void onEvent(EMMessage message) {
			// 只刷新和对方的文字消息
			if (message.getType() == EMMessage.Type.TXT && mUserId.equals(message.getFrom())) {
				// onEvent runs on an SDK thread, so the reload is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshMessages();
					}
				});
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.im_activity_chat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserId = getIntent().getStringExtra("userId");
		// The title shows the contact's nick, or the raw id when the application's map has no
		// entry for it.
		UserDetail user = ((CustomApplication) getApplication()).getContactList().get(mUserId);
		mTitleText.setText(user != null ? user.getNick() : mUserId);
		mAdapter = new MessageAdapter();
		mMessageList.setAdapter(mAdapter);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both views. Any click that is not on the send button closes
				// the screen.
				if (v.getId() == R.id.btn_send) {
					sendText(mMessageEdit.getText().toString());
				} else {
					finish();
				}
			}
		};
		mBackImage.setOnClickListener(listener);
		mSendBtn.setOnClickListener(listener);
		mMessageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem is null for a non-text body. Returning false leaves that long press
				// unconsumed, and nothing is forwarded.
				if (mAdapter.getItem(position) == null) {
					return false;
				}
				Intent intent = new Intent(ChatActivity.this, ForwardMessageActivity.class);
				intent.putExtra(ForwardMessageActivity.KEY_FORWARD_MESSAGE_ID, mAdapter.getItem(position));
				startActivity(intent);
				return true;
			}
		});
		String forwardText = getIntent().getStringExtra(ForwardMessageActivity.KEY_FORWARD_MESSAGE_ID);
		// A null savedInstanceState means first creation, so a recreated activity (for example
		// after rotation) does not send the forwarded text again.
		if (forwardText != null && savedInstanceState == null) {
			sendText(forwardText);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while the screen is in the foreground. Messages that arrive while paused
		// are picked up by the reload that follows.
		EMChatManager.getInstance().registerEventListener(mMessageListener);
		refreshMessages();
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause, so the SDK stops calling back into a screen that is
		// leaving the foreground.
		EMChatManager.getInstance().unregisterEventListener(mMessageListener);
		super.onPause();
	}

	private void sendText(String text) {
		// Trimming is used only for the emptiness check, and the text is sent as typed. "  hi "
		// goes out with its spaces, while "   " is rejected with a toast.
		if (StringUtils.isNullOrEmpty(text.trim())) {
			ToastUtils.showToast(this, R.string.send_message_null);
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(mUserId);
		// The input is cleared before the send finishes. On failure the user sees a toast, but the
		// text is not put back.
		mMessageEdit.setText("");
		// Both callbacks come on a non-UI thread, so each posts its work through runOnUiThread.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshMessages();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(ChatActivity.this, R.string.send_message_failed);
					}
				});
			}
		});
	}

	private void refreshMessages() {
		// Reads the whole conversation each time, and the adapter keeps a reference to the list it
		// is given.
		mAdapter.setMessages(EMChatManager.getInstance().getConversation(mUserId).getAllMessages());
		// Scrolls to the last index so the newest message is visible.
		mMessageList.setSelection(mAdapter.getCount() - 1);
	}

	/** 对方的消息靠左，自己的靠右 */
	private class MessageAdapter extends BaseAdapter {
		/**
		 * Starts as an empty list so getCount works before the first refresh.
		 */
		private List<EMMessage> mMessages = new ArrayList<EMMessage>();

		void setMessages(List<EMMessage> messages) {
			mMessages = messages;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public String getItem(int position) {
			// Non-text bodies return null. The row then shows no text, and the long-press handler
			// refuses to forward it.
			if (!(mMessages.get(position).getBody() instanceof TextMessageBody)) {
				return null;
			}
			return ((TextMessageBody) mMessages.get(position).getBody()).getMessage();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is. Gravity, text and selected state are all reset
			// below, so no state carries over from the previous message.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.im_row_message, parent, false);
			}
			// A message counts as received only when its sender is the peer. Received rows align
			// to the start, own rows to the end, and only own rows are marked selected.
			boolean received = mUserId.equals(mMessages.get(position).getFrom());
			((LinearLayout) convertView).setGravity(received ? Gravity.START : Gravity.END);
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			content.setText(getItem(position));
			content.setSelected(!received);
			return convertView;
		}
	}
}
