/*
 * Builds the form in code and centres it at 320 dp wide inside a full-screen FrameLayout.
 * currentActivity holds the live instance, so other code can reach the screen. Submitting clears
 * the old message, shows the progress bar and passes the trimmed name and ID to
 * Initialization.idCardVerification, with a RealNameVerifyListener bound to this activity. The
 * answer arrives on the main looper. progressBar and showMessage are public, so code outside the
 * class can update the form.
 */
package com.ixtenix.talkingfriends.bradedex.real;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtenix.talkingfriends.bradedex.ActionButton;
import com.ixtenix.talkingfriends.bradedex.DensityUtils;
import com.ixtenix.talkingfriends.bradedex.LimitUtils;
import com.ixtenix.talkingfriends.bradedex.R;
import com.ixtenix.talkingfriends.bradedex.RealNameVerifyListener;
import com.ixtenix.talkingfriends.bradedex.RoundRectDrawable;
import com.quanorix.Initialization;

/**
 * The real-name form: name and ID number, sent to the verification server. A failure shows its
 * message here; a success is handled by RealNameVerifyListener, which closes the screen. "稍后"
 * closes it and lets LimitUtils repeat the prompt that led here.
 */
public class RealNameActivity extends Activity {
    /**
     * Set in onCreate, so a newer instance overwrites it; onDestroy clears it only when it still
     * points to the instance being destroyed.
     */
    public static Activity currentActivity;

    /**
     * Hidden until a submit; nothing in this class hides it again, so it stays visible until
     * outside code does.
     */
    public ProgressBar progressBar;
    /** A dialog shown over the form, closed on success; none is used by this form. */
    public Dialog dialog;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        int pad = DensityUtils.dpToPx(this, 16);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(pad, pad, pad, pad);
        form.setBackgroundResource(R.drawable.shape_dialogbg);

        TextView title = new TextView(this);
        title.setText("实名认证");
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        form.addView(title);

        TextView tip = new TextView(this);
        tip.setText("根据国家规定，游戏用户需使用有效身份证件进行实名认证。");
        tip.setTextColor(Color.parseColor("#333333"));
        form.addView(tip);

        final EditText nameInput = new EditText(this);
        nameInput.setHint("请输入真实姓名");
        nameInput.setSingleLine();
        form.addView(nameInput);

        final EditText idInput = new EditText(this);
        idInput.setHint("请输入身份证号");
        idInput.setSingleLine();
        // Letters are typed as capitals; digits are unaffected.
        idInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        form.addView(idInput);

        messageView = new TextView(this);
        messageView.setTextColor(Color.RED);
        form.addView(messageView);

        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        form.addView(progressBar);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        ActionButton laterButton = new ActionButton(this);
        laterButton.setText("稍后");
        laterButton.setBackground(new RoundRectDrawable(Color.GRAY, pad, pad, pad, pad));
        laterButton.setOnClickListener(v -> {
            // The form closes before the prompt is shown again, so the repeated prompt is not
            // shown over this screen.
            finish();
            LimitUtils.getInstance().showAgainTipsActivity();
        });
        LinearLayout.LayoutParams laterParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(this, 95), DensityUtils.dpToPx(this, 40));
        laterParams.rightMargin = pad;
        buttons.addView(laterButton, laterParams);
        ActionButton submitButton = new ActionButton(this);
        submitButton.setText("提交");
        submitButton.setOnClickListener(v -> {
            // Clears the previous failure text, so a new answer is never read next to an old one.
            messageView.setText("");
            progressBar.setVisibility(View.VISIBLE);
            // The inputs are trimmed but not checked here, so empty or badly formed values still
            // reach the server. A second tap while a request is pending queues another request on
            // Initialization's single worker thread.
            Initialization.idCardVerification(nameInput.getText().toString().trim(), idInput.getText().toString().trim(),
                    new RealNameVerifyListener(this));
        });
        buttons.addView(submitButton, new LinearLayout.LayoutParams(DensityUtils.dpToPx(this, 95), DensityUtils.dpToPx(this, 40)));
        form.addView(buttons);

        FrameLayout root = new FrameLayout(this);
        // Gravity.CENTER in the params centres the fixed-width form in the root both ways, and
        // WRAP_CONTENT lets its height follow the rows.
        FrameLayout.LayoutParams formParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(this, 320), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(form, formParams);
        setContentView(root);
    }

    /**
     * A view update, so it must run on the main thread; an empty string leaves the red line blank.
     */
    public void showMessage(String message) {
        messageView.setText(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already hold the reference; clearing it only for this one keeps
        // that newer instance reachable.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }
}
