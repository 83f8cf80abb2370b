/*
 * A clickable icon button inflated from w_view_imgbutton. Its image comes from the custom
 * WalleImageButton_icon attribute, and a click on it is forwarded to ImgOnClickListener.doLogin. A
 * second child, imgDot, stays as the layout defines it until showDot makes it visible.
 */
package com.dalmevia.kds.loginauth.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevia.kds.core.R;

public class WalleImageButton extends LinearLayout {

    private View mView;
    private ImgOnClickListener imgOnClickListener;
    private TextView imgDot;

    public WalleImageButton(Context context) {
        super(context);
        initView(context, null);
    }

    public WalleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public WalleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.w_view_imgbutton, this, true);
        ImageView imageView = mView.findViewById(R.id.w_view_imgbtn_iv);
        imgDot=mView.findViewById(R.id.w_view_imgbtn_dot);

        // The listener sits on the inflated root. Clicks that happen before setImgOnClickListener
        // is called are dropped.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgOnClickListener != null) {
                    imgOnClickListener.doLogin();
                }
            }
        });
        // With attrs null from the one-argument constructor, no icon is read from XML, so the
        // image defined in the layout is kept.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WalleImageButton);
        Drawable drawable = a.getDrawable(R.styleable.WalleImageButton_icon);
        // The Drawable has already been read out, so the TypedArray can be recycled before it is
        // applied.
        a.recycle();
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    public void setImgOnClickListener(WalleImageButton.ImgOnClickListener imgOnClickListener) {
        this.imgOnClickListener = imgOnClickListener;
    }

    public interface ImgOnClickListener {
        public void doLogin();
    }

    /**
     * Only sets the dot to VISIBLE; no method here hides it again.
     */
    public void showDot(){
        imgDot.setVisibility(VISIBLE);
    }
}
