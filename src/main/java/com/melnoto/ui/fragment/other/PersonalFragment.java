/*
 * Shows the signed-in user's profile from values stored in AppPrefs and lets the user change the
 * avatar or open PersonalActivity to edit the nickname, phone, address or password. Avatar changes
 * run as a chain: the head row offers gallery or camera, onActivityResult sends either result to a
 * square crop, then confirmUpload compresses the crop and asks for confirmation, and
 * uploadPortrait posts it on a worker thread and stores the returned picture URL. Fields carry
 * state between these steps: cameraUri from capture to its result, cropFile from crop to its
 * result, and imagePath from confirmation to upload. The camera step first needs the camera
 * permission through EasyPermissions, and nickname and phone edits return through activity results
 * that update their text views.
 */
package com.melnoto.ui.fragment.other;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import com.android.volley.toolbox.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.melnoto.R;
import com.melnoto.network.HttpMultipartUploader;
import com.melnoto.network.MultipartUploader;
import com.melnoto.network.RequestManager;
import com.melnoto.types.ProfilePage;
import com.melnoto.ui.activity.PersonalActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.FileUtil;
import com.melnoto.util.FilePathUtils;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.ShareTracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements PermissionCallbacks so that EasyPermissions can report the outcome of the camera
 * permission request to this fragment.
 */
public class PersonalFragment extends BaseTitleFragment implements EasyPermissions.PermissionCallbacks{

    /**
     * Inflated root, kept across onCreateView calls so that the layout is inflated and its widgets
     * are bound only once per fragment instance.
     */
    private View view;

    /****************************************** 控件 ***************************************/
    private ImageView backButton;
    private ImageView headImage;
    private RelativeLayout headPicLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout addressLayout;

    private TextView idText;
    private TextView numberText;
    private TextView nicknameText;
    private TextView phoneText;
    /*************************************** 控件 *************************************/
    private final int requestNickname = 10;
    private final int requestPhone = 11;

    /*************************************** 照相 ***********************************/
    private static final String PORTRAIT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OSChina/Portrait/";
    /**
     * File URI that the camera app writes the photo to; the capture result is read from this field
     * rather than from the returned Intent.
     */
    private Uri cameraUri;
    /**
     * Destination of the crop, set by createCropOutputUri just before the crop starts and read
     * when the crop result arrives under code 0.
     */
    private File cropFile;
    private String cropPath;
    /**
     * Path of the compressed image, set in confirmUpload and read later by the upload worker
     * thread.
     */
    private String imagePath;
    private final int requestGallery = 2;
    private final int requestCamera = 3;
    private final int requestCrop = 4;
    private final int requestPermission = 5;
    private MultipartUploader uploader = new HttpMultipartUploader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * 创建View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and fills the widgets from AppPrefs; later calls return the
        // cached view as it was, without re-reading the stored values.
        if(view== null)
        {
            view = inflater.inflate(R.layout.personal_fragment,container,false);
            init();
            nicknameText.setText(AppPrefs.getInstance(getActivity()).getUserName());
            phoneText.setText(AppPrefs.getInstance(getActivity()).getRegistPhone());
            // The number row shows the registered phone, the same value as the phone row.
            numberText.setText(AppPrefs.getInstance(getActivity()).getRegistPhone());
            idText.setText(AppPrefs.getInstance(getActivity()).getUserId());
            String pic_url = AppPrefs.getInstance(getActivity()).getUserPic();
            // With a stored picture URL, Volley's ImageLoader loads it asynchronously and shows
            // the placeholder both while loading and on error; without one, the placeholder is set
            // directly.
            if (!pic_url.equals("")) {
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(headImage,
                        R.drawable.shiwan, R.drawable.shiwan);
                RequestManager.getInstance().getImageLoader().get(pic_url,listener);
            } else {
                headImage.setImageResource(R.drawable.shiwan);
            }

            // A third-party-login flag of "1" hides the password row; any other value shows it.
            if (AppPrefs.getInstance(getActivity()).getThirdLogin().equals("1")) {
                passwordLayout.setVisibility(View.GONE);
            } else {
                passwordLayout.setVisibility(View.VISIBLE);
            }

        }
        // The cached view may still be attached to the container of an earlier call, and a View
        // can have only one parent, so it is detached here before being returned.
        ViewGroup parent = (ViewGroup)view.getParent();
        if(parent!=null)
        {
            parent.removeView(view);
        }
        return view;
    }
    /**
     * 初始化控件
     */
    public void init()
    {
        // Must run after view is inflated; it binds the widgets and routes every row's clicks to
        // the shared clickListener.
        backButton = (ImageView)view.findViewById(R.id.iv_personal_return);
        headImage = (ImageView)view.findViewById(R.id.mi_personal_head);
        headPicLayout = (RelativeLayout)view.findViewById(R.id.rl_personal_head_pic);
        nicknameLayout = (RelativeLayout)view.findViewById(R.id.rl_personal_nickname);
        passwordLayout = (RelativeLayout)view.findViewById(R.id.rl_personal_passwrod);
        phoneLayout = (RelativeLayout)view.findViewById(R.id.rl_personal_phone);
        addressLayout = (RelativeLayout)view.findViewById(R.id.rl_personal_address);

        idText = (TextView)view.findViewById(R.id.tv_personal_id);
        numberText = (TextView)view.findViewById(R.id.tv_personal_number);
        nicknameText = (TextView)view.findViewById(R.id.tv_personal_nickname);
        phoneText = (TextView)view.findViewById(R.id.tv_personal_phone);

        backButton.setOnClickListener(clickListener);
        headPicLayout.setOnClickListener(clickListener);
        nicknameLayout.setOnClickListener(clickListener);
        phoneLayout.setOnClickListener(clickListener);
        addressLayout.setOnClickListener(clickListener);
        passwordLayout.setOnClickListener(clickListener);
    }


    /**
     * Sends imagePath with the session id, uid, extension and origin as a multipart request, then
     * switches to the UI thread to handle the JSON reply. Code "200" means success: the picture
     * URL inside the info part is saved to AppPrefs and loaded into headImage. Any other code
     * closes the progress dialog and shows the server's message.
     */
    private void uploadPortrait() {
        // Kept for the worker: getActivity() answers null once the user has left the screen.
        final Activity activity = getActivity();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String sessionId = AppPrefs.getInstance(activity).getUserSid();
                    String uid = AppPrefs.getInstance(activity).getUserId();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("session_id", sessionId);
                    params.put("uid", uid);
                    params.put("ext", "jpg");
                    params.put("origin", "Android");
                    final String json = uploader.upload(imagePath, null, null, null, null, "1", imagePath,
                            params, "https://www.shop.example/index.php/api/user/modifyUserPic");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing happens here on the UI thread, outside the worker's try
                            // block, so a parse exception is not caught by the catch below.
                            if (JsonParser.getCode(json).equals("200")) {

                                String info = JsonParser.getInfo(json);
                                String pic_url = JsonParser.getUserPic(info);
                                AppPrefs.getInstance(activity).setUserPic(pic_url);

                                if (!pic_url.equals("")) {
                                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(headImage,
                                            R.drawable.shiwan, R.drawable.shiwan);
                                    RequestManager.getInstance().getImageLoader().get(pic_url,listener);
                                } else {
                                    headImage.setImageResource(R.drawable.shiwan);
                                }

                                showMsg("上传成功");
                                // Closes the progress dialog that confirmUpload's positive button
                                // opened.
                                dismissProgress();
                            } else {
                                dismissProgress();

                                showMsg(JsonParser.getMessage(json));
                            }

                        }
                    });
                } catch (Exception e) {
                    // Only exceptions thrown on the worker thread land here, namely from the prefs
                    // reads and the upload call; the progress dialog is closed and an upload-error
                    // toast is shown.
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            Toast.makeText(activity, "上传出错", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        }).start();
    }
    @Override
    public void
    onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch acts only on RESULT_OK, so a cancelled pick, capture or crop does nothing.
        // Gallery (2) and camera (1) both lead to startCrop, and crop (0) leads to confirmUpload.
        switch (requestCode) {
            case requestGallery:
                if (resultCode == Activity.RESULT_OK) {

                    // For a gallery pick, the chosen image's URI comes in data.getData().
                    Logger.logError("选图之后图片路径: " + data.getData());
                    startCrop(data.getData());

                }
                break;

            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The capture Intent asked the camera to write to cameraUri, so that field is
                    // used as the crop source.
                    Logger.logError("拍照之后图片路径: " + cameraUri);
                    startCrop(cameraUri);
                }
                break;

            case 0:
                if (resultCode == Activity.RESULT_OK) {
                // cropFile was set by createCropOutputUri before the crop was launched, and the
                // crop activity wrote its output there.
                Logger.logError("裁剪之后路径: " + cropFile.getPath());

                confirmUpload(cropFile.getPath());
                }
                break;
            case requestNickname: {
                if (resultCode == Activity.RESULT_OK) {
                    // The editor's result is read from the "name" extra; the phone case below
                    // reads the "phone" extra the same way.
                    String s = data.getStringExtra("name");
                    nicknameText.setText(s);
                }
                break;
            }
            case requestPhone: {
                if (resultCode == Activity.RESULT_OK) {
                    String s = data.getStringExtra("phone");
                    phoneText.setText(s);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 创建裁剪之后的文件
     *
     * @param uri
     *            裁剪的图片
     * @return 裁剪输出文件的uri，SD卡未挂载时为null
     */
    private Uri createCropOutputUri(Uri uri) {

        // Builds a time-stamped file in PORTRAIT_PATH, creating the directory if needed, and sets
        // cropPath and cropFile as side effects for the crop result handler.
        Uri cropOutputUri = null;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = new File(PORTRAIT_PATH);
            if (!dir.exists())
                dir.mkdirs();
            @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date());

            // First converts the URI directly; if that gives an empty path, it falls back to the
            // activity-based lookup. The path is used only to copy the source's extension.
            String path = FilePathUtils.getPathFromUri(uri);

            if (StringUtils.isEmpty(path)) {
                path = FilePathUtils.getImagePath(getActivity(), uri);
            }

            String fileExt = FileUtil.getFileExtension(path);

            // If no extension can be found, the crop file is named with jpg.
            if (StringUtils.isEmpty(fileExt))
                fileExt = "jpg";

            // The time stamp has one-second resolution, so two crops made within the same second
            // share a name and the later one overwrites the earlier.
            String fileName = "osc_crop_" + timeStamp + "." + fileExt;
            cropPath = PORTRAIT_PATH + fileName;
            cropFile = new File(cropPath);
            cropOutputUri = Uri.fromFile(cropFile);

        } else {
            showMsg("无法保存上传的头像，请检查SD卡是否挂载");
        }
        // null when external storage is not mounted; cropFile and cropPath then keep whatever they
        // held before, and startCrop launches no crop.
        return cropOutputUri;
    }

    /**
     * 执行裁剪
     *
     * @param sourceUri
     *            需要裁剪的图片
     */
    private void startCrop(Uri sourceUri) {
        // Without a crop file (SD card not mounted, already told) there is nothing to crop into.
        Uri cropOutputUri = createCropOutputUri(sourceUri);
        if (cropOutputUri == null) {
            return;
        }
        // Asks the system crop activity for a 1:1 crop scaled to 200×200 pixels, scaling up
        // smaller images, and written to cropOutputUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        // 设置输出图片uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        // 设置裁剪最终图片的宽高
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // Request code 0 is the one that onActivityResult's case 0 handles.
        startActivityForResult(intent, 0);
    }



    /**
     * 确认上传剪切后的头像
     */
    public void confirmUpload(String path) {

        // compressImage's returned path replaces imagePath, so the compressed file is uploaded,
        // not the crop itself.
        final ShareTracker imageCompressor = new ShareTracker();

        if (path != null) {
            imagePath = path;
            imagePath = imageCompressor.compressImage(imagePath);
            // Nothing is uploaded until the user confirms; cancelling leaves imagePath set but
            // starts nothing.
            new AlertDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setMessage(
                            "你要上传选择的图片吗?")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The worker starts before showProgress, but its result
                                    // runnable is posted to the UI thread and cannot run until
                                    // this click handler returns, so the dialog is shown before
                                    // dismissProgress is called.
                                    uploadPortrait();
                                    showProgress("头像正在上传中...", false);
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).create().show();
        } else {
            // Reached only when a null path is passed in.
            showMsg("未能获得图片的物理路径");
        }
    }
    private void pickFromGallery() {

        // Below KitKat, a generic GET_CONTENT chooser is used; from KitKat on, a pick from
        // MediaStore's external images is used. Both return under requestGallery.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"),
                    requestGallery);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"),
                    requestGallery);
        }
    }
    /**
     * EasyPermissions calls this method again once the permission for request code 1 is granted.
     * That is the code passed to requestPermissions below, so granting resumes the capture without
     * onPermissionsGranted doing anything.
     */
    @AfterPermissionGranted(1)
    private void openCamera() {

        String perm[] = { Manifest.permission.CAMERA};

        if (EasyPermissions.hasPermissions(getContext(), perm)) {
            try {
                startCameraCapture();
            } catch (Exception e) {
                // Any exception from starting the capture shows the same camera-error toast as a
                // denial.
                Toast.makeText(getContext(), R.string.permissions_camera_error, Toast.LENGTH_LONG).show();
            }
        } else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.str_request_camera_message), 1, perm);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // openCamera (@AfterPermissionGranted) already starts the camera once the permission is granted.
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Every denial shows the same toast, whatever the request code.
        Toast.makeText(getContext(), R.string.permissions_camera_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions dispatches onPermissionsGranted, onPermissionsDenied and the
        // @AfterPermissionGranted method only from this forwarded call.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void startCameraCapture() {
        // Stays empty when external storage is not mounted; the check below then stops before any
        // file or Intent is made.
        String imageFilePath = "";

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            imageFilePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/oschina/Camera/";

            File dir = new File(imageFilePath);
            if (!dir.exists())
                dir.mkdirs();

        }

        if (StringUtils.isEmpty(imageFilePath)) {
            showMsg("无法保存照片，请检查SD卡是否挂载");
        } else {

            String fileName = "osc_"
                    + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + ".jpg";
            // The photo file is "osc_" plus a one-second time stamp plus ".jpg" inside the camera
            // directory, and its URI is kept for the result handler.
            cameraUri = Uri.fromFile(new File(imageFilePath, fileName));
            imageFilePath += fileName;

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // Request code 1 is the one that onActivityResult's case 1 handles.
            startActivityForResult(intent, 1);
        }
    }
    /**
     * 控件的监听器
     */
    public View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by the id of the clicked view; init attached every listed view to this
            // listener.
            switch (v.getId())
            {
                case R.id.iv_personal_return:{
                    getActivity().onBackPressed();
                    break;
                }
                case R.id.rl_personal_head_pic:{
                    // The options come from R.array.item. Only the entry equal to "相册" opens the
                    // gallery; any other entry opens the camera.
                    final String[] items = getResources().getStringArray(R.array.item);
                    new AlertDialog.Builder(getActivity()).setTitle("提示").setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (items[which].equals("相册")) {
                                pickFromGallery();
                            } else {
                                openCamera();
                            }
                        }
                    }).setNegativeButton(
                            getResources().getString(R.string.dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).create().show();
                    break;
                }
                case R.id.rl_personal_nickname:{
                    // Nickname and phone editors are started for a result so that the returned
                    // value updates this screen; "metype" selects the editor page and the "title"
                    // extra carries "1" or "2".
                    Intent intent = new Intent(getActivity(),PersonalActivity.class);
                    intent.putExtra("metype", ProfilePage.NICKNAME);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "1");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, requestNickname);
                    break;
                }
                case R.id.rl_personal_phone:{
                    Intent intent = new Intent(getActivity(),PersonalActivity.class);
                    intent.putExtra("metype", ProfilePage.PHONE);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "2");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, requestPhone);
                    break;
                }
                case R.id.rl_personal_address:{
                    // The address and password pages are started without a result, so this screen
                    // is not updated when they finish.
                    Intent intent = new Intent(getActivity(),PersonalActivity.class);
                    intent.putExtra("metype", ProfilePage.ADDRESS);
                    startActivity(intent);
                    break;
                }
                case R.id.rl_personal_passwrod:{
                    Intent intent = new Intent(getActivity(),PersonalActivity.class);
                    intent.putExtra("metype", ProfilePage.PASSWORD);
                    getActivity().startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };
}
