/*
 * Shows friend requests and group join applications as list rows, each bound from an InviteMessage
 * whose status chooses the row's reason text and the look of its action button. getView recycles
 * rows through ViewHolder, fills name, reason and head image, and wires the button of pending
 * requests to acceptInvitation. acceptInvitation calls the chat SDK on a background thread. Back
 * on the UI thread it marks the message AGREED, saves that status through InviteMessgeDao and
 * freezes the button. Head images load through ImageDownloader, and a weakly held listener
 * refreshes the adapter when a download completes so the next bind can show it.
 */
package com.belnemex.greencampus.instantMessage.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.ImageType;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.instantMessage.db.InviteMessgeDao;
import com.belnemex.greencampus.instantMessage.http.data.InviteMessage;
import com.belnemex.greencampus.instantMessage.http.data.InviteMessage.InviteMesageStatus;

import java.lang.ref.WeakReference;
import java.util.List;

public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage>
{

    private Context               mContext;
    /**
     * Persists the status change made by acceptInvitation; one instance serves the whole adapter.
     */
    private InviteMessgeDao       messgeDao;
    /**
     * One listener is shared by every head image download, so each completed download triggers one
     * refresh of the whole list.
     */
    private ImageDownloadListener mListener;

    public NewFriendsMsgAdapter(Context context, int textViewResourceId,
            List<InviteMessage> objects)
    {
        super(context, textViewResourceId, objects);
        mContext = context;
        messgeDao = new InviteMessgeDao(context);
        mListener = new ImageDownloadListener(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        
        ViewHolder holder;
        // Child views are looked up only when a new row is inflated; recycled rows carry their
        // ViewHolder in the view tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.im_adapter_invite_msg, null);
            holder.mHeadImage = (CircleImageView)convertView.findViewById(R.id.head_iamge);
            holder.mNewFriendReason = (TextView)convertView.findViewById(R.id.new_friend_reson);
            holder.mNewFriendName = (TextView)convertView.findViewById(R.id.new_friend_name);
            holder.mStatusBtn = (Button)convertView.findViewById(R.id.user_state);
            holder.mGroupContainer = (LinearLayout)convertView.findViewById(R.id.ll_group);
            holder.mGroupName = (TextView)convertView.findViewById(R.id.tv_groupName);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        final String agreeStr = mContext.getResources().getString(R.string.Has_agreed_to_your_friend_request);
        final String strAgree = mContext.getResources().getString(R.string.agree);
        final String strAdd = mContext.getResources().getString(R.string.Request_to_add_you_as_a_friend);
        final String strGroup = mContext.getResources().getString(R.string.Apply_to_the_group_of);
        final String strAccept = mContext.getResources().getString(R.string.Has_agreed_to);
        final String strRefuse = mContext.getResources().getString(R.string.Has_refused_to);
        final InviteMessage msg = getItem(position);
        if (msg != null)
        {
            // A non-null group id marks a group application: the group row is shown and the head
            // gets the fixed group icon, while user requests load a downloaded head further down.
            if (msg.getGroupId() != null)
            { 
                holder.mGroupContainer.setVisibility(View.VISIBLE);
                holder.mGroupName.setText(msg.getGroupName());
                holder.mHeadImage.setImageResource(R.drawable.ic_group_chat);
            }
            else
            {
                holder.mGroupContainer.setVisibility(View.GONE);
                
            }
            // The reason is set before the status branches so they can override it.
            holder.mNewFriendReason.setText(msg.getReason());
            holder.mNewFriendName.setText(msg.getNickName());
            // BEAGREED means the other side accepted this user's request, so no action is offered
            // and the reason is replaced by the fixed accepted text.
            if (msg.getStatus() == InviteMesageStatus.BEAGREED)
            {
                holder.mStatusBtn.setVisibility(View.INVISIBLE);
                holder.mNewFriendReason.setText(agreeStr);
            }
            else if(msg.getStatus() == InviteMesageStatus.BEINVITEED || msg.getStatus() == InviteMesageStatus.BEAPPLYED){
                
                // Pending incoming requests re-enable and restyle the button on every bind,
                // because a recycled row may come from an AGREED or REFUSED row that disabled it
                // and made it transparent.
                holder.mStatusBtn.setVisibility(View.VISIBLE);
                holder.mStatusBtn.setEnabled(true);
                holder.mStatusBtn.setBackgroundResource(R.drawable.selector_5bbf58_4cb849);
                holder.mStatusBtn.setText(strAgree);
                // The fallback texts differ: a friend invitation falls back only when the reason
                // is null, while a group application also falls back on an empty reason and
                // appends the group name to the apply prefix.
                if(msg.getStatus() == InviteMesageStatus.BEINVITEED){
                    if(msg.getReason() == null){
                        //如果没写理由
                        holder.mNewFriendReason.setText(strAdd);
                    }
                }else{
                    if(TextUtils.isEmpty(msg.getReason())){
                        holder.mNewFriendReason.setText(strGroup+msg.getGroupName());
                    }
                }
                // 设置按钮的onclick
                holder.mStatusBtn.setOnClickListener(new OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // The captured holder and message belong to this bind; because the
                        // listener is reassigned on every bind, a recycled button always acts on
                        // its current item.
                        acceptInvitation(holder.mStatusBtn, msg);  
                    }
                });
            }else if(msg.getStatus() == InviteMesageStatus.AGREED){
                // Settled requests show a disabled, transparent label instead of an action.
                holder.mStatusBtn.setVisibility(View.VISIBLE);
                holder.mStatusBtn.setText(strAccept);
                holder.mStatusBtn.setBackgroundColor(Color.TRANSPARENT);
                holder.mStatusBtn.setEnabled(false);
            }else if(msg.getStatus() == InviteMesageStatus.REFUSED){
                holder.mStatusBtn.setVisibility(View.VISIBLE);
                holder.mStatusBtn.setText(strRefuse);
                holder.mStatusBtn.setBackgroundColor(Color.TRANSPARENT);
                holder.mStatusBtn.setEnabled(false);
            }
            
            // A head tap opens the sender's homepage only for user requests; for group
            // applications the tap does nothing.
            holder.mHeadImage.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View view)
                {
                  if(StringUtils.isNullOrEmpty(msg.getGroupId()))
                  {
                      Intent intent = new Intent(mContext, OthersHomepageActivity.class);
                      intent.putExtra("userId", msg.getFrom());
                      mContext.startActivity(intent);
                  }
                }
            });
            // Only user requests download a head image; group rows keep the icon set above.
            if (msg.getGroupId() == null)
            {
                initHeadImage(holder.mHeadImage, msg.getLogoPath());
            }
        }
        return convertView;
    }

    /**
     * Requests a head image 40dp square. A non-null bitmap is shown at once; otherwise the default
     * head is shown, and the shared listener refreshes the list when the download completes, which
     * binds the row and calls this method again.
     */
    private void initHeadImage(ImageView view, String logoPath)
    {
        int imageSize = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.dimen_40dp);
        ImageDownloader download = new ImageDownloader(mContext, ImageType.HEAD, imageSize, imageSize);
        download.setOnDownloadListener(mListener);
        Bitmap bitmap = download.downloadImage(logoPath);
        if (bitmap != null)
        {
            view.setImageBitmap(bitmap);
        }
        else
        {
            view.setImageResource(R.drawable.ic_default_head);
        }
    }

    /**
     * Shows a progress dialog that an outside touch cannot close while the blocking SDK call runs
     * on a new thread. mContext must be an Activity, because both outcomes are posted back with
     * runOnUiThread.
     */
    private void acceptInvitation(final Button button, final InviteMessage msg)
    {
        final ProgressDialog pd = new ProgressDialog(mContext);
        final String stri = mContext.getResources().getString(R.string.Are_agree_with);
        final String str1 = mContext.getResources().getString(R.string.Has_agreed_to);
        final String str2 = mContext.getResources().getString(R.string.Agree_with_failure);

        pd.setMessage(stri);
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // 同意别人发的好友请求
                    if(msg.getGroupId() == null){
                        
                        // Friend requests are accepted through the chat manager with the sender's
                        // id; group applications go through the group manager with the sender and
                        // group ids.
                        EMChatManager.getInstance()
                                .acceptInvitation(msg.getFrom());
                    }
                    else
                    {
                        EMGroupManager.getInstance().acceptApplication(msg.getFrom(), msg.getGroupId());
                    }
                    ((Activity)mContext).runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // Runs on the UI thread: the dialog is dismissed first, then the
                            // accepted label is shown and the new status is saved.
                            pd.dismiss();
                            button.setText(str1);
                            msg.setStatus(InviteMesageStatus.AGREED);
                            // 更新db
                            ContentValues values = new ContentValues();
                            // The status is stored as its enum ordinal, so reordering
                            // InviteMesageStatus would change the meaning of values already saved.
                            values.put("status",
                                    msg.getStatus().ordinal());
                            messgeDao.updateMessage(msg.getId(), values);
                            button.setBackgroundColor(Color.TRANSPARENT);
                            button.setEnabled(false);
                        }
                    });
                }
                catch (final Exception e)
                {
                    ((Activity)mContext).runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // On any exception the message status and the button stay unchanged,
                            // so agree can be tapped again; the toast shows the failure text
                            // followed by the exception message.
                            pd.dismiss();
                            ToastUtils.showToast(mContext, str2 + e.getMessage());
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Caches one row's child views; it is stored as the row view's tag.
     */
    private class ViewHolder
    {
        public CircleImageView mHeadImage;
        public TextView        mGroupName;
        public TextView        mNewFriendReason;
        public TextView        mNewFriendName;
        public Button          mStatusBtn;
        public LinearLayout    mGroupContainer;
    }

    /**
     * Holds the adapter weakly, so a pending download does not keep the adapter reachable.
     */
    private static class ImageDownloadListener implements
            ImageDownloader.OnDownloadListener
    {

        private WeakReference<NewFriendsMsgAdapter> mAdapterRef;

        public ImageDownloadListener(NewFriendsMsgAdapter adapter)
        {
            mAdapterRef = new WeakReference<>(adapter);
        }

        /**
         * The bitmap is not used; the refresh makes each visible row ask the downloader for its
         * image again.
         */
        @Override
        public void onSuccess(Bitmap bitmap)
        {
            NewFriendsMsgAdapter adapter = mAdapterRef.get();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * A failed download leaves the default head in place.
         */
        @Override
        public void onFailed()
        {
            
        }

    }

}
