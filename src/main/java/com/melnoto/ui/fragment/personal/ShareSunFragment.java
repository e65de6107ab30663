/*
 * Lets the user write a title and content, attach up to five images and submit them together as
 * one share through a multipart upload. Tapping an image slot stores that slot in pickSlot and
 * opens the photo wall. The chosen paths come back through onImagesPicked, which feeds each one
 * into onActivityResult with consecutive slot codes. There the matching branch compresses the
 * image, shows it and reveals the next slot. Submitting needs a non-empty title and content and
 * the first three images; the upload then runs on a new thread and its result is handled on the UI
 * thread. A text watcher shows how many of 100 content characters remain.
 */
package com.melnoto.ui.fragment.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoto.R;
import com.melnoto.network.HttpMultipartUploader;
import com.melnoto.network.MultipartUploader;
import com.melnoto.ui.activity.PhotoWallActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.ShareTracker;
import com.melnoto.util.UriPathResolver;
import com.melnoto.view.RegexEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 晒单
 */
public class ShareSunFragment extends BaseTitleFragment {

	/**
	 * Each code ties one image slot to its branch in onActivityResult.
	 */
	private final int requestOne = 1;
	private final int requestTwo = 2;
	private final int requestThree = 3;
	private final int requestFour = 4;
	private final int requestFive = 5;
	private final int requestNone = 0;
	/** The slot whose tap opened the photo wall; the picked images fill it and the ones after it. */
	private int pickSlot;
	/**
	 * Inflated once and kept across view re-creation, so the typed text and chosen images survive
	 * while the fragment instance lives.
	 */
	private View rootView;
	/**
	 * Read from the arguments in onCreate and sent unchanged as the share_id upload parameter; it
	 * stays null when no arguments were given.
	 */
	private String share_id;
	private EditText titleEdit;
	private RegexEditText contentEdit;
	private ImageView imageOne, imageTwo, imageThree, imageFour, imageFive;
	private ImageView backView;
	private Button submitButton;
	private TextView countText;
	/**
	 * Compressed image path per slot, or null while the slot is empty; slots one to three must be
	 * set before submitting, while four and five are optional.
	 */
	private String imagePath1 = null;
	private String imagePath2 = null;
	private String imagePath3 = null;
	private String imagePath4 = null;
	private String imagePath5 = null;

	private MultipartUploader uploader = new HttpMultipartUploader();
	/**
	 * Used here only for compressImage, whose returned path replaces the picked one.
	 */
	private ShareTracker imageCompressor = new ShareTracker();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			share_id = args.getString("share_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and init run only on the first call; later calls return the cached view, so
		// listeners are not attached twice.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.the_sun_fragment, container,
					false);
			init();
		}

		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * 初始化相关控件 给相关组件设置监听事件
	 */
	public void init() {
		contentEdit = ((RegexEditText) (rootView
				.findViewById(R.id.et_the_sun_content)));// 内容
		countText = ((TextView) (rootView.findViewById(R.id.composite_number)));// 还可以输入数字个数
		titleEdit = (EditText) rootView.findViewById(R.id.tv_the_sun_title);// 标题
		imageOne = ((ImageView) (rootView
				.findViewById(R.id.iv_then_sun_one)));// 图片一
		imageTwo = ((ImageView) (rootView
				.findViewById(R.id.iv_then_sun_two)));// 图片二
		imageThree = ((ImageView) (rootView
				.findViewById(R.id.iv_then_sun_three)));// 图片三
		imageFour = ((ImageView) (rootView
				.findViewById(R.id.iv_then_sun_four)));// 图片四
		imageFive = ((ImageView) (rootView
				.findViewById(R.id.iv_then_sun_five)));// 图片五
		backView = ((ImageView) (rootView.findViewById(R.id.iv_share_return)));// 返回
		submitButton = ((Button) (rootView.findViewById(R.id.btn_the_sun)));// 提交按钮

		submitButton.setOnClickListener(clickListener);
		imageOne.setOnClickListener(clickListener);
		imageTwo.setOnClickListener(clickListener);
		imageThree.setOnClickListener(clickListener);
		imageFour.setOnClickListener(clickListener);
		imageFive.setOnClickListener(clickListener);
		backView.setOnClickListener(clickListener);
		contentEdit.addTextChangedListener(textWatcher);

	}

	/**
	 * 控件点击监听
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 标题返回键
			case R.id.iv_share_return:
				getActivity().onBackPressed();
				break;
			// 选取图片
			case R.id.iv_then_sun_one:
				pickImage(requestOne);
				break;
			case R.id.iv_then_sun_two:
				pickImage(requestTwo);
				break;
			case R.id.iv_then_sun_three:
				pickImage(requestThree);
				break;
			case R.id.iv_then_sun_four:
				pickImage(requestFour);
				break;
			case R.id.iv_then_sun_five:
				pickImage(requestFive);
				break;
			// 提交晒单信息
			case R.id.btn_the_sun:
				// 检查信息完整性
				String content = contentEdit.getText().toString();
				String title = titleEdit.getText().toString();
				// The upload starts only when both fields are non-empty and slots one to three are
				// filled; every other case shows a message and leaves the form as it is.
				if (!(content.equals("") || title.equals(""))) {
					if (imagePath1 != null && imagePath2 != null
							&& imagePath3 != null) {
						showProgress("图片上传中...", false);
						uploadShare(); // 提交货物晒单(包括图片)
					} else {
						showMsg("晒单图片最少3张！");
					}
				} else {
					showMsg(getResources().getString(R.string.general_et_empty));

				}
				break;
			}
		}
	};

	/** 调起图册选择图片 */
	public void pickImage(int requestCode) {
		// The photo wall is started with startActivity, not for a result, so the framework
		// delivers no result here; onImagesPicked receives the chosen paths and reads pickSlot to
		// know where to start.
		pickSlot = requestCode;
		startActivity(new Intent(getActivity(), PhotoWallActivity.class));
	}

	/** 照片墙选中的图片从所点的格子起依次填入；没有 paths 时提示没有选择图片 */
	public void onImagesPicked(Intent data) {
		ArrayList<String> paths = data.getStringArrayListExtra("paths");
		// With no paths, the tapped slot's branch is called with null data, which shows the
		// no-image message.
		if (paths == null || paths.isEmpty()) {
			onActivityResult(pickSlot, Activity.RESULT_OK, null);
			return;
		}
		// Images fill consecutive slots from the tapped one. Example: pickSlot 2 with three paths
		// calls codes 2, 3 and 4. A code above 5 matches no branch, so images past the fifth slot
		// are dropped.
		for (int i = 0; i < paths.size(); i++) {
			// Each path is wrapped as a file Uri so the slot branch resolves it through
			// UriPathResolver in the same way as any other Uri.
			onActivityResult(pickSlot + i, Activity.RESULT_OK, new Intent(null, Uri.fromFile(new File(paths.get(i)))));
		}
	}

	/** 提交晒单 */
	public void uploadShare() {
		// The upload blocks, so it runs on a new thread; the response handling and the error toast
		// are posted back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String sid = AppPrefs.getInstance(getActivity())
							.getUserSid();
					String uid = AppPrefs.getInstance(getActivity()).getUserId();
					String content = contentEdit.getText().toString().trim();
					String title = titleEdit.getText().toString().trim();
					Map<String, String> params = new HashMap<String, String>();
					params.put("session_id", sid);
					params.put("title", title);
					params.put("uid", uid);
					params.put("content", content);
					params.put("origin", "Android");
					// May be null when the fragment had no arguments.
					params.put("share_id", share_id);
					params.put("ext", "jpg");
					// Empty slots four and five are passed as null, and imagePath1 is passed once
					// more after the five slot paths.
					final String response = uploader.upload(imagePath1,
							imagePath2, imagePath3, imagePath4, imagePath5,
							"2", imagePath1, params,
							"https://www.shop.example/index.php/api/Buy/submitShare");
					// 处理服务器返回
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Logger.logError(response + "  ");
							// Code 200 finishes the activity with RESULT_OK so its caller can
							// react; any other code shows the server's message and keeps the form
							// open for another try.
							if (JsonParser.getCode(response).equals("200")) {
								dismissProgress();// 关闭进度窗
								showMsg("上传成功！！");
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							} else {
								dismissProgress();// 关闭进度窗
								showMsg(JsonParser.getMessage(response));
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					dismissProgress();// 关闭进度窗
					Logger.logError(" 晒单出错： " + e.toString());
					// 出错则通知用户
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), "上传出错!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

	}

	/** 调起图册返回时实现 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// All five branches follow the same steps for their own slot: reject null data or a null
		// Uri, resolve the Uri to a file path, store the path of the compressed copy, reveal the
		// next slot and show the decoded bitmap.
		if (requestCode == requestOne) {
			if (data == null) {
				showMsg("你没有选择任何图片");
				return;
			}
			Uri uri = data.getData();

			if (uri == null) {
				showMsg("你没有选择任何图片");
				return;
			}
			String path = UriPathResolver.getPath(getActivity(), uri);
			if (path != null) {
				imagePath1 = path;
				// The compressed path overwrites the resolved one, so both the preview and the
				// upload use the compressed file.
				imagePath1 = imageCompressor.compressImage(imagePath1);
				// The next slot becomes visible only after this one holds an image, which is how
				// the user reaches slots two to five by tapping.
				imageTwo.setVisibility(View.VISIBLE);
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath1);
				imageOne.setImageBitmap(bitmap);
			} else {
				showMsg("未能获得图片的物理路径");
			}
		} else if (requestCode == requestTwo) {
			if (data == null) {
				showMsg("你没有选择任何图片");
				return;
			}
			Uri uri = data.getData();

			if (uri == null) {
				showMsg("你没有选择任何图片");
				return;
			}
			String path = UriPathResolver.getPath(getActivity(), uri);
			if (path != null) {
				imagePath2 = path;
				imagePath2 = imageCompressor.compressImage(imagePath2);
				imageThree.setVisibility(View.VISIBLE);
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath2);
				imageTwo.setImageBitmap(bitmap);
			} else {
				showMsg("未能获得图片的物理路径");
			}
		} else if (requestCode == requestThree) {

			if (data == null) {
				showMsg("你没有选择任何图片");
				return;
			}
			Uri uri = data.getData();

			if (uri == null) {
				showMsg("你没有选择任何图片");
				return;
			}
			String path = UriPathResolver.getPath(getActivity(), uri);
			if (path != null) {
				imagePath3 = path;
				imagePath3 = imageCompressor.compressImage(imagePath3);
				imageFour.setVisibility(View.VISIBLE);
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath3);
				imageThree.setImageBitmap(bitmap);
			} else {
				showMsg("未能获得图片的物理路径");
			}
		} else if (requestCode == requestFour) {

			if (data == null) {
				showMsg("你没有选择任何图片");
				return;
			}
			Uri uri = data.getData();

			if (uri == null) {
				showMsg("你没有选择任何图片");
				return;
			}
			String path = UriPathResolver.getPath(getActivity(), uri);
			if (path != null) {
				imagePath4 = path;
				imagePath4 = imageCompressor.compressImage(imagePath4);
				imageFive.setVisibility(View.VISIBLE);
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath4);
				imageFour.setImageBitmap(bitmap);
			} else {
				showMsg("未能获得图片的物理路径");
			}
		} else if (requestCode == requestFive) {

			if (data == null) {
				showMsg("你没有选择任何图片");
				return;
			}
			Uri uri = data.getData();

			if (uri == null) {
				showMsg("你没有选择任何图片");
				return;
			}
			String path = UriPathResolver.getPath(getActivity(), uri);
			if (path != null) {
				// Slot five has no next slot to reveal, so a message reports that the limit has
				// been reached.
				imagePath5 = path;
				imagePath5 = imageCompressor.compressImage(imagePath5);
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath5);
				imageFive.setImageBitmap(bitmap);
				showMsg("已到最大上传图片数量！！");
			} else {
				showMsg("未能获得图片的物理路径");
			}

		}

	}

	// 内容字数限制
	private TextWatcher textWatcher = new TextWatcher() {
		// Holds the text as of the latest onTextChanged, and afterTextChanged reads it back.
		private CharSequence lastText;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			lastText = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// The counter shows 100 minus the current length. Example: 95 characters shows 5/100
			// in grey, while 103 characters shows -3/100 in red.
			int number = 100 - contentEdit.length();
			if (number < 0) {
				countText.setTextColor(Color.RED);
				countText.setText(String.valueOf(number) + "/100");
			} else {
				countText.setTextColor(getResources().getColor(
						R.color.app_color_text_grey));
				countText.setText(String.valueOf(number) + "/100");
				selectionStart = contentEdit.getSelectionStart();
				selectionEnd = contentEdit.getSelectionEnd();
				if (lastText.length() > 100) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					contentEdit.setText(s);
					contentEdit.setSelection(tempSelection);
				}
			}
		}
	};
}
