/*
 * Lets the user browse folders and return one. showFolder is the single entry point: it sets
 * mCurrent and the path label, and rebuilds the list of subfolder names, sorted, with ".." on top
 * when a parent exists. Item clicks go up or into the named child, both through showFolder.
 * SelectFolder and RestoreDefault take a View, as click handlers do, and finish with result 2 plus
 * the path, or with result 3.
 */
package com.solrolio.frame.views.fileselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlalio.soft.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件夹选择：点击进入子文件夹，".."返回上一级
 * 结果码2：extra "file" 为选中的文件夹路径；结果码3：恢复默认路径
 */
public class MyFileManager extends Activity {

	private File mCurrent;	// 当前文件夹
	private TextView mTxtPath;
	private ListView mLstFolders;
	private List<String> mNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_file_manager);
		mTxtPath = (TextView) findViewById(R.id.txt_file_manager_path);
		mLstFolders = (ListView) findViewById(R.id.lst_file_manager);
		mLstFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = mNames.get(position);
				// mNames is the adapter's own list, so position maps straight to a name.
				showFolder("..".equals(name) ? mCurrent.getParentFile() : new File(mCurrent, name));
			}
		});
		File root = Environment.getExternalStorageDirectory();
		// If external storage returns null, browsing starts in the app's private files folder.
		showFolder(root != null ? root : getFilesDir());
	}

	// 显示文件夹下的子文件夹
	private void showFolder(File folder) {
		mCurrent = folder;
		mTxtPath.setText(folder.getAbsolutePath());
		mNames.clear();
		// listFiles returns null for an unreadable folder; then only ".." is listed.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					mNames.add(f.getName());
				}
			}
		}
		// The natural String order puts upper-case names before lower-case ones, so "B" sorts
		// before "a".
		Collections.sort(mNames);
		if (folder.getParentFile() != null) {
			// ".." is inserted after sorting so that it stays first.
			mNames.add(0, "..");
		}
		mLstFolders.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNames));
	}

	// 选择当前文件夹
	public void SelectFolder(View v) {
		Intent intent = new Intent();
		// The result is the folder being shown, not a highlighted list item.
		intent.putExtra("file", mCurrent.getAbsolutePath());
		setResult(2, intent);
		finish();
	}

	// 恢复默认路径
	public void RestoreDefault(View v) {
		setResult(3);
		finish();
	}
}
