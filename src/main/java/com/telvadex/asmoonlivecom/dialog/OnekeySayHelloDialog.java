/*
 * A DialogFragment that fetches a greet list for the current user and puts its head images into
 * the dialog. When the open button is tapped, it hands the collected user ids to an
 * OnOnekeySayHelloListener. onCreateDialog builds the dialog and calls initViews, which starts the
 * greet_list request. The reply goes to handleInitResponse, which fills helloIds and, when result
 * is 1, calls loadTargetHeadImages. show refuses to display without a listener, so
 * setOnekeySayHelloListener must be called first. The listener gets the same list the reply fills,
 * and that list is still empty if the tap comes before the reply.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一键打招呼的Dialog
 *
 */
public class OnekeySayHelloDialog extends DialogFragment implements View.OnClickListener{

    public interface OnOnekeySayHelloListener{
        void onekeySayHello(List<Integer> uids);
    }

    private Dialog dialog;
    private LinearLayout parentLayout;
    private OnOnekeySayHelloListener listener;
    /**
     * Filled from the greet list reply in server order and passed as it is to the listener.
     */
    private List<Integer> helloIds = new ArrayList<>();

    /**
     * A failure or a non-200 code only shows a toast, guarded by getActivity because the reply can
     * arrive after the fragment is detached. Ids are collected whatever result says; only the
     * image loading depends on result being 1. A missing data, msg or id field throws a
     * JSONException, which is caught and printed, and the ids read before it stay in helloIds.
     */
    private void handleInitResponse(boolean isSuccess, JSONObject obj, ArrayList<ImageView> images) {
        if (!isSuccess) {
            if (getActivity() != null) {
                ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
            }
            return;
        }
        if (obj.optInt("code") != 200) {
            if (getActivity() != null) {
                ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
            }
            return;
        }
        try {
            JSONObject data = obj.getJSONObject("data");
            JSONArray jsonArray = data.getJSONArray("msg");
            int result = data.optInt("result");
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                int id = jsonArray.getJSONObject(i).getInt("id");
                helloIds.add(id);
            }
            if (result == 1) {
                // 加载目标头像
                loadTargetHeadImages(jsonArray, images);
            }else {
                AppLog.e("****", "handleSayHelloInitResponse.result" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(){
        // Views are looked up on the dialog rather than on a fragment view, because onCreateDialog
        // builds a plain Dialog with its own content view.
        dialog.findViewById(R.id.onekey_open).setOnClickListener(this);
        parentLayout = (LinearLayout) dialog.findViewById(R.id.onekey_parent);

        // Order matters to loadTargetHeadImages: index 0 is the large blurred image, index 1 is
        // the first user's circle, and indexes 2 to 4 are the circles for later users.
        ArrayList<ImageView> images = new ArrayList<>();
        images.add((ImageView) dialog.findViewById(R.id.onekey_user_big_blur));
        images.add((ImageView) dialog.findViewById(R.id.onekey_small));
        images.add((ImageView) dialog.findViewById(R.id.onekey_user_small1));
        images.add((ImageView) dialog.findViewById(R.id.onekey_user_small2));
        images.add((ImageView) dialog.findViewById(R.id.onekey_user_small3));

        requestGreetList(images);

        adjustDialogWidth();
    }

    private void adjustDialogWidth(){
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams dialogLayoutParams = dialogWindow.getAttributes();
        // 90% of the display width, so a 1080 px wide screen gives 972 px.
        dialogLayoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
        dialogWindow.setAttributes(dialogLayoutParams);
    }

    // 请求一键打招呼用户列表
    private void requestGreetList(ArrayList<ImageView> images) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", AppUser.getInstance().getUser().getId() + "");
        AppLog.e("initDialog.params", params.toString());
        AppAsyncHttpHelper.httpsGet("/app/index/greet_list.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject obj) {
                AppLog.d("****", "initDialog.onHttpListener: " + obj.toString());
                handleInitResponse(isSuccess, obj,images);
            }
        });
    }

    /**
     * 加载目标用户头像
     */
    private void loadTargetHeadImages(JSONArray data, ArrayList<ImageView> images) {
        try {
            // Splits the parent width into three equal squares after two 6 dp gaps. If 6 dp is 18
            // px, a 900 px parent gives (900 - 36) / 3 = 288 px per square.
            int width = (parentLayout.getWidth() - (ApplicationUtil.dip2px(6.0F) * 2)) / 3;
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, width);
            String headImg;
            new StringBuilder().append("loadTargetHeadImg: width=").append(parentLayout.getWidth());
            // Stops at whichever is shorter, the reply's array or the images list.
            for (int index = 0, len = data.length(), imgLen = images.size(); index < len && index < imgLen; index++) {
                headImg = data.getJSONObject(index).getString("head_image");
                int gender = AppUser.getInstance().getUser().getSex();
                int defaultRes;
                if(gender == User.FEMALE){
                    defaultRes = R.drawable.sy_ic_head_male;
                }else {
                    defaultRes = R.drawable.sy_ic_head_female;
                }
                // The first user fills two views: the blurred background with radius 20 and the
                // circle at index 1. Each later user goes to index + 1 and gets the square size
                // from param, while the first circle keeps the size from its layout.
                if (index == 0){//第一个 = big_blur
                    loadHeadImage(headImg, images.get(0), 20, R.drawable.vnmk_bg_user_info);
                    ImageHelper.loadCircleImage(headImg,images.get(index+1),defaultRes);
                }else {
                    ImageView iv = images.get(index + 1);
                    iv.setLayoutParams(param);
                    ImageHelper.loadCircleImage(headImg,iv,defaultRes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载头像,如果达到高斯模糊条件，加载高斯模糊图片
     */
    private void loadHeadImage(String imgUrl, ImageView loadTarget, int radius, int defaultRes) {
        long availableMemory = ApplicationUtil.getAvailableMemory(getContext());
        String systemVersion = ApplicationUtil.getSystemVersion();
        // Loads a plain image on system versions starting with 4.0 or 4.1, or when the available
        // memory is below FORBID_BLUR_MEM; otherwise it loads the blurred image.
        if ((systemVersion.startsWith("4.0") || systemVersion.startsWith("4.1")) || availableMemory < FORBID_BLUR_MEM) {
            ImageHelper.loadImage(imgUrl, loadTarget, defaultRes);
        } else {
            ImageHelper.loadBlurImage(imgUrl, loadTarget, radius, defaultRes);
        }
    }

    public OnekeySayHelloDialog setOnekeySayHelloListener(OnOnekeySayHelloListener onekeySayHelloListener) {
        this.listener = onekeySayHelloListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.onekey_open:
                // When there is no listener the call is skipped, but the dialog still closes.
                if (listener != null) {
                    listener.onekeySayHello(helloIds);
                }
                dialog.dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.DialogTheme);
        // DialogFragment applies this flag to the dialog it shows, so the back key and taps
        // outside the window do not close it.
        setCancelable(false);// 设置点击屏幕Dialog不消失
        dialog.setContentView(R.layout.dialog_onekey_sayhello);
        initViews();
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Shows a toast instead of the dialog when no listener has been set.
        if (listener == null) {
            ApplicationUtil.showToast(getContext(),"OnOnekeySayHelloListener must not be null");
            return;
        }
        super.show(manager, tag);
    }

    private static final long FORBID_BLUR_MEM = 100;

}
