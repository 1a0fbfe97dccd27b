/*
 * A LinearLayout usable from XML that stores four share strings set by its setters; the view
 * itself never reads them.
 */
package com.dalrera.dialer.Remote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The account tab's share view; it keeps what a share would send and where. */
public class SocialMedia extends LinearLayout {
	/**
	 * Each stays null until its setter runs.
	 */
	String shareBody, marketUri, twitterUri, facebookPageUri;

	public SocialMedia(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShareBody(String shareBody) {
		this.shareBody = shareBody;
	}

	public void setMarkaetURI(String marketUri) {
		this.marketUri = marketUri;
	}

	public void setTwiterURI(String twitterUri) {
		this.twitterUri = twitterUri;
	}

	public void setFacebookPageURI(String facebookPageUri) {
		this.facebookPageUri = facebookPageUri;
	}
}
