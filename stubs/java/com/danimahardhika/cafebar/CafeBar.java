/*
 * Working replacement of the CafeBar library (com.danimahardhika.cafebar), written from the app's calls.
 * A bar at the bottom of the given view (Builder.to) or of the activity's content view that shows an icon,
 * the message and up to two buttons. build() adds it, hidden, to its target, nested as
 * target > holder > card > bar (getView() is the bar); show() makes it visible and, with autoDismiss, removes it
 * after the duration. A button calls its CafeBarCallback and then dismisses the bar. With no view to attach to
 * (the context is not an activity and no target is given), show() shows the message as a Toast.
 */
package com.danimahardhika.cafebar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CafeBar {

    private final Builder mBuilder;
    private final ViewGroup mTarget;
    private final FrameLayout mHolder;
    private final LinearLayout mBar;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    private CafeBar(Builder builder) {
        mBuilder = builder;
        Context context = builder.mContext;
        int padding = dp(context, 12);

        mBar = new LinearLayout(context);
        mBar.setOrientation(LinearLayout.HORIZONTAL);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setPadding(padding, padding, padding, padding);
        mBar.setBackgroundColor(builder.mTheme.getColor());

        if (builder.mIcon != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(builder.mIcon);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24));
            params.rightMargin = padding;
            mBar.addView(icon, params);
        }

        TextView content = new TextView(context);
        content.setText(builder.mContent);
        content.setTextColor(builder.mTheme.getTextColor());
        content.setMaxLines(builder.mMaxLines);
        content.setEllipsize(TextUtils.TruncateAt.END);
        if (builder.mRegular != null) content.setTypeface(builder.mRegular);
        mBar.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        addButton(builder.mNegativeText, builder.mNegativeColor, builder.mOnNegative);
        addButton(builder.mPositiveText, builder.mPositiveColor, builder.mOnPositive);

        FrameLayout card = new FrameLayout(context);
        card.addView(mBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mHolder = new FrameLayout(context);
        mHolder.setFitsSystemWindows(builder.mFitSystemWindow);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (builder.mFloating) {
            int margin = dp(context, 8);
            cardParams.setMargins(margin, margin, margin, margin);
        }
        mHolder.addView(card, cardParams);
        mHolder.setVisibility(View.GONE);

        mTarget = findTarget(builder);
        if (mTarget instanceof FrameLayout) {
            mTarget.addView(mHolder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        } else if (mTarget instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mTarget.addView(mHolder, params);
        } else if (mTarget != null) {
            mTarget.addView(mHolder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addButton(String text, int color, final CafeBarCallback callback) {
        if (text == null) return;
        Context context = mBuilder.mContext;
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color != 0 ? color : mBuilder.mTheme.getTextColor());
        button.setPadding(dp(context, 12), 0, 0, 0);
        if (mBuilder.mBold != null) button.setTypeface(mBuilder.mBold);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onClick(CafeBar.this);
                dismiss();
            }
        });
        mBar.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static ViewGroup findTarget(Builder builder) {
        View view = builder.mTo;
        if (view == null) {
            Context context = builder.mContext;
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) {
                view = ((Activity) context).findViewById(android.R.id.content);
            }
        }
        if (view instanceof ViewGroup) return (ViewGroup) view;
        if (view != null && view.getParent() instanceof ViewGroup) return (ViewGroup) view.getParent();
        return null;
    }

    private static int dp(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * The bar itself: its parent is the card and the card's parent is the holder added to the target.
     */
    public View getView() {
        return mBar;
    }

    public void show() {
        if (mTarget == null) {
            Toast.makeText(mBuilder.mContext, mBuilder.mContent, Toast.LENGTH_LONG).show();
            return;
        }
        // The holder just turns visible, with no slide-in animation, unlike the library, whose bar
        // enters animated as a Snackbar does.
        mHolder.setVisibility(View.VISIBLE);
        mHolder.bringToFront();
        if (mBuilder.mAutoDismiss) {
            mHandler.postDelayed(mDismiss, mBuilder.mDuration);
        }
    }

    public void dismiss() {
        // The holder is removed at once, with no slide-out animation as in the library.
        mHandler.removeCallbacks(mDismiss);
        if (mHolder.getParent() instanceof ViewGroup) {
            ((ViewGroup) mHolder.getParent()).removeView(mHolder);
        }
    }

    public static class Builder {

        private final Context mContext;
        private View mTo;
        private CafeBarTheme mTheme = CafeBarTheme.Custom(0xFF323232);
        private boolean mAutoDismiss = true;
        private boolean mFloating;
        private boolean mFitSystemWindow;
        private int mDuration = 2000;
        private int mMaxLines = 2;
        private Typeface mRegular;
        private Typeface mBold;
        private String mContent = "";
        private int mIcon;
        private String mPositiveText;
        private int mPositiveColor;
        private CafeBarCallback mOnPositive;
        private String mNegativeText;
        private int mNegativeColor;
        private CafeBarCallback mOnNegative;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder to(View view) {
            mTo = view;
            return this;
        }

        public Builder theme(CafeBarTheme theme) {
            mTheme = theme;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            mAutoDismiss = autoDismiss;
            return this;
        }

        public Builder floating(boolean floating) {
            mFloating = floating;
            return this;
        }

        public Builder duration(int duration) {
            mDuration = duration;
            return this;
        }

        public Builder maxLines(int maxLines) {
            mMaxLines = maxLines;
            return this;
        }

        public Builder fitSystemWindow() {
            mFitSystemWindow = true;
            return this;
        }

        /**
         * Font files from the app's assets, looked up as given and under fonts/. A font that does not load is
         * left out.
         */
        public Builder typeface(String regular, String bold) {
            mRegular = font(regular);
            mBold = font(bold);
            return this;
        }

        private Typeface font(String name) {
            for (String path : new String[]{name, "fonts/" + name}) {
                try {
                    return Typeface.createFromAsset(mContext.getAssets(), path);
                } catch (Exception e) {
                }
            }
            return null;
        }

        public Builder content(String content) {
            mContent = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(mContext.getString(contentRes));
        }

        public Builder icon(int iconRes) {
            mIcon = iconRes;
            return this;
        }

        public Builder positiveText(String text) {
            mPositiveText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            mPositiveColor = color;
            return this;
        }

        public Builder onPositive(CafeBarCallback callback) {
            mOnPositive = callback;
            return this;
        }

        public Builder negativeText(String text) {
            mNegativeText = text;
            return this;
        }

        public Builder negativeColor(int color) {
            mNegativeColor = color;
            return this;
        }

        public Builder onNegative(CafeBarCallback callback) {
            mOnNegative = callback;
            return this;
        }

        public CafeBar build() {
            return new CafeBar(this);
        }
    }
}
