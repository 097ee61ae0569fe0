package com.midatec.app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * The lists' entrance animation: each new row slides up from below and tips forward into place
 * like a dealt card, one shortly after the other.
 */
public class CardsAnimationAdapter extends AnimationAdapter {
    private static final float TRANSLATION_Y = 500f;
    private static final float ROTATION_X = 15f;

    public CardsAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    protected long getAnimationDelayMillis() {
        return 30;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return 400;
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        return new Animator[]{
                ObjectAnimator.ofFloat(view, "translationY", TRANSLATION_Y, 0),
                ObjectAnimator.ofFloat(view, "rotationX", ROTATION_X, 0)
        };
    }
}
