/*
 * Builds popup lists and popup menus anchored to a view, and maps their clicks back to array
 * values. PopupBuilder wraps a modal ListPopupWindow fed by a ListAdapter, while MenuBuilder wraps
 * a PopupMenu whose items are added one by one. Both can take a style resource, which wraps the
 * context in a ContextThemeWrapper. The two listener classes turn a clicked position or item id
 * into an index into their array, and pass the matching value to an onItemClick hook meant to be
 * overridden.
 */
package com.ixbevio.utils;

import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.ixbevio.app.utils.AppAppearence;

/**
 * Utils for generic functionality with the App MenuItem.
 */
@SuppressWarnings("All")
public abstract class MenuUtils {
    /**
     * A fluent builder: each setter returns this, and show and hide act on the same
     * ListPopupWindow created in the constructor.
     */
    public static final class PopupBuilder {
        private final Context context;
        private final ListPopupWindow popup;

        public PopupBuilder(Context context, View view) {
            this(context, view, 0);
        }

        public PopupBuilder(Context context, View view, int popupStyleResId) {
            // A style id of 0 means no style, so the context is used as given; otherwise both the
            // stored context and the popup use the wrapped one.
            if (popupStyleResId != 0) {
                context = new ContextThemeWrapper(context, popupStyleResId);
            }

            this.context = context;

            this.popup = new ListPopupWindow(context);
            this.popup.setAnchorView(view);
            // Modal, so the popup takes all touch and key input, and a touch outside it dismisses
            // it.
            this.popup.setModal(true);
        }

        public PopupBuilder setAdapter(ListAdapter adapter) {
            this.popup.setAdapter(adapter);
            return this;
        }

        public PopupBuilder setSize(int width, int height) {
            this.popup.setWidth(width);
            this.popup.setHeight(height);
            return this;
        }

        public PopupBuilder setOnClickCallback(PopupOnItemClickListener<?> callback) {
            this.popup.setOnItemClickListener(callback);
            return this;
        }

        public PopupBuilder setOnDismissCallback(PopupWindow.OnDismissListener callback) {
            this.popup.setOnDismissListener(callback);
            return this;
        }

        public void show() {
            this.popup.show();
        }

        public void hide() {
            this.popup.dismiss();
        }
    }

    public static final class MenuBuilder {
        private final Context context;
        private final PopupMenu popup;

        public MenuBuilder(Context context, View view) {
            this(context, view, 0);
        }

        public MenuBuilder(Context context, View view, int popupStyleResId) {
            // Same rule as PopupBuilder: a non-zero style id wraps the context before the
            // PopupMenu is created.
            if (popupStyleResId != 0) {
                context = new ContextThemeWrapper(context, popupStyleResId);
            }

            this.context = context;
            this.popup = new PopupMenu(context, view);
        }

        public MenuBuilder addItem(int itemId, CharSequence title) {
            return this.addItem(itemId, title, 0);
        }

        public MenuBuilder addItem(int itemId, CharSequence title, int typefaceStyle) {
            // The item id is also used as the sort order, and MenuOnItemClickListener later reads
            // the same id as an index into its array.
            MenuItem item = this.popup.getMenu().add(0, itemId, itemId, title);

            SpannableStringBuilder builder = new SpannableStringBuilder(item.getTitle());
            // The span from AppAppearence.getTypeface covers the whole title. A typefaceStyle of 0
            // is the default used by the two-argument addItem.
            builder.setSpan(AppAppearence.getTypeface(this.context, typefaceStyle), 0, builder.length(), 0);

            item.setTitle(builder);

            return this;
        }

        public MenuBuilder setGravity(int gravity) {
            // PopupMenu.setGravity exists only from API 23 (M); on older versions the call is
            // skipped and the default gravity stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.popup.setGravity(gravity);
            }

            return this;
        }

        public MenuBuilder setOnClickCallback(MenuOnItemClickListener<?> callback) {
            this.popup.setOnMenuItemClickListener(callback);
            return this;
        }

        public MenuBuilder setOnDismissCallback(PopupMenu.OnDismissListener callback) {
            this.popup.setOnDismissListener(callback);
            return this;
        }

        public void show() {
            this.popup.show();
        }
    }

    public static class PopupOnItemClickListener<T> implements AdapterView.OnItemClickListener {
        private transient T[] values;

        public PopupOnItemClickListener(T[] values) {
            this.values = values;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int count = values.length;

            // Positions outside the array are ignored, so rows beyond the last value report
            // nothing.
            if (position >= 0 && position < count) {
                this.onItemClick(view, position, values[position]);
            }
        }

        /**
         * An empty hook; subclasses override it to act on the clicked value.
         */
        public void onItemClick(View view, int position, T value) {
            /* To Override */
        }
    }

    public static class MenuOnItemClickListener<T> implements PopupMenu.OnMenuItemClickListener {
        private transient T[] values;

        public MenuOnItemClickListener(T[] values) {
            this.values = values;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int count = values.length;
            // The item id is read as an index. With values {"a", "b"}, an item added with id 1
            // gives "b", while an item with id 5 is ignored.
            int position = item.getItemId();

            if (position >= 0 && position < count) {
                this.onItemClick(item, position, values[position]);
            }

            // Returns true even when the id is out of range, so the click is always reported as
            // handled.
            return true;
        }

        public void onItemClick(MenuItem item, int position, T value) {
            /* To Override */
        }
    }
}
