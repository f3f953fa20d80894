/*
 * Dialog that lists five permission rows; tapping "open all" requests the five runtime permissions
 * through RxPermissions and closes the dialog once the result arrives, granted or not. On API 23
 * and later, dismiss refreshes the home page's nearby list when coarse location is already
 * granted. onDismiss then stores the shown flag, so both close paths record that the dialog has
 * appeared. Touching outside the dialog does not close it.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.widget.PermissionItemView;
import com.tbruyelle.rxpermissions3.RxPermissions;

/**
 * @desc：权限申请
 */

public class PermissionFragment extends BaseDialogFragment implements View.OnClickListener {

    //相机权限
    private PermissionItemView cameraView;
    //麦克风权限
    private PermissionItemView microphoneView;
    //存储权限
    private PermissionItemView photoView;
    //设备权限
    private PermissionItemView phoneInfoView;
    //位置信息权限
    private PermissionItemView locationView;

    /**
     * RxPermissions emits a single combined result for the whole request, and that result is
     * ignored here because the dialog closes either way.
     */
    private void onRequestResult(Boolean granted) throws Throwable {
        dismiss();
    }

    /**
     * @desc 申请权限
     */
    private void requestPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,//相机权限
                Manifest.permission.RECORD_AUDIO,//录制和录音的权限
                Manifest.permission.WRITE_EXTERNAL_STORAGE,//外置SD卡的写入权限
                Manifest.permission.READ_PHONE_STATE,//读取手机状态
                Manifest.permission.ACCESS_COARSE_LOCATION};//读取位置信息权限

        new RxPermissions(this).
                request(permissions).subscribe(this::onRequestResult);
    }


    public static PermissionFragment newInstance() {
        Bundle args = new Bundle();
        PermissionFragment fragment = new PermissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void dismiss() {
        // Runtime permission checks apply from Marshmallow on; on older versions the nearby
        // refresh is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity currentActivity = AppSys.getInstance().currentActivity();
            if (currentActivity != null && ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //已有位置权限时刷新首页附近
                AppSys.getInstance().getMainActivity().freshHomeNearby();
            }
        }
        // The refresh runs before super.dismiss, while the current activity is still known.
        super.dismiss();
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        cameraView = $(R.id.view_camera);//相机
        microphoneView = $(R.id.view_microphone);//麦克风
        photoView = $(R.id.view_photo);//照片和媒体
        phoneInfoView = $(R.id.view_phone_info);//手机信息
        locationView = $(R.id.view_location);//位置信息

        cameraView.setViewData(2); //相机2
        microphoneView.setViewData(3);//麦克风3
        photoView.setViewData(4);//照片和媒体4
        phoneInfoView.setViewData(5);//手机信息5
        locationView.setViewData(6);//位置信息6

        cameraView.setOnClickListener(this);
        microphoneView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        phoneInfoView.setOnClickListener(this);
        locationView.setOnClickListener(this);
        $(R.id.tv_open_all).setOnClickListener(this);
        $(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the five permission rows also reach here but match no case, so they do
        // nothing.
        switch (v.getId()) {
            case R.id.iv_close:
                //点击关闭键
                dismiss();
                break;
            case R.id.tv_open_all://开启所有权限
                //申请开启权限
                requestPermissions();
                break;
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        //关闭弹框时保存已弹窗标记
        PreferenceHelper.getInstance().savePermissionDialogShowTag();
        // The flag is saved before super.onDismiss, whichever path closed the dialog.
        super.onDismiss(dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_permission;
    }

    //是否可点击外部隐藏弹出框
    @Override
    protected boolean isOutsideTouchable() {
        return false;
    }
}
