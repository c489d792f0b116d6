/*
 * Builds the view tree the first time the dialog is created, storing each view in the host's
 * fields. A rounded content layout holds a vertical column made of an indicator frame, a title and
 * a message. The indicator view chosen by setStyle is placed in the frame. Its progress is then
 * reset, its animation speed applied, and any stored message shown.
 */
package app.hud.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.hud.ProgressHud;

import com.alipay.sdk.app.PayResultActivity;

public final class HudDialog extends Dialog {
    public final ProgressHud host;
    public ProgressIndicator indicator;
    public ProgressSink listener;
    public View contentView;

    public HudDialog(ProgressHud progressHud, Context context) {
        super(context);
        this.host = progressHud;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // host.contentView and the other host view fields are assigned only here, so they are null
        // before the first show.
        this.host.contentView = new HudContentLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.host.contentView.setLayoutParams(layoutParams);
        this.host.contentView.setPadding(
                PayResultActivity.Util.dpToPx(this.getContext(), 16.0F),
                PayResultActivity.Util.dpToPx(this.getContext(), 16.0F),
                PayResultActivity.Util.dpToPx(this.getContext(), 16.0F),
                PayResultActivity.Util.dpToPx(this.getContext(), 16.0F));
        // The view's own background stays clear; the visible fill comes from backgroundPaint, set
        // further down.
        this.host.contentView.setBackgroundColor(Color.TRANSPARENT);
        this.host.container = new LinearLayout(this.getContext());
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.host.container.setLayoutParams(layoutParams2);
        this.host.container.setOrientation(LinearLayout.VERTICAL);
        this.host.container.setGravity(Gravity.CENTER_HORIZONTAL);
        this.host.indicatorFrame = new FrameLayout(this.getContext());
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.host.indicatorFrame.setLayoutParams(layoutParams3);
        this.host.titleView = new TextView(this.getContext());
        // Stays hidden until there is a message: host.message at creation, or a later setMessage.
        this.host.titleView.setVisibility(View.GONE);
        this.host.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        this.host.titleView.setTextColor(Color.WHITE);
        // The 8 dp top and bottom margins keep the title apart from the indicator above and the
        // message below.
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams4.topMargin = PayResultActivity.Util.dpToPx(this.getContext(), 8.0F);
        layoutParams4.bottomMargin = PayResultActivity.Util.dpToPx(this.getContext(), 8.0F);
        this.host.messageView = new TextView(this.getContext());
        this.host.messageView.setVisibility(View.GONE);
        this.host.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        this.host.messageView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The order of the addView calls sets the vertical order: indicator, then title, then
        // message.
        this.host.contentView.addView(this.host.container);
        this.host.container.addView(this.host.indicatorFrame);
        this.host.container.addView(this.host.titleView, layoutParams4);
        this.host.container.addView(this.host.messageView, layoutParams5);
        this.setContentView(this.host.contentView);
        Window window = this.getWindow();
        // A transparent window background removes the default dialog frame, so only the drawn
        // panel is visible.
        ColorDrawable d = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(d);
        // With dimAmount 0, nothing behind the dialog is darkened.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0;
        window.setAttributes(lp);
        // Touches outside never cancel the dialog. The back key cancels it only if host.cancelable
        // was true at this point.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(this.host.cancelable);
        this.host.contentView.backgroundPaint = new Paint();
        this.host.contentView.backgroundPaint.setColor(this.host.backgroundColor);
        this.host.contentView.backgroundPaint.setStyle(Paint.Style.FILL);
        // Converts the dp radius (10 by default) into a float pixel value for drawing the corners.
        this.host.contentView.cornerRadius =
                PayResultActivity.Util.dpToPxUnrounded(this.host.cornerRadius, this.host.contentView.getContext());
        ViewGroup.LayoutParams layoutParams6 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inserts the indicator view that setStyle stored in this dialog's contentView field.
        this.host.indicatorFrame.addView(this.contentView, layoutParams6);
        if (this.indicator != null) {
            // Only indicators that accept progress are reset. A SpinnerImageView fills only the
            // listener role, so it skips this step.
            this.indicator.setProgress(0);
        }
        if (this.listener != null) {
            // animateSpeed is the speed multiplier.
            this.listener.setSpeed(this.host.animateSpeed);
        }
        // Applies a message set before creation, when titleView did not yet exist.
        if (this.host.message != null) {
            this.host.titleView.setText(this.host.message);
            this.host.titleView.setVisibility(View.VISIBLE);
        }
    }

}
