/*
 * Feeds PolicyDialog's pager PolicyDialog.PAGE_NUM_NOT_EU pages. Each page is inflated fresh and
 * shows the same HTML policy text, with the terms and policy URLs filled into the string resource.
 * instantiateItem adds each page to the container and destroyItem removes it. The inflated view is
 * itself the page key, so isViewFromObject compares by identity. Scroll events from every page go
 * to the one listener set with setListener.
 */
package com.dalmevia.kds.gdpr.common;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dalmevia.kds.core.R;

/**
 * The pages of PolicyDialog's ViewPager: one scrollable policy text per page. Scrolling a page's
 * text is reported to the listener.
 */
public class GDPRDialogViewPagerAdapter extends PagerAdapter {

    public interface IDialogPagerListener {
        void onScrollChange();
    }

    private final Activity mContext;
    private IDialogPagerListener mListener;

    public GDPRDialogViewPagerAdapter(Activity context) {
        mContext = context;
    }

    public void setListener(IDialogPagerListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // The count comes from PolicyDialog, so changing that constant changes how many pages
        // appear.
        return PolicyDialog.PAGE_NUM_NOT_EU;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(mContext).inflate(R.layout.sdkds_dialog_policy_page, container, false);
        TextView content = page.findViewById(R.id.policy_content);
        content.setText(Html.fromHtml(mContext.getString(R.string.sdkds_gdpr_policy_content,
                mContext.getString(R.string.URL_TERMS_CN), mContext.getString(R.string.URL_POLICY_CN)), Html.FROM_HTML_MODE_LEGACY));
        // Without LinkMovementMethod, the links in the HTML text would not respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        ScrollView scroll = page.findViewById(R.id.policy_scroll);
        // mListener is read on each scroll event, not captured, so a listener set after the page
        // was built still gets events; with none set, scrolls are ignored.
        scroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (mListener != null) {
                mListener.onScrollChange();
            }
        });
        // The pager expects instantiateItem to add the view itself; the returned view is the key
        // handed back to isViewFromObject and destroyItem.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
