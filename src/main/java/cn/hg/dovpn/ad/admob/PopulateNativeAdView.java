/*
 * Copies the headline, call-to-action, icon, star rating and body of a NativeAd into views found
 * by id in the ad view, and hides each view whose asset the ad lacks.
 */
package cn.hg.dovpn.ad.admob;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.hg.dovpn.R;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Fills a NativeAdView inflated from R.layout.layout_common_ad with the assets of a native ad.
 */
public class PopulateNativeAdView {

    /**
     * Each asset view is registered with the ad view before setNativeAd, which is called last.
     * Returns adView, ready to be added to its container.
     */
    public static NativeAdView setNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // The headline is set without a null check, so the layout must have a TextView with id
        // tv_name or the cast fails.
        adView.setHeadlineView(adView.findViewById(R.id.tv_name));
        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());

        adView.setCallToActionView(adView.findViewById(R.id.btn_action));
        // A missing call to action uses INVISIBLE, not GONE, so the button keeps its space and the
        // row does not shift; only the icon collapses with GONE.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            // Each present branch sets VISIBLE again, so a view hidden for an earlier ad shows
            // again if the same adView is filled twice.
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        adView.setIconView(adView.findViewById(R.id.iv_logo));
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView)adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        // The rating is a Double; floatValue turns 4.5 into a 4.5f rating.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar)adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setBodyView(adView.findViewById(R.id.ad_body));
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
        }
        adView.setNativeAd(nativeAd);
        return adView;
    }
}
