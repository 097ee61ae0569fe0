package com.midatec.app.ui.fragment;

import com.midatec.app.util.FragmentUtils;

/**
 * "Walkthrough" tab of a game page: the same page as the review tab, showing the walkthrough HTML.
 */
public class GameGospelFragment extends GameReviewFragment {

	public static GameGospelFragment newInstance(String gospel) {
		FragmentUtils.gameGospel = gospel;
		return withHtml(new GameGospelFragment(), gospel);
	}

	@Override
	protected String html() {
		return getArguments().getString("html");
	}
}
