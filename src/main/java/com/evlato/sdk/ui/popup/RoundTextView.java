/*
 * A TextView that clips everything it draws, background included, to a rounded rectangle whose
 * corner radius is given in dp and converted through DensityUtils at each draw. onLayout keeps
 * rect equal to the view's bounds, and draw uses that rect for both offscreen layers. Callers can
 * change the radius, swap the background for a stroked white shape or a named drawable, and place
 * a left icon while keeping any right compound drawable already set.
 */
package com.evlato.sdk.ui.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.utils.DrawableUtils;

public class RoundTextView extends TextView
{
    /**
     * When its layer is merged, SRC_IN keeps only the content pixels that land on the rounded fill
     * beneath.
     */
    private final Paint maskPaint;
    /**
     * Opaque white, so the outer layer merges back at full alpha and the rounded rect gives full
     * coverage for the mask.
     */
    private final Paint fillPaint;
    private final RectF rect = new RectF();
    
    /**
     * Held in dp, not pixels; setCorner and setRectRadius both overwrite it.
     */
    private float radius = 27f;
    private int shape = 1;
    private float[] cornerRadii = new float[] {radius, radius, radius, radius};
    
    private Context context;
    
    public RoundTextView(Context context)
    {
        this(context, null);
        this.context = context;
    }
    
    /**
     * Each constructor ends up here, so the paints are always created and set up before the first
     * draw.
     */
    public RoundTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        maskPaint = new Paint();
        fillPaint = new Paint();
        initPaints();
    }
    
    private void initPaints()
    {
        // A default solid background and centred text; setBackgroundStyle can replace the
        // background later.
        setBackgroundColor(0xFFFF686B);
        setGravity(Gravity.CENTER);
        
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
    }
    
    public void setCorner(float corner)
    {
        this.radius = corner;
        // invalidate makes the next draw use the new radius for the clip.
        invalidate();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
        int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        // draw bounds both layers and the rounded rect by this rect, so it must hold the current
        // size before drawing.
        rect.set(0, 0, width, height);
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        // content is drawn through a SRC_IN layer over a rounded rect, clipping it to the corners
        canvas.saveLayer(rect, fillPaint,
            Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(rect, DensityUtils.dp2px(context, radius),
            DensityUtils.dp2px(context, radius), fillPaint);
        // A second layer with SRC_IN keeps only the pixels of super.draw that fall on the rounded
        // rect already painted. The first restore merges this layer back, the second the outer one.
        canvas.saveLayer(rect, maskPaint,
            Canvas.ALL_SAVE_FLAG);
        // Background, text and compound drawables are all painted into the masked layer, so all of
        // them get the rounded corners.
        super.draw(canvas);
        canvas.restore();
        canvas.restore();
    }
    
    public void setRectRadius(int rectRadius)
    {
        radius = rectRadius;
        invalidate();
    }
    
    /**
     * With hasBg true this builds a white rectangle with 27 dp corners and a 1 dp grey stroke;
     * otherwise it loads the drawable named by bgPath through DrawableUtils. Each branch uses
     * setBackground on API 16 and above and setBackgroundDrawable below that.
     */
    public void setBackgroundStyle(boolean hasBg, String bgPath)
    {
        if (hasBg)
        {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(DensityUtils.dp2px(context, 27f));
            shape.setStroke(DensityUtils.dp2px(context, 1f),
                0xFFC6C6C6);
            shape.setColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= 16)
            {
                this.setBackground(shape);
            }
            else
            {
                this.setBackgroundDrawable(shape);
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= 16)
            {
                this.setBackground(DrawableUtils.getDrawable(context,
                    bgPath));
            }
            else
            {
                this.setBackgroundDrawable(
                    DrawableUtils.getDrawable(context,
                        bgPath));
            }
        }
    }
    
    /**
     * Index 2 of getCompoundDrawables is the right drawable, and it is kept while the left one is
     * replaced. With an empty iconPath the left drawable is cleared, and LEFT becomes LEFT with
     * vertical centring and 12 dp of left padding. With an icon, CENTER and LEFT both gain
     * vertical centring, LEFT also gets 20 dp left and 2 dp top and bottom padding, and the text
     * sits 10 dp from the icon. Any other gravity value leaves the gravity unchanged in the icon
     * branch.
     */
    public void setIconGravity(int gravity, String iconPath)
    {
        // setTextAlignment exists only from API 17, so older devices rely on the gravity alone.
        if (gravity == Gravity.CENTER && Build.VERSION.SDK_INT >= 17)
        {
            this.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        int padding_2 = DensityUtils.dp2px(context, 2f);
        int paddingLeft = DensityUtils.dp2px(context, 20f);
        
        Drawable clear = this.getCompoundDrawables()[2];
        if (TextUtils.isEmpty(iconPath))
        {
            if (gravity == Gravity.LEFT)
            {
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                this.setPadding(DensityUtils.dp2px(context, 12),
                    0, 0, padding_2);
            }
            this.setCompoundDrawablesWithIntrinsicBounds(null,
                null, clear, null);
            this.setGravity(gravity);
            return;
        }
        Drawable left = DrawableUtils.getDrawable(context, iconPath);
        this.setCompoundDrawablesWithIntrinsicBounds(left, null,
            clear, null);
        
        if (gravity == Gravity.CENTER)
        {
            gravity = gravity | Gravity.CENTER_VERTICAL;
            this.setGravity(gravity);
        }
        else if (gravity == Gravity.LEFT)
        {
            gravity = gravity | Gravity.CENTER_VERTICAL;
            this.setGravity(gravity);
            this.setPadding(paddingLeft, padding_2, 0, padding_2);
        }
        this.setCompoundDrawablePadding(DensityUtils.dp2px(context, 10f));
    }
}
