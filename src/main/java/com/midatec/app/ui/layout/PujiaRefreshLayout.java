/*
 * A RelativeLayout that takes its first child as a header and its second as content, and moves
 * both down by moveDeltaY so the header shows above the content. A drag moves moveDeltaY between 0
 * and the header's measured height and calls requestLayout for each step. On release, hideHead
 * starts a Timer task that posts to updateHandler every 5 ms. Each message moves moveDeltaY 5 px
 * toward moveAll, the resting target, and lays out again until the target is reached. The layout
 * starts fully open, and onPull(false) snaps it shut. While animating is true, touches are
 * swallowed and layout does nothing.
 */
package com.midatec.app.ui.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.midatec.app.App;
import com.midatec.app.util.CLog;
import com.midatec.app.util.ViewUtils;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class PujiaRefreshLayout extends RelativeLayout {

    public static final String TAG = "PujiaToRefreshLayout";

    private View contentView;


    private MyTimerTask mTask;
    public static final int NOTPULL = 20;

    private RotateAnimation refreshingAnimation;
    private RotateAnimation rotateAnimation;

    private int state = NOTPULL;

    private Animation fadeOutAnimation, fadeInAnimation;

    public static final int HAVEPULL = 21;
    private View headView;

    private Timer timer;
    /**
     * Current offset in px: the bottom edge of the header and the top edge of the content. A drag
     * keeps it within [0, refreshDist].
     */
    public float moveDeltaY = 0;//滑动的距离

    /**
     * The first layout replaces this with the header's measured height, so 200 applies only until
     * then.
     */
    private float refreshDist = 200;//松开刷新后 布局所在的位置


    /**
     * updateHandler sets this to 5 on every tick, so spring-back steps are 5 px whatever value is
     * set here.
     */
    public float MOVE_SPEED = 8;//回弹时每次移动的步长

    public PujiaRefreshLayout(Context context) {
        super(context);
        initView(context);
    }

    public PujiaRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PujiaRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        timer = new Timer();
    }

    /**
     * 隐藏刷新头
     */
    private void hideHead() {
        // Any running task is cancelled first, so that two tasks never drive the handler at once
        // and double the speed.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        mTask = new MyTimerTask(updateHandler);
        // Runs with no delay and a 5 ms period. Each run only posts a message, so moveDeltaY
        // changes on updateHandler's thread.
        timer.schedule(mTask, 0, 5);


    }

    boolean isPull;
    private float downY;

    private float lastY;
    /**
     * 8 dp converted to px; a move must pass this before it counts as a pull.
     */
    int lingming = ViewUtils.dipTopx(App.getContext(), 8);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // While animating is set, every touch is swallowed here and none reaches the children.
        if (!animating) {

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                // A new touch freezes a running spring-back wherever moveDeltaY has got to.
                if (mTask != null)
                    mTask.cancel();
                break;

            case MotionEvent.ACTION_MOVE:
                if (canPull) {
                    moveDeltaY = moveDeltaY + ev.getY() - lastY;
                    CLog.d(moveDeltaY + " ");

                    // A pull begins only when the offset is more than lingming from both 0 and
                    // refreshDist. From fully open (refreshDist 120, lingming 16), the finger must
                    // move it below 104. Inside the range the event is consumed and the content's
                    // click state is cleared. When the offset is clamped, the event falls through
                    // to the children.
                    if (isPull || Math.abs(moveDeltaY) > lingming && Math.abs(moveDeltaY - refreshDist) > lingming) {

                        isPull = true;
                        if (moveDeltaY < 0) {
                            moveDeltaY = 0;
                        } else if (moveDeltaY > refreshDist) {
                            moveDeltaY = refreshDist;
                        } else {
                            clearContentViewEvents();
                            requestLayout();
                            lastY = ev.getY();
                            return true;
                        }
                    }


                }
                // Keeps each move's delta relative to the previous event, not to the down point.
                lastY = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                if (isPull) {
                    // A release fully closed or fully open makes that end the resting state.
                    if (moveDeltaY == 0 || moveDeltaY == refreshDist) moveAll = moveDeltaY;
                    // Example: with refreshDist 150 and moveAll 150, a release at 90 sets moveAll
                    // to 0. The header then steps 90, 85, … down to 0, which is 18 ticks.
                    if (!(moveDeltaY == 0)) {
                        if (!(moveDeltaY == refreshDist)) {
                            // Sets the target of the spring-back; if moveAll was refreshDist it
                            // becomes 0, and if it was 0 it becomes refreshDist, so a release part
                            // way flips from the resting state to the other end.
                            moveAll = refreshDist - moveAll;
                            hideHead();
                        }
                    }
                    requestLayout();
                    isPull = false;
                } else if (moveDeltaY != moveAll) {
                    // A touch with no drag stopped the spring-back part way: it goes on.
                    hideHead();
                }


                break;
            case MotionEvent.ACTION_CANCEL:

                break;
        }


        // Events not consumed above reach the children as usual.
        return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    /**
     * 清除contentView的事件。主要是OnItemClickListener和OnLongItemClick
     */
    private void clearContentViewEvents() {
        try {
            // Private fields of the content view's classes (a list's own and View's) are looked up
            // by name; if they are missing or access fails, the exception is only logged and the
            // drag goes on.
            for (Class<?> c = contentView.getClass(); c != null; c = c.getSuperclass()) {
                Field[] fields = c.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    // The pending long-press runnable is removed from the content's handler so it
                    // cannot fire after the drag. Any field named mTouchMode is set to -1.
                    if (fields[i].getName().equals("mPendingCheckForLongPress")) {
                        fields[i].setAccessible(true);
                        contentView.getHandler().removeCallbacks(
                                (Runnable) fields[i].get(contentView));
                    } else if (fields[i].getName().equals("mTouchMode")) {
                        fields[i].setAccessible(true);
                        fields[i].set(contentView, -1);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "error : " + e.toString());
        }
    }

    private boolean isLayout = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (!animating) {
        // This runs on the first layout only and needs two measured children. Child 0 becomes the
        // header and child 1 the content, and the layout starts fully open with moveDeltaY and
        // moveAll at the header height.
        if (!isLayout) {
            headView = getChildAt(0);
            isPull = false;
            contentView = getChildAt(1);
            isLayout = true;
            refreshDist = headView.getMeasuredHeight();
            headView.layout(0, 0, headView.getMeasuredWidth(), (int) refreshDist);
            moveDeltaY = refreshDist;
            moveAll = moveDeltaY;
            contentView.layout(0, (int) moveDeltaY, contentView.getMeasuredWidth(), (int) moveDeltaY + contentView.getMeasuredHeight());
        }

        CLog.d(moveDeltaY + " " + isPull + " " + (moveDeltaY + contentView.getMeasuredHeight()) + " " + state+canPull);
        // Example: with a 120 px header and moveDeltaY 40, the header spans -80..40 and the
        // content starts at 40.
        headView.layout(0, (int) moveDeltaY - headView.getMeasuredHeight(),
                headView.getMeasuredWidth(), (int) moveDeltaY);// 布局headView


        contentView.layout(0, (int) moveDeltaY, contentView.getMeasuredWidth(),
                (int) moveDeltaY + contentView.getMeasuredHeight());// 布局contentView
        }

    }

    /**
     * Runs on the Timer's thread and only posts an empty message, so all view changes happen on
     * the handler's thread.
     */
    class MyTimerTask extends TimerTask {
        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());

        }
    }



    /**
     * Bound to the looper of the thread that builds the view. Example: going from 37 toward 0, it
     * steps 32, 27, …, 2, then overshoots to -3, clamps to 0 and cancels mTask. If the offset
     * already equals moveAll, the else branch adds 5, clamps back and cancels.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            MOVE_SPEED = 5;

            if (moveDeltaY > moveAll) {
                moveDeltaY -= MOVE_SPEED;
                if (moveDeltaY < moveAll) {
                    moveDeltaY = moveAll;
                    mTask.cancel();
                }
            } else {
                moveDeltaY += MOVE_SPEED;
                if (moveDeltaY > moveAll) {
                    moveDeltaY = moveAll;
                    mTask.cancel();
                }

            }
            requestLayout();
        }

    };

    public boolean canPull = true;

    public void onPull(boolean enabled) {
        canPull = enabled;
        // Turning pulling off closes the header at once, with no animation, and closed becomes
        // the resting state.
        if (!canPull) {
            // moveAll is set before moveDeltaY, so a spring-back that is still running settles at
            // 0.
            moveAll = 0;
            if (moveDeltaY!=0) {
                moveDeltaY=0;
                requestLayout();
            }
        }
    }

    private boolean isTouchInRefreshing = false;
    private float radio = 2;

    boolean animating;
    /**
     * Resting target of the spring-back. In the paths shown it is always 0 or refreshDist.
     */
    float moveAll;
}
