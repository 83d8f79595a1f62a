/*
 * Shows another user's photo album as a grid, loading it from the server 20 images per page.
 * onCreate reads the "userId" extra and requests page 1 on a worker thread;
 * QueryPhotoAlbumRunnable turns the response into a Message, and CustomHandler routes it back to
 * handlerPhotoAlbum or handlerMorePhotoAlbum. The mQuerying flag, the next page number mPage and
 * the server's total mTotleCount are shared between the scroll listener, the retry listener and
 * those handlers, so only one request runs at a time. Tapping an image opens ImageShowActivity
 * with the whole loaded list.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.activities.ImageShowActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.homepage.adapter.OtherPhotoAlbumAdapter;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OthersPhotoAlbumActivity extends BaseActivity {
    @ViewId(R.id.request_state_view)
    private RequestStateView mStateView;
    @ViewId(R.id.title_text)
    private TextView mTitleText;// 标题
    @ViewId(R.id.tv_edit)
    private TextView mEditText;// 编辑图标
    @ViewId(R.id.photo_albun_grid)
    private GridView mPhotoAlbumGrid;
    @ViewId(R.id.delete_layout)
    private RelativeLayout mDeleteLayout;
    @ViewId(R.id.delete_btn)
    private Button mDeleteBtn;
    
    private OtherPhotoAlbumAdapter mAdapter;
    private CustomHandler mHandler;
    /**
     * Message codes that the worker puts in msg.what; CustomHandler compares them with these
     * instance fields of the activity.
     */
    private final int EVENT_ACCOUT_EXCPTION = 0;
    private final int EVENT_PHOTO_OK = 1;
    private final int EVENT_PHOTO_ERROR = 2;
    private final int EVENT_PHOTO_MORE_OK = 3;
    private final int EVENT_PHOTO_MORE_ERROR = 4;
    private String mUserId;
    /**
     * Next page to request. It is reset to 1 for a full reload and moves up only after a page
     * comes back with data.
     */
    private int mPage = 1;
    /**
     * True while a request is running, so scrolling or retrying cannot start a second one; each
     * handled result sets it back to false.
     */
    private boolean mQuerying = false;
    /**
     * Total image count reported by the server for the first page. The scroll listener compares it
     * with the adapter count to decide whether more pages exist.
     */
    private int mTotleCount = 0;
    private List<ImagePath> mImageList = new ArrayList<ImagePath>();
    
    @Override
    protected int getLayoutId() {
        return R.layout.my_activity_photo_album;
    }
    
    /**
     * The handler is built with the activity so that replies posted from the worker thread are
     * handled on the thread that builds the activity.
     */
    public OthersPhotoAlbumActivity() {
        mHandler = new CustomHandler(this);
    }
    
    /**
     * 控件点击事件监听
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void finish() {
        // The result is always RESULT_OK, whether the user leaves by the back image or another
        // way.
        setResult(RESULT_OK);
        super.finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getIntent().getStringExtra("userId");
        init();
        queryPhotoAlbum(false);
    }
    
    /**
     * 初始化
     */
    private void init() {
        // String.valueOf turns a null id into "null", so the comparison cannot throw. The title
        // changes only when the album belongs to someone other than the logged-in user.
        if (!String.valueOf(mUserId).equals(String.valueOf(UserDetailsManager.getUserId(this)))) {
            mTitleText.setText(getResources().getString(R.string.other_photo_album));
        }
        mStateView.setContentViewId(R.id.photo_album_layout);
        mEditText.setVisibility(View.GONE);
        mAdapter = new OtherPhotoAlbumAdapter(OthersPhotoAlbumActivity.this);
        mPhotoAlbumGrid.setAdapter(mAdapter);
        mPhotoAlbumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The full loaded list is serialized as JSON, so the tapped grid position indexes
                // into the same list the viewer receives.
                ImagePath.ImagePathList imagePathList = new ImagePath.ImagePathList();
                imagePathList.data = mImageList;
                imagePathList.count = mImageList.size();
                String dataJson = GsonUtils.objectToJson(imagePathList);
                Intent intent = new Intent(OthersPhotoAlbumActivity.this, ImageShowActivity.class);
                intent.putExtra("imageList", dataJson);
                intent.putExtra("imagePosition", position);
                startActivity(intent);
            }
        });
        
        mPhotoAlbumGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // With no items there is nothing to page through, so the check below is
                        // skipped.
                        if (mAdapter.getCount() == 0) {
                            break;
                        }
                        // 当不滚动时
                        // 判断滚动到底部
                        int lasPos = view.getLastVisiblePosition();
                        // 要求在有列表数据，在没有正在加翻页的请求的情况下
                        if (mTotleCount > mAdapter.getCount() && !mQuerying && lasPos == (mAdapter.getCount() - 1)) {
                            queryPhotoAlbum(true);
                        }
                        break;
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        
        mStateView.setOnRetryListener(new RequestStateView.OnRetryListener() {
            
            @Override
            public void onClick() {
                // Retry always reloads from page 1 and shows the loading state again.
                queryPhotoAlbum(false);
            }
        });
    }
    
    private void queryPhotoAlbum(boolean isMore) {
        if (!mQuerying) {
            if (!isMore) {
                // A full reload starts over at page 1; a load-more request keeps the current
                // mPage.
                mPage = 1;
                mStateView.showRequestStatus();
            }
            mQuerying = true;
            // The page number is copied into the runnable now, so the request uses the page
            // current at this moment.
            new Thread(new QueryPhotoAlbumRunnable(mPage, isMore)).start();
        }
    }
    
    private void handlerPhotoAlbum(boolean isSuccess, ImagePath.ImagePathList data) {
        mQuerying = false;
        if (isSuccess) {
            // An empty first page shows the empty state and leaves mPage at 1.
            if (data.count == 0 || null == data.data) {
                mStateView.showNothingStatus();
            } else {
                mStateView.showSuccessfulStatus();
                mPage++;
                mTotleCount = data.count;
                // The server list becomes the shared list, and later pages are appended to it in
                // place.
                mImageList = data.data;
                mAdapter.setImagePathList(mImageList);
            }
        } else {
            mStateView.showFailedStatus();
        }
    }
    
    private void handlerMorePhotoAlbum(ImagePath.ImagePathList data) {
        mQuerying = false;
        // An empty extra page leaves mPage unchanged, and no further data is added.
        if (data.count == 0 || null == data.data) {
            return;
        } else {
            mPage++;
            mImageList.addAll(data.data);
            mAdapter.setImagePathList(mImageList);
        }
    }
    
    private class QueryPhotoAlbumRunnable implements Runnable {
        private int mQueryPage;
        private boolean mLoadMore;
        
        public QueryPhotoAlbumRunnable(int page, boolean isLoadMore) {
            mQueryPage = page;
            mLoadMore = isLoadMore;
        }
        
        @Override
        public void run() {
            MyHttpClient client = MyHttpClientFactory.buildSynHttpClient(OthersPhotoAlbumActivity.this);
            // Blocking call with a page size of 20, which is why it runs off the main thread.
            ImagePath.ImagePathListData result = client.queryOtherPhoto(mUserId, mQueryPage, 20);
            Message msg;
            if (result == null) {
                // A null result means the request produced no response, reported as an error of
                // the matching kind.
                msg = mHandler.obtainMessage(mLoadMore ? EVENT_PHOTO_MORE_ERROR : EVENT_PHOTO_ERROR);
            } else if (result.mLoginCode != 1) { // 用户没有登陆
                // A login code other than 1 means the user is not logged in; arg1 records whether
                // this was a load-more request (1) or a first page (0).
                msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION, mLoadMore ? 1 : 0, 0);
            } else if (result.mResultCode == 1 && result.mData != null) {
                // The success code must be 1 and data must be present; the payload travels in
                // msg.obj and is cast back to ImagePathList in the handler.
                msg = mHandler.obtainMessage(mLoadMore ? EVENT_PHOTO_MORE_OK : EVENT_PHOTO_OK, result.mData);
            } else {
                msg = mHandler.obtainMessage(mLoadMore ? EVENT_PHOTO_MORE_ERROR : EVENT_PHOTO_ERROR);
            }
            msg.sendToTarget();
        }
    }
    
    private static class CustomHandler extends Handler {
        private WeakReference<OthersPhotoAlbumActivity> mActivityRef;
        
        public CustomHandler(OthersPhotoAlbumActivity PhotoAlbumActivity) {
            mActivityRef = new WeakReference<OthersPhotoAlbumActivity>(PhotoAlbumActivity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped.
            OthersPhotoAlbumActivity activity = mActivityRef.get();
            if (activity != null) {
                if (msg.what == activity.EVENT_PHOTO_OK) {
                    activity.handlerPhotoAlbum(true, (ImagePath.ImagePathList) msg.obj);
                } else if (msg.what == activity.EVENT_PHOTO_ERROR) {
                    activity.handlerPhotoAlbum(false, null);
                } else if (msg.what == activity.EVENT_PHOTO_MORE_OK) {
                    activity.handlerMorePhotoAlbum((ImagePath.ImagePathList) msg.obj);
                } else if (msg.what == activity.EVENT_PHOTO_MORE_ERROR) {
                    // A failed extra page only clears the busy flag, so a later scroll to the
                    // bottom can try again without changing the screen.
                    activity.mQuerying = false;
                } else if (msg.what == activity.EVENT_ACCOUT_EXCPTION) {
                    activity.mQuerying = false;
                    // Only a failed first page switches the screen to the failed state; in both
                    // cases the application is then asked to start login.
                    if (msg.arg1 == 0) {
                        activity.mStateView.showFailedStatus();
                    }
                    CustomApplication customApplication = (CustomApplication) activity.getApplication();
                    customApplication.askTologin(activity);
                }
            }
        }
    }
}
