/*
 * Wraps an inflated footer view with a text and a progress bar, and maps each State to text,
 * color, size and visibility. Loading shows the spinner. TheEnd, END0 and NOSEARCH show grey text,
 * and END0 uses its own message only when version is 2. All other states hide the footer. Once the
 * state is bind, only activity is accepted, either directly or through the delayed setState.
 */
package com.midatec.app.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.util.ViewUtils;

public class LoadingFooter {

    /**
     * Starts as Idle, so the constructor's setState(Idle) returns at the equality check and the
     * inflated view keeps its own visibility.
     */
    protected State mState = State.Idle;
    protected long mAnimationDuration;
    protected View mLoadingFooter;
    TextView mLoadingText;
    ProgressBar mProgress;

    /**
     * Only the value 2 changes behavior: END0 then shows the no-comments text instead of The End.
     */
    public void setVersion(int i) {
        version = i;
    }

    private int version=1;

    public View getView() {
        return this.mLoadingFooter;
    }

    public LoadingFooter(Context context) {
        this.mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.loading_footer, null);


        // An empty listener makes the footer clickable, so taps on it are consumed there.
        this.mLoadingFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        this.mLoadingText = ((TextView) this.mLoadingFooter.findViewById(R.id.loadingFootTextView));
        this.mProgress = ((ProgressBar) this.mLoadingFooter.findViewById(R.id.loadingFootProgressBar));

        // Duration of the text fade: the platform's short animation time.
        this.mAnimationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        setState(State.Idle);
    }

    public State getState() {
        return this.mState;
    }

    public void setState(final State state, final long delayMillis) {
        // The bind lock is checked here and again inside setState when the runnable runs, because
        // the state may change during the delay.
        if ((mState == State.bind) && (state != State.activity)) {
            return;
        }
        // The change is posted to the footer view's queue, so it runs on that view's thread after
        // delayMillis.
        mLoadingFooter.postDelayed(new Runnable() {


            public void run() {
                setState(state);
            }
        }, delayMillis);
    }

    public void setState(State status) {
        if ((mState == State.bind) && (status != State.activity)) {
            return;
        }
        // Repeating the current state does nothing, which also stops the fade from restarting.
        if (this.mState == status) {
            return;
        }
        this.mState = status;

        this.mLoadingFooter.setVisibility(View.VISIBLE);

        switch (status) {
            case Loading:
                mLoadingText.setText("Loading...");
                mLoadingText.setTextColor(ViewUtils.m500);
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                mProgress.setVisibility(View.VISIBLE);
                break;
            case END0:
                // The break sits inside the if, so any version other than 2 continues into the
                // TheEnd case.
                if (version==2) {
                    mLoadingText.setText("暂时无评论，来抢沙发！");
                    mLoadingText.setVisibility(View.VISIBLE);
                    mLoadingText.setTextColor(0xffd0d0d0);
                    mLoadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        this.mLoadingText.animate().withLayer().alpha(1).setDuration(this.mAnimationDuration);
                    }
                    mProgress.setVisibility(View.GONE);

                break;
                }
                // 其他版本按 TheEnd 显示
            case TheEnd:
                mLoadingText.setText("The End");
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingText.setTextColor(0xffd0d0d0);
                mLoadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    this.mLoadingText.animate().withLayer().alpha(1).setDuration(this.mAnimationDuration);
                }
                mProgress.setVisibility(View.GONE);

                break;
            case NOSEARCH:
                mLoadingText.setText("无相关搜索结果");
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingText.setTextColor(0xffd0d0d0);
                mLoadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    this.mLoadingText.animate().withLayer().alpha(1).setDuration(this.mAnimationDuration);
                }
                mProgress.setVisibility(View.GONE);
                break;
            // Idle, bind and activity hide the footer. Entering bind therefore hides it, and
            // leaving through activity keeps it hidden.
            default:
                mLoadingFooter.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * bind and activity act as a lock and its key in setState; neither has a display of its own.
     */
    public enum State {
        Idle, TheEnd, Loading, bind, activity, NOSEARCH, END0
    }


}
