package com.zc.molihealth.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.SystemBarTintManager;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.FileUtils;
import com.zc.moli.lib.kjframe.utils.ImageUtils;
import com.zc.moli.lib.kjframe.utils.PreferenceHelper;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.ReleasePictureAdapter;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.ui.dialog.TimedToast;
import com.zc.molihealth.ui.presenter.TaskUploadPresenter;
import com.zc.molihealth.ui.presenter.TaskUploadView;
import com.zc.molihealth.ui.view.TaskStatusCallback;
import com.zc.molihealth.utils.MoliUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class MoliReleaseDynamic extends KJActivity implements View.OnClickListener,
        ReleasePictureAdapter.OnPictureDeleteListener,TaskStatusCallback {
    private CustomDialog.DialogBuilder dialogBuilder;
    private CustomDialog dialog;
    @BindView(id = R.id.checkbox1)
    private CheckBox checkbox1;
    @BindView(id = R.id.checkbox2)
    private CheckBox checkbox2;
    @BindView(id = R.id.checkbox3)
    private CheckBox checkbox3;
    /**
     * The checkbox callback only prints which boxes are checked.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private TaskUploadView presenter;
    @BindView(id = R.id.gv_image_view)
    private GridView imageGrid;
    /**
     * Kept index-aligned with imageFiles, so a grid position can be passed straight to ImageShower
     * and used to delete from this list.
     */
    private ArrayList<String> imagePaths;
    private ReleasePictureAdapter imageAdapter;
    @BindView(id = R.id.et_content)
    private EditText etContent; //发表说说的内容框
    private Uri photoUri;
    @BindView(id = R.id.checkbox_all)
    private LinearLayout checkboxAll;
    /**
     * Also decides in initWidget whether the image grid is shown at all: 0 hides it.
     */
    private int enterState;//为1时带着已选图片进入
    /**
     * The request code for the camera permission, matched again in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 124;
    /**
     * Holds the displayed images plus, while fewer than six are present, one trailing File("")
     * placeholder. Any entry with an empty path is treated as that placeholder.
     */
    private ArrayList<File> imageFiles = null;
    /**
     * The compressed files sent by submit, in the same order as the non-placeholder entries of
     * imageFiles.
     */
    private ArrayList<File> smallImageFiles = null;
    private InputMethodManager inputMethodManager;
    private String content = "";
    @BindView(id = R.id.titlebar_text_title)
    private TextView tvTitle;
    @BindView(id = R.id.titlebar_tv_menu)
    private TextView tvMenu;
    @BindView(id = R.id.animProgress)
    private ProgressBar progressBar;

    @BindView(id = R.id.titlebar_img_back)
    private ImageView ivBack;

    /**
     * Indexed by showFlag, so showFlag must stay in the range 0 to 2.
     */
    private String[] visibilityOptions = {"所有人可见", "仅关注的人可见", "仅自己可见"};
    /**
     * Read from preferences in initData (default 0) and replaced by results for request code 6. It
     * is sent with the upload as the chosen visibility.
     */
    private int showFlag = 0;
    @BindView(id = R.id.tv_see_state)
    private TextView tvSeeState;
    private int dataType = 0;
    @Override
    public void setRootView() {
        setContentView(R.layout.aty_release);
        initStatusBar(aty);
    }

    /**
     * Makes the status bar translucent on KitKat and later, then always tints it with
     * essential_colour through SystemBarTintManager.
     */
    public static void initStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.essential_colour);
    }
    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS on the window attributes without touching the other
     * flag bits, then writes the attributes back.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    @Override
    public void initData() {
        super.initData();
        showFlag = PreferenceHelper.readInt(aty, "MoliChoiceDynamicSo", "show_flag",0);
        imageFiles = new ArrayList<File>();
        smallImageFiles = new ArrayList<File>();
        imagePaths = new ArrayList<String>();
        enterState = getIntent().getIntExtra("enterState", 0);
        if (enterState == 1) {
            // Seeds the placeholder before the images are loaded, because loadSelectedImages only
            // adds a file while a placeholder is present.
            imageFiles.add(new File("")); //添加标示
            loadSelectedImages(getIntent().getStringArrayListExtra("picpathlists"));

        }
        dataType = getIntent().getIntExtra("data_type",0);
        // Built after dataType is read, so the presenter gets the intent's data_type (default 0).
        presenter = new TaskUploadPresenter(aty,this,dataType);
    }

    private void submit() {
        // Hides the publish button and shows progress so the post cannot be sent again while the
        // upload runs. Both callbacks restore the button.
        tvMenu.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        presenter.uploadFiles(content,smallImageFiles,showFlag);
    }
    @Override
    public void initWidget() {
        super.initWidget();
        tvTitle.setText("发布");
        tvMenu.setText("发布");
        tvSeeState.setText(visibilityOptions[showFlag]);
        tvMenu.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        checkbox1.setChecked(true);
        checkbox1.setOnCheckedChangeListener(checkedListener);
        checkbox2.setOnCheckedChangeListener(checkedListener);
        checkbox3.setOnCheckedChangeListener(checkedListener);
        checkedListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkbox1.isChecked()) {
                    System.out.println("checkbox1 + +===");
                }
                if (checkbox2.isChecked()) {
                    System.out.println("checkbox2 + +===");
                }
                if (checkbox3.isChecked()) {
                    System.out.println("checkbox3 + +===");
                }
            }
        };
        // Only a non-zero enterState builds the grid adapter. Tapping the placeholder cell offers
        // the photo sources, and tapping an image opens ImageShower at that position over
        // imagePaths.
        if(enterState == 0){
            imageGrid.setVisibility(View.GONE);
        }else{
            imageAdapter = new ReleasePictureAdapter(aty, imageGrid, imageFiles,this); //发表说说的图片框
            imageGrid.setAdapter(imageAdapter);
            imageGrid.setSelector(android.R.color.transparent);
            imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    if (imageFiles.get(position).getPath().equals("")) { //如果没有路径则点击显示选择图片方式
                        showPhotoOptions(); //显示选择图片方式
                    } else {
                        Intent intent = new Intent(aty, ImageShower.class);
                        intent.putExtra("images", imagePaths);
                        intent.putExtra("position", position);
                        showActivity(aty, intent);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        switch (viewId) {
            case R.id.titlebar_img_back:
                // Leaving through the back icon still returns RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.titlebar_tv_menu:
                publish(v);
                // Hides the soft keyboard after the upload has been started.
                inputMethodManager = ((InputMethodManager) getApplicationContext().getSystemService(Service.INPUT_METHOD_SERVICE));
                inputMethodManager.hideSoftInputFromWindow(tvMenu.getWindowToken(),
                        0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskDone(Object o, MoliTaskBean bean) {
        progressBar.setVisibility(View.GONE);
        tvMenu.setVisibility(View.VISIBLE);
        ViewInject.toast(aty, (String) o);
        if(bean!= null) {
            MoliUtils.showTaskToastWithListener(aty, bean, new TimedToast.DismissListener() {
                @Override
                public void onDismiss() {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }else{
            Intent intent =  new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onTaskToggled(boolean isChecked) {

    }

    @Override
    public void onTaskError(int code, String message, String tag) {
        // Relabels the menu so the same button serves as a retry; publish then sends the current
        // text and images again.
        tvMenu.setText("重试");
        progressBar.setVisibility(View.GONE);
        tvMenu.setVisibility(View.VISIBLE);
        ViewInject.toast(aty,getString(R.string.submit_failure_data));
    }

    /**
     * Builds the dialog into the dialog field because the "quit" button and both option views
     * dismiss it through that field. Picking from the gallery opens the multi-picker, and taking a
     * photo goes through the camera permission check first.
     */
    public void showPhotoOptions() {
        dialogBuilder = new CustomDialog.DialogBuilder(this);
        dialogBuilder.setTitle("添加图片")
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MoliReleaseDynamic.this.dialog.dismiss();
                    }
                }).setContentProvider(new CustomDialog.DialogContentProvider() {
            @Override
            public void provideContent(View dialogContainer) {
                LinearLayout dialogLayout;
                dialogLayout = (LinearLayout) View
                        .inflate(aty, R.layout.item_person_edit_pic, null);
                TextView tvPickPhoto = (TextView) dialogLayout
                        .findViewById(R.id.message1);
                TextView tvTakePhoto = (TextView) dialogLayout
                        .findViewById(R.id.message2);
                tvPickPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPhotoPicker();
                        dialog.dismiss();
                    }
                });
                tvTakePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkCameraPermission();
                        dialog.dismiss();
                    }
                });
                LinearLayout realDialogContainer = (LinearLayout) dialogContainer;
                realDialogContainer.addView(dialogLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        dialog = dialogBuilder.create();
        // Touching outside does not close the dialog, so it ends only through one of its options
        // or the negative button.
        dialog.setCanceledOnTouchOutside(false);//设置点击对话框之外的地方不退出对话框
        dialog.show();

    }

    /**
     * Opens the camera straight away when the permission is already granted. Otherwise both
     * branches request it with permissionRequestCode, and the camera opens later from
     * onRequestPermissionsResult.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        permissionRequestCode);
            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        permissionRequestCode);
            }
        } else {
            openCamera();
        }
    }

    /**
     * Does nothing when external storage is not mounted. Otherwise the photo is written to a file
     * in MoliHealth/imageCache named by a second-resolution timestamp, and photoUri keeps its
     * location for the result with request code 1.
     */
    private void openCamera() {
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用照相机
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String filename = dateFormat.format(new Date()) + ".jpg";
            File picFile = FileUtils
                    .getSaveFile("MoliHealth/imageCache", filename);
            photoUri = Uri.fromFile(picFile);
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(mIntent, 1);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);

        }
    }

    /**
     * Passes every current imageFiles path to the picker, including the placeholder's empty path,
     * with a limit of 6. Results come back under request code 0.
     */
    private void openPhotoPicker() {
        ArrayList<String> selectPic = new ArrayList<String>();
        Iterator<File> iterator = imageFiles.iterator();
        while (iterator.hasNext()) {
            File object = iterator.next();
            selectPic.add(object.getPath());
        }
        Intent intent = new Intent(aty, MultiplePhoto.class);
        intent.putExtra("picnum", 6);
        intent.putStringArrayListExtra("selectpic", selectPic);
        startActivityForResult(intent, 0);
    }

    public void publish(View view) {
        content = etContent.getText().toString().trim();
        submit();
    }

    /**
     * Compresses the images off the UI thread. List updates, toasts and the adapter update are
     * posted back to the UI thread. picpathlists must not be null.
     */
    private void loadSelectedImages(final ArrayList<String> picpathlists) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> iterator = picpathlists.iterator();
                while (iterator.hasNext()) {
                    String path = iterator.next();
                    final File file = new File(path);
                    String filePath = file.getAbsolutePath();
                    if (!StringUtils.isEmpty(filePath)) {
                        final File newFile = ImageUtils.getSmallImageFileExFormSize(aty, filePath, 480, 800, true);
                        if (newFile.exists()) { //压缩后
                            if (file.length() == 0) {
                                aty.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewInject.toast(aty, "选择的是空文件");
                                    }
                                });
                                continue;
                            }

                            aty.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The check runs on the UI thread, where all list changes
                                    // happen, so it sees additions from earlier iterations and
                                    // filters duplicates within the same batch.
                                    if (!imageFiles.contains(file) && imageFiles.contains(new File(""))) {
                                        addImageFile(file);
                                        smallImageFiles.add(newFile);
                                        imagePaths.add("file://" + file.toString());
                                    }
                                }
                            });
                        } else {
                            aty.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ViewInject.toast(aty, "选择文件不存在");
                                }
                            });
                        }
                    }
                }

                aty.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (imageAdapter == null) {
                            imageAdapter = new ReleasePictureAdapter(aty,
                                    imageGrid, imageFiles,MoliReleaseDynamic.this);
                        } else {
                            imageAdapter.refresh(imageFiles);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only when the result code is RESULT_OK. Gallery results load
        // asynchronously, while camera results are compressed and added synchronously here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: //相册返回
                    if (data != null) {
                        /**
                         * 图片提前压缩处理
                         */
                        loadSelectedImages(data.getStringArrayListExtra("picpathlists"));
                    }
                    imageAdapter.refresh(imageFiles);
                    break;
                case 1: //拍照返回
                    // Relies on photoUri, which onRestoreInstanceState restores if the activity
                    // was recreated while the camera was open.
                    final String filename = photoUri.getPath();
                    // getSmallImageFileExFormSize：压缩尺寸过大的图片
                    File smallFile = ImageUtils.getSmallImageFileExFormSize(aty, filename, 480, 800, true);
                    // The camera path puts the compressed file into imageFiles, whereas the
                    // gallery path puts the original there.
                    addImageFile(smallFile);
                    imagePaths.add("file://" + smallFile.toString());
                    smallImageFiles.add(smallFile);
                    imageAdapter.refresh(imageFiles);
                    break;
                case 6:
                    // The returned show_flag indexes visibilityOptions directly, so it has to be
                    // between 0 and 2.
                    showFlag = data.getIntExtra("show_flag",0);
                    tvSeeState.setText(visibilityOptions[showFlag]);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Inserts at the placeholder's index, which puts the new file just before it. With 5 images
     * and the placeholder (size 6), a new file goes to index 5 and the size becomes 7. The
     * placeholder, now at index 6, is then removed, leaving six images and no add cell. If no
     * placeholder is found, the index stays 0 and the file goes to the front.
     */
    private void addImageFile(File smallFile) {
        int size = imageFiles.size();
        int index = 0;
        for (int i = 0; i < size; i++) {
            File object = imageFiles.get(i);
            if (object.getPath().equals("")) {
                index = i;
                break;
            }
        }
        imageFiles.add(index, smallFile);

        if (imageFiles.size() == 7) {
            imageFiles.remove(6);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发表说说");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("发表说说");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera file location across activity recreation so onActivityResult
        // can still read it.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoUri = savedInstanceState.getParcelable("photoUri");
    }

    @Override
    public void onDeleteClick(View v, final int position) {
        // The placeholder cell has nothing to delete.
        if (imageFiles.get(position).getPath().equals("")) {
            return;
        }


        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(aty);
        builder.setMessage("是否要将该图片从上传列表中删除？")
                .setTitle("提示");
        builder.setPositiveButton("删除",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked again because the list may have changed between showing the
                        // dialog and confirming.
                        if (imageFiles.get(position).getPath().equals("")) {
                            return;
                        }

                        boolean isExistNullPath = false;
                        // A size of 6 with a non-empty last entry means the list is full and has
                        // no placeholder. Deleting position 2 from six images then leaves five and
                        // appends File("") so the add cell reappears.
                        if (imageFiles.size() == 6) {
                            File lastFile = imageFiles.get(5);
                            String imagePath = lastFile.toString();
                            if (!imagePath.equals("")) {
                                isExistNullPath = true;
                            }
                        }

                        // The same position is removed from all three lists to keep them aligned.
                        imageFiles.remove(position);
                        imagePaths.remove(position);
                        smallImageFiles.remove(position);

                        if (isExistNullPath) {
                            imageFiles.add(new File(""));
                        }
                        imageAdapter.refresh(imageFiles);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }
}
