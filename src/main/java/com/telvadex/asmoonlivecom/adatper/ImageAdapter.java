/*
 * Binds a grid of pickable images plus a camera tile. Items with an empty path show the camera
 * icon and forward taps to the camera listener; all others load with Glide and toggle their
 * selection when tapped. Selection state lives on each Image, as a select flag and a saved adapter
 * position, and in selectedImages. selectedImages is a list shared with the caller by reference,
 * and its order gives the number on each check badge. After each toggle, the count listener
 * receives the new size and the list itself.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZSelectImageActivity;
import com.telvadex.asmoonlivecom.bean.Image;
import com.telvadex.asmoonlivecom.support.MultiTypeSupport;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.widget.CommonViewHolder;
import com.telvadex.asmoonlivecom.widget.SquareFrameLayout;

import java.util.List;

public class ImageAdapter extends CommonRecycleAdapter<Image> {

    private onSelectImageCountListener countListener;
    private onCameraClickListener cameraListener;
    /**
     * The same list object the caller passed in; this adapter adds to it and removes from it, so
     * the caller sees selections directly.
     */
    private List<Image> selectedImages;

    private Context context;

    public ImageAdapter(Context context, List<Image> images, List<Image> selectedImages, int layoutId) {
        super(context, images, layoutId);
        this.context = context;
        this.selectedImages = selectedImages;

    }

    public ImageAdapter(Context context, List<Image> images, List<Image> selectedImages, MultiTypeSupport multiTypeSupport) {
        super(context, images, multiTypeSupport);
        this.context = context;
        this.selectedImages = selectedImages;
    }

    public void setOnCameraClickListener(onCameraClickListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public void setSelectImageCountListener(onSelectImageCountListener countListener) {
        this.countListener = countListener;
    }


    @Override
    protected void convert(CommonViewHolder holder, final Image image, final int position) {
        SquareFrameLayout flContent = holder.getView(R.id.sfl_item_content);
        final TextView checkText = holder.getView(R.id.tv_chb);
        holder.getView(R.id.mask);
        ImageView imageView = holder.getView(R.id.iv_image);
        // An empty path marks the camera tile.
        if (!TextUtils.isEmpty(image.getPath())) {
            Glide.with(context).load(image.getPath()).into(imageView);
            flContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Images over 5 MiB (5*1024*1024 = 5,242,880 bytes) are refused before any
                    // state changes.
                    if (image.getSize()>5*1024*1024){
                        ApplicationUtil.showToast(context, "图片超过5M");
                        return;
                    }
                    // The dialog is dismissed at the end of this same handler, because all the
                    // work in between runs synchronously.
                    ApplicationUtil.createLoadingDialog(context).show();
                    if (image.isSelect()) {
                        image.setSelect(false);
                        image.setPosition(-1);
                        // The index is taken before removal; every image after it moves down one
                        // place, so its badge number changes.
                        int firstIndex=selectedImages.indexOf(image);
                        selectedImages.remove(image);
                        checkText.setText("");
                        checkText.setBackgroundResource(R.drawable.cjk_ic_chb_normal);
                        // Rebinds each later image through the adapter position saved when it was
                        // selected; e.g. removing A from [A,B,C] makes B and C redraw as 1 and 2.
                        for (int i = firstIndex; i < selectedImages.size(); i++) {
                            Image subImage=selectedImages.get(i);
                            notifyItemChanged(subImage.getPosition());
                        }
                    } else {
                        // Selection stops at LdpZSelectImageActivity.MAX_SIZE; the new image's
                        // badge shows its 1-based place in the list.
                        if (selectedImages.size()<LdpZSelectImageActivity.MAX_SIZE){
                            image.setSelect(true);
                            //记录选择的是哪一张
                            image.setPosition(position);
                            selectedImages.add(image);
                            checkText.setText("" + (selectedImages.indexOf(image) + 1));
                            checkText.setBackgroundResource(R.drawable.sy_bg_chb_photo_selected);
                        }else {
                            ApplicationUtil.showToast(context, "最多只能选择9张图片");
                        }
                    }

                    // Runs after every tap that passed the size check, including a tap refused by
                    // the limit, so the listener gets the current size and list.
                    if (countListener != null) {
                        countListener.onSelectImageCount(selectedImages.size());
                        countListener.onSelectImageList(selectedImages);
                    }
                    ApplicationUtil.dismissLoadingDialog();
                }
            });
            // Binding recomputes the badge from the list order, so recycled views and items
            // notified after a removal show current numbers.
            if (image.isSelect()) {
                checkText.setText("" + (selectedImages.indexOf(image) + 1));
                checkText.setBackgroundResource(R.drawable.sy_bg_chb_photo_selected);
            } else {
                checkText.setText("");
                checkText.setBackgroundResource(R.drawable.cjk_ic_chb_normal);
            }
            checkText.setVisibility(View.VISIBLE);
        } else {
            Glide.with(context).load(R.drawable.cjk_ic_camera).into(imageView);
            flContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraListener != null) {
                        cameraListener.onCameraClick();
                    }
                }
            });
            checkText.setVisibility(View.GONE);
        }
    }

    public interface onSelectImageCountListener {
        void onSelectImageCount(int count);

        void onSelectImageList(List<Image> file);
    }

    public interface onCameraClickListener {
        void onCameraClick();
    }
}
