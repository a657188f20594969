/*
 * A fixed-size panel that shows the bound ID, read from SpHelper under "bind_open_id", and a fixed
 * contact e-mail address, each beside a copy button, with a close icon at the top and a save
 * button at the bottom. Each click goes to the PageCall as a numbered event: 41 for close, 44 for
 * either copy button with the shown text under "help_copy_content", and 45 for save. initView adds
 * the close row, the ID row and the e-mail row in that order, and buildBottomButton adds the save
 * button after whatever the parent class adds.
 */
package com.evlato.sdk.ui.popup.plane;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlato.sdk.R;
import com.evlato.sdk.callback.PageCall;
import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.utils.DrawableUtils;
import com.evlato.sdk.utils.FontUtils;
import com.evlato.sdk.utils.SpHelper;
import com.evlato.sdk.utils.TimeUtils;
import com.evlato.sdk.view.BasePlane;

public class ContactPlane extends BasePlane
{
    /**
     * Every click handler checks this for null, so clicks made before setPageCall is called send
     * no event.
     */
    private PageCall pageCall;
    
    @Override
    public void setPageCall(PageCall pageCall)
    {
        this.pageCall = pageCall;
    }
    
    public ContactPlane(Context context)
    {
        super(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent's measure specs are ignored: the panel is always measured at exactly 300 by
        // 235 dp.
        int widthSize = View.MeasureSpec.makeMeasureSpec(
            DensityUtils.dp2px(context, 300f),
            View.MeasureSpec.EXACTLY);
        int heightSize = View.MeasureSpec.makeMeasureSpec(
            DensityUtils.dp2px(context, 235f),
            View.MeasureSpec.EXACTLY);
        super.onMeasure(widthSize, heightSize);
        
    }
    
    @Override
    protected void initView()
    {
        // Only the body is built here; the save button comes from the buildBottomButton override.
        buildLayout();
    }
    
    private void buildLayout()
    {
        // This RelativeLayout holds just the close icon, pinned to the top right, and is added
        // first so it sits above both content rows.
        RelativeLayout relativeLayout = new RelativeLayout(
            context);
        
        //设置一个关闭图标
        ImageView closeView = new ImageView(context);
        // No rule in this class refers to this id; it only has to be unique within its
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
                    // Close sends event 41 with no bundle.
                    pageCall.onPageEvent(41, null);
                }
            }
        });
        RelativeLayout.LayoutParams close_params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        close_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        close_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(closeView, close_params);
        
        addView(relativeLayout);
        
        // The ID row is 280 dp wide with 15 dp and 12 dp side margins and a 5 dp top margin.
        RelativeLayout idLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams idLayoutParams = new LinearLayout.LayoutParams(
            DensityUtils.dp2px(context, 280f),
            LinearLayout.LayoutParams.WRAP_CONTENT);
        idLayoutParams.leftMargin = DensityUtils.dp2px(context, 15f);
        idLayoutParams.rightMargin = DensityUtils.dp2px(context, 12f);
        idLayoutParams.topMargin = DensityUtils.dp2px(context, 5f);
        idLayout.setLayoutParams(idLayoutParams);
        
        final TextView idTitle = new TextView(context);
        RelativeLayout.LayoutParams idTitleParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        idTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        idTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        idTitle.setLayoutParams(idTitleParams);
        // Ids 1 and 2 are looked up only inside idLayout; idContent's BELOW rule depends on
        // idTitle having id 1.
        idTitle.setId(1);
        idTitle.getPaint().setFakeBoldText(true);
        idTitle.setText("ID");
        idTitle.setTextSize(15);
        idTitle.setTextColor(0xFF424242);
        idLayout.addView(idTitle);
        
        // 190 dp of text plus the 90 dp button equals the 280 dp row width, so a long ID wraps
        // instead of running under the button.
        final TextView idContent = new TextView(context);
        RelativeLayout.LayoutParams idContentParams = new RelativeLayout.LayoutParams(
            DensityUtils.dp2px(context, 190f),
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        idContentParams.addRule(RelativeLayout.BELOW, 1);
        idContent.setLayoutParams(idContentParams);
        idContent.setId(2);
        idContent.getPaint().setFakeBoldText(true);
        // The stored value is read once, when the panel is built; a later change in SpHelper does
        // not update this text.
        idContent.setText(SpHelper.getString(context, "bind_open_id"));
        idContent.setTextSize(14);
        idContent.setTextColor(0xFF424242);
        idLayout.addView(idContent);
        
        RelativeLayout.LayoutParams idBtnParams = new RelativeLayout.LayoutParams(
            DensityUtils.dp2px(context, 90f),
            DensityUtils.dp2px(context, 52f));
        
        idBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        idBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        TextView idCopyBtn = new TextView(context);
        idCopyBtn.setLayoutParams(idBtnParams);
        // The typeface is set the same way in both branches; only the background setter depends on
        // the API level.
        if (Build.VERSION.SDK_INT >= 16)
        {
            idCopyBtn.setTypeface(FontUtils.getTypeface(context));
            idCopyBtn.setBackground(
                DrawableUtils.getDrawable(context, "pop_btn_copy"));
        }
        else
        {
            idCopyBtn.setTypeface(FontUtils.getTypeface(context));
            idCopyBtn.setBackgroundDrawable(
                DrawableUtils.getDrawable(context, "pop_btn_copy"));
        }
        idCopyBtn.setTextColor(Color.WHITE);
        idCopyBtn.setGravity(Gravity.CENTER);
        idCopyBtn.setTextSize(15);
        idCopyBtn.setText(R.string.btn_copy);
        idCopyBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // When TimeUtils.isWithinInterval(500) returns true, the click is dropped and no
                // copy event is sent.
                if (TimeUtils.isWithinInterval(500))
                    return;
                Bundle copyBundle = new Bundle();
                // The text is read when the button is clicked, so it copies whatever idContent
                // shows at that moment.
                copyBundle.putString("help_copy_content", idContent.getText()
                    .toString());
                if (pageCall != null)
                {
                    pageCall.onPageEvent(44, copyBundle);
                }
            }
        });
        idLayout.addView(idCopyBtn);
        addView(idLayout);
        
        // The e-mail row uses the same sizes as the ID row, but with a 10 dp top margin.
        RelativeLayout eLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams eLayoutParams = new LinearLayout.LayoutParams(
            DensityUtils.dp2px(context, 280f),
            LinearLayout.LayoutParams.WRAP_CONTENT);
        eLayoutParams.leftMargin = DensityUtils.dp2px(context, 15f);
        eLayoutParams.rightMargin = DensityUtils.dp2px(context, 12f);
        eLayoutParams.topMargin = DensityUtils.dp2px(context, 10f);
        eLayout.setLayoutParams(eLayoutParams);
        
        TextView eTitle = new TextView(context);
        RelativeLayout.LayoutParams eTitleParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        eTitle.setLayoutParams(eTitleParams);
        eTitle.setId(3);
        eTitle.getPaint().setFakeBoldText(true);
        eTitle.setText(R.string.customer_email);
        eTitle.setTextSize(15);
        eTitle.setTextColor(0xFF424242);
        eLayout.addView(eTitle);
        
        final TextView eContent = new TextView(context);
        RelativeLayout.LayoutParams eContentParams = new RelativeLayout.LayoutParams(
            DensityUtils.dp2px(context, 190f),
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        // eContent is placed below eTitle through id 3, which is unique inside eLayout.
        eContentParams.addRule(RelativeLayout.BELOW, 3);
        eContent.setLayoutParams(eContentParams);
        eContent.setId(4);
        eContent.getPaint().setFakeBoldText(true);
        eContent.setText("support@mail.example");
        eContent.setTextSize(14);
        eContent.setTextColor(0xFF424242);
        eLayout.addView(eContent);
        
        RelativeLayout.LayoutParams eBtnParams = new RelativeLayout.LayoutParams(
            DensityUtils.dp2px(context, 90f),
            DensityUtils.dp2px(context, 52f));
        // No ALIGN_PARENT_TOP rule is added here, but RelativeLayout places a child at the top by
        // default, so the button still lines up with the title.
        eBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        TextView eCopyBtn = new TextView(context);
        eCopyBtn.setLayoutParams(eBtnParams);
        if (Build.VERSION.SDK_INT >= 16)
        {
            eCopyBtn.setTypeface(FontUtils.getTypeface(context));
            eCopyBtn.setBackground(
                DrawableUtils.getDrawable(context, "pop_btn_copy"));
        }
        else
        {
            eCopyBtn.setTypeface(FontUtils.getTypeface(context));
            eCopyBtn.setBackgroundDrawable(
                DrawableUtils.getDrawable(context, "pop_btn_copy"));
        }
        eCopyBtn.setTextColor(Color.WHITE);
        eCopyBtn.setGravity(Gravity.CENTER);
        eCopyBtn.setTextSize(15);
        eCopyBtn.setText(R.string.btn_copy);
        eCopyBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (TimeUtils.isWithinInterval(500))
                    return;
                Bundle emailBundle = new Bundle();
                // Both copy buttons use the same key and event 44, so the receiver tells them
                // apart only by the copied text.
                emailBundle.putString("help_copy_content", eContent.getText()
                    .toString());
                if (pageCall != null)
                {
                    pageCall.onPageEvent(44, emailBundle);
                }
            }
        });
        eLayout.addView(eCopyBtn);
        addView(eLayout);
        
    }
    
    @Override
    protected void buildBottomButton()
    {
        // The parent's bottom views are added first, so the save button ends up below them.
        super.buildBottomButton();
        LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(
            DensityUtils.dp2px(context, 130f),
            DensityUtils.dp2px(context, 50f));
        saveParams.bottomMargin = DensityUtils.dp2px(context, 20f);
        saveParams.topMargin = DensityUtils.dp2px(context, 10f);
        // In a vertical LinearLayout parent, this centres the 130 by 50 dp button horizontally,
        // with 10 dp above and 20 dp below it.
        saveParams.gravity = Gravity.CENTER;
        TextView saveBtn = new TextView(context);
        saveBtn.setLayoutParams(saveParams);
        if (Build.VERSION.SDK_INT >= 16)
        {
            saveBtn.setTypeface(FontUtils.getTypeface(context));
            saveBtn.setBackground(DrawableUtils.getDrawable(context, "pop_btn"));
        }
        else
        {
            saveBtn.setTypeface(FontUtils.getTypeface(context));
            saveBtn.setBackgroundDrawable(
                DrawableUtils.getDrawable(context, "pop_btn"));
        }
        saveBtn.setTextColor(Color.WHITE);
        saveBtn.setGravity(Gravity.CENTER);
        saveBtn.setTextSize(15);
        saveBtn.setText(R.string.btn_screen_save);
        saveBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pageCall != null)
                {
                    // Save sends event 45 with no bundle.
                    pageCall.onPageEvent(45, null);
                }
            }
        });
        addView(saveBtn);
    }
    
}
