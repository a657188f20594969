/*
 * Shows the SDK's popup planes inside one dialog and connects them to an AccountLoginPresenter. It
 * is the PageCall for every plane, passing each event to presenter.dispatchEvent, and the view
 * that the presenter drives through show, hide and the plane methods. Each plane is created on the
 * first request, added to the shared layout, and from then on only has its visibility changed.
 * Loading and finish requests are posted as strings on EventBus2, and activity results, permission
 * results and destroy go straight to the presenter.
 */
package com.evlato.sdk.ui.popup.plane;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.evlato.sdk.callback.PageCall;
import com.evlato.sdk.dialog.CustomDialog;
import com.evlato.sdk.eventbus.EventBus2;
import com.evlato.sdk.login.AccountLoginPresenter;
import com.evlato.sdk.login.mvp.contract.AccountLoginView;
import com.evlato.sdk.login.mvp.contract.BasePresenter;
import com.evlato.sdk.ui.popup.BaseDialogPage;
import com.evlato.sdk.utils.LogUtils;

public class PopupController extends BaseDialogPage implements PageCall, AccountLoginView
{
    private HomePlane homePlane;
    private ContactPlane contactPlane;
    private ThirdPlane thirdPlane;
    private TokenFailPlane tokenFailPlane;
    
    private AccountLoginPresenter presenter;
    /**
     * -1 means no result yet. The dismiss listener below reports failure only while it still holds
     * this value, and then sets it back, so a page shown again waits for a new result.
     */
    private Integer tokenFailCode = -1;
    private Activity activity;
    
    /**
     * The order matters: setContext must come before show, because show builds the layout and
     * dialog with it, and show must come before the presenter starts, because the plane methods
     * add to layout, which is null until then.
     */
    public PopupController(Activity activity)
    {
        this.activity = activity;
        
        setContext(activity);
        
        show();
        
        setPresenter(new AccountLoginPresenter(activity, this));
        presenter.onStart();
    }
    
    /**
     * Left empty because the layout starts with no children; planes are added later by the show
     * methods.
     */
    @Override
    protected void buildContent()
    {
    
    }
    
    @Override
    protected void bindEvents()
    {
    
    }
    
    @Override
    public void showDialog()
    {
        show();
    }
    
    @Override
    public void hideDialog()
    {
        dismiss();
    }
    
    @Override
    public void showLoading()
    {
        EventBus2.getInstance().post("showLoading");
    }
    
    @Override
    public void dismissLoading()
    {
        EventBus2.getInstance().post("dismissLoading");
    }
    
    public void showHomePlane(int visibility)
    {
        // The first call creates and adds the plane; later calls only set visibility, which takes
        // the View.VISIBLE, INVISIBLE or GONE constants.
        if (homePlane == null)
        {
            homePlane = new HomePlane(context);
            homePlane.init();
            homePlane.setPageCall(this);
            layout.addView(homePlane);
        }
        homePlane.setVisibility(visibility);
    }
    
    public void showContactPlane(int visibility)
    {
        if (contactPlane == null)
        {
            contactPlane = new ContactPlane(context);
            contactPlane.init();
            contactPlane.setPageCall(this);
            layout.addView(contactPlane);
        }
        // The dialog is passed to the presenter on every call, not only when the plane is first
        // created.
        passDialogToPresenter();
        contactPlane.setVisibility(visibility);
    }
    
    public void showThirdPlane(int visibility)
    {
        if (thirdPlane == null)
        {
            thirdPlane = new ThirdPlane(context);
            thirdPlane.init();
            thirdPlane.setPageCall(this);
            layout.addView(thirdPlane);
        }
        thirdPlane.setVisibility(visibility);
    }
    
    @Override
    public void finishActivity()
    {
        EventBus2.getInstance().post("finishActivity");
    }
    
    @Override
    public void showTokenFailPlane(int visibility)
    {
        if (tokenFailPlane == null)
        {
            tokenFailPlane = new TokenFailPlane(context);
            tokenFailPlane.init();
            tokenFailPlane.setPageCall(this);
            layout.addView(tokenFailPlane);
        }
        
        // onResult stores the reason before sending event 48. For example, reason 2 sets
        // tokenFailCode to 2, so the dismiss that follows sends nothing more and only resets it to
        // -1.
        tokenFailPlane.setCallback(new TokenFailPlane.Callback()
        {
            @Override
            public void onResult(Integer reason)
            {
                tokenFailCode = reason;
                Bundle callbackBundle = new Bundle();
                callbackBundle.putInt("token_faile_content", reason);
                PopupController.this.onPageEvent(48, callbackBundle);
            }
        });
        //允许点击对话框之外的区域，返回失败回调
        CustomDialog dialog = getDialog();
        // getDialog is not null here because the constructor's show already created the dialog; a
        // touch outside now dismisses it and runs the listener below.
        dialog.setCanceledOnTouchOutside(true);
        // Each call replaces the previous listener, and it stays on the dialog, so it also runs on
        // later dismissals while other planes are showing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // With no result stored, the dismissal is reported as event 48 carrying -1.
                if (tokenFailCode == -1)
                {
                    LogUtils.d("setCanceledOnTouchOutside----");
                    Bundle callbackBundle = new Bundle();
                    callbackBundle.putInt("token_faile_content", tokenFailCode);
                    PopupController.this.onPageEvent(48, callbackBundle);
                }
                tokenFailCode = -1;
            }
        });
        tokenFailPlane.setVisibility(visibility);
    }
    
    public void passDialogToPresenter()
    {
        presenter.setDialog(getDialog());
    }
    
    @Override
    public void showLoginPlane(int eventType)
    {
    
    }
    
    @Override
    public void showBindPlane(int methodType)
    {
    
    }
    
    @Override
    public void showSwitchPlane(int methodType)
    {
    
    }
    
    @Override
    public void showRegisterPlane(int methodType)
    {
    
    }
    
    @Override
    public void showUserPlane(int methodType)
    {
    
    }
    
    public void setPresenter(BasePresenter basePresenter)
    {
        // The cast throws ClassCastException for any presenter that is not an
        // AccountLoginPresenter.
        presenter = (AccountLoginPresenter) basePresenter;
    }
    
    @Override
    public void onPageEvent(int eventType, Bundle callbackBundle)
    {
        // Every plane event, including the 48 events from the token-fail handling, goes to the
        // presenter through this method.
        presenter.dispatchEvent(eventType, callbackBundle);
    }
    
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        presenter.onActivityResult(requestCode, resultCode, data);
    }
    
    public void onDestroy()
    {
        presenter.unregister();
    }
    
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults)
    {
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
