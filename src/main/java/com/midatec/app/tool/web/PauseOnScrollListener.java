package com.midatec.app.tool.web;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses the shared image loader while a list scrolls or flings, as the flags ask.
 */
public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.assist.PauseOnScrollListener {
    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
    }
}
