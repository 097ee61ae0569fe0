/*
 * Shows a header with a back button and three tab labels, and swaps one of three download child
 * fragments into R.id.frame_download through the child fragment manager. Clicking a label gives it
 * the ViewUtils.m700 color, turns the other two black, and calls changeframe with that tab's
 * index. changeframe replaces the child only when the index changes or the call is forced.
 * onCreateView forces index 0, so a recreated view always gets its first child again.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.util.ViewUtils;

//下载fragment 可以切换的
public class DownloadFragment extends BaseFragment {
    MainActivity activity;
    /**
     * Tag attached to the child on each replace; the current child can be found by it.
     */
    public static String ContainDownloadFragmentString = "ContainDownloadFragmentString";
    TextView downloaddoing,downloaddone,downloadinstall;
    BaseFragment mContentFragment;
    /**
     * Assigned in onCreateView, and changeframe needs it, so switching tabs only works once the
     * view exists.
     */
    FragmentManager fm;


    public static DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_download, container, false);

        fm = getChildFragmentManager();
        ImageButton imb=(ImageButton)contentView.findViewById(R.id.imagebutton_back);
        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back button sends the activity a back key press with a null event.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);

            }
        });
        TextView biaoti=(TextView)contentView.findViewById(R.id.biaoti);
        biaoti.setText("下载管理器");

        downloaddoing=(TextView)contentView.findViewById(R.id.download_doing_list);
        downloaddone=(TextView)contentView.findViewById(R.id.download_done_list);
        downloadinstall=(TextView)contentView.findViewById(R.id.download_installed_list);
        // These initial colors match tab 0, which the forced changeframe call below displays.
        downloaddoing.setTextColor(ViewUtils.m700);
        downloaddone.setTextColor(Color.BLACK);
        downloadinstall.setTextColor(Color.BLACK);
        downloaddoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloaddoing.setTextColor(ViewUtils.m700);
                downloaddone.setTextColor(Color.BLACK);
                downloadinstall.setTextColor(Color.BLACK);
               changeframe(0, false);
            }
        });
        downloadinstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloaddoing.setTextColor(Color.BLACK);
                downloaddone.setTextColor(Color.BLACK);
                downloadinstall.setTextColor(ViewUtils.m700);
                changeframe(2, false);
            }
        });
        downloaddone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloaddoing.setTextColor(Color.BLACK);
                downloaddone.setTextColor(ViewUtils.m700);
                downloadinstall.setTextColor(Color.BLACK);
              changeframe(1, false);
            }
        });

        // now is true because pos may already hold 0 from a previous view, and an unforced call
        // would then skip filling the new, empty frame.
        changeframe(0, true);
      
        return contentView;
    }
    /**
     * Index of the shown child; -1 until the first swap.
     */
    int pos=-1;
    /**
     * A new child is built on every real switch, so returning to a tab shows a fresh list. With
     * pos 1, choosing 0 builds a DownloadDoingFragment and replaces the child; choosing 1 again is
     * a no-op.
     */
    public void changeframe(int position, boolean now){
        if(pos!=position|| now){

            pos= position;

            switch (pos) {

                case 0: {
                    mContentFragment = DownloadDoingFragment.newInstance();
                }
                break;
                case 1: {
                    mContentFragment = DownloadDoneFragment.newInstance();
                }
                break;
                case 2: {
                    mContentFragment = DownloadInstalledFragment.newInstance();

                }
                break;

                default: {
                    mContentFragment = null;

                }
                break;
            }


            // commitAllowingStateLoss allows the swap after state is saved; it is then lost if the
            // activity is restored.
            fm.beginTransaction().replace(R.id.frame_download, mContentFragment, ContainDownloadFragmentString).commitAllowingStateLoss();
        }




    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast to MainActivity; any other host fails here with ClassCastException.
        this.activity =  (MainActivity) activity;
    }
}
