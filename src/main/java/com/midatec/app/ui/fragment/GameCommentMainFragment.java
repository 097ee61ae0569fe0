/*
 * Hosts the comment list for one game and an input bar for writing comments. onCreateView reads
 * the game id from the arguments and creates a child GameCommentFragment with this page's two
 * handlers. It then places that child in the comment frame and wires the input bar. A tap on the
 * bar opens the login page when no user is logged in, or a comment dialog otherwise. loginhandler
 * updates the hint after a login, and commenthandler makes the child reload its list. The outer
 * pull layout may arrive before or after the child exists, so doPujiaRefreshLayout and
 * onCreateView both forward it.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.ui.dialog.MessageDialog;
import com.midatec.app.ui.layout.PujiaRefreshLayout;
import com.midatec.app.util.FragmentUtils;
import com.midatec.app.util.LoginUtils;

public class GameCommentMainFragment extends BaseFragment implements RefrshLayout {

    /**
     * Tag under which the child comment list is added.
     */
    public static String ContainGameCommentMainFragmentString = "ContainGameCommentMainFragmentString";


    /**
     * Set in onCreateView; commenthandler calls it, so it must exist before a message arrives.
     */
    GameCommentFragment gameF;
    FragmentManager fm;
    private TextView commentMessage;//commentMessage 是评论按钮
     int gameId;
    public static GameCommentMainFragment newInstance(final int gameId){
        // The game id travels in the arguments, so a fragment rebuilt or shown again keeps its own
        // game; the static field still gets it too.
        FragmentUtils.gameCommentgameID = gameId;
        GameCommentMainFragment gameFragment=new GameCommentMainFragment();
        Bundle args = new Bundle();
        args.putInt("gameId", gameId);
        gameFragment.setArguments(args);
        return gameFragment;
    }
     MainActivity activity;
    /**
     * After any message, the hint changes to the write-comment text only if a user is now logged
     * in.
     */
    Handler loginhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(LoginUtils.real()){
                 commentMessage.setHint("写评论");
             }
        }
    };
    Handler commenthandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After a post, the list refreshes from the server; the count in the message is not
            // used.
            gameF.refreshData(0);//这里获取数据

        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_game_comment_main, container, false);
        fm = getChildFragmentManager();
        gameId = getArguments().getInt("gameId");
        // Each new view creates a new child, and replace() swaps out any earlier child in the same
        // frame.
        gameF = GameCommentFragment.newInstance(gameId,loginhandler,commenthandler);  //gameF是评论fragment

        // A pull layout that arrived before the child existed is passed on here.
        if(pujiaRefreshLayout!=null){
            gameF.doPujiaRefreshLayout(pujiaRefreshLayout);
        }
        // commitAllowingStateLoss commits even after the state was saved, at the cost of the
        // transaction not being kept in that saved state.
        fm.beginTransaction()
                .replace(R.id.frame_game_comment, gameF, ContainGameCommentMainFragmentString)
                .commitAllowingStateLoss();

        commentMessage = (TextView)contentView.findViewById(R.id.comment_message);//这是评论输入框

        // The hint is only changed when a user is logged in; otherwise the layout's own hint
        // stays.
        if(LoginUtils.real())
        {
            commentMessage.setHint("写评论");
        }

        commentMessage.setOnClickListener(new View.OnClickListener() {//这是点击之后
            @Override
            public void onClick(View v) {

                if(!LoginUtils.real()){//没有登陆
                    activity.setLoginHandle(loginhandler);
                    activity.changeto(false, true, LoginFragment.newInstance(),MainActivity.MainLoginFragmentString);
                }
                else{
                    // Unlike the long press in the child list, this dialog gets no user name.
                    MessageDialog dialog = new MessageDialog(activity, R.style.MyDialog,gameId,"",commenthandler,1);
                    dialog.show();
                    Window w = dialog.getWindow();
                    w.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = w.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    w.setAttributes(lp);
                }
            }
        });

        return contentView;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        this.activity = (MainActivity) activity;
    }


    PujiaRefreshLayout pujiaRefreshLayout;
    @Override
    public void doPujiaRefreshLayout(PujiaRefreshLayout pujiaRefreshLayout) {
        // The layout is kept for onCreateView and is forwarded at once if the child already
        // exists.
        this.pujiaRefreshLayout = pujiaRefreshLayout;
        if(gameF!=null){
            gameF.doPujiaRefreshLayout(pujiaRefreshLayout);
        }
    }

}
