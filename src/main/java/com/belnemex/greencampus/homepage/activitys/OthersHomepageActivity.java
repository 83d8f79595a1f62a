/*
 * Shows another user's profile page. On creation it reads the target user id from the launching
 * intent and sets the friend-dependent buttons. It then starts two worker threads, one fetching
 * the profile and one fetching the user's topics. Each thread turns the server reply into an event
 * code and posts it to a handler that holds the activity weakly, so view updates run on the main
 * thread and only while the activity still exists. Clicks go through layoutClick to chat,
 * add-friend, the topic list, or a confirm dialog that deletes the contact on a worker thread and
 * then broadcasts the change.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;
import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.campusBBS.http.impl.BBSHttpClientFactory;
import com.belnemex.greencampus.campusBBS.http.params.QueryingTopicParams;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.activities.ImageShowActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.SmileUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.homepage.adapter.SeeOtherPotoAdapter;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.data.Hobby;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;
import com.belnemex.greencampus.homepage.widght.CustomHobbyView;
import com.belnemex.greencampus.instantMessage.activity.ChatActivity;
import com.belnemex.greencampus.instantMessage.db.InviteMessgeDao;
import com.belnemex.greencampus.instantMessage.db.UserDao;
import com.belnemex.greencampus.instantMessage.utils.HXUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class OthersHomepageActivity extends BaseActivity {
	
	@ViewId(R.id.tv_nick)
	private TextView    mNickText;
	@ViewId(R.id.my_head)
	private CircleImageView mHeadImage;
	@ViewId(R.id.select_sex_hint)
	private TextView  mInfoSelectSex;
	@ViewId(R.id.brith_time_hint)
	private TextView  mSelectBrithTime;
	@ViewId(R.id.start_hint_time)
	private TextView  mSchoolStartTime;
	@ViewId(R.id.tv_signatrue)
	private TextView mSignatrueText;
	@ViewId(R.id.select_love_hint)
	private TextView mSelectLove;
	@ViewId(R.id.login_id_hint)
	private TextView mLoginId;
	@ViewId(R.id.select_hint_school)
	private TextView mSelectSchoolText;
	@ViewId(R.id.delete_image)
	private ImageView mDeleteFriend;
	@ViewId(R.id.tv_send_message)
	private TextView mSendMessage;
	@ViewId(R.id.tv_add_friend)
	private TextView mAddFriend;
	@ViewId(R.id.Image_list)
	private GridView mImageList;
	@ViewId(R.id.hobby_list)
	private CustomHobbyView mCustomGridView;
	@ViewId(R.id.home_hobby_hint)
	private TextView mHobbyText;
	@ViewId(R.id.bbs_context_layout)
	private RelativeLayout    mMyTopicLayout;
	@ViewId(R.id.not_have_message)
	private TextView    mNoTopicView;
	@ViewId(R.id.my_bbs_image)
	private ImageView     mBbsImage;
	@ViewId(R.id.my_bbs_info)
	private TextView	  mBbsInfo;
	@ViewId(R.id.my_bbs_date)
	private TextView    mBbsDate;
	
	/**
	 * Written by the profile worker thread from the reply; the photo grid's click handler reads
	 * its images to build the list passed to the image viewer.
	 */
	private UserDetail mUser;
	/**
	 * Target user id taken from the "userId" extra; both queries, the friend checks and every
	 * screen launched from here use it.
	 */
	private String mUserId;
	private SeeOtherPotoAdapter mImageAdapter;
	/**
	 * Event codes that CustomHandler dispatches on. Both queries use code 0 when the reply's login
	 * code is not 1. The codes are instance fields, so the handler reads them through the activity
	 * reference.
	 */
	private final int EVENT_ACCOUT_EXCPTION    = 0;
	private final int EVENT_OTHER_INFO_OK      = 1;
	private final int EVENT_OTHER_INFO_ERROR   = 2;
	private final int EVENT_OTHER_TOPIC_OK     = 3;
	private final int EVENT_OTHER_TOPIC_ERROR  = 4;
	/**
	 * Built while the activity is constructed, so worker threads post to it and its handleMessage
	 * runs on the thread that built the activity.
	 */
	private CustomHandler mHandler             = new CustomHandler(this);
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.my_activity_ohter_info;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read before anything else, because init, the button setup and both queries depend on it.
		mUserId = getIntent().getStringExtra("userId");
		init();
		initData();
		// The two queries run in parallel on separate threads, so the profile and topic results
		// can arrive in either order.
		queryOtherInfo();
		queryMyTopic();
	}
	/**
	 * 初始化数据信息
	 */
    private void init() {
    	// Hidden until a profile reply contains at least one image; handleModificationSuccess
    	// shows it.
    	mImageList.setVisibility(View.GONE);
    	mImageAdapter = new SeeOtherPotoAdapter(this);
    	mImageList.setAdapter(mImageAdapter);
    	mImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position 4 opens the full album instead of the image viewer. The viewer's own
				// profile always opens it, a friend's profile opens it, and anyone else gets a
				// toast.
				if (position == 4) {
					if(mUserId.equals(UserDetailsManager.getUserId(OthersHomepageActivity.this))) {
						Intent intent = new Intent(OthersHomepageActivity.this, OthersPhotoAlbumActivity.class);
						intent.putExtra("userId", mUserId);
						startActivity(intent);
					} else if(HXUtils.isMyFriend(OthersHomepageActivity.this, mUserId)) {
						Intent intent = new Intent(OthersHomepageActivity.this, OthersPhotoAlbumActivity.class);
						intent.putExtra("userId", mUserId);
						startActivity(intent);
					} else {
						ToastUtils.showToast(OthersHomepageActivity.this, R.string.not_friends_info);
					}
					
				} else {
				
					// Other positions pack the whole image list and its count into JSON and pass
					// the tapped position, so the viewer starts at the tapped image.
					ImagePath.ImagePathList imagePathList = new ImagePath.ImagePathList();
					imagePathList.data  = mUser.images;
					imagePathList.count = mUser.images.size(); 

					String dataJson = GsonUtils.objectToJson(imagePathList);
					Intent intent = new Intent(OthersHomepageActivity.this, ImageShowActivity.class);
					intent.putExtra("imageList", dataJson);
					intent.putExtra("imagePosition", position);
					startActivity(intent);
				}
				
			}
		});
	}
    
    /**
     * 查询用户的最新话题
     */
    private void queryMyTopic() {
        // The result comes back through CustomHandler as a topic OK, topic error or
        // account-exception event.
        new Thread(new QueryMyTopicRunnable()).start();
    }

    /** 查询话题结果处理 */
    private void handlerQueryMyTopic(boolean isSuccess, Topic.TopicList data) {
        if (isSuccess) {
            // A null data object, a zero count, a null list and an empty list all show the no-topic view.
            if ((data == null) || (data.count == 0) || (data.data == null) || (data.data.size() == 0)) {
                mMyTopicLayout.setVisibility(View.GONE);
                mNoTopicView.setVisibility(View.VISIBLE);
            } else {
                // At least one topic exists here. The preview block is shown and the no-topic text
                // is hidden.
                mMyTopicLayout.setVisibility(View.VISIBLE);
                mNoTopicView.setVisibility(View.GONE);
                // Only the first topic is previewed, although the query asks for up to 20 rows.
                Topic topic = data.data.get(0);
                // getLegalString guards null content and time, and SmileUtils turns the content
                // into a spannable with smiley images.
                Spannable span = SmileUtils.getSmiledText(OthersHomepageActivity.this,StringUtils.getLegalString(topic.content));
                mBbsInfo.setText(span,TextView.BufferType.SPANNABLE); 
                mBbsDate.setText(StringUtils.getLegalString(topic.insertTime));
                // An empty thumbnail URL hides the preview image view.
                if(StringUtils.isNullOrEmpty(topic.thumbnailUrl)) {
                	mBbsImage.setVisibility(View.GONE);
                }
                
                // The preview is requested as a 60dp square, converted to pixels for the
                // downloader.
                int width = getResources().getDimensionPixelOffset(R.dimen.dimen_60dp);
                ImageDownloader downloader = new ImageDownloader(OthersHomepageActivity.this,
                        ImageDownloader.ImageType.BBS_CONTENT, width, width);
                downloader.setOnDownloadListener(new ImageDownloadListener(mBbsImage));
                // A non-null bitmap returned here is set at once; otherwise the image view is
                // filled by the listener's onSuccess.
                Bitmap bitmap = downloader.downloadImage(topic.thumbnailUrl);
                if(bitmap != null){
                	mBbsImage.setImageBitmap(bitmap);
                }
            }
        } else {
            mMyTopicLayout.setVisibility(View.GONE);
            mNoTopicView.setVisibility(View.VISIBLE);
        }
    }
	
	/**
	 * 初始化主界面
	 */
	private void initData() {
		
		// Friend status picks the button group. A friend sees delete and send-message, anyone else
		// sees only add-friend.
		if(HXUtils.isMyFriend(this, mUserId)) {
			mDeleteFriend.setVisibility(View.VISIBLE);
			mSendMessage.setVisibility(View.VISIBLE);
			mAddFriend.setVisibility(View.GONE);
		} else {
			mDeleteFriend.setVisibility(View.GONE);
			mSendMessage.setVisibility(View.GONE);
			mAddFriend.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 跳转到发消息界面
	 */
	private void goSendMissage() {
		
		// Each navigation method passes the target id as the "userId" extra.
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("userId", mUserId);
		startActivity(intent);
	}
	
	/**
	 * 添加好友
	 */
	private void goAddFriends() {
		
		Intent intent = new Intent(this, AddFriendsActivity.class);
		intent.putExtra("userId", mUserId);
		startActivity(intent);
	}
	
	/**
	 * 查看更多的最新的动态
	 */
	private void goSeeMoreMessage() {
		
		Intent intent = new Intent(this, OtherTopicActivity.class);
		intent.putExtra("userId", mUserId);
		startActivity(intent);
		
	}
	
	/**
	 * 删除好友
	 */
	private void deleteFriend() {
		// Taken on the main thread before the dialog so the worker thread can reach the in-memory
		// contact list.
		final CustomApplication  customApplication = (CustomApplication)getApplication();
		CustomAlterDialog dialog = new CustomAlterDialog(this);
		dialog.setMessage(R.string.delete_friend);
		dialog.setOnConfirmClikListener(new CustomAlterDialog.OnConfirmClickListener() {
			
			@Override
			public void Onclick() {
				// Runs off the main thread in this order: the chat server contact, the local
				// contact table, the in-memory contact list, then invite messages. Any exception
				// skips the remaining steps.
				new Thread(new Runnable() {
					public void run() {
						try {
							//删除好友
							EMContactManager.getInstance().deleteContact(mUserId);
							//删除db和内存中此好友的数据
							UserDao dao = new UserDao(OthersHomepageActivity.this);
							dao.deleteContact(mUserId);
							customApplication.getContactList().remove(mUserId);
							InviteMessgeDao messagedao = new InviteMessgeDao(OthersHomepageActivity.this);
							messagedao.deleteMessage(mUserId);
							
							// Reached only when every deletion step succeeded. The page closes and
							// a "contactDeleted" broadcast tells listeners to refresh the friend
							// list.
							runOnUiThread(new Runnable() {
								public void run() {
									finish();
									//更新好友列表
									Intent  intent = new Intent("contactDeleted");
									sendBroadcast(intent);
								}
							});
						} catch (final Exception e) {
							// Any exception shows a toast made of the failure string and the
							// exception message, and the page stays open.
							runOnUiThread(new Runnable() {
								public void run() {
									ToastUtils.showToast(OthersHomepageActivity.this,getString(R.string.Delete_failed)+""+e.getMessage());
								}
							});

						}
					}
				}).start();
			}
		});
		dialog.show();
		
	}
	
	
	/**
	 * Dispatches on the clicked view's id. Ids not listed are ignored.
	 */
	public void layoutClick(View v){
		switch (v.getId()) {
		case R.id.back_image:
            finish();
			break;
		case R.id.bbs_layout:
			goSeeMoreMessage();
			break;
		case R.id.delete_image:
			deleteFriend();
			break;
		case R.id.tv_send_message:
			goSendMissage();
			break;
		case R.id.tv_add_friend:
			goAddFriends();
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * 查询用户信息
	 */
	private void queryOtherInfo(){
		// The result comes back through CustomHandler as a profile OK, profile error or
		// account-exception event.
		new Thread(new QueryOtherInfoRunnable()).start();;
	}

	
	private void hanlderModifyFailed(){
		
	}
	
	
	/**
	 * The head image is requested as a 78dp square with the same download pattern as the topic
	 * preview: an immediate bitmap is set here, and a later one is set by the listener.
	 */
	private void updateHead(String path){
		int width = getResources().getDimensionPixelOffset(
		        R.dimen.dimen_78dp);
		ImageDownloader downloader = new ImageDownloader(OthersHomepageActivity.this,
				ImageDownloader.ImageType.BBS_CONTENT, width, width);
		downloader.setOnDownloadListener(new ImageDownloadListener(mHeadImage));
		Bitmap bitmap = downloader.downloadImage(path);
		if(bitmap != null){
			 mHeadImage.setImageBitmap(bitmap);
	    }
	}
	
	private void handleModificationSuccess(UserDetail userDetail){
		// Each text field is updated only when its value is non-null and non-empty, so empty
		// values keep the layout's default text. setSelected(true) marks a filled field.
		if (userDetail != null) {
			
			// The photo grid stays hidden unless at least one image came back.
			if(userDetail.images.size() > 0) {
				mImageList.setVisibility(View.VISIBLE);
				mImageAdapter.setImagePathList(userDetail.images);
			}
			if (!StringUtils.isNullOrEmpty(userDetail.nickName)) {

				mNickText.setText(userDetail.nickName);
			}
			if (!StringUtils.isNullOrEmpty(userDetail.description)) {
				mSignatrueText.setText(userDetail.description);
			}
			
			if (!StringUtils.isNullOrEmpty(userDetail.userName)) {
				mLoginId.setText(userDetail.userName);
			}
			
			if(!StringUtils.isNullOrEmpty(userDetail.schoolName)) {
				
				mSelectSchoolText.setText(userDetail.schoolName);
				mSelectSchoolText.setSelected(true);
			}
			
			if (!StringUtils.isNullOrEmpty(userDetail.birthday)) {
				mSelectBrithTime.setText(userDetail.birthday);
				mSelectBrithTime.setSelected(true);
			}
			
			if (!StringUtils.isNullOrEmpty(userDetail.enterYear)) {
				mSchoolStartTime.setText(userDetail.enterYear);
				mSchoolStartTime.setSelected(true);
			}
			
			// Index 0 of the sex array is shown for male and index 1 for female. The nickname's
			// selected state is false for male and true for female. Any other or missing value
			// clears the nickname's compound drawables instead.
			String[] sexArray = getResources().getStringArray(
					R.array.sex_array);
			
			
			if (!StringUtils.isNullOrEmpty(userDetail.sex)) {
				if (UserDetail.Sex.Male.getValue().equals(userDetail.sex)) {
					
					mInfoSelectSex.setText(sexArray[0]);
					mNickText.setSelected(false);
					mInfoSelectSex.setSelected(true);
				} else if (UserDetail.Sex.Female.getValue().equals(userDetail.sex)) {
					
					mInfoSelectSex.setText(sexArray[1]);
					mNickText.setSelected(true);
					mInfoSelectSex.setSelected(true);
				}else{
				 //不男不女的设置，则取消图片
				 mNickText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						 null, null);
				}
			}else{
				 //不男不女的设置，则取消图片
				mNickText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						 null, null);
			}
			
			// Hobbies are shown only when the list is non-empty; otherwise the hobby views keep
			// their initial state.
			if (userDetail.hobbies.size() > 0) {
				showHobby(userDetail.hobbies);
			}
			
			// The love status is an optional object, and its name is shown through getLegalString.
			if(userDetail.loveStatusMap != null) {
				
				mSelectLove.setText(StringUtils.getLegalString(userDetail.loveStatusMap.name));
				mSelectLove.setSelected(true);
			}
			
			// An empty logo path falls back to the default head drawable instead of downloading.
			if (!StringUtils.isNullOrEmpty(userDetail.logoPath)) {
				updateHead(userDetail.logoPath);
				
			} else {
				Drawable drawable =getResources().getDrawable(R.drawable.ic_default_head);
				mHeadImage.setImageDrawable(drawable);
			}
			
		}
	}
	/**
	 * A non-empty list shows the hobby grid and hides the hint text; an empty list does the
	 * reverse. The list is handed to the grid in both cases.
	 */
	private void showHobby(List<Hobby> myHobbies){
		if (myHobbies.size() > 0) {
			mHobbyText.setVisibility(View.GONE);
			mCustomGridView.setVisibility(View.VISIBLE);
		} else {
			mCustomGridView.setVisibility(View.GONE);
			mHobbyText.setVisibility(View.VISIBLE);
		}
		mCustomGridView.setData(myHobbies);
	}
	
	/**
	 * Holds the activity weakly, so a query still running cannot keep a finished activity in
	 * memory. Messages that arrive after the activity is collected are dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<OthersHomepageActivity> mActivityRef;

		public CustomHandler(OthersHomepageActivity personalInfoActivity){
			mActivityRef = new WeakReference<OthersHomepageActivity>(personalInfoActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			OthersHomepageActivity activity = mActivityRef.get();
			if (activity != null) {
				if (msg.what ==activity.EVENT_OTHER_INFO_OK) {
					activity.handleModificationSuccess((UserDetail)msg.obj);
				} else if (msg.what ==  activity.EVENT_OTHER_INFO_ERROR) {
					activity.hanlderModifyFailed();
				}  else if (msg.what == activity.EVENT_OTHER_TOPIC_OK) {
                    activity.handlerQueryMyTopic(true,(Topic.TopicList)msg.obj);
                }
				else if (msg.what == activity.EVENT_OTHER_TOPIC_ERROR) {
                    activity.handlerQueryMyTopic(false,null);
                }
				else if (msg.what == activity.EVENT_ACCOUT_EXCPTION) {

							// On the account-exception event, from either query, the application
							// is asked to prompt the user to log in.
							CustomApplication  customApplication 
							= (CustomApplication)activity.getApplication();
							customApplication.askTologin(activity);
				}
				
			}
		}
	}
	
	/**
	 * Holds the image view weakly, so a late download cannot keep the view alive. onFailed does
	 * nothing, so the current image stays.
	 */
	private static class ImageDownloadListener implements
	        ImageDownloader.OnDownloadListener {

    private WeakReference<ImageView> mImageViewRef;

    public ImageDownloadListener(ImageView imageView) {
        mImageViewRef = new WeakReference<ImageView>(imageView);
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        ImageView imageView = mImageViewRef.get();
        if (imageView != null) {
            imageView.setImageBitmap(bitmap); 
        }
    }

    @Override
    public void onFailed() {
    	
    }
}
	private class QueryOtherInfoRunnable implements Runnable {
    @Override
    public void run() {
        // A synchronous client, so the request blocks this worker thread and not the main thread.
        MyHttpClient httpClient = MyHttpClientFactory.buildSynHttpClient(OthersHomepageActivity.this);
        UserDetail.UserDetailData result = httpClient.queryOtherInfo(mUserId);
        // When the reply is null, no message is sent and the page keeps its initial content.
        if (result != null) {
            
            // Assigned before the codes are checked, so mUser holds the reply's data even when an
            // error event follows.
            mUser  = result.mData;
            
            Message message = null;
            // The login code is checked first and wins over the result code. For example, login
            // code 0 with result code 1 gives EVENT_ACCOUT_EXCPTION, while login code 1 with
            // result code 1 and null data gives EVENT_OTHER_INFO_ERROR.
            if (result.mLoginCode != 1) {
                message = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
            } else if ((result.mResultCode != 1) || (result.mData == null)) {
                message = mHandler.obtainMessage(EVENT_OTHER_INFO_ERROR);
            } else {
                message = mHandler.obtainMessage(EVENT_OTHER_INFO_OK,result.mData);
            }
            message.sendToTarget();
        }
    }
}

private class QueryMyTopicRunnable implements Runnable {
    @Override
    public void run() {
        BBSHttpClient httpClient = BBSHttpClientFactory.buildSynHttpClient(OthersHomepageActivity.this);
        // Requests page 1 with 20 rows of the user's topics.
        QueryingTopicParams params = new QueryingTopicParams();
        params.setUserId(mUserId);
        params.setPage(1);
        params.setRows(20);
        Topic.TopicListData result = httpClient.queryOtherTopic(params);
        Message message = null;
        // A null reply counts as a topic error, so the no-topic view is still shown.
        if (result == null) {
            message = mHandler.obtainMessage(EVENT_OTHER_TOPIC_ERROR);
        } else {
            // As in the profile query, a login code other than 1 triggers the login prompt before
            // the result code is looked at.
            if (result.mLoginCode != 1) {
                message = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
            } else if (result.mResultCode != 1) {
                message = mHandler.obtainMessage(EVENT_OTHER_TOPIC_ERROR);
            } else {
                message = mHandler.obtainMessage(EVENT_OTHER_TOPIC_OK, result.mData);
            }
        }
        message.sendToTarget();
    }
}


}
