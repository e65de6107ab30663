/*
 * Lists the image folders found in MediaStore, optionally preceded by a latest-photos entry built
 * from the intent extras. The folder list is built once in onCreate. Each tap sends
 * PhotoWallActivity either the latest code or the folder path, and back returns to ShareActivity.
 */
package com.melnoto.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.model.SelectImgItem;
import com.melnoto.ui.adapter.PhotoAlbumAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 相册目录列表：首项为"最近照片"（PhotoWallActivity 传来 latest_count、latest_first_img），其后为各图片目录；
 * 选中后回到 PhotoWallActivity（code 200 最近照片，code 100 + folderPath 指定目录）
 */
public class PhotoAlbumActivity extends Activity {

	private ArrayList<SelectImgItem> folders = new ArrayList<SelectImgItem>();
	/**
	 * True only when the latest entry sits at position 0. The click handler uses it to tell that
	 * row apart from the folder rows.
	 */
	private boolean hasLatest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album);
		((TextView) findViewById(R.id.topbar_title_tv)).setText(R.string.photo_album);

		int latestCount = getIntent().getIntExtra("latest_count", -1);
		String latestFirstImg = getIntent().getStringExtra("latest_first_img");
		// A missing count gives the default -1. A count of -1 or 0, or a missing first image,
		// drops the latest entry, so position 0 is then the first folder.
		if (latestCount > 0 && latestFirstImg != null) {
			hasLatest = true;
			folders.add(new SelectImgItem(getString(R.string.latest_image), latestCount, latestFirstImg));
		}
		folders.addAll(queryImageFolders());

		ListView listView = (ListView) findViewById(R.id.photo_album_list);
		listView.setAdapter(new PhotoAlbumAdapter(this, folders));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoAlbumActivity.this, PhotoWallActivity.class);
				// REORDER_TO_FRONT brings an existing PhotoWallActivity forward instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if (hasLatest && position == 0) {
					intent.putExtra("code", 200);
				} else {
					intent.putExtra("code", 100);
					intent.putExtra("folderPath", folders.get(position).getPathName());
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * 按目录归并 MediaStore 中的 jpg/png 图片，首图为目录中最新的一张
	 */
	private ArrayList<SelectImgItem> queryImageFolders() {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		Map<String, String> firstImages = new LinkedHashMap<String, String>();
		// Only the DATA path column is read, newest first by DATE_MODIFIED, so the first path seen
		// for each folder is its newest image.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpg", "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				String folder = new File(path).getParent();
				// getParent is null for a path with no directory part, so such rows are skipped.
				if (folder == null) {
					continue;
				}
				// LinkedHashMap keeps folders in the order they are first met, so folders with
				// newer images come first. Example: a/1.jpg, b/2.png, a/3.jpg give folder a with
				// count 2 and first image a/1.jpg, then folder b with count 1.
				if (!counts.containsKey(folder)) {
					counts.put(folder, 0);
					firstImages.put(folder, path);
				}
				counts.put(folder, counts.get(folder) + 1);
			}
			cursor.close();
		}
		ArrayList<SelectImgItem> items = new ArrayList<SelectImgItem>();
		for (String folder : counts.keySet()) {
			items.add(new SelectImgItem(folder, counts.get(folder), firstImages.get(folder)));
		}
		return items;
	}

	/* 返回键退出选图，回到 ShareActivity（不带图片） */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(PhotoAlbumActivity.this, ShareActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing ShareActivity and finishes the
			// activities above it, this one included. The intent is delivered to the existing
			// instance instead of recreating it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
