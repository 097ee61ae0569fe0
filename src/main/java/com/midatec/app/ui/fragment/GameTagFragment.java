/*
 * Shows the games filed under one tag, with a language filter and a favourite toggle for that tag.
 * newInstance writes the tag and language into static fields of FragmentUtils, and onCreateView
 * reads them back, so the view is built from whatever the latest newInstance call stored rather
 * than from per-instance arguments. onCreateView builds the title, wires the language popup and
 * the favourite button, and embeds a GameFragment for the same tag and language. Picking a
 * language calls update, which stores the choice in Setting and has MainActivity swap in a fresh
 * instance of this fragment.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.util.FragmentUtils;
import com.midatec.app.util.Setting;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.SubCollUtils;
import com.midatec.app.util.ViewUtils;

public class GameTagFragment extends BaseFragment {


    /**
     * Tag under which the embedded GameFragment is registered in the child fragment manager.
     */
    public static String ContainGameTagFragmentString = "ContainGameTagFragmentString";

    /**
     * Set in onAttach; every click handler below reaches the host through it.
     */
    MainActivity activity;
    /**
     * Copied from FragmentUtils.gameTagtag in onCreateView; read later by the favourite button and
     * by update.
     */
    String tag;

    /**
     * Root of the inflated layout, kept so the language popup has a view of this window to anchor
     * to.
     */
    View allView;


    FragmentManager fm;


    /**
     * Nothing is stored on the instance itself, so a second call before the first fragment creates
     * its view overwrites the values the first one will read.
     */
    public static GameTagFragment newInstance(String tag, String lan) {

        FragmentUtils.gameTaglan = lan;
        FragmentUtils.gameTagtag = tag;

        GameTagFragment fragment = new GameTagFragment();


        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView;


        contentView = inflater.inflate(R.layout.fragment_game_tag, container, false);


        allView = contentView;

        // Child manager, so the embedded GameFragment lives in this fragment's own frame_tag
        // container rather than in the activity's.
        fm = getChildFragmentManager();


        ImageButton imb = (ImageButton) contentView.findViewById(R.id.imagebutton_back);
        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button routes through the activity's own back handling with a null
                // event.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        // The title is the tag plus a language label: for example tag "RPG" with "jp" gives "RPG
        // 日文", and any other non-empty code falls back to the English label. An empty code shows
        // the tag alone.
        String title;
        if(StringUtils.isNotEmpty(FragmentUtils.gameTaglan)){
            if(FragmentUtils.gameTaglan.equals("cn"))
                title = FragmentUtils.gameTagtag+" 中文";
            else if(FragmentUtils.gameTaglan.equals("jp"))
                title = FragmentUtils.gameTagtag+" 日文";
            else title = FragmentUtils.gameTagtag+" 英文";
        }
        else title = FragmentUtils.gameTagtag;

        ImageButton coll_back = (ImageButton) contentView.findViewById(R.id.coll_back);

        // The list button opens a popup with four choices: all languages, Chinese, Japanese and
        // English.
        ImageButton list_back = (ImageButton) contentView.findViewById(R.id.list_back);

        list_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View outerView = activity.getLayoutInflater().inflate(R.layout.game_main_popview_item,
                        null, false);
                final PopupWindow popupwindow = new PopupWindow(
                        outerView,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                View anchor = allView;
                Rect rect = new Rect();
                // The visible frame's top excludes the bar at the top of the screen. With a top of
                // 48, the popup lands at y = 58, which is 10 pixels below that bar and 10 pixels
                // in from the right edge.
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int yOffset = rect.top+10;
                int xOffset = 10;

                // 配置
                popupwindow.setFocusable(true);
                popupwindow.setOutsideTouchable(true);
                popupwindow.update();
                // An empty drawable gives the popup a non-null background, which older platform
                // versions need before outside touches and Back will dismiss it.
                popupwindow.setBackgroundDrawable(new BitmapDrawable(null, (Bitmap) null));

                popupwindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);

                final TextView t1 = (TextView) outerView.findViewById(R.id.popview_1);
                final TextView t2 = (TextView) outerView.findViewById(R.id.popview_2);
                final TextView t3 = (TextView) outerView.findViewById(R.id.popview_3);
                final TextView t4 = (TextView) outerView.findViewById(R.id.popview_4);

                // The entry matching the stored Setting.gameLan is drawn in the highlight colour
                // and the rest in black; an empty string stands for no language filter.
                if(Setting.gameLan.equals(""))
                    t1.setTextColor(ViewUtils.m700);
                else t1.setTextColor(Color.BLACK);
                if(Setting.gameLan.equals("cn"))
                    t2.setTextColor(ViewUtils.m700);
                else t2.setTextColor(Color.BLACK);
                if(Setting.gameLan.equals("jp"))
                    t3.setTextColor(ViewUtils.m700);
                else t3.setTextColor(Color.BLACK);
                if(Setting.gameLan.equals("en"))
                    t4.setTextColor(ViewUtils.m700);
                else t4.setTextColor(Color.BLACK);

                // These listeners act on the first touch event they receive, so the popup closes
                // and the fragment is rebuilt as soon as an option is pressed. Returning false
                // leaves the event to the view.
                t1.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        popupwindow.dismiss();
                        update("");
                        return false;
                    }
                });
                t2.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        popupwindow.dismiss();
                        update("cn");
                        return false;
                    }
                });
                t3.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        popupwindow.dismiss();
                        update("jp");
                        return false;
                    }
                });
                t4.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        popupwindow.dismiss();
                        update("en");
                        return false;
                    }
                });


            }
        });


        // Must be set before update or the favourite button can run, because both read this field.
        tag = FragmentUtils.gameTagtag;

        // The button starts from the stored favourites, so reopening a tag shows whether it is
        // already saved.
        if(SubCollUtils.getGameTag(tag))
            coll_back.setSelected(true);
        else coll_back.setSelected(false);

        coll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected flag doubles as the favourite state. A selected button removes the
                // tag from storage and an unselected one adds it, then the flag is flipped to
                // match.
                if(v.isSelected()){
                    activity.toastText("已经取消标签收藏");
                    SubCollUtils.delGameTag(tag);
                    v.setSelected(false);
                }else{
                    activity.toastText("已经收藏标签 "+tag);
                    SubCollUtils.addGameTag(tag);
                    v.setSelected(true);
                }
            }
        });




        ((TextView)contentView.findViewById(R.id.title_back)).setText(title);


        // Using replace rather than add means a rebuilt view holds a single GameFragment.
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state.
        fm.beginTransaction().replace(R.id.frame_tag,
                GameFragment.newInstance(FragmentUtils.gameTagtag, FragmentUtils.gameTaglan),
                ContainGameTagFragmentString).commitAllowingStateLoss();

        return contentView;
    }

    /**
     * The language is stored first, then Setting.gameLan is read back, so the new instance's title
     * and list use the value as stored; the current tag is carried over.
     */
    public void update(String lan){
        Setting.setGameLan(lan);
        activity.turnto(true, true, GameTagFragment.newInstance(tag, Setting.gameLan),
                MainActivity.MainGameTagFragmentString);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not MainActivity.
        this.activity = (MainActivity) activity;
    }
}
