/*
 * Makes a stretch of text act as a link with no underline, coloured from a named colour resource,
 * that opens one of two SDK web pages. The itemType given at construction chooses the page on tap:
 * 1 for the personal information protection page, 2 for the membership consent page.
 */
package com.velnotro.wayisdkui.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.velnotro.wayisdkapi.WayiLibManager;

public class NoLineClickSpan extends ClickableSpan {
	private Activity activity;
	private int itemType;

	public NoLineClickSpan(Activity activity, int itemType) {
		this.activity = activity;
		this.itemType = itemType;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// If the colour lookup throws, the trace is printed and the paint is left as it came in,
		// underline unchanged.
		try {
			int color = activity.getResources().getColor(
					MethodDef.getColor(activity, "textview_style"));
			ds.setColor(color);
			ds.setUnderlineText(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View widget) {
		processHyperLinkClick(itemType);
	}

	private void processHyperLinkClick(int itemType) {
		// Any itemType other than 1 or 2 keeps this initial Uri and still fires the ACTION_VIEW
		// intent.
		Uri uri = Uri.parse("");

		switch (itemType) {
		case 1:
			uri = Uri.parse(WayiLibManager.getPersonalInfoProtectionUrl());
			break;
		case 2:
			uri = Uri.parse(WayiLibManager.getApplyFormembershipConsent());
			break;
		default:
			break;
		}

		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(i);
	}
}
