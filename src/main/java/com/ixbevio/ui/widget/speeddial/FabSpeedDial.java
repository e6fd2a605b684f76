package com.ixbevio.ui.widget.speeddial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A floating action button that opens a menu of small buttons above it. A click on the main
 * button opens or closes the menu; each visible item of the FabSpeedDialMenu becomes a mini
 * button (with the item's id and icon) and, when the item has a title, a label beside it. A click
 * on an item closes the menu, then tells the item click listeners. Each open or close tells the
 * state change listeners.
 */
public class FabSpeedDial extends LinearLayout {

    public interface OnStateChangeListener {
        void onStateChange(boolean isMenuOpen);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(ImageView fab, TextView label, int itemId);
    }

    private final LinearLayout menuLayout;
    private final FloatingActionButton mainFab;
    private final List<OnStateChangeListener> stateChangeListeners = new ArrayList<>();
    private final List<OnMenuItemClickListener> menuItemClickListeners = new ArrayList<>();
    private FabSpeedDialMenu menu;
    private boolean menuOpen;

    public FabSpeedDial(Context context) {
        this(context, null);
    }

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        setGravity(Gravity.END);

        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(VERTICAL);
        menuLayout.setGravity(Gravity.END);
        menuLayout.setVisibility(GONE);
        addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mainFab = new FloatingActionButton(context);
        mainFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuOpen(!menuOpen);
            }
        });
        addView(mainFab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public FloatingActionButton getMainFab() {
        return mainFab;
    }

    /**
     * Replaces the menu's buttons; an open menu stays open.
     */
    public void setMenu(FabSpeedDialMenu menu) {
        this.menu = menu;
        menuLayout.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                menuLayout.addView(createItemView(item));
            }
        }
    }

    public void addOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListeners.add(listener);
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    private View createItemView(MenuItem item) {
        final Context context = getContext();
        final int itemId = item.getItemId();

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);

        TextView label = null;
        if (!TextUtils.isEmpty(item.getTitle())) {
            label = new TextView(context);
            label.setText(item.getTitle());
            label.setTextColor(Color.DKGRAY);
            int padding = dp(8);
            label.setPadding(padding, padding / 2, padding, padding / 2);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(4));
            label.setBackground(background);
            row.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        // The mini button takes the item's id, and is centred over the main button.
        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setSize(FloatingActionButton.SIZE_MINI);
        fab.setId(itemId);
        fab.setImageDrawable(item.getIcon());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(8), 0, dp(8), dp(8));
        row.addView(fab, params);

        final FloatingActionButton itemFab = fab;
        final TextView itemLabel = label;
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuOpen(false);
                for (OnMenuItemClickListener listener : new ArrayList<>(menuItemClickListeners)) {
                    listener.onMenuItemClick(itemFab, itemLabel, itemId);
                }
            }
        };
        fab.setOnClickListener(click);
        if (label != null) label.setOnClickListener(click);
        return row;
    }

    private void setMenuOpen(boolean open) {
        if (menuOpen == open) return;
        menuOpen = open;
        if (open) {
            menuLayout.setAlpha(0f);
            menuLayout.setVisibility(VISIBLE);
            menuLayout.animate().alpha(1f).setDuration(200);
        } else {
            menuLayout.animate().cancel();
            menuLayout.setVisibility(GONE);
        }
        for (OnStateChangeListener listener : new ArrayList<>(stateChangeListeners)) {
            listener.onStateChange(open);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

}
