/*
 * Shows a grid of image paths, at first the 100 most recently modified JPEG and PNG images in
 * MediaStore, and sends the checked ones to ShareActivity. The album button and Back both open
 * PhotoAlbumActivity, and a folder choice comes back through onNewIntent with code 100 and
 * folderPath, or code 200 to go back to the latest images. imagePaths is the same list the adapter
 * displays, so reloadImages changes it in place and notifies the adapter. The adapter's checked
 * states are keyed by grid position, so they are cleared whenever the list changes.
 */
package com.melnoto.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.ui.adapter.PhotoWallAdapter;
import com.melnoto.util.ImageFileFilter;

import java.io.File;
import java.util.ArrayList;

public class PhotoWallActivity extends Activity {

	private GridView				gridView;

	/*数据域*/
	private ArrayList<String>		imagePaths;
	private PhotoWallAdapter		adapter;
	private String					currentFolder;
	/**
	 * True while the grid shows the latest images; currentFolder holds the folder shown otherwise.
	 */
	private boolean					latestMode;
	private TextView				titleView;

	/**
	 * Only the first openAlbum call sends the latest-image count and first path; later calls send
	 * no such extras.
	 */
	private boolean					latestExtraPending;

	public PhotoWallActivity() {
		currentFolder = null;
		latestMode = true;
		latestExtraPending = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_wall);
		titleView = (TextView) findViewById(R.id.topbar_title_tv);
		titleView.setText(R.string.latest_image);

		Button albumBtn = (Button) findViewById(R.id.topbar_left_btn);
		Button confirmBtn = (Button) findViewById(R.id.topbar_right_btn);
		albumBtn.setText(R.string.photo_album);
		albumBtn.setVisibility(View.VISIBLE);
		confirmBtn.setText(R.string.main_confirm);
		confirmBtn.setVisibility(View.VISIBLE);

		gridView = (GridView) findViewById(R.id.photo_wall_grid);
		// This list object stays shared with the adapter for the life of the activity; it is empty
		// when the query has no cursor or no rows.
		imagePaths = queryLatestImages(100);
		adapter = new PhotoWallAdapter(PhotoWallActivity.this, imagePaths);
		gridView.setAdapter(adapter);

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> checkPaths = getCheckedImages();
				Intent intent = new Intent(PhotoWallActivity.this, ShareActivity.class);
				// CLEAR_TOP with SINGLE_TOP hands the choice to the existing ShareActivity through
				// onNewIntent and finishes the activities above it, this one included.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// getCheckedImages gives null, and so code 101, only when the adapter holds no
				// states; otherwise code 100 is sent, even with an empty list if every stored
				// state is false.
				intent.putExtra("code", checkPaths != null ? 100 : 101);
				intent.putStringArrayListExtra("paths", checkPaths);
				startActivity(intent);
			}
		});
		albumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlbum();
			}
		});
	}

	/**
	 * 切换到相册目录列表
	 */
	private void openAlbum() {
		Intent intent = new Intent(PhotoWallActivity.this, PhotoAlbumActivity.class);
		// An existing PhotoAlbumActivity is moved to the front instead of starting another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (latestExtraPending) {
			if (imagePaths != null && imagePaths.size() > 0) {
				intent.putExtra("latest_count", imagePaths.size());
				intent.putExtra("latest_first_img", imagePaths.get(0));
			}
			latestExtraPending = false;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/*扑捉系统事件*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back never closes this screen; it is consumed and always opens the album list.
			result = true;
			openAlbum();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * 切换数据
	 */
	private void reloadImages(int mode, String folderPath) {
		imagePaths.clear();
		// Checked states are positions in the old list and would pick the wrong images after the
		// reload.
		adapter.clearCheckedStates();
		adapter.notifyDataSetChanged();

		if (mode == 100) {
			// The title is the text after the last separator, so "/sdcard/DCIM/Camera" becomes
			// "Camera", and a trailing separator gives an empty title.
			String folderName = folderPath.substring(folderPath.lastIndexOf(File.separator) + 1);
			titleView.setText(folderName);
			imagePaths.addAll(listFolderImages(folderPath));
		} else if (mode == 200) {
			titleView.setText(R.string.latest_image);
			imagePaths.addAll(queryLatestImages(100));
		}

		adapter.notifyDataSetChanged();
		if (imagePaths.size() > 0) {
			gridView.smoothScrollToPosition(0);
		}
	}

	/**
	 * 选择相册目录数据中制定目录
	 */
	private ArrayList<String> listFolderImages(String folderPath) {
		File album = new File(folderPath);
		String[] items = album.list();
		if (items == null || items.length == 0) {
			return new ArrayList<String>();
		}
		ArrayList<String> paths = new ArrayList<String>();
		// Walks File.list in reverse and keeps only names ImageFileFilter accepts; a missing,
		// unreadable or empty folder returns an empty list.
		for (int i = items.length - 1; i >= 0; i--) {
			if (ImageFileFilter.isImageFile(items[i])) {
				paths.add(folderPath + File.separator + items[i]);
			}
		}
		return paths;
	}

	/**
	 * 读取最新的图片
	 */
	private ArrayList<String> queryLatestImages(int count) {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = PhotoWallActivity.this.getContentResolver();
		// 只查询jpg和png格式的图片
		Cursor cursor = resolver.query(mImageUri,
				new String[] { MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpg", "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
		if (cursor != null) {
			ArrayList<String> paths = null;
			// No matching rows: the cursor is closed and an empty list is returned.
			if (!cursor.moveToLast()) {
				cursor.close();
				return new ArrayList<String>();
			}
			paths = new ArrayList<String>();
			do {
				paths.add(cursor.getString(0));
				// With count 100, the loop stops after the 100th path or when the rows run out.
				if (paths.size() >= count) {
					break;
				}
			} while (cursor.moveToPrevious());
			cursor.close();
			return paths;
		}
		return new ArrayList<String>();
	}

	/**
	 * 获得选中的图片
	 */
	private ArrayList<String> getCheckedImages() {
		SparseBooleanArray checkStates = adapter.getCheckedStates();
		if (checkStates.size() == 0) {
			return null;
		}
		ArrayList<String> checkedImages = new ArrayList<String>();
		for (int i = 0; i < imagePaths.size(); i++) {
			// Only positions marked true in the adapter are kept, in grid order.
			if (checkStates.get(i)) {
				checkedImages.add(imagePaths.get(i));
			}
		}
		return checkedImages;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		int code = intent.getIntExtra("code", -1);
		if (code == 100) {
			String path = intent.getStringExtra("folderPath");
			// In latest mode any code-100 folder loads; in folder mode only a non-null path that
			// differs from currentFolder reloads, so choosing the folder already shown does
			// nothing.
			if (latestMode) {
				currentFolder = path;
				reloadImages(100, currentFolder);
				latestMode = false;
			} else if (path != null && !path.equals(currentFolder)) {
				currentFolder = path;
				reloadImages(100, currentFolder);
				latestMode = false;
			}
		} else if (code == 200 && !latestMode) {
			reloadImages(200, null);
			latestMode = true;
		}
	}
}
