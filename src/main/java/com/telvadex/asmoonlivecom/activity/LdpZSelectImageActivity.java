/*
 * Lets the user pick gallery images from a four-column grid, with an optional camera cell.
 * initViews sets up the status bar and preloads the selection from the "selected_images" extra,
 * then starts a MediaStore cursor loader. onLoadFinished filters the rows into Image objects,
 * marks those already selected and passes them to ImageAdapter through updateImages. The adapter
 * reports the count and the list back through selectCountListener, which drives the "完成" button
 * and replaces selectedImages; finish returns that list under EXTRA_RESULT. The camera path runs
 * onCameraClick (permission request 88), then openCamera (request 99), then onActivityResult,
 * which adds the photo to the gallery.
 */
package com.telvadex.asmoonlivecom.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.ImageAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Image;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.SpaceGridItemDecoration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LdpZSelectImageActivity extends LdpZBaseActivity implements ImageAdapter.onCameraClickListener, View.OnClickListener
{
    private RecyclerView selectRecycler;
    private TextView backText;
    private TextView finishText;
    private ImageAdapter imageAdapter;
    /**
     * openCamera sets cameraUri and photoFile before launching the camera, and onActivityResult
     * reads both, so they must survive until the result arrives.
     */
    private Uri cameraUri;
    private File photoFile;

    /**
     * Starts with the intent's preselection, then is reassigned to the list the adapter reports
     * through onSelectImageList.
     */
    private List<Image> selectedImages = new ArrayList<>();

    /**
     * While this is false, no blank placeholder Image is put at the head of the list for the
     * camera cell.
     */
    private boolean showCamera = false;
    private View statusBarView;

    public static final String EXTRA_RESULT = "EXTRA_RESULT";
    private List<Image> allImages = new ArrayList<>();
    /**
     * Upper bound used by the button logic: counts from 1 to 9 enable "完成", and larger counts
     * leave it unchanged.
     */
    public static final int MAX_SIZE = 9;

    private void initViews()
    {
        statusBarView = findViewById(R.id.status_bar_view);
        backText = findViewById(R.id.tv_back);
        finishText = findViewById(R.id.tv_finish);
        selectRecycler = findViewById(R.id.rcv_select_img);
        backText.setOnClickListener(this);
        finishText.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        // Here initStatusBarColor returns 0, so the custom status bar path is taken unless a
        // subclass returns a colour.
        if(initStatusBarColor() != 0)
        {
            StatusBarUtil.tintStatusBar(this,initStatusBarColor());
        }else
        {
            setCustomStatusBar();
        }

        StatusBarUtil.setStatusBarDarkMode(this);

        // Runs after finishText is looked up, which it needs, and before the loader starts, so the
        // preselection exists when rows are marked.
        loadSelectedImages();
        selectRecycler.setLayoutManager(new GridLayoutManager(this,4,GridLayoutManager.VERTICAL,false));
        selectRecycler.addItemDecoration(new SpaceGridItemDecoration(ApplicationUtil.dip2px(1)));

        getSupportLoaderManager().initLoader(0,null,loaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
    {

        // onLoadFinished reads these columns by index (0 path, 1 date, 2 id, 3 thumb, 4 size), so
        // reordering this array breaks the parsing.
        private final String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.MINI_THUMB_MAGIC,
                MediaStore.Images.Media.SIZE

        };

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args)
        {
            // Ordering by _ID descending lists the most recently inserted media rows first.
            return new CursorLoader(LdpZSelectImageActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,null,null, projection[2] + " DESC");
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor)
        {
            if(cursor == null)
                return;
            ArrayList<Image> images = new ArrayList<>();
            if(showCamera)
            {
                // A blank Image at index 0 stands for the camera cell when showCamera is true.
                images.add(new Image());
            }

            if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                do
                {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                    long date = cursor.getLong(cursor.getColumnIndexOrThrow(projection[1]));
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(projection[2]));
                    String thumbPath = cursor.getString(cursor.getColumnIndexOrThrow(projection[3]));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(projection[4]));

                    boolean isValidFile = false;
                    // Skips files under app-private Android/data/ paths and files of 100 KB or
                    // less: 102400 bytes is rejected, 102401 is kept.
                    if(!path.contains("Android/data/"))
                    {
                        if(size > 1024*100)
                            isValidFile = true;
                    }

                    if(isValidFile)
                    {
                        Image image = new Image();
                        image.setPath(path);
                        image.setDate(date);
                        image.setId(id);
                        image.setThumbPath(thumbPath);
                        image.setSize(size);
                        images.add(image);
                        if(selectedImages.size() > 0)
                        {
                            // Matching is by path string, so a gallery row with the same path as a
                            // preselected image is shown as selected.
                            for(Image selectedImage : selectedImages)
                            {
                                if(selectedImage.getPath().equals(image.getPath()))
                                {
                                    image.setSelect(true);
                                }
                            }
                        }
                    }

                }while(cursor.moveToNext());
            }
            updateImages(images);

            // After marking, preselected entries whose files no longer exist on disk are dropped
            // from the selection.
            if(selectedImages.size() > 0)
            {
                List<Image> deleteImages = new ArrayList<>();
                for(Image image : selectedImages)
                {
                    File file = new File(image.getPath());
                    if(!file.exists())
                    {
                        deleteImages.add(image);
                    }
                }
                selectedImages.removeAll(deleteImages);
            }

        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader)
        {

        }
    };

    /**
     * allImages is the list the adapter holds, so clearing and refilling it, then calling
     * notifyDataSetChanged, updates the grid in place. The listeners are set again on every call.
     */
    private void updateImages(ArrayList<Image> images)
    {
        allImages.clear();
        allImages.addAll(images);
        if(imageAdapter == null)
        {
            imageAdapter = new ImageAdapter(this,allImages, selectedImages, R.layout.item_select_list_image);
            selectRecycler.setAdapter(imageAdapter);
        }else
            imageAdapter.notifyDataSetChanged();
        imageAdapter.setSelectImageCountListener(selectCountListener);
        imageAdapter.setOnCameraClickListener(this);
    }

    private ImageAdapter.onSelectImageCountListener selectCountListener = new ImageAdapter.onSelectImageCountListener()
    {
        @Override
        public void onSelectImageCount(int size)
        {
            // A count of 0 disables the button, shows a bare "完成" and halves its opacity. A count
            // of 1 to 9 enables it with the count, so 3 gives "完成(3)". Counts above 9 change
            // nothing.
            if(size == 0)
            {
                finishText.setClickable(false);
                finishText.setText("完成");
                finishText.setAlpha(0.5f);

            }else if(size > 0 && size <= MAX_SIZE)
            {
                finishText.setClickable(true);
                finishText.setText(String.format("完成(%d)",size));
                finishText.setAlpha(1.0f);

            }
        }

        @Override
        public void onSelectImageList(List<Image> selects)
        {
            selectedImages = selects;
        }
    };

    /**
     * The name is IMG_yyyyMMdd_HHmmss_ followed by createTempFile's unique part and .jpg, in the
     * app's external Pictures directory. It returns null on IOException, and openCamera then does
     * not launch the camera.
     */
    private File createImageFile()
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = null;
        try
        {
            imageFile = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return imageFile;
    }

    /**
     * Relies on photoFile from openCamera. It inserts the photo into MediaStore and broadcasts a
     * media scan for the file so gallery queries can find it.
     */
    private void addImageToGallery()
    {
        try
        {
            MediaStore.Images.Media.insertImage(getContentResolver(),photoFile.getAbsolutePath(),photoFile.getName(),null);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(photoFile));
        sendBroadcast(mediaScanIntent);
    }

    private void loadSelectedImages()
    {
        // Expects the caller to pass "selected_images"; the loop below iterates the list directly.
        ArrayList<Image> extra = getIntent().getParcelableArrayListExtra("selected_images");
        for(Image image : extra)
        {
            if(image.getPath().contains("android.resource://"))
            {
                extra.remove(image);
                break;
            }
        }
        selectedImages.addAll(extra);

        // Outside 1 to 9 only the opacity is lowered; clickability is left as it is.
        if(selectedImages.size() > 0 && selectedImages.size() <= MAX_SIZE)
        {
            finishText.setClickable(true);
            finishText.setText(String.format("完成(%d)",selectedImages.size()));
            finishText.setAlpha(1.0f);
        }else
            finishText.setAlpha(0.5f);
    }
    
    private void openCamera()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Proceeds only when some activity can handle image capture; otherwise the tap does
        // nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            photoFile = createImageFile();
            if (photoFile != null)
            {
                String photoPath = photoFile.getAbsolutePath();

                // On Android N and later the camera gets a FileProvider content URI with authority
                // packageName + ".fileprovider"; older versions get a file URI.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                }else
                    cameraUri = Uri.fromFile(photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(takePictureIntent,99);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK)
        {
            // 99 matches the request code from openCamera, and the photo is handled only when the
            // result is RESULT_OK.
            if(requestCode == 99)
            {
                addImageToGallery();
                // try-with-resources closes the stream. inJustDecodeBounds makes the decode fill
                // only the size fields of options instead of allocating pixels.
                try (InputStream inputStream = getContentResolver().openInputStream(cameraUri))
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                } catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onCameraClick()
    {
        // When permission is missing, 88 is the request code that onRequestPermissionsResult
        // matches before it opens the camera.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            openCamera();
        }else
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA}, 88);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        initViews();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_cancel:
                // Cancel closes through AppSys without setting a result.
                AppSys.getInstance().removeActivity(this);
                break;
            case R.id.tv_finish:
                Intent intent = new Intent();
                // The cast requires selectedImages to be an ArrayList of Parcelable Image objects.
                intent.putParcelableArrayListExtra(EXTRA_RESULT, (ArrayList<? extends Parcelable>) selectedImages);
                setResult(RESULT_OK,intent);
                AppSys.getInstance().removeActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 88)
        {
            // The camera opens only if the first result is granted; an empty result array, as on a
            // cancelled dialog, shows the toast asking for camera permission.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                openCamera();
            }else
            {
                Toast.makeText(this, "需要您的相机权限!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setCustomStatusBar()
    {
        // Above KitKat, the placeholder view is shown at the status bar's height so content starts
        // below the bar, and the bar is then made immersive with colour 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
        {
            int height = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = height;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this,0);
        }
    }

    /**
     * 添加状态栏的颜色，0为透明
     */
    public int initStatusBarColor()
    {
        return 0;
    }
}
