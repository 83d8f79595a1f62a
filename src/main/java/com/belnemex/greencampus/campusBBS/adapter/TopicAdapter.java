/*
 * Binds a list of forum topics to list rows, showing author, school, text with emoticons,
 * counters, thumbnails and head image, and wires taps on the share, praise, collect, head, delete
 * and school controls. Praise, collect or uncollect, and delete each run a blocking HTTP call on a
 * new thread. That thread updates the shared Topic object and posts the result to a Handler, which
 * runs the matching handle method on the thread that built the adapter. Those handle methods open
 * the login screen when the login code is not 1, refresh the list on success and set a flag that
 * callers read through getOperated. Pending deletions are kept in a set so a result tagged with a
 * topic id can be matched back to its topic.
 */
package com.belnemex.greencampus.campusBBS.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.dialog.ShareTopicPicker;
import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;
import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.campusBBS.http.impl.BBSHttpClientFactory;
import com.belnemex.greencampus.framework.activities.ImageShowActivity;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.annotation.Injector;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.utils.DateUtils;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.SmileUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.framework.widget.CustomGridView;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.homepage.activitys.PersonalInfoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopicAdapter extends BaseAdapter{
    
    /**
     * Callback for taps on a row's school label; it receives that row's topic and is registered
     * through setOnDepartmentClickListener.
     */
    public interface OnSchoolClickListener{
        public void onClick(Topic topic); 
    }
    
    private Context mContext;
    private List<Topic> mTopicList;
    /**
     * Topics whose delete request has been sent but not yet answered successfully;
     * handleDeletingEvent looks results up here by id and removes a topic from both collections
     * only on success.
     */
    private Set<Topic> mDeletingTopicList;
    /**
     * When true, rows show the delete button and hide the collect button; when false, the reverse.
     */
    private boolean mMyTopic;
    private CustomerHandler mHandler;
    /**
     * Message codes for mHandler's what field, one per kind of background result; CustomerHandler
     * compares against these values.
     */
    private final int EVENT_COLLECTION = 1;
    private final int EVENT_DISCOLLECTION = 2;
    private final int EVENT_PRAISE = 3;
    private final int EVENT_DELETING_TOPIC = 4;
    private ShareTopicPicker mPicker;
    private final int MAX_THUMBNAIL_COUNT = 9; //每条主题显示的图片的最大数目；
    private OnSchoolClickListener mListener;
    private ImageDownloadListener mLoadListener;
    /**
     * Set to true after any successful collect, uncollect, praise or delete, and never reset here.
     */
    private boolean mOperated;
    
    /**
     * The Handler is created on the calling thread, so this constructor must run on a thread with
     * a Looper for background results to be delivered.
     */
    public TopicAdapter(Context context){
        mContext = context;
        mTopicList = new ArrayList<Topic>();
        mDeletingTopicList = new HashSet<Topic>();
        mHandler = new CustomerHandler(this);
        mPicker = new ShareTopicPicker(context);
        mLoadListener = new ImageDownloadListener(this);
    }
    
    /**
     * Keeps the caller's list reference rather than a copy, so deletions here also remove items
     * from the caller's list; the list must not be null because getCount calls size() on it.
     */
    public void refreshData(List<Topic> topicList, boolean myTopic){
        mTopicList = topicList;
        mMyTopic = myTopic;
        notifyDataSetChanged();
    }
    
    public boolean getOperated(){
        return mOperated;
    }
    
    @Override
    public int getCount() {
        return mTopicList.size();
    }

    @Override
    public Topic getItem(int position) {
        // Returns null instead of throwing for an out-of-range position; the bind helpers use the
        // result without a check, so they depend on getView passing a valid position.
        return (mTopicList != null && mTopicList.size() > 0 && mTopicList.size() > position) ? mTopicList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row inflates the layout and has Injector fill the holder's annotated fields;
        // a recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tb_adapter_topic, parent, false);
            Injector.inject(holder, convertView);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        // Both steps run on every bind, recycled or not, so every view and listener is reset to
        // the current position's topic.
        initViews(holder, position);
        initListener(holder, position);
        return convertView;
    }
    
    public void setOnDepartmentClickListener(OnSchoolClickListener listener){
        mListener = listener;
    }
    
    private void initListener(ViewHolder holder, int position) {
        // The listener captures the Topic object, not the position, so a tap acts on that topic
        // even if items shift before the row is rebound.
        ClickListener listener = new ClickListener(mTopicList.get(position));
        holder.mShareIamge.setOnClickListener(listener);
        holder.mPraiseCount.setOnClickListener(listener);
        holder.mCollectImage.setOnClickListener(listener);
        holder.mHeadView.setOnClickListener(listener);
        holder.mDeleteImage.setOnClickListener(listener);
        holder.mDepartment.setOnClickListener(listener);
        // ItemClick also takes the topic at bind time.
        holder.mImageListView.setOnItemClickListener(new ItemClick(position));
        holder.mImageListView.setOnTouchInvalidPositionListener(new TouchInvalidPositionListener());
    }

    private void initViews(ViewHolder holder, int position) {
        Topic data = getItem(position);
        // The collect and delete buttons are mutually exclusive, chosen by the flag passed to
        // refreshData.
        holder.mCollectImage.setVisibility(mMyTopic ? View.GONE : View.VISIBLE);
        holder.mDeleteImage.setVisibility(mMyTopic ? View.VISIBLE : View.GONE);
        // An isAnonym of "1" shows the anonymous label; any other value, including null, shows the
        // nickname.
        holder.mName.setText(("1".equals(data.isAnonym) ? mContext.getString(R.string.anonymous) : 
            StringUtils.getLegalString(data.nickName)));
        
        if (StringUtils.isNullOrEmpty(data.sex) || "0".equals(data.sex)) {
            // An unknown sex shows no icon. The image is cleared so that a recycled row does not
            // keep the previous topic's sex icon.
            holder.mSexImage.setImageBitmap(null);
        }else {
            // "1" maps to the male icon and "2" to the female icon.
            if (data.sex.equals("1")) {
                holder.mSexImage.setImageResource(R.drawable.ic_sex_man);
            }else {
                holder.mSexImage.setImageResource(R.drawable.ic_sex_woman);
            }
        }
        
        // Only an isTop of exactly "1" shows the pinned marker; the else branch hides it again on
        // recycled rows.
        if ("1".equals(data.isTop)) {
            holder.mTopImage.setVisibility(View.VISIBLE);
        }else {
            holder.mTopImage.setVisibility(View.GONE);
        }
        String time = DateUtils.getTimestampString(data.insertTime);
        holder.mTime.setText(StringUtils.getLegalString(time));
        // For example, a schoolName of "Arts" is shown as "[ Arts ]", and an empty one clears the
        // label.
        if (StringUtils.isNullOrEmpty(data.schoolName)) {
            holder.mDepartment.setText("");
        }else {
            holder.mDepartment.setText("[ " + StringUtils.getLegalString(data.schoolName) + " ]");
        }
        // Empty content hides the whole content layout; otherwise SmileUtils turns emoticon codes
        // in the text into spans.
        if (StringUtils.isNullOrEmpty(data.content)) {
            holder.mContentLayout.setVisibility(View.GONE);
        }else {
            holder.mContentLayout.setVisibility(View.VISIBLE);
            Spannable content = SmileUtils.getSmiledText(mContext, data.content);
            holder.mContent.setText(content, TextView.BufferType.SPANNABLE);
        }
        // Locks the same Topic that AddPraiseRunnable locks while it updates praise and goodNum,
        // so the count and the selected state are read as one consistent pair.
        synchronized (data) {
            holder.mPraiseCount.setText(String.valueOf(data.goodNum));
            // A non-empty praise value marks the praise control as selected.
            holder.mPraiseCount.setSelected(!StringUtils.isNullOrEmpty(data.praise));
        }
        holder.mCommentCount.setText(String.valueOf(data.commentNum));
        
        
       // A non-empty collectId marks the topic as collected; AddCollectRunnable writes the
       // server's returned value into this field.
       holder.mCollectImage.setSelected(!StringUtils.isNullOrEmpty(data.collectId) ? true : false);
        
        initTopicImage(holder, position);
        initHeadImage(holder, position);
    }

    /**
     * Anonymous topics always get the default head. Otherwise a downloader sized to the head view
     * is asked for the image; when it returns null the default head is shown, and a later
     * onSuccess through mLoadListener refreshes the whole list, which rebinds this row and asks
     * the downloader again.
     */
    private void initHeadImage(ViewHolder holder, int position) {
        Topic data = getItem(position);
        if ("1".equals(data.isAnonym)) {
            holder.mHeadView.setImageResource(R.drawable.ic_default_head);
        }else {
            ImageDownloader loader = new ImageDownloader(mContext, ImageDownloader.ImageType.HEAD, 
                    DensityUtils.getMeasurWidth(holder.mHeadView), 
                    DensityUtils.getMeasurHeigt(holder.mHeadView));
            loader.setOnDownloadListener(mLoadListener);
            Bitmap bitmap = loader.downloadImage(data.logoPath);
            if (bitmap != null) {
                holder.mHeadView.setImageBitmap(bitmap);
            }else {
                holder.mHeadView.setImageResource(R.drawable.ic_default_head);
            }
        }
    }
    
    private void initTopicImage(ViewHolder holder, int position){
        Topic data = getItem(position);
        // images must not be null. A new grid adapter is built on each bind, capped at
        // MAX_THUMBNAIL_COUNT before the data is set.
        if (data.images.size() > 0) {
            holder.mImageListView.setVisibility(View.VISIBLE);
            ImageAdatper adapter = new ImageAdatper(mContext);
            holder.mImageListView.setAdapter(adapter);
            adapter.setMaxImageCount(MAX_THUMBNAIL_COUNT);
            adapter.refreshData(data.images);
        }else {
            holder.mImageListView.setVisibility(View.GONE);
        }
    }

    /**
     * Each tap by a logged-in user starts its own thread, so rapid taps send one request per tap;
     * a logged-out user is sent to the login screen instead.
     */
    private void priaseTopic(Topic topic){
        if (UserDetailsManager.isLogined(mContext)) {
            Thread thread = new Thread(new AddPraiseRunnable(topic));
            thread.start();
        }else {
            login();
        }
    }
    
    private void collectTopic(Topic topic){
        if (UserDetailsManager.isLogined(mContext)) {
            Thread thread = new Thread(new AddCollectRunnable(topic));
            thread.start();
        }else {
            login();
        }
    }
    
    /**
     * Toggles collection: an empty collectId sends a collect request, otherwise an uncollect
     * request for that id, and the message code records which one was sent.
     */
    private class AddCollectRunnable implements Runnable{
        private Topic mTopic;
        
        public AddCollectRunnable(Topic topic){
            mTopic = topic;
        }
        
        @Override
        public void run() {
            BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(mContext);
            JsonData.StringData result = null;
            Message message = null;
            if (StringUtils.isNullOrEmpty(mTopic.collectId)) {
                result = client.collectTopic(mTopic.id);
                message = mHandler.obtainMessage(EVENT_COLLECTION, result);
            }else {
                result = client.discollectTopic(mTopic.collectId);
                message = mHandler.obtainMessage(EVENT_DISCOLLECTION, result);
            }
            
            // On success the returned data replaces collectId, whichever request was sent, so the
            // row's collected state follows the server's answer.
            if (result != null && result.mLoginCode == 1 && result.mResultCode == 1) {
                mTopic.collectId = result.mData;
            }
            // Sent after the topic is updated so the refresh done by the handle method sees the
            // new collectId.
            message.sendToTarget();
        }
    }
    
    /**
     * A null result skips the first two branches and ends in the failure toast; a login code other
     * than 1 opens the login screen whatever the result code.
     */
    private void handleCollectionEvent(JsonData.StringData result){
        if (result != null && result.mLoginCode != 1) {
            login();
        }else if (result != null && result.mResultCode == 1) {
            notifyDataSetChanged();
            mOperated = true;
        }else {
            ToastUtils.showToast(mContext, R.string.collect_failed);
        }
    }
    
    private void handleDiscollectionEvent(JsonData.StringData result){
        if (result != null && result.mLoginCode != 1) {
            login();
        }else if (result != null && result.mResultCode == 1) {
            notifyDataSetChanged();
            mOperated = true;
        }else {
            ToastUtils.showToast(mContext, R.string.discollect_failed);
        }
    }
    
    /**
     * Same branching as the collection handlers, with a toast on success as well as on failure.
     */
    private void handlePraiseEvent(JsonData.StringData result){
        if (result != null && result.mLoginCode != 1) {
            login();
        }else if (result != null && result.mResultCode == 1) {
            notifyDataSetChanged();
            mOperated = true;
            ToastUtils.showToast(mContext, R.string.kb_praise_ok);
        }else {
            ToastUtils.showToast(mContext, R.string.kb_praise_error);
        }
    }
    
    /**
     * The server toggles the praise: an empty returned value means it was withdrawn. For example,
     * goodNum 5 becomes 6 when a value comes back and 4 when none does, while 0 with no value
     * stays 0 instead of going negative.
     */
    private class AddPraiseRunnable implements Runnable{
        
        private Topic mInnerTopic;
        
        public AddPraiseRunnable(Topic topic){
            mInnerTopic = topic;
        }
        
        @Override
        public void run() {
            BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(mContext);
            JsonData.StringData result = client.praiseTopic(mInnerTopic.id);
            if (result != null && result.mLoginCode == 1 && result.mResultCode == 1) {
                synchronized (mInnerTopic) {
                    mInnerTopic.praise = result.mData;
                    if (StringUtils.isNullOrEmpty(mInnerTopic.praise)) {
                        mInnerTopic.goodNum = mInnerTopic.goodNum > 0 ? (mInnerTopic.goodNum - 1) : 0;
                    }else {
                        mInnerTopic.goodNum++;
                    }
                }
            }
            // Posted even when the call failed or returned null, so the handler always shows some
            // outcome.
            mHandler.obtainMessage(EVENT_PRAISE, result).sendToTarget();
        }
    }
    
    /**
     * mData holds the topic id set by RemoveTopicRunnable; if no pending topic has that id nothing
     * changes, and on failure the topic stays in the pending set.
     */
    private void handleDeletingEvent(JsonData.StringData result){
        if (result != null && result.mLoginCode != 1) {
            login();
        }else if(result != null && result.mResultCode == 1){
            Topic topic = getDeletedTopicById(result.mData);
            if (topic != null) {
                mTopicList.remove(topic);
                mDeletingTopicList.remove(topic);
                notifyDataSetChanged();
                mOperated = true;
            }
        }else {
            ToastUtils.showToast(mContext, R.string.remove_topic_failed);
        }
    }
    
    private void login(){
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
    }
    
    /**
     * Linear scan of the pending set, comparing ids with equals; the first match wins and null
     * means none matched, and each pending topic's id must be non-null.
     */
    private Topic getDeletedTopicById(String topicId){
        Topic deletedTopic = null;
        for (Topic topic : mDeletingTopicList) {
            if (topic.id.equals(topicId)) {
                deletedTopic = topic;
                break;
            }
        }
        return deletedTopic;
    }
    
    /**
     * The topic is added to the pending set before the thread starts, so the result can always be
     * matched back to it.
     */
    private void removeToic(Topic topic){
        mDeletingTopicList.add(topic);
        Thread thread = new Thread(new RemoveTopicRunnable(topic));
        thread.start();
    }
    
    private class RemoveTopicRunnable implements Runnable{
        
        private Topic mTopic;
        
        public RemoveTopicRunnable(Topic topic){
            mTopic = topic;
        }
        
        @Override
        public void run() {
            BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(mContext);
            JsonData.StringData result = client.removeTopic(mTopic.id);
            // Replaces the server's data with the topic id so handleDeletingEvent can find the
            // topic; a null result is still posted and ends in the failure toast.
            if (result != null) {
                result.mData = mTopic.id;
            }
            mHandler.obtainMessage(EVENT_DELETING_TOPIC, result).sendToTarget();
        }
    }
    
    /**
     * Static and holding only a weak reference, so queued messages do not keep the adapter alive;
     * a message that arrives after the adapter is collected is dropped.
     */
    private static class CustomerHandler extends Handler{
        
        private WeakReference<TopicAdapter> madapter;
        
        public CustomerHandler(TopicAdapter adapter){
            madapter = new WeakReference<TopicAdapter>(adapter);
        }
        
        @Override
        public void handleMessage(Message msg) {
            TopicAdapter adapter = madapter.get();
            if (adapter != null) {
                // The event codes are instance fields, so they are read through the adapter
                // reference.
                if (msg.what == adapter.EVENT_COLLECTION) {
                    adapter.handleCollectionEvent((JsonData.StringData) msg.obj);
                }else if (msg.what == adapter.EVENT_DISCOLLECTION) {
                    adapter.handleDiscollectionEvent((JsonData.StringData) msg.obj);
                }else if (msg.what == adapter.EVENT_PRAISE) {
                    adapter.handlePraiseEvent((JsonData.StringData) msg.obj);
                }else if (msg.what == adapter.EVENT_DELETING_TOPIC) {
                    adapter.handleDeletingEvent((JsonData.StringData) msg.obj);
                }
            }
        }
        
    }
    
    /**
     * Injector fills each field from the view id in its ViewId annotation when a row is first
     * inflated.
     */
    private class ViewHolder{
        @ViewId(R.id.name_view)
        public TextView mName;
        @ViewId(R.id.share_image)
        public ImageView mShareIamge;
        @ViewId(R.id.top_image)
        public ImageView mTopImage;
        @ViewId(R.id.time_view)
        public TextView mTime;
        @ViewId(R.id.department_view)
        public TextView mDepartment;
        @ViewId(R.id.topic_content_layout)
        public LinearLayout mContentLayout;
        @ViewId(R.id.content_view)
        public TextView mContent;
        @ViewId(R.id.praise_count_view)
        public TextView mPraiseCount;
        @ViewId(R.id.comment_count_view)
        public TextView mCommentCount;
        @ViewId(R.id.collect_image)
        public ImageView mCollectImage;
        @ViewId(R.id.delete_image)
        public ImageView mDeleteImage;
        @ViewId(R.id.head_view)
        public CircleImageView mHeadView;
        @ViewId(R.id.sex_image)
        public ImageView mSexImage;
        @ViewId(R.id.image_listview)
        public CustomGridView mImageListView;
    }
    
    private class ClickListener implements View.OnClickListener {

        private Topic mTopic;
        
        public ClickListener(Topic topic){
            mTopic = topic;
        }
        
        @Override
        public void onClick(View v) {
            // Routes by the tapped view's id; since one listener serves all six controls, adding a
            // control needs both a setOnClickListener call in initListener and a case here.
            switch (v.getId()) {
                case R.id.delete_image:
                    // Deletion runs only after the user confirms in the dialog.
                    CustomAlterDialog dialog = new CustomAlterDialog(mContext);
                    dialog.setMessage(mContext.getString(R.string.remove_topic_confrim));
                    dialog.setOnConfirmClikListener(new DeleteConfrimListener(mTopic));
                    dialog.show();
                    break;
                case R.id.share_image:
                    // One shared picker serves all rows, so the topic is set just before it is
                    // shown.
                    mPicker.setTopicData(mTopic);
                    mPicker.showAtLocation(v, Gravity.CENTER, 0, 0);
                    break;
                case R.id.collect_image:
                    collectTopic(mTopic);
                    break;
                case R.id.head_view:
                    // Only an isAnonym of exactly "0" opens a profile, so a value that is neither
                    // "0" nor "1" shows the nickname but ignores head taps.
                    if ("0".equals(mTopic.isAnonym)) {
                        showOthersHomepage(mTopic.userId);
                    }
                    break;
                case R.id.department_view:
                    if (mListener != null) {
                        mListener.onClick(mTopic);
                    }
                    break;
                case R.id.praise_count_view:
                    priaseTopic(mTopic);
                break;
            }
            
        }

    }
    
    private class DeleteConfrimListener implements CustomAlterDialog.OnConfirmClickListener {
        
        private Topic mTopic;

        public DeleteConfrimListener(Topic topic){
            mTopic = topic;
        }
        
        @Override
        public void Onclick() {
            removeToic(mTopic);
        }

    }
    
    /**
     * Holds the adapter weakly, like CustomerHandler. onSuccess ignores the bitmap and refreshes
     * the whole list so rows rebind; onFailed does nothing, leaving the default head in place.
     */
    private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {

        private WeakReference<TopicAdapter> mAdapterRef;
        
        public ImageDownloadListener(TopicAdapter adapter){
            mAdapterRef = new WeakReference<TopicAdapter>(adapter);
        }
        
        @Override
        public void onSuccess(Bitmap bitmap) {
            TopicAdapter adapter = mAdapterRef.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed() {
            
        }

    }
    
    /**
     * Packs all of the topic's images with their count into JSON and passes it with the tapped
     * grid index to the image viewer.
     */
    private class ItemClick implements AdapterView.OnItemClickListener {

        private Topic mTopic;
        
        public ItemClick(int position){
            mTopic = getItem(position);
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImagePath.ImagePathList list = new ImagePath.ImagePathList();
            list.data = mTopic.images;
            list.count = mTopic.images.size();
            String dataJson = GsonUtils.objectToJson(list);
            Intent intent = new Intent(mContext, ImageShowActivity.class);
            intent.putExtra("imageList", dataJson);
            intent.putExtra("imagePosition", position);
            mContext.startActivity(intent);
        }

    }
    
    /**
     * Returns false for every call.
     */
    private class TouchInvalidPositionListener implements CustomGridView.OnTouchInvalidPositionListener {

        @Override
        public boolean onTouchInvalidPosition(int motionEvent) {
            return false;
        }  
    }

    /**
     * Viewing a profile requires login; the user's own id opens their personal info page, any
     * other id opens the other user's homepage with the id as an extra. userId must be non-null
     * because equals is called on it.
     */
    private void showOthersHomepage(String userId){
        if (UserDetailsManager.isLogined(mContext)) {
            if (userId.equals(UserDetailsManager.getUserId(mContext))) {
                Intent intent = new Intent(mContext, PersonalInfoActivity.class);
                mContext.startActivity(intent);
            }else {
                Intent intent = new Intent(mContext, OthersHomepageActivity.class);
                intent.putExtra("userId", userId);
                mContext.startActivity(intent);
            }
        } else {
            login();
        }
    }
}
