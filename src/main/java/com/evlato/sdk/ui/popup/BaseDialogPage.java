/*
 * Builds a vertical LinearLayout on demand and wraps it in one untitled, non-cancelable
 * CustomDialog. A subclass sets the context first, then fills the layout through buildContent and
 * bindEvents, which both run once, when the first show or dismiss creates the dialog. show and
 * dismiss both go through createDialog, so whichever runs first creates the dialog.
 */
package com.evlato.sdk.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.evlato.sdk.dialog.CustomDialog;

public abstract class BaseDialogPage
{
    protected Context context;
    protected LinearLayout layout;
    
    private CustomDialog dialog = null;
    
    /**
     * This must run before the first show or dismiss, because the layout and the dialog are
     * created with this context.
     */
    protected void setContext(Context context)
    {
        this.context = context;
    }
    
    protected abstract void buildContent();
    
    protected abstract void bindEvents();
    
    private View getContentView()
    {
        if (layout == null)
        {
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // buildContent runs before bindEvents, so listeners can refer to the views that the
            // content step added to layout.
            buildContent();
            bindEvents();
        }
        return layout;
    }
    
    private Dialog createDialog()
    {
        // A single dialog instance is kept, so show and dismiss always act on the same window.
        if (dialog == null)
        {
            dialog = new CustomDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(getContentView());
        }
        return dialog;
    }
    
    /**
     * Returns null until show or dismiss has created the dialog.
     */
    public CustomDialog getDialog()
    {
        return dialog;
    }
    
    public void show()
    {
        if (!createDialog().isShowing())
        {
            createDialog().show();
        }
    }
    
    public void dismiss()
    {
        if (createDialog().isShowing())
        {
            createDialog().dismiss();
        }
    }
}
