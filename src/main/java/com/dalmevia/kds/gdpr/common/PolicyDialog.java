/*
 * Shows a full-width, untitled policy dialog that can only be closed with its buttons. Its pages
 * sit in a ViewPager, and a row of dots marks the selected page. After the first layout, a handler
 * turns the page once on its own. User swipes keep mCurrentItem in step with the pager. The close
 * button dismisses the dialog and reports a refusal to the listener; the next button reports
 * agreement and records it through GDPRController. The static mPolicyDialog flag becomes true as soon as any
 * instance is constructed.
 */
package com.dalmevia.kds.gdpr.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalmevia.kds.core.R;
import com.drataro.commonsdk.utils.DimenUtils;

public class PolicyDialog extends Dialog implements View.OnClickListener {
    public static boolean mPolicyDialog = false;//弹窗是否弹出状态

    public static int PAGE_NUM = 2; // ViewPager页数
    public static int PAGE_NUM_NOT_EU = 1; // 非欧盟ViewPager页数

    private Activity mContext;
    private GDPRDialogViewPagerAdapter mAdapter;

    private static final int ID_CLOSE_BTN = 100000;
    private static final int ID_NEXT_BTN = 100001;

    private TextView mBottomDesc;
    private View mRootView;
    private View mCloseBtn;
    private View mNextBtn;
    private LinearLayout mDotLayout;
    private ViewPager mViewPager;
    private IGDPRDialogListener mListener;
    private boolean mIsAttached = false;
    private int mFrom = 100;
    private boolean mIsShowAdPage = false;
    private boolean mIsScrolled = false;

    private int mCurrentItem = 0; //要显示的item
    private Handler mHandler = new Handler();
    /**
     * Turns the page by one, modulo PAGE_NUM_NOT_EU. With the value 1, (0 + 1) % 1 = 0, so the
     * pager stays on page 0. The task does not repost itself, so each post turns the page at most
     * once.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            mCurrentItem = (mCurrentItem + 1) % PAGE_NUM_NOT_EU;
            mViewPager.setCurrentItem(mCurrentItem, true);// 切换Item
        }
    };

    private static final long DELAY_NORMAL = 3000; // 默认延迟
    private static final long DELAY_CHECK = 5 * 1000;


    public PolicyDialog(Activity context, int from) {
        super(context);
        mContext = context;
        mFrom = from;
        init();
        mPolicyDialog = true;
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sdkds_dialog_policy_main_layout);

        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams attributes = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            window.setAttributes(attributes);
        }

        mRootView = findViewById(R.id.root);
        mCloseBtn = findViewById(R.id.exit_btn);
        // Replaces the resource ids with the private constants, because onClick switches on those
        // constant values.
        mCloseBtn.setId(ID_CLOSE_BTN);

        mNextBtn = findViewById(R.id.next_btn);
        mNextBtn.setId(ID_NEXT_BTN);

        mBottomDesc = findViewById(R.id.bottom_desc);
        mBottomDesc.setVisibility(View.GONE);

        mViewPager = findViewById(R.id.main_pager);

        mAdapter = new GDPRDialogViewPagerAdapter(mContext);
        // Records only the first scroll report from the adapter; later reports leave the flag
        // unchanged.
        mAdapter.setListener(new GDPRDialogViewPagerAdapter.IDialogPagerListener() {
            @Override
            public void onScrollChange() {
                if (!mIsScrolled) {
                    mIsScrolled = true;
                }
            }
        });
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the dot whose index matches the selected page and resets all others.
                // This relies on setIndicator having built one child per page.
                for (int i = 0; i < mDotLayout.getChildCount(); i++) {
                    if (i == position) {
                        mDotLayout.getChildAt(i).setBackgroundResource(R.drawable.sdkds_bg_gdpr_dialog_circle_selected);
                    } else {
                        mDotLayout.getChildAt(i).setBackgroundResource(R.drawable.sdkds_bg_gdpr_dialog_circle_normal);
                    }
                }

                // Marks that the page at index 1 has been shown at least once. The flag is never
                // cleared afterwards.
                if (position == 1) {
                    mIsShowAdPage = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Once a swipe settles, copies the pager's page into mCurrentItem so the timed
                    // task continues from where the user stopped.
                    mCurrentItem = mViewPager.getCurrentItem();
                }
            }
        });
        mDotLayout = findViewById(R.id.dot_layout);
        setIndicator();

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself so the timer starts only on the first layout pass. Clearing
                // pending callbacks first keeps at most one task queued.
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(task, DELAY_NORMAL); // 开始轮播
            }
        });

        adjustDialogWidth();
        mCloseBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
    }

    private void adjustDialogWidth() {
        int width = DimenUtils.getScreenWidth(mContext.getApplicationContext());
        ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
        // Sets the dialog to the screen width minus 24dp. For example, a 1080px screen at density
        // 3 gives 1080 - 72 = 1008px.
        layoutParams.width = width - DimenUtils.dp2px(mContext.getApplicationContext(), 24);
        mRootView.setLayoutParams(layoutParams);
    }

    /**
     * Viewpager指示器
     */
    private void setIndicator() {
        int dotWidth = DimenUtils.dp2px(mContext, 6);
        int dotRightMargin = DimenUtils.dp2px(mContext, 6);

        mDotLayout.removeAllViews();
        for (int i = 0; i < PAGE_NUM_NOT_EU; i++) {
            View view = new View(mContext);
            view.setBackgroundResource(R.drawable.sdkds_bg_gdpr_dialog_circle_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotWidth, dotWidth);
            // Splits the 6dp spacing into 3dp on each side, so neighbouring dots end up 6dp apart.
            layoutParams.leftMargin = dotRightMargin / 2;
            layoutParams.rightMargin = dotRightMargin / 2;
            layoutParams.topMargin = dotRightMargin / 2;
            layoutParams.bottomMargin = dotRightMargin / 2;
            mDotLayout.addView(view, layoutParams);
        }
        // Selects the first dot at startup. This needs PAGE_NUM_NOT_EU to be at least 1, or there
        // is no child 0.
        mDotLayout.getChildAt(0).setBackgroundResource(R.drawable.sdkds_bg_gdpr_dialog_circle_selected);
    }

    public void setDialogListener(IGDPRDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case ID_CLOSE_BTN:
                dismiss();
                if (mListener != null) {
                    mListener.onNegativeClick();
                }
                break;
            case ID_NEXT_BTN:
                // Dismisses the dialog first, then notifies the listener, then stores agreement.
                dismiss();
                if (mListener != null) {
                    mListener.onPositiveClick();
                }
                GDPRController.setPolicyAgreed(mContext);

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void show() {
        // Skips showing when the owning Activity is finishing, since a dialog cannot be shown for
        // an Activity that is going away.
        if (mContext != null && mContext.isFinishing()) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        // Calls the framework dismiss only while the dialog is attached to a window. Pending timer
        // tasks are always cleared, so no page turn runs after dismissal.
        if (mIsAttached) {
            super.dismiss();
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tracks attachment so that dismiss knows whether the window is still present.
        mIsAttached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttached = false;
    }
}
