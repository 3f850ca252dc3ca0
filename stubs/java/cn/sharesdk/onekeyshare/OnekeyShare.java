/*
 * Stand-in for ShareSDK's OnekeyShare (share panel, absent on this machine): nothing is shared and no
 * panel is shown. show() only remembers this share as the last one, so a test can read what the app
 * would have shared (getLastShown()) and press its custom button (getCustomerLogoListener()).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class OnekeyShare {

    private static OnekeyShare sLastShown;

    private String mTitle;
    private String mTitleUrl;
    private String mText;
    private String mImageUrl;
    private String mUrl;
    private String mComment;
    private String mSite;
    private String mSiteUrl;
    private String mCustomerLogoLabel;
    private View.OnClickListener mCustomerLogoListener;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public void setSite(String site) {
        mSite = site;
    }

    public void setSiteUrl(String siteUrl) {
        mSiteUrl = siteUrl;
    }

    /**
     * The logo bitmap is dropped: only the label and the listener are kept, unlike ShareSDK, which
     * shows the logo in the panel.
     */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        mCustomerLogoLabel = label;
        mCustomerLogoListener = listener;
    }

    public void show(Context context) {
        synchronized (OnekeyShare.class) {
            sLastShown = this;
        }
    }

    /** Stand-in only: the share last passed to show(), or null. */
    public static synchronized OnekeyShare getLastShown() {
        return sLastShown;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTitleUrl() {
        return mTitleUrl;
    }

    public String getText() {
        return mText;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getComment() {
        return mComment;
    }

    public String getSite() {
        return mSite;
    }

    public String getSiteUrl() {
        return mSiteUrl;
    }

    public String getCustomerLogoLabel() {
        return mCustomerLogoLabel;
    }

    public View.OnClickListener getCustomerLogoListener() {
        return mCustomerLogoListener;
    }
}
