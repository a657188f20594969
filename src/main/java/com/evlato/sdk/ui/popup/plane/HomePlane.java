/*
 * A welcome panel with a close icon, a logo, a service text, terms and privacy links and an agree
 * button; each click goes to the PageCall as a numbered event: 10 for close, 38 for terms, 39 for
 * privacy and 8 for agree. The device language, read once at construction, sets the layout: for
 * "vi" the panel is 340 by 300 dp and the links are stacked and centred, while for any other
 * language it is 300 by 235 dp with the links on one line. initView builds the upper part, and
 * buildTermsLayout adds the links and the button below it.
 */
package com.evlato.sdk.ui.popup.plane;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlato.sdk.R;
import com.evlato.sdk.callback.PageCall;
import com.evlato.sdk.ui.popup.LinkTextView;
import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.utils.DrawableUtils;
import com.evlato.sdk.utils.FontUtils;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.view.BasePlane;

public class HomePlane extends BasePlane
{
    /**
     * Read only in the constructor, so a locale change after that does not change the size or the
     * link layout.
     */
    private String language;
    private PageCall pageCall;
    
    @Override
    public void setPageCall(PageCall pageCall)
    {
        this.pageCall = pageCall;
    }
    
    public HomePlane(Context context)
    {
        super(context);
        // getLanguage returns a lowercase ISO 639 code, which onMeasure and buildTermsLayout
        // compare against "vi".
        language = context.getResources().getConfiguration().locale.getLanguage();
        LogUtils.i("HomePlane--language:" + language);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize;
        int heightSize;
        // Both branches ignore the parent's specs and force an exact size; only the dimensions
        // differ.
        if (language.equals("vi"))
        {
            widthSize = View.MeasureSpec.makeMeasureSpec(
                DensityUtils.dp2px(context, 340f),
                View.MeasureSpec.EXACTLY);
            heightSize = View.MeasureSpec.makeMeasureSpec(
                DensityUtils.dp2px(context, 300f),
                View.MeasureSpec.EXACTLY);
        }
        else
        {
            widthSize = View.MeasureSpec.makeMeasureSpec(
                DensityUtils.dp2px(context, 300f),
                View.MeasureSpec.EXACTLY);
            heightSize = View.MeasureSpec.makeMeasureSpec(
                DensityUtils.dp2px(context, 235f),
                View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSize, heightSize);
    }
    
    @Override
    protected void initView()
    {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        
        //设置一个关闭图标
        ImageView closeView = new ImageView(context);
        // No rule in this class refers to this id; it only has to be unique within the
        // RelativeLayout.
        closeView.setId(1002);
        closeView.setPadding(DensityUtils.dp2px(context, 7f), DensityUtils.dp2px(context, 15f),
            DensityUtils.dp2px(context, 10f), DensityUtils.dp2px(context, 7f));
        closeView.setImageDrawable(
            DrawableUtils.getDrawable(context, "pop_close"));
        closeView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pageCall != null)
                {
                    pageCall.onPageEvent(10, null);
                }
            }
        });
        RelativeLayout.LayoutParams close_params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        close_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        close_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(closeView, close_params);
        
        //设置logo
        ImageView logoView = new ImageView(context);
        // Id 77 lets serviceView be placed below the logo inside the same RelativeLayout.
        logoView.setId(77);
        logoView.setImageDrawable(
            DrawableUtils.getDrawable(context, "pop_logo"));
        RelativeLayout.LayoutParams logo_params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        logo_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        logo_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A 25 dp top margin keeps the logo clear of the close icon, which shares the top edge.
        logo_params.topMargin = DensityUtils.dp2px(context, 25f);
        relativeLayout.addView(logoView, logo_params);
        
        //设置文字
        TextView serviceView = new TextView(context);
        LinearLayout.LayoutParams service_params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        service_params.leftMargin = DensityUtils.dp2px(context, 20f);
        service_params.rightMargin = DensityUtils.dp2px(context, 16f);
        serviceView.setTypeface(FontUtils.getTypeface(context));
        serviceView.setTextColor(0xFF424242);
        serviceView.setTextSize(15);
        serviceView.setLineSpacing(1.0f, 1.2f);
        serviceView.setPadding(DensityUtils.dp2px(context, 20f), DensityUtils.dp2px(context, 12f), DensityUtils.dp2px(context, 16f), DensityUtils.dp2px(context, 20f));
        serviceView.setText(R.string.str_home_service);
        // Both WRAP_CONTENT constants come from ViewGroup.LayoutParams, so mixing the two classes
        // gives the same value.
        RelativeLayout.LayoutParams serviceView_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        serviceView_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        serviceView_params.addRule(RelativeLayout.BELOW, 77);
        relativeLayout.addView(serviceView, serviceView_params);
        //设置的结束
        
        addView(relativeLayout);
    }
    
    @Override
    protected void buildTermsLayout()
    {
        super.buildTermsLayout();
        
        //条款部分
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // A weight of 1 with MATCH_PARENT height lets the links row take the remaining height in a
        // LinearLayout parent, so the agree row stays at the bottom.
        LinearLayout.LayoutParams termsLayParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        termsLayParams.gravity = Gravity.CENTER;
        relativeLayout.setLayoutParams(termsLayParams);
        RelativeLayout.LayoutParams terms_params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (language.equals("vi"))
        {
            terms_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            terms_params.addRule(RelativeLayout.BELOW, 1);
        }
        else
        {
            // For other languages the terms link sits 45 dp from the left edge and the privacy
            // link 45 dp from the right edge, on the same line.
            terms_params.leftMargin = DensityUtils.dp2px(context, 45f);
        }
        LinkTextView termsView = new LinkTextView(context);
        termsView.setLayoutParams(terms_params);
        // Id 1 is what the privacy link's BELOW rule refers to in the "vi" layout.
        termsView.setId(1);
        termsView.setText(R.string.btn_terms_service);
        termsView.setTextSize(16);
        termsView.setTextColor(0xFFDF0515);
        termsView.setLineSpacing(1.0f, 1.1f);
        termsView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pageCall != null)
                {
                    pageCall.onPageEvent(38, null);
                }
            }
        });
        relativeLayout.addView(termsView);
        LinkTextView privacyView = new LinkTextView(context);
        RelativeLayout.LayoutParams privacy_params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (language.equals("vi"))
        {
            // For "vi" the privacy link is centred and placed 10 dp below the terms link.
            privacy_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            privacy_params.topMargin = DensityUtils.dp2px(context, 10f);
            privacy_params.addRule(RelativeLayout.BELOW, 1);
        }
        else
        {
            privacy_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            privacy_params.rightMargin = DensityUtils.dp2px(context, 45f);
        }
        privacyView.setId(2);
        privacyView.setText(R.string.btn_privacy_agreement);
        privacyView.setTextSize(16);
        privacyView.setTextColor(0xFFDF0515);
        privacyView.setLayoutParams(privacy_params);
        relativeLayout.addView(privacyView);
        privacyView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pageCall != null)
                {
                    pageCall.onPageEvent(39, null);
                }
            }
        });
        addView(relativeLayout);
        
        // The agree row has a 14 dp bottom margin and centres a 130 by 50 dp button.
        RelativeLayout enterBg = new RelativeLayout(context);
        LinearLayout.LayoutParams relayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        relayoutParams.bottomMargin = DensityUtils.dp2px(context, 14f);
        enterBg.setLayoutParams(relayoutParams);
        
        RelativeLayout.LayoutParams enter_params = new RelativeLayout.LayoutParams(
            DensityUtils.dp2px(context, 130f),
            DensityUtils.dp2px(context, 50f));
        enter_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView enterBtn = new TextView(context);
        enterBtn.setLayoutParams(enter_params);
        if (Build.VERSION.SDK_INT >= 16)
        {
            enterBtn.setTypeface(FontUtils.getTypeface(context));
            enterBtn.setBackground(DrawableUtils.getDrawable(context, "pop_btn"));
        }
        else
        {
            enterBtn.setTypeface(FontUtils.getTypeface(context));
            enterBtn.setBackgroundDrawable(
                DrawableUtils.getDrawable(context, "pop_btn"));
        }
        enterBtn.setTextColor(Color.WHITE);
        enterBtn.setGravity(Gravity.CENTER);
        enterBtn.setTextSize(15);
        enterBtn.setText(R.string.btn_agree);
        enterBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pageCall != null)
                {
                    // Agree sends event 8 with no bundle.
                    pageCall.onPageEvent(8, null);
                }
            }
        });
        enterBg.addView(enterBtn);
        addView(enterBg);
    }
    
    @Override
    protected void buildBottomButton()
    {
        // Adds nothing beyond the parent's bottom views; this panel's button is added in
        // buildTermsLayout.
        super.buildBottomButton();
    }
}
