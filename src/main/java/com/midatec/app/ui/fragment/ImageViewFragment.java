/*
 * Full-screen gallery that pages through one set of image URLs and can chain into the neighbouring
 * gallery. The page list wraps the images in a blank page at each end: image i sits at pager index
 * i + 1, so three URLs give five pages, and getCurrentItem() - 1 turns a page back into a URL
 * index. Landing on a blank end page asks PictureDataHelper for the next or previous gallery and
 * replaces this fragment; fromEnd decides whether the new one opens on its first or last image.
 * Downloads are written as JPEG files on a worker thread.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.PictureDataHelper;
import com.midatec.app.mobel.BellePicture;
import com.midatec.app.tool.image.ViewPagerLoadingListener;
import com.midatec.app.tool.image.ViewPagerLoadingProgressListener;
import com.midatec.app.ui.anim.ProgressWheel;
import com.midatec.app.ui.listview.NoCacheViewPager;
import com.midatec.app.ui.listview.ViewPagerFixed;
import com.midatec.app.util.CLog;
import com.midatec.app.util.FragmentUtils;
import com.midatec.app.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewFragment extends BaseFragment implements NoCacheViewPager.OnPageChangeListener{
    private ViewPagerFixed pager;
    /**
     * Image addresses read from the arguments in onCreateView; the page count is always
     * urls.size() + 2.
     */
    private ArrayList<String> urls;
    private MainActivity activity;
    /**
     * Pre-built pages handed out by the adapter; the first and last entries are plain blank Views.
     */
    private ArrayList<View> views;
    /**
     * Page counter shown as "current/total".
     */
    private TextView tv;

    // the fragment initialization parameters
    private String mName;
    /**
     * Gallery id given to PictureDataHelper to find the neighbouring gallery; mParam is passed
     * along unchanged to each new instance.
     */
    private int mId;
    private int mParam;
    /**
     * When true, the gallery opens on its last image instead of its first.
     */
    private boolean fromEnd;

    public ImageViewFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment ImageViewFragment.
     */
    public static ImageViewFragment newInstance(String mName, int mId,
                                                int mParam, ArrayList<String> mStrs,
                                                boolean fromEnd
    ) {

        // This class reads its own state from the arguments below, not from these static copies.
        FragmentUtils.imageviewName = mName;
        FragmentUtils.imageviewId = mId;
        FragmentUtils.imageviewParam = mParam;
        FragmentUtils.imageviewUrls = mStrs;
        FragmentUtils.imageviewMo = fromEnd;

        ImageViewFragment fragment = new ImageViewFragment();
        // State is handed over in the arguments, so a restored fragment shows its own gallery.
        Bundle args = new Bundle();
        args.putString("name", mName);
        args.putInt("id", mId);
        args.putInt("param", mParam);
        args.putStringArrayList("urls", mStrs);
        args.putBoolean("fromEnd", fromEnd);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View contentView;


        contentView = inflater.inflate(R.layout.fragment_image_view, container, false);

        // The urls.size() calls below need a non-null list here, so newInstance must be given one.
        urls = getArguments().getStringArrayList("urls");
        mId = getArguments().getInt("id");
        mName = getArguments().getString("name");
        mParam = getArguments().getInt("param");
        fromEnd = getArguments().getBoolean("fromEnd");

        ImageButton imb = (ImageButton) contentView.findViewById(R.id.imagebutton_back);
        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        TextView titleView = (TextView) contentView.findViewById(R.id.title_back);

        // An empty name leaves whatever title the layout defines.
        if(StringUtils.isNotEmpty(mName))
            titleView.setText(mName);

        ImageButton download_back = (ImageButton) contentView.findViewById(R.id.download_back);
        ImageButton wallpage_back = (ImageButton) contentView.findViewById(R.id.wallpage_back);

        download_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicture();
            }
        });
        wallpage_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is captured when the button is pressed, not when the dialog is
                // confirmed; minus one skips the blank leading page.
                final int now = pager.getCurrentItem() - 1;

                android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("确定要设为壁纸吗？");

                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // The image is fetched again only after confirmation. A failed or cancelled load
                // does nothing, so no wallpaper is set and no message appears.
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ImageLoader.getInstance().loadImage(urls.get(now), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setting(bitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });

                    }
                });

                // The dialog is not cancelable, so it closes only through one of its two buttons.
                builder.setCancelable(false);
                builder.create().show();

            }
        });


        tv = (TextView) contentView.findViewById(R.id.imageview_textview);


        pager = (ViewPagerFixed) contentView.findViewById(R.id.imageview_viewpage);

        // Blank leading page; swiping onto it triggers the jump to the next gallery in
        // onPageSelected.
        views = new ArrayList<View>();
        views.add(new View(activity));
        // Every page is inflated and starts loading here, so all images of the gallery load at
        // once rather than as their pages come into view.
        for(int i = 0; i < urls.size(); i++){

            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_imageview, null);
            PhotoView imageview = (PhotoView)view.findViewById(R.id.dialog_photoView);
            ProgressWheel load = (ProgressWheel) view.findViewById(R.id.dialog_progressWheel);

            PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageview);
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {

                }

                public void onOutsidePhotoTap() {

                }
            });



            DisplayImageOptions options;
            // Disc caching lets the save and wallpaper buttons be served the same URL from
            // ImageLoader's cache.
            options = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .build();

            ImageLoader.getInstance().displayImage(urls.get(i), imageview,
                    options, new ViewPagerLoadingListener(mAttacher, load),
                    new ViewPagerLoadingProgressListener(load));

            views.add(view);
        }
        // Blank trailing page; reaching it loads the previous gallery.
        views.add(new View(activity));

        // The adapter never creates views. It adds and removes the pre-built ones by position, and
        // since the page object is the View itself, it compares them by identity.
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return views.size();

            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(View container, int position,
                                    Object object) {
                ((NoCacheViewPager)container).removeView(views.get(position));

            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((NoCacheViewPager)container).addView(views.get(position));


                return views.get(position);
            }

        };

        pager.setAdapter(mPagerAdapter);

        pager.setOnPageChangeListener(this);
        // The pager starts on index 1 (first image) or on index urls.size() (last image), never on
        // a blank page. For example, four URLs with fromEnd true give page 4 and the counter
        // "4/4".
        if(!fromEnd) {
            pager.setCurrentItem(1);
            tv.setText(1 + "/" + urls.size());
        }
        else {
            pager.setCurrentItem(urls.size());
            tv.setText(urls.size() + "/" + urls.size());
        }


        return contentView;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Index 0 is reached by swiping back past the first image and loads the gallery from
        // next(). That gallery opens at its end (fromEnd true), so the user keeps moving backwards
        // into its last image.
        if(position == 0){
            PictureDataHelper pictureDataHelper = new PictureDataHelper(activity);
            BellePicture picture = pictureDataHelper.next(mId, mParam);
            // With no further gallery, the pager snaps back to the first image and a toast is
            // shown.
            if(picture == null) {
                CLog.i("null next picture");
                pager.setCurrentItem(1);
                activity.toastText("没有更多了");
                return;
            }else{

                ArrayList<String> imageUrls = new ArrayList<String>();
                String imagePath;
                for(int i = 0; i < picture.getImgs().size(); i++){
                    imagePath = picture.getImgs().get(i);
                    // Each stored path loses its last 21 characters and is prefixed with
                    // DataConest.HOST. A path shorter than 21 characters throws
                    // StringIndexOutOfBoundsException.
                    imageUrls.add(DataConest.HOST + imagePath.substring(0, imagePath.length() - 21));
                }
                activity.turnto(true, false, ImageViewFragment.newInstance(picture.getTitle(), picture.getGallery_id(),
                        mParam, imageUrls, true), MainActivity.MainImageViewFragmentString);
            }
        }else if(position == urls.size() + 1){

            // The trailing blank page loads the gallery from prev(), which opens at its first
            // image because fromEnd is false there.
            PictureDataHelper pictureDataHelper = new PictureDataHelper(activity);
            BellePicture picture = pictureDataHelper.prev(mId, mParam);
            if(picture == null){
                CLog.i("null prev picture");
                // With nothing before this gallery, the pager snaps back to the last image.
                pager.setCurrentItem(urls.size());
                activity.toastText("没有更多了");
                return;
            }else{

                ArrayList<String> imageUrls = new ArrayList<String>();
                String imagePath;
                for(int i = 0; i < picture.getImgs().size(); i++){
                    imagePath = picture.getImgs().get(i);
                    imageUrls.add(DataConest.HOST + imagePath.substring(0, imagePath.length() - 21));
                }
                activity.turnto(true, false, ImageViewFragment.newInstance(picture.getTitle(), picture.getGallery_id(),
                        mParam, imageUrls, false), MainActivity.MainImageViewFragmentString);
            }


        }

        // On image pages the position equals the one-based image number, so the second of five
        // images shows "2/5".
        tv.setText(position + "/" + urls.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    private void setting(Bitmap bitmap){

        // This method is called only from the wallpaper dialog's load callback, once the bitmap is
        // decoded.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        try {
            wallpaperManager.setBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        activity.toastText("设置成功");


    }

    private void savePicture(){

        // Same page-to-index mapping as the wallpaper button: page 1 is URL 0.
        final int now = pager.getCurrentItem() - 1;

        ImageLoader.getInstance().loadImage(urls.get(now), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The file name is the gallery title plus the one-based image number, so "Sunset"
                // on page 3 gives "Sunset3". With no title, the time since boot is used instead,
                // giving a name such as "123456_3".
                String fileName = mName + (now + 1);
                if(StringUtils.isEmpty(mName))
                    fileName= SystemClock.elapsedRealtime()+"_"+(now + 1);
                writeImgToFile(bitmap, fileName);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }


    /**
     * The bitmap is written on a new thread so file I/O stays off the main thread; each call
     * starts its own thread.
     */
    public void writeImgToFile(final Bitmap bit, final String name){

        new Thread(new Runnable() {
            @Override
            public void run() {
                File imgFile;
                String fileDir = DataConest.IMGSAVE;
                File fileCovers = new File(fileDir);
                // mkdirs also creates any missing parent directories.
                if(!fileCovers.exists()){
                    fileCovers.mkdirs();
                }
                // The directory string is concatenated directly, so DataConest.IMGSAVE must end
                // with a separator. For example, the name "Sunset3" becomes pujia_Sunset3.jpg in
                // that directory.
                String imgFileName = fileDir + "pujia_"+name+".jpg";
                imgFile = new File(imgFileName);

                try {
                    // An existing file of the same name is replaced, so saving the same image
                    // twice leaves one copy.
                    if(imgFile.exists()){
                        imgFile.delete();
                    }

                    imgFile.createNewFile();
                    BufferedOutputStream bos;
                    bos = new BufferedOutputStream
                            (new FileOutputStream(imgFile));
                    bit.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    // Flush and close failures are caught separately, so a failed flush still lets
                    // close run and the toast follow.
                    try {
                        bos.flush();
                    } catch (IOException e) {

                    }
                    try {
                        bos.close();
                    } catch (IOException e) {

                    }
                    activity.toastText("图片已经保存到"+imgFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }
}
