/*
 * Draws an inline loading indicator: a small progress spinner with a text label to its right, both
 * centred vertically inside a RelativeLayout child. The spinner always sits at index 0 and the
 * text at index 1. The text is positioned against the spinner's id 202, so any replacement spinner
 * must take that id back. It is built from XML through the two-argument constructor, and callers
 * toggle its visibility themselves.
 */
package com.velnotro.wayisdkui.model;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoadView extends LinearLayout {
	private Context context = null;
	private RelativeLayout contentLayout = null;

	private RelativeLayout.LayoutParams pgParams = null;
	private RelativeLayout.LayoutParams centerParams = null;

	private TextView textView = null;
	private ProgressBar pgBar = null;

	/**
	 * Values for setProgressStyle; STYLE_BLACK gives the inverse small spinner, the same one the
	 * constructor builds.
	 */
	public static final int STYLE_BLACK = 1, STYLE_WHITE = 2;

	/**
	 * Both layout params are kept in fields so setProgressStyle can add a new spinner with the
	 * same rules without repositioning the text.
	 */
	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		contentLayout = new RelativeLayout(context);

		addView(contentLayout);

		pgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pgParams.addRule(RelativeLayout.CENTER_VERTICAL);

		pgBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmallInverse);
		pgBar.setId(202);

		contentLayout.addView(pgBar, 0, pgParams);

		centerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		centerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		centerParams.addRule(RelativeLayout.RIGHT_OF, pgBar.getId());
		textView = new TextView(context);
		textView.setId(201);
		textView.setText("讀取中...");
		textView.setTextSize(14);
		textView.setTextColor(Color.BLACK);

		contentLayout.addView(textView, 1, centerParams);
	}

	/**
	 * Removes the current spinner and adds a newly built one in its place; an unknown style
	 * matches no case, so the old spinner is added back unchanged.
	 */
	public void setProgressStyle(int style) {
		contentLayout.removeView(pgBar);
		switch (style) {
		case STYLE_BLACK:
			pgBar = new ProgressBar(context, null,
					android.R.attr.progressBarStyleSmallInverse);
			break;
		case STYLE_WHITE:
			pgBar = new ProgressBar(context, null,
					android.R.attr.progressBarStyleSmall);
			break;
		default:
			break;
		}
		// 文字以此id排在進度條右側
		pgBar.setId(202);
		contentLayout.addView(pgBar, 0, pgParams);
	}

	public void setText(String text) {
		// Appends three dots to every label, so callers pass the bare word; the constructor's
		// default label already ends with them.
		textView.setText(text + "...");
	}

	public void setTextColor(int iColor) {
		textView.setTextColor(iColor);

	}
}
