/*
 * Profile screen that shows the stored nickname, profession and avatar, lets the user edit the
 * nickname or replace the avatar, and opens the other profile-related screens. A nickname edit
 * goes from a click handler to a background request through LBDataManager, and the result is
 * applied on the UI thread. An avatar change goes through the gallery or the camera, then
 * CropImageActivity, then a chain that alternates background and UI-thread steps: fetch an upload
 * token, upload the file, send the key to the server, and store the returned URL. The steps share
 * the fields path, nickname, popup and encryption_key. onStart must run before any request,
 * because it loads the encryption key that every request URL carries.
 */
package com.example.lbquitsmoke.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.FillDataActivity;
import com.example.lbquitsmoke.activity.InteractShitActivity;
import com.example.lbquitsmoke.activity.LoginActivity;
import com.example.lbquitsmoke.activity.MemberTreeActivity;
import com.example.lbquitsmoke.activity.MineMessageActivity;
import com.example.lbquitsmoke.activity.ReportDetailActivity;
import com.example.lbquitsmoke.activity.SettingMainActivity;
import com.example.lbquitsmoke.activity.TodayPlanActivity;
import com.example.lbquitsmoke.activity.UpdatePlanActivity;
import com.example.lbquitsmoke.activity.utils.GeneratedClassUtils;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.activity.utils.UploadManagerUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.image.utils.CircularImage;
import com.example.lbquitsmoke.image.utils.CropImageActivity;
import com.example.lbquitsmoke.image.utils.ImageCache;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.GetImageMsgS2C;
import com.example.lbquitsmoke.net.msg.user.GetImageTokenMsgS2C;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.example.lbquitsmoke.net.msg.user.UpdateNicknameMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.picture.utils.ModifyAvatarDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

@EFragment
public class FragmentMine extends BaseFragment {

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the gallery, camera
     * and crop results apart by these values.
     */
    private static final int FLAG_CHOOSE_IMG = 5;
    private static final int FLAG_CHOOSE_PHONE = 6;
    private static final int FLAG_MODIFY_FINISH = 7;

    private static int CAMERA_REQUEST_CODE = 1;
    private static int GALLERY_REQUEST_CODE = 2;
    private static int CROP_REQUEST_CODE = 3;
    /**
     * Static file name of the pending camera photo; doGoToPhone sets it before launching the
     * camera and the FLAG_CHOOSE_PHONE branch uses it to rebuild the same path inside
     * FILE_PIC_SCREENSHOT.
     */
    private static String localTempImageFileName = "";
    public static final String IMAGE_PATH = "My_weixin";
    public static final File FILE_SDCARD = Environment
            .getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    /**
     * Directory on external storage that receives camera photos; doGoToPhone creates it, with
     * parents, when it is missing.
     */
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
            "images/screenshots");

    @ViewById(R.id.tv_username)
    EditText tv_username;
    @ViewById(R.id.tv_profession)
    TextView tv_profession;
    @ViewById(R.id.img_photo_id)
    CircularImage img_photo_id;
    @ViewById(R.id.rel_mine_info)
    RelativeLayout rel_mine_info;
    @ViewById(R.id.rel_mine_grade)
    RelativeLayout rel_mine_grade;
    @ViewById(R.id.rel_mine_message)
    RelativeLayout rel_mine_message;
    @ViewById(R.id.rel_mine_setting)
    RelativeLayout rel_mine_setting;
    @ViewById(R.id.btn_update_nickname)
    ImageView btn_update_nickname;
    @ViewById(R.id.img_nickname_hint)
    ImageView img_nickname_hint;
    @ViewById(R.id.btn_logout)
    Button btn_logout;
    @ViewById(R.id.btn_nickname)
    Button btn_nickname;
    /**
     * Text submitted by btn_update_nickname, kept so the UI-thread result handler can show and
     * save the same value once the server accepts it.
     */
    String nickname;
    @ViewById(R.id.rel_mine_update_plane)
    RelativeLayout rel_mine_update_plane;
    @ViewById(R.id.rel_mine_smoke_record)
    RelativeLayout rel_mine_smoke_record;
    @ViewById(R.id.rel_mine_smoke_fill_day)
    RelativeLayout rel_mine_smoke_fill_day;
    @ViewById(R.id.rel_mine_smoke_report)
    RelativeLayout rel_mine_smoke_report;
    /**
     * Path of the image currently being processed; onActivityResult sets it and the background
     * upload and updatePhotoImage read it later.
     */
    private String path;
    private LruCache<String, Bitmap> lruCache;
    /**
     * Full-screen upload indicator created by createPopUp and dismissed by updateImageToken.
     */
    private PopupWindow popup;
    private View popupUI;
    private String url = "http://10.6.4.190:8090/lb/image/modifyImg";
    /**
     * Loaded in onStart and appended to every request URL in this class.
     */
    String encryption_key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated only on the first call; later calls return the same view, so the
        // injected fields keep pointing at live views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mine_fragment, container,
                    false);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops any half-finished nickname edit back to the read-only look:
        // save button hidden, hint and edit button shown, transparent background.
        btn_update_nickname.setVisibility(View.INVISIBLE);
        img_nickname_hint.setVisibility(View.VISIBLE);
        tv_username.setBackgroundColor(getResources().getColor(
                android.R.color.transparent));
        btn_nickname.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        configImageLoader();
        lruCache = ImageCache.GetLruCache(getActivity());
        // Must be set before any request method runs; getImageToken, getUpdateNickname and
        // uploadImagekey all read it.
        encryption_key=ToolUtils.getEncryptionKey();
        // The stored values are set before the watcher is attached, so filling the field here does
        // not switch it into edit mode.
        tv_username.setText(SaveUserInfo.getNickName(getActivity()));
        tv_profession.setText(SaveUserInfo.getProfession(getActivity()));
        tv_username.addTextChangedListener(mTextWatcher);
        // Each start begins in display mode, because attaching the watcher does not fire it.
        btn_update_nickname.setVisibility(View.INVISIBLE);
        img_nickname_hint.setVisibility(View.VISIBLE);
        tv_username.setBackgroundColor(getResources().getColor(
                android.R.color.transparent));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The locally created file is considered only when firstPhotoImage is set or no remote
        // image is saved. If no local file was saved, the remote URL is shown, and an empty URL
        // shows icon_empty. Otherwise the bitmap is decoded from the saved path.
        if (BLApplication.firstPhotoImage
                || SaveUserInfo.getPhotoImage(getActivity()).equals("")) {
            if (SaveUserInfo.getPhotoImageCreate(getActivity()).equals("")) {
                ImageLoader.getInstance().displayImage(
                        SaveUserInfo.getPhotoImage(getActivity()), img_photo_id);
            } else {
                Bitmap b = BitmapFactory.decodeFile(SaveUserInfo.getPhotoImageCreate(getActivity()));
                img_photo_id.setImageBitmap(b);
            }
        } else {
            ImageLoader.getInstance().displayImage(
                    SaveUserInfo.getPhotoImage(getActivity()), img_photo_id);
        }
    }

    @Click
    void btn_logout() {
        // Logout clears the login flag and the local avatar path, and overwrites the saved user
        // info with an empty LoginMsgS2C. It then opens the login screen and ends the process with
        // System.exit.
        JPushInterface.stopPush(getActivity());
        SaveUserInfo.saveLoginBoo(getActivity(), false);
        SaveUserInfo.savePhotoImageCreate(getActivity(), "");
        LoginMsgS2C response = new LoginMsgS2C();
        SaveUserInfo.saveUserInfo(getActivity(), response);
        Intent intent = new Intent(getActivity(), GeneratedClassUtils.get(LoginActivity.class));
        startActivity(intent);
        System.exit(0);
        BLApplication.updateTime = true;
    }

    @Click
    void btn_nickname() {
        // Switches to edit mode: white background, field enabled and focusable, save button shown
        // in place of the edit button.
        img_nickname_hint.setVisibility(View.INVISIBLE);
        btn_update_nickname.setVisibility(View.VISIBLE);
        tv_username.setBackgroundColor(getResources().getColor(
                android.R.color.white));
        tv_username.setFocusable(true);
        tv_username.setEnabled(true);
        btn_nickname.setVisibility(View.INVISIBLE);
    }

    @Click
    void tv_username() {
        img_nickname_hint.setVisibility(View.INVISIBLE);
        btn_update_nickname.setVisibility(View.VISIBLE);
    }

    /**
     * 报告
     */
    @Click()
    void rel_mine_smoke_report() {
        Intent intent = new Intent(getActivity(), GeneratedClassUtils.get(ReportDetailActivity.class));
        startActivity(intent);
    }

    @Click
    void rel_mine_smoke_record() {
        Intent intent = new Intent(getActivity(), FillDataActivity.class);
        // The REPORT extra tells FillDataActivity which entry was used: 0 here and 1 from
        // rel_mine_smoke_fill_day.
        intent.putExtra("REPORT", 0);
        startActivity(intent);
    }

    @Click
    void rel_mine_smoke_fill_day() {
        Intent intent = new Intent(getActivity(), FillDataActivity.class);
        intent.putExtra("REPORT", 1);
        startActivity(intent);
    }

    @Click
    void rel_mine_update_plane() {
        Intent intent = new Intent(getActivity(), GeneratedClassUtils.get(UpdatePlanActivity.class));
        // The same updatePlane value, 2, is sent by rel_mine_plane to TodayPlanActivity.
        intent.putExtra("updatePlane", 2);
        startActivity(intent);
    }

    @Click
    void img_photo_id() {
        changeHeadImg();
    }

    @Click
    void btn_update_nickname() {
        nickname = tv_username.getText().toString();
        // An empty field only shows a toast asking for a nickname. Otherwise the request is sent
        // only when ToolUtils.checkNet reports a connection, and a dialog is shown when it does
        // not.
        if (!nickname.equals("") && nickname != null) {
            if (!ToolUtils.checkNet(getActivity())) {
                ToolUtils.alertDialog(getActivity());
            } else {
                getUpdateNickname(nickname);
            }
        } else {
            DisplayUtil.showToast("请输入昵称~", getActivity());
        }
    }

    @Click
    void rel_mine_plane() {
        // The updateModel flag is set before TodayPlanActivity starts, so that activity can read
        // it.
        BLApplication.updateModel = true;
        Intent intent = new Intent(getActivity(), GeneratedClassUtils.get(TodayPlanActivity.class));
        intent.putExtra("updatePlane", 2);
        startActivity(intent);
    }

    @Click
    void rel_mine_grade() {
        Intent intent = new Intent(getActivity(), GeneratedClassUtils.get(MemberTreeActivity.class));
        startActivity(intent);
    }

    @Click
    void rel_mine_shit() {
        Intent intent = new Intent(getActivity(), GeneratedClassUtils.get(InteractShitActivity.class));
        startActivity(intent);
    }

    @Click
    void rel_mine_message() {
        Intent intent = new Intent(getActivity(), GeneratedClassUtils.get(MineMessageActivity.class));
        startActivity(intent);
    }

    @Click
    void rel_mine_setting() {
        Intent intent = new Intent(getActivity(), GeneratedClassUtils.get(SettingMainActivity.class));
        startActivity(intent);
    }

    /**
     * Writes the bitmap as PNG to one fixed file, overwriting it each time, and returns its file
     * Uri. The return value is null if opening or writing the file throws. mkdir creates only the
     * last directory level. For PNG, Android ignores the quality value 65, because the format is
     * lossless.
     */
    private Uri saveBitmap(Bitmap bm) {
        Uri uri = null;
        File tmpDir = new File(android.os.Environment
                .getExternalStorageDirectory() + "/com.jikexueyuan.avater");
        if (!tmpDir.exists()) {
            tmpDir.mkdir();
        }
        File img = new File(tmpDir, "avater.png");
        try {
            FileOutputStream fos = new FileOutputStream(img);
            bm.compress(Bitmap.CompressFormat.PNG, 65, fos);
            fos.flush();
            fos.close();
            uri = Uri.fromFile(img);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Decodes the image behind a content or file Uri and hands it to saveBitmap, so the result is
     * a file Uri to the fixed PNG; it returns null when the stream cannot be opened or read.
     */
    private Uri convertUri(Uri uri) {
        Uri uri1 = null;
        try {
            InputStream is = getActivity().getContentResolver()
                    .openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            uri1 = saveBitmap(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery and camera results both lead to CropImageActivity with a file path. Only the
        // crop result (FLAG_MODIFY_FINISH) updates the avatar and starts the upload. A result that
        // is not RESULT_OK, or a crop result without data, is ignored.
        if (requestCode == FLAG_CHOOSE_IMG
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    // 查询选择图片
                    Cursor cursor = getActivity().getContentResolver()
                            .query(uri, new String[]{MediaStore.Images.Media.DATA},
                                    null, null, null);
                    // 返回 没找到选择图片: no cursor, no row, or no path column
                    if (null == cursor || !cursor.moveToFirst()
                            || cursor.getColumnIndex(MediaStore.Images.Media.DATA) == -1) {
                        if (null != cursor) {
                            cursor.close();
                        }
                        Toast.makeText(getActivity(), "图片没找到", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // 光标已移动至开头 获取图片路径
                    path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                    Log.i("InformationActivity", "path=" + path);
                    // 裁剪
                    Intent intent = new Intent(getActivity(),
                            CropImageActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                } else {
                    Log.i("InformationActivity", "path=" + uri.getPath());
                    // 裁剪
                    Intent intent = new Intent(getActivity(),
                            CropImageActivity.class);
                    intent.putExtra("path", uri.getPath());
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);

                }
            }
        } else if (requestCode == FLAG_CHOOSE_PHONE
                && resultCode == Activity.RESULT_OK) {
            // 创建输出文件绝对路径 裁剪
            File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
            Intent intent = new Intent(getActivity(), CropImageActivity.class);
            intent.putExtra("path", f.getAbsolutePath());
            startActivityForResult(intent, FLAG_MODIFY_FINISH);
        } else if (requestCode == FLAG_MODIFY_FINISH
                && resultCode == Activity.RESULT_OK && data != null) {
            // The cropped image is shown at once, before the upload. The upload chain starts only
            // when a network connection is available.
            path = data.getStringExtra("path");
            Bitmap b = BitmapFactory.decodeFile(path);
            img_photo_id.setImageBitmap(b);
            if (!ToolUtils.checkNet(getActivity())) {
                ToolUtils.alertDialog(getActivity());
            } else {
                getImageToken();
            }
        }
    }

    @Background
    void getImageToken() {
        // A null reply from MklHttpClient counts as failure and only shows the generic error
        // toast.
        Object object = MklHttpClient.getUrl("/image/getQiniuToken?encryption_key="+encryption_key, "");
        if (object == null) {
            showDialog();
        } else {
            GetImageTokenMsgS2C response = JSON.parseObject(object.toString(), GetImageTokenMsgS2C.class);
            updateGetToken(response);
        }
    }

    @UiThread
    void showDialog() {
        DisplayUtil.showToast(
                getResources().getString(R.string.system_error_hint),
                getActivity());
    }

    @UiThread
    void updateGetToken(GetImageTokenMsgS2C response) {
        // Only msg "0" continues to the upload; any other value ends the chain without a message.
        if (response.msg.equals("0")) {
            updateImage(response.token);
        }
    }

    @Background
    void getUpdateNickname(String nickname) {
        // Runs off the main thread; the reply is parsed with fastjson and passed to the UI thread
        // for display.
        Object object = LBDataManager.updateNickname(encryption_key, SaveUserInfo
                .getUserId(getActivity()), nickname);
        if (object == null) {
            showDialog();
        } else {
            UpdateNicknameMsgS2C response = JSON.parseObject(object.toString(), UpdateNicknameMsgS2C.class);
            System.out.println(response.toString());
            updateUpdateNickname(response);
        }
    }

    @UiThread
    void updateUpdateNickname(UpdateNicknameMsgS2C response) {
        // Success is msg == 0, a number here, while the image replies compare msg with the string
        // "0". On success the field returns to read-only mode showing the new nickname, and the
        // nickname is saved.
        if (response.msg == 0) {
            tv_username.setText(nickname);
            SaveUserInfo.saveNickName(getActivity(), nickname);
            tv_username.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
            tv_username.setEnabled(false);
            btn_nickname.setVisibility(View.VISIBLE);
            btn_update_nickname.setVisibility(View.GONE);
            img_nickname_hint.setVisibility(View.VISIBLE);
        } else {
            // On failure the field is reset to the last saved nickname, so the edit is discarded.
            tv_username.setText(SaveUserInfo.getNickName(getActivity()));
            DisplayUtil.showToast(
                    getResources().getString(R.string.system_error_hint),
                    getActivity());
        }

    }

    /**
     * 第一步 调去获取图片七牛的token /image/getQiniuToken 第二步
     * 上传图片，成功后把图片key交给服务器 updatePhotoImageUrl 第三步
     * 根据返回的response保存头像地址到本地 updatePhotoImage
     *
     * @param token
     */
    @Background
    public void updateImage(String token) {
        File file = new File(path);
        // createPopUp is posted to the main thread while the upload continues on this worker
        // thread.
        createPopUp();
        UploadManagerUtils.uploadImage(token, path);

        // The chain continues to updateImageToken only when BLApplication.imageKey is non-null
        // after uploadImage returns.
        if (BLApplication.imageKey != null) {
            updateImageToken(BLApplication.imageKey);
        }
    }

    @UiThread
    public void updateImageToken(String imageKey) {
        // The popup is dismissed on the UI thread; the call after it moves back to a worker thread
        // for the server request.
        popup.dismiss();
        uploadImagekey(imageKey);
    }

    @Background
    public void uploadImagekey(String token) {
        // Sends the uploaded key to the server together with the user id and encryption key as
        // query parameters.
        Object object = MklHttpClient
                .getUrl("/image/updatePhotoImageUrl?encryption_key="+encryption_key+"&user_id="
                        + SaveUserInfo.getUserId(getActivity()) + "&key="
                        + token, "");
        if (object == null) {
            showDialog();
        } else {
            GetImageMsgS2C response = JSON.parseObject(object.toString(), GetImageMsgS2C.class);

            // Only msg "0" leads to saving the avatar; any other reply is dropped silently.
            if (response.msg.equals("0")) {
                updatePhotoImage(response);
            }
        }
    }

    @UiThread
    public void updatePhotoImage(GetImageMsgS2C response) {
        // Stores both the remote URL and the local crop path and sets firstPhotoImage, so onResume
        // decodes the local file instead of downloading the URL.
        Bitmap b = BitmapFactory.decodeFile(path);
        img_photo_id.setImageBitmap(b);

        SaveUserInfo.savePhotoImage(getActivity(), response.img_url);
        SaveUserInfo.savePhotoImageCreate(getActivity(), path);
        BLApplication.firstPhotoImage = true;
    }

    @UiThread
    public void createPopUp() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // 获取根视图
        View parent = getActivity().findViewById(android.R.id.content);
        // 新建布局
        popupUI = inflater.inflate(R.layout.layout_upload, null);
        // 新建PopupWindow对象
        popup = new PopupWindow(popupUI, BLApplication.getWindowSize().x,
                BLApplication.getWindowSize().y);
        // 居中显示PopupWindow
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);

    }

    /**
     * 菜单项点击
     **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item is consumed by returning true, without any action; other items go to
        // the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onEventMainThread() throws JSONException {
    }

    /**
     * Shows a dialog with two choices: the gallery (FLAG_CHOOSE_IMG) or the camera
     * (FLAG_CHOOSE_PHONE). The title is styled with spans.
     */
    public void changeHeadImg() {
        // 创建对话框
        ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(
                getActivity()) {
            @Override
            public void doGoToImg() {
                this.dismiss();
                Intent intent = new Intent();
                /* 开启Pictures画面Type设定为image */
                intent.setAction(Intent.ACTION_PICK);
                // 选择图片
                intent.setType("image/*");
                // 开启一个带有返回值的Activity，请求码为FLAG_CHOOSE_IMG，其目的就是启动图库。
                FragmentMine.this.startActivityForResult(intent, FLAG_CHOOSE_IMG);
            }

            @Override
            public void doGoToPhone() {
                this.dismiss();
                // The camera is offered only when external storage is mounted; otherwise the
                // choice does nothing after the dialog closes.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    try {
                        localTempImageFileName = "";
                        // Uses the current time in milliseconds, so a timestamp of 12345 gives
                        // "12345headicon.png" and each photo gets a new file.
                        localTempImageFileName = String.valueOf((new Date()).getTime()) + "headicon" + ".png";
                        File filePath = FragmentMine.FILE_PIC_SCREENSHOT;
                        if (!filePath.exists()) {
                            filePath.mkdirs();
                        }
                        // 开启一个带有返回值的Activity，请求码为FLAG_CHOOSE_PHONE
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        File f = new File(filePath, localTempImageFileName);
                        Uri u = Uri.fromFile(f);
                        intent.putExtra("orientation", 0);
                        // With EXTRA_OUTPUT the camera writes the full image to this file instead
                        // of returning it in the result Intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                        FragmentMine.this.startActivityForResult(intent, FLAG_CHOOSE_PHONE);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "没有找到相机", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // Centres the title and sets it to 25 density-independent pixels, since the true argument
        // of AbsoluteSizeSpan means dip. Both spans cover the whole title string.
        AlignmentSpan span = new AlignmentSpan.Standard(
                android.text.Layout.Alignment.ALIGN_CENTER);
        AbsoluteSizeSpan span_size = new AbsoluteSizeSpan(25, true);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        String dTitle = getResources().getString(R.string.mine_select_pic_photo);
        // 用ssb对象动态改变对话框标题的字体大小和对齐方式
        spannable.append(dTitle);
        spannable.setSpan(span, 0, dTitle.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(span_size, 0, dTitle.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        modifyAvatarDialog.setTitle(spannable);
        modifyAvatarDialog.show();
    }

    /**
     * Sets up the shared Universal Image Loader with stub, empty-URI and error drawables, memory
     * and disk caching, MD5 file names for the disk cache, and LIFO task order, so the newest
     * request loads first. It runs on every onStart.
     */
    private void configImageLoader() {
        // 使用UIL 需要初始化config,设置各种项目属性
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 创建配置过得DisplayImageOption对象
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getActivity()).defaultDisplayImageOptions(options)
                .threadPriority(Thread.NORM_PRIORITY - 2)// 设置线程的优先级
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config); // 初始化ImageLoaderConfiguration
    }

    /**
     * Any change to the nickname text puts the field into edit mode, showing the save button and a
     * white background.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            //控件可编辑
            img_nickname_hint.setVisibility(View.GONE);
            btn_update_nickname.setVisibility(View.VISIBLE);
            tv_username.setBackgroundColor(getResources().getColor(
                    android.R.color.white));
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher removes itself and adds itself back after each change, so it stays
            // attached to the field.
            tv_username.removeTextChangedListener(mTextWatcher);
            tv_username.addTextChangedListener(mTextWatcher);
        }

    };
}
