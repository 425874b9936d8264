/*
 * Collects the package name and version code of each user-installed app when the service is
 * created, using SoftwareUtil to get the list, and keeps them in a map that a loop then walks to
 * print every pair. Clients that bind receive MyBinder, whose getService hands back this same
 * service instance.
 */
package com.dorlalio.soft.receiver;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;

import com.dorlalio.soft.utils.SoftwareUtil;
import com.solrolio.frame.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftUpdateService extends Service {

	/**
	 * Keyed by package name, so a package seen twice keeps only the last version code put.
	 */
	private Map<String, Integer> softVersion = new HashMap<String, Integer>();
	
	MyBinder mMyBinder = new MyBinder();
	
	private List<PackageInfo> mUserSofts;
	
	@Override
	public IBinder onBind(Intent intent) {
		return mMyBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before getSoftUpdate, which reads the mUserSofts filled here.
		getUserSoftList();
		getSoftUpdate();
	}

	private void getSoftUpdate() {
		// A null or empty list only logs an error; the map then stays empty and the JSON step
		// below is skipped.
		if (mUserSofts != null && mUserSofts.size() > 0) {
			for (int i = 0; i < mUserSofts.size(); i++) {  
				PackageInfo packageInfo = mUserSofts.get(i);
				String packageName = packageInfo.packageName;
				int versionCode = packageInfo.versionCode;
				
				softVersion.put(packageName, versionCode);
			}
		} else {
			LogUtil.e(this, "User's soft is null");
		}

		// 整理已安装应用的包名和版本号
		if (!softVersion.isEmpty()) {
			try {
				JSONArray params = new JSONArray();
				
				Iterator<Entry<String, Integer>> it = softVersion.entrySet().iterator();  
				while (it.hasNext()) {  
					Entry<String, Integer> entry = it.next();  
					System.out.println("packageName= " + entry.getKey() + " and VersionCode= " + entry.getValue());
					JSONObject param = new JSONObject();
					param.put("packageName", entry.getKey().toString());
					param.put("VersionCode", entry.getValue());
					params.put(param);
				}  
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取用户应用列表
	 */
	private void getUserSoftList() {
		mUserSofts = SoftwareUtil.getInstance(getApplicationContext()).getUserAppInfos();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returned from onBind, so a client in the same process can cast the IBinder and call
	 * getService.
	 */
	public class MyBinder extends Binder {
		public SoftUpdateService getService() {
			return SoftUpdateService.this;
		}
	}
}
