/*
 * Process-wide setup that runs once when the app starts. onCreate initialises the chat helper,
 * configures the shared image loader once, and initialises the cloud push library. If a user is
 * logged in, it also saves the push installation in the background. When that save succeeds, a new
 * thread sends the installation id through a synchronous HTTP client. The contact and credential
 * accessors pass every call through to the same helper instance. askTologin clears one preference
 * store and then opens the login screen.
 */
package com.belnemex.greencampus.framework;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.activities.MainActivity;
import com.belnemex.greencampus.framework.http.FrameworkHttpClient;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.FrameworkHttpClientFactory;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.instantMessage.CustomHXSDKHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Map;

public class CustomApplication extends Application{
	
	/**
	 * Log tag, used when saving the push installation fails.
	 */
	private final String TAG = CustomApplication.class.getSimpleName();

	/**
	 * 添加AVOSCloud推送
	 */
	private final String AVOSCLOUD_APP_ID = "YOUR_AVOSCLOUD_APP_ID";
	/**
	 * Passed together with the app id to AVOSCloud.initialize in onCreate.
	 */
	private final String AVOSCLOUD_APP_KEY = "YOUR_AVOSCLOUD_APP_KEY";

	/**
	 * Created when the field is initialised, so it exists before onCreate runs; all contact and
	 * credential methods below delegate to this one instance.
	 */
	private CustomHXSDKHelper mSDKHelper = new CustomHXSDKHelper();

	@Override
	public void onCreate() {
		super.onCreate();
		mSDKHelper.onInit(getApplicationContext());
		initImageLoader();
		// The cloud library is initialised before AVInstallation is used below, because the
		// installation belongs to the initialised library.
		AVOSCloud.initialize(this, AVOSCLOUD_APP_ID, AVOSCLOUD_APP_KEY);
		AVOSCloud.setDebugLogEnabled(false);

		// Push is registered only when a user is logged in. On a first run with no logged-in
		// user, nothing is registered here.
		if (UserDetailsManager.isLogined(this)) {
			// The save runs asynchronously, and its result arrives in PushCallback.done.
			AVInstallation.getCurrentInstallation().saveInBackground(
					new PushCallback());
			// Sets MainActivity as the default activity for incoming pushes.
			PushService.setDefaultPushCallback(this, MainActivity.class);		
		}		
	}

	/**
	 * Not called from onCreate, so the helper's listeners are registered only when some caller
	 * invokes this.
	 */
	public void initListener(){
		mSDKHelper.addListener();
	}
	
	public Map<String, UserDetail> getContactList() {
		return  mSDKHelper.getContactList();
	}

	public void setContactList(Map<String, UserDetail> contactList) {
		mSDKHelper.setContactList(contactList);
	}
	
	/**
     * 获取当前登陆用户名
     * 
     * @return
	 */
	public String getUserName() {
		// The user name returned here is the helper's HX id.
		return mSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPassword() {
		return mSDKHelper.getPassword();
	}
	
	/**
	 * 设置用户名
	 * 
	 * @param username
	 */
	public void setUserName(String username) {
		mSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		mSDKHelper.setPassword(pwd);
	}

	public void askTologin(Context context){
		// Clears the "DataCache" preferences through the application, but starts LoginActivity
		// with the caller's context.
		PreferenceUtils.removeAll(this, "DataCache");
		Intent intent = new Intent(context,LoginActivity.class);
		context.startActivity(intent);
	}

	//配置ImageLoader
	private void initImageLoader(){
		// The guard keeps the shared singleton from being configured a second time if this runs
		// again.
		if (!ImageLoader.getInstance().isInited()) {
			// Options: placeholder drawables while loading and on failure, plus memory and disk
			// caching. RGB_565 uses 2 bytes per pixel instead of 4, so a 400×400 bitmap takes
			// 320,000 bytes rather than 640,000.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_picture_loading)
			.showImageOnFail(R.drawable.ic_picture_loadfailed)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.resetViewBeforeLoading(true)
			.considerExifParams(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			
			// The true argument prefers external storage for the cache directory.
			File cacheDir=StorageUtils.getCacheDirectory(this, true); 
			// Up to 5 loader threads. LIFO order means the most recently requested image loads
			// first. The memory cache is 1024×1024×2 = 2,097,152 bytes. defaultDisplayImageOptions
			// is set twice, and the later call with options replaces the simple defaults.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(400, 400)
				.diskCacheExtraOptions(400, 400, null)
				.threadPoolSize(5)
				.threadPriority(5)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(1024*1024*2))
				.memoryCacheSize(1024*1024*2)
				.memoryCacheSizePercentage(13) 
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this))
				.imageDecoder(new BaseImageDecoder(false)) 
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.defaultDisplayImageOptions(options)
				.build();
			ImageLoader.getInstance().init(config);
		}
	}

	/**
	 * Receives the result of saving the installation.
	 */
	private class PushCallback extends SaveCallback{

		@Override
		public void done(AVException e) {
			// On success the binding runs on a new thread, because it uses a synchronous client
			// that blocks until the request finishes.
			if (e == null) {
				Thread thread = new Thread(new PushServiceRunnable());
				thread.start();
			} else {
				// On failure it only logs the message, the code and the localized message at debug
				// level; nothing is retried.
				String msg = "AVException_Message:" + e.getMessage();
				msg += "\nAVException_Code:" + e.getCode();
				msg += "\nAVException_LocalMessage:"
						+ e.getLocalizedMessage();
				Log.d(TAG, msg);
			}
		}
	}

	private class PushServiceRunnable implements Runnable{

		@Override
		public void run() {
			bindPushService();
		}
	}

	/**
	 * Builds a new synchronous client on each call and sends it the current installation id.
	 */
	private void bindPushService(){
		FrameworkHttpClient httpClient = FrameworkHttpClientFactory.buildSynHttpClient(this);
		httpClient.bindPushService(AVInstallation.getCurrentInstallation().getInstallationId());
	}
}
