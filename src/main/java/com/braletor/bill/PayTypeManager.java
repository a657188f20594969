/*
 * Shows a full-screen overlay window where the user picks a pay type, and reports the choice
 * through ChooseListener. setBaseReq fetches the pay modes from a server, each with a sort value
 * and optional exchange tables, and keeps them sorted. show builds one button per known mode from
 * that list, so until the fetch succeeds no pay buttons are added. The MYCARD button opens a
 * confirmation page that converts the order's amount through the exchange tables before reporting
 * the choice. dismiss removes the window and clears the view references that showLoading and
 * dismiss check.
 */
package com.braletor.bill;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braletor.ads.network.Callback;
import com.braletor.ads.network.NetWorkTools;
import com.braletor.ads.network.Request;
import com.braletor.ads.util.SecretUtil;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.R;
import com.braletor.lib_billing.common.bean.Order;
import com.braletor.lib_billing.common.config.PlatformConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeManager {

    /**
     * These values match the "id" field of the server's pay_mode entries and are passed to
     * onChoose.
     */
    public static final int GOOGLEPAY = 1;
    public static final int MYCARD = 2;

    /**
     * Empty and immutable until the first successful fetch; show reads whatever list is current
     * when it runs.
     */
    private List<PayMode> mPayTypeList = Collections.emptyList();

    private View mChoosePayContainer;
    /**
     * Root view of the overlay window, non-null only while the window is shown.
     */
    private RelativeLayout mContainer;

    private ChooseListener mChooseListener;

    private Activity mActivity;
    private String baseReq;

    public PayTypeManager(Activity activity, ChooseListener chooseListener) {
        mActivity = activity;
        this.mChooseListener = chooseListener;
    }

    /**
     * The request body is the base request plus event_time_client in seconds and a signature. The
     * signature comes from SecretUtil.hmacSHA1, given the configured app_key and app_id followed
     * by the time; app_id "7" at time 1000 signs "71000".
     */
    public void setBaseReq(String baseReq) {
        this.baseReq = baseReq;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(baseReq);
            long event_time_client = System.currentTimeMillis() / 1000;
            jsonObject.put("event_time_client", event_time_client);
            String signature = SecretUtil.hmacSHA1(PlatformConfig.getInstance().get("app_key"), jsonObject.getString("app_id") + event_time_client);
            jsonObject.put("signature", signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached with null only when baseReq is not valid JSON, and then no request is sent.
        if (jsonObject == null) {
            return;
        }

        // The app_id and platform_id from the base request form the last two path segments.
        Request request = new Request.Builder("https://api.paygateway.example/v2/commonServer/app-config/get-pay-mode-config/"
                + jsonObject.optString("app_id") + "/" + jsonObject.optString("platform_id"))
                .addBody(jsonObject.toString())
                .build();
        NetWorkTools.getSingleCase(mActivity).enqueue(request, new Callback() {
            @Override
            public void onSuccess(String json) {
                LogUtils.i(getClass().getName() + " pay mode config: " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray payModeArray = jsonObject.getJSONObject("data").getJSONArray("pay_mode");
                    // The list is replaced before it is filled. A malformed entry therefore leaves
                    // the modes parsed so far, unsorted, and the old list is gone.
                    mPayTypeList = new ArrayList<>();
                    for (int i = 0; i < payModeArray.length(); i++) {
                        PayMode payMode = new PayMode(payModeArray.getJSONObject(i).getInt("id"),
                                payModeArray.getJSONObject(i).getInt("sort"));
                        // Exchange tables are read only for MYCARD entries. Either may be missing,
                        // and gotoMyCardConfirm treats a missing TWD table as a wrong config.
                        if(payMode.type == PayTypeManager.MYCARD) {
                            JSONObject params = payModeArray.getJSONObject(i).optJSONObject("params");
                            if(params != null) {
                                payMode.usdToTwd = params.optJSONObject("usd2twd_exchange");
                                payMode.usdTohk = params.optJSONObject("usd2hkd_exchange");
                            }
                        }
                        mPayTypeList.add(payMode);
                    }
                    // Ordered by PayMode.compareTo, larger sort values first.
                    Collections.sort(mPayTypeList);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("UNITYCALL", "parse pay mode error", e);
                }
            }

            @Override
            public void onFail(String error, int code) {
                LogUtils.i(getClass().getName() + " pay mode config fail " + error + " " + code);
            }
        });
    }

    /**
     * Builds a new overlay on each call and adds it through WindowManager. FLAG_NOT_FOCUSABLE
     * keeps key input focus on the activity window.
     */
    public void show(final Order order) {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // A format with an alpha channel, so the dim background can be seen through.
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.gravity = Gravity.CENTER;

        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        mContainer = new RelativeLayout(mActivity);
        // An alpha of 0xaa over black gives a dim backdrop that is about two thirds opaque.
        mContainer.setBackgroundColor(0xaa000000);
        mContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // A tenth of the display height is padded at top and bottom, 192 pixels each on a display
        // 1920 pixels tall.
        mContainer.setPadding(0, display.getHeight() / 10, 0, display.getHeight() / 10);

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        mChoosePayContainer = inflater.inflate(R.layout.billing_google_layout_choose_pay, mContainer, false);

        View close = mChoosePayContainer.findViewById(R.id.billing_google_btn_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooseListener.onClose();
                dismiss();
            }
        });

        LinearLayout payContainer = mChoosePayContainer.findViewById(R.id.billing_google_linearlayout_pay);
        // Buttons follow the sorted list order. A type other than GOOGLEPAY or MYCARD keeps
        // bgResId at -1 and gets no button.
        for (int i = 0; i < mPayTypeList.size(); i++) {
            int type = mPayTypeList.get(i).type;
            View payItem = inflater.inflate(R.layout.billing_google_layout_pay_item, payContainer, false);
            int bgResId = -1;
            switch (type) {
                case GOOGLEPAY:
                    bgResId = R.drawable.billing_google_icon_googlepay;
                    payItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The Google choice is reported at once, and the chooser is replaced
                            // by the loading view.
                            mChooseListener.onChoose(GOOGLEPAY, null);
                            showLoading();
                        }
                    });
                    break;
                case MYCARD:
                    bgResId = R.drawable.billing_google_icon_mycard;
                    // Captured per item, so each button's confirmation uses that entry's own
                    // exchange tables.
                    final PayMode payMode = mPayTypeList.get(i);
                    payItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoMyCardConfirm(order, payMode);
                        }
                    });
                    break;
            }

            if (bgResId > 0) {
                payItem.setBackgroundResource(bgResId);
                payContainer.addView(payItem);
            }
        }

        mContainer.addView(mChoosePayContainer);
        wm.addView(mContainer, wmParams);
    }

    /**
     * The chooser is hidden with INVISIBLE but stays in the container, so back can restore it by
     * removing only the confirmation page.
     */
    private void gotoMyCardConfirm(final Order order, PayMode payMode) {
        mChoosePayContainer.setVisibility(View.INVISIBLE);

        final View mycardConfirmContainer = LayoutInflater.from(mActivity).inflate(R.layout.billing_google_layout_mycard_confirm, mContainer, false);

        mycardConfirmContainer.findViewById(R.id.billing_google_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContainer.removeView(mycardConfirmContainer);
                mChoosePayContainer.setVisibility(View.VISIBLE);
            }
        });

        TextView product = mycardConfirmContainer.findViewById(R.id.billing_google_txt_product);
        product.setText(mActivity.getResources().getString(R.string.billing_google_str_good, order.getGoodsName()));

        // The table is keyed by the order's realCurrencyAmount as a string: amount 499 looks up
        // "499", and a value of 15000 shows a price of 150, since integer division drops the
        // hundredths. A missing table or key, or a value of zero or less, shows a toast, restores
        // the chooser and adds no page.
        int localCurrency = -1;
        if(payMode.usdToTwd != null){
            localCurrency = payMode.usdToTwd.optInt(String.valueOf(order.getRealCurrencyAmount()), -1);
        }
        if(localCurrency <= 0){
            mChoosePayContainer.setVisibility(View.VISIBLE);
            Toast.makeText(mActivity, "wrong config", Toast.LENGTH_SHORT).show();
            return;
        }

        TextView price = mycardConfirmContainer.findViewById(R.id.billing_google_txt_price);
        price.setText(mActivity.getResources().getString(R.string.billing_google_str_price, localCurrency / 100));

        // The HKD amount is 0 when the table or key is missing, and is otherwise shown in
        // hundredths as a double, so 3900 becomes 39.0.
        double hkdAmount = 0;
        if(payMode.usdTohk != null){
            hkdAmount = payMode.usdTohk.optDouble(String.valueOf(order.getRealCurrencyAmount()), 0) / 100d;
        }
        TextView tip = mycardConfirmContainer.findViewById(R.id.billing_google_txt_tip);
        // The tip format gets the TWD price twice, then the HKD amount, then the order amount as a
        // decimal, so 499 becomes 4.99.
        tip.setText(mActivity.getResources().getString(R.string.billing_google_str_tip, localCurrency / 100, localCurrency / 100, hkdAmount, order.getRealCurrencyAmount()/100d));

        // The full, undivided value (15000 in the example above) is passed as extra and becomes
        // realCurrencyAmount in the order JSON.
        final Integer extra = localCurrency;
        mycardConfirmContainer.findViewById(R.id.billing_google_btn_mycard_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooseListener.onChoose(MYCARD, extra);
                showLoading();
            }
        });

        mContainer.addView(mycardConfirmContainer);
    }

    /**
     * Replaces everything in the window, chooser and confirmation page alike, with the progress
     * layout. It does nothing after dismiss.
     */
    private void showLoading() {
        if (mContainer == null) {
            return;
        }
        mContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        inflater.inflate(R.layout.billing_google_layout_progress, mContainer, true);
    }

    /**
     * A second call finds mContainer null, skips the removal and only clears the fields again.
     */
    public void dismiss() {
        if (mContainer != null) {
            WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(mContainer);
        }
        mContainer = null;
        mChoosePayContainer = null;
    }


    /**
     * One pay_mode entry from the server. The exchange tables are mutable, because they are
     * attached after construction.
     */
    private static class PayMode implements Comparable<PayMode> {
        final int type;
        final int sort;

        // exchange tables keyed by the USD amount, only filled for MyCard
        JSONObject usdToTwd;
        JSONObject usdTohk;

        PayMode(int type, int sort) {
            this.type = type;
            this.sort = sort;
        }

        /**
         * Sorts in descending order, so sort 5 comes before sort 2. Equal sorts compare as 0, and
         * because Collections.sort is stable they keep the server's order.
         */
        @Override
        public int compareTo(PayMode o) {
            if(sort == o.sort){
                return 0;
            }
            return sort > o.sort ? -1 : 1;
        }
    }

    /**
     * extra is null for GOOGLEPAY and the Integer local amount for MYCARD. onClose fires from the
     * close button before the overlay is removed.
     */
    public interface ChooseListener {
        void onChoose(int payType, Object extra);

        void onClose();
    }
}
