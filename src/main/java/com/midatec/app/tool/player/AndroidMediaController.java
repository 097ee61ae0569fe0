package com.midatec.app.tool.player;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * The video controls the app uses: the control bar plus, once a danmaku view is set, a switch
 * that shows or hides the comments over the video.
 */
public class AndroidMediaController extends VideoControllerView implements IMediaController {
    private IDanmakuView mDanmakuView;
    private boolean mDanmakuShown;
    private final TextView mDanmakuButton;

    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
        mDanmakuButton = new TextView(context);
        mDanmakuButton.setTextColor(Color.WHITE);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        mDanmakuButton.setPadding(pad, pad, pad, pad);
        mDanmakuButton.setVisibility(GONE);
        mDanmakuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDanmakuShown(!mDanmakuShown);
                show();
            }
        });
        mBar.addView(mDanmakuButton, mBar.getChildCount() - 1);
    }

    /**
     * The comments start hidden; the switch on the bar shows them.
     */
    public void setDanmakuView(IDanmakuView danmakuView) {
        mDanmakuView = danmakuView;
        mDanmakuButton.setVisibility(danmakuView == null ? GONE : VISIBLE);
        mDanmakuShown = false;
        mDanmakuButton.setText("弹幕:关");
    }

    private void setDanmakuShown(boolean shown) {
        if (mDanmakuView == null) return;
        mDanmakuShown = shown;
        if (shown) mDanmakuView.show();
        else mDanmakuView.hide();
        mDanmakuButton.setText(shown ? "弹幕:开" : "弹幕:关");
    }
}
