/*
 * Shows the hobby list from the server and lets the user toggle entries, starting from a JSON list
 * passed in the intent and returning the chosen list as JSON in the result. On create it parses
 * the preselected list and sets up the adapter, then starts a background query and immediately
 * renders any list cached in preferences. The query thread posts one message to a handler that
 * holds the activity weakly. A login problem asks the application to log in, success renders the
 * list and refreshes the cache, and failure falls back to the cache or the failed status.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.homepage.adapter.SelectHobbyAdapter;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.data.Hobby;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: SelectHobbyActivity<br>
 * Description: (选择兴趣)
 */
public class SelectHobbyActivity extends BaseActivity {
	@ViewId(R.id.back_image)
	private ImageView mBackImage;
	@ViewId(R.id.finish_select)
	private TextView mSelectFinish;
	@ViewId(R.id.select_hobby_iv)
	private ListView mHobbyListView;
	@ViewId(R.id.request_state_view)
	private RequestStateView mStateView;

	private SelectHobbyAdapter mAdapter;
	/**
	 * Message codes that CustomHandler compares against msg.what.
	 */
	private final int EVENT_ACCOUT_EXCPTION = 0;
	private final int EVENT_HOBBY_OK = 1;
	private final int EVENT_HOBBY_ERROR = 2;
	/**
	 * Filled from the intent extra, changed by row taps, and serialized as the result when the
	 * user finishes.
	 */
	private List<Hobby> mSelectedHobby = new ArrayList<Hobby>();

	/**
	 * The same key reads the incoming selection and writes the returned one.
	 */
	public static String KEY_SELECTED_HOBBY = "seleted_hobby";

	private CustomHandler mHandler = new CustomHandler(this);

	@Override
	protected int getLayoutId() {

		return R.layout.activity_select_hobby;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initDatas();
		initListeners();
		QueryHobby();

	}

	/**
	 * @Title: initDatas
	 * @Description: (获得收藏)
	 */
	private void initDatas() {
		Intent tent = getIntent();
		String myHobby = tent.getStringExtra(KEY_SELECTED_HOBBY);
		List<Hobby> list = GsonUtils.parseJson(myHobby,
				new TypeToken<ArrayList<Hobby>>() {
				});
		// If parsing yields null, for example when the extra is absent, the selection starts
		// empty.
		if (list == null) {
			list = new ArrayList<Hobby>();
		}
		mSelectedHobby.addAll(list);

		mStateView.setContentViewId(R.id.select_hobby_iv);
		mAdapter = new SelectHobbyAdapter(this);
		mHobbyListView.setAdapter(mAdapter);

	}

	/**
	 * @Title: initListeners
	 * @Description: (点击监听初始化)
	 */
	private void initListeners() {
		ClickListener clickListener = new ClickListener();
		mBackImage.setOnClickListener(clickListener);
		mSelectFinish.setOnClickListener(clickListener);
		mStateView.setOnRetryListener(new RequestStateView.OnRetryListener() {

			@Override
			public void onClick() {

			}
		});

		mHobbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ImageView imvselect = (ImageView) view
						.findViewById(R.id.select_ok);
				// The checkmark's visibility, not the Hobby.selected flag, decides whether a tap
				// selects or deselects the row.
				if (imvselect.getVisibility() == View.VISIBLE) {

					imvselect.setVisibility(View.GONE);

					mAdapter.getItem(position).selected = false;
					Hobby hobby = mAdapter.getItem(position);

					// Matches by id and removes only the first match. The break is needed, because
					// the for-each would throw ConcurrentModificationException if it continued
					// after the list was changed.
					for (Hobby hobby2 : mSelectedHobby) {
						if (hobby2.id.equals(hobby.id)) {
							mSelectedHobby.remove(hobby2);
							break;
						}
					}

				} else {
					imvselect.setVisibility(View.VISIBLE);

					mAdapter.getItem(position).selected = true;
					Hobby hobby = mAdapter.getItem(position);
					// The hobby is added without an id check, unlike removal, which matches by id.
					mSelectedHobby.add(hobby);

				}

			}
		});
	}

	/*
	 * 提交
	 */
	private void goSubmitHobbyData() {
		Intent intent = new Intent();
		// The whole current selection is returned as JSON with RESULT_OK, even when it is
		// unchanged or empty.
		intent.putExtra(KEY_SELECTED_HOBBY,
				GsonUtils.objectToJson(mSelectedHobby));
		setResult(RESULT_OK, intent);
		finish();
	}

	private void showCachaData(boolean processResult) {

		// A null value means no hobby list has been cached yet.
		String cacheString = PreferenceUtils.getString(this, "DataCache", "HobbyCache",
				null);
		if (cacheString == null) {
			// processResult is false on the first call from QueryHobby, so the failed status is
			// not shown before the network answers. It is true only after the network request
			// fails.
			if (processResult) {
				mStateView.showFailedStatus();
			}
		} else {
			Hobby.HobbyListData hobbyListeData = GsonUtils.parseJson(
					cacheString, Hobby.HobbyListData.class);
			// Cached data goes through the success path, which also writes the same data back to
			// the cache.
			handleQueryHobby(true, hobbyListeData);
		}

	}

	/** 网络连线 **/
	private void QueryHobby() {
		// The thread starts first and the cache is rendered synchronously. The network result
		// arrives later through the handler and replaces the cached view.
		new Thread(new QueryHobbyRunnable()).start();
		showCachaData(false);
	}

	/**
	 * 根据结果埋藏数据
	 * 
	 * @param hobby
	 */
	private void handleQueryHobby(boolean isSuccess, Hobby.HobbyListData hobby) {
		if (isSuccess) {
			// When data is null, nothing is cached or shown, and the state view is left as it was.
			if (hobby.data != null) {

				PreferenceUtils.putString(this, "DataCache",
						"HobbyCache", GsonUtils.objectToJson(hobby));

				// Only count decides the empty state: a count of 0 shows the nothing status even
				// if data holds items. Otherwise the adapter receives the current selection so
				// those rows are marked.
				if (hobby.count == 0) {
					mStateView.showNothingStatus();
				} else {
					mAdapter.setData(hobby.data, mSelectedHobby);
					mStateView.showSuccessfulStatus();
				}
			}
		} else {
			showCachaData(true);
		}

	}

	/**
	 * 点击事件监听集合类
	 * 
	 */
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.finish_select:
				goSubmitHobbyData();
				break;
			default:
				break;
			}

		}

	}

	/******************* 网络请求线程 **********************/
	/**
	 * 网络请求线程
	 */
	private class QueryHobbyRunnable implements Runnable {
		@Override
		public void run() {
			MyHttpClient myHttpClient = MyHttpClientFactory
					.buildSynHttpClient(SelectHobbyActivity.this);
			Hobby.HobbyData hobbyData = myHttpClient.queryHobby();
			Message msg = null;
			// A null response counts as an error. A login code other than 1 counts as an account
			// problem whatever the result code is. Success needs result code 1 and non-null data.
			if (hobbyData == null) {
				msg = mHandler.obtainMessage(EVENT_HOBBY_ERROR);
			} else {
				if (hobbyData.mLoginCode != 1) {
					msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
				} else if (hobbyData.mResultCode == 1 && hobbyData.mData != null) {
					// mData is passed as msg.obj, and the handler casts it to HobbyListData.
					msg = mHandler.obtainMessage(EVENT_HOBBY_OK,
							hobbyData.mData);
				} else {
					msg = mHandler.obtainMessage(EVENT_HOBBY_ERROR);
				}
			}
			msg.sendToTarget();
		}
	}

	/* 消息提取 */
	private static class CustomHandler extends Handler {
		private WeakReference<SelectHobbyActivity> mActivityRef = null;

		public CustomHandler(SelectHobbyActivity classRef) {
			this.mActivityRef = new WeakReference<SelectHobbyActivity>(classRef);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been collected, the message is ignored.
			SelectHobbyActivity classRef = mActivityRef.get();
			if (null != classRef) {
				if (msg.what == classRef.EVENT_HOBBY_OK) {
					classRef.handleQueryHobby(true,
							(Hobby.HobbyListData) msg.obj);
				} else if (msg.what == classRef.EVENT_HOBBY_ERROR) {
					classRef.handleQueryHobby(false, null);
				} else if (msg.what == classRef.EVENT_ACCOUT_EXCPTION) {
					// Assumes the application object is a CustomApplication, which performs the
					// login prompt.
					CustomApplication application = (CustomApplication) classRef
							.getApplication();
					application.askTologin(classRef);
				}
			}
		}
	}

}
