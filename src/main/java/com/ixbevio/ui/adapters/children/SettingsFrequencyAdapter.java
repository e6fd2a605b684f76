/*
 * Spinner-style adapter over all Frequency constants, showing each constant's translated HTML
 * string. The closed view goes through the BaseAdapter holder hooks: createHolder finds the title
 * view, setup styles it and update sets its text. Dropdown rows are built directly in
 * getDropDownView from a separate layout. getItemPositionByFrequencyTime maps a stored time value
 * back to the index to select.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.models.enums.Frequency;
import com.ixbevio.ui.adapters.parents.BaseAdapter;
import com.ixbevio.utils.ResourcesUtils;

public class SettingsFrequencyAdapter extends BaseAdapter<Frequency> {
    public SettingsFrequencyAdapter(Context context) {
        // Items are Frequency.values(), so list positions follow the enum's declaration order.
        super(context, R.layout.list_settings_frequency, Frequency.values());
    }
    @Override
    public View getDropDownView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        Context context = getContext();
        Frequency item = getItem(position);

        // A convertView is reused when given. Dropdown rows keep no holder, so the title view is
        // looked up and styled on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.list_settings_frequency_dropdown, parent, false);
        }

        TextView txtTitle = view.findViewById(R.id.txt_title);
        AppAppearence.apply(context, txtTitle, ResourcesUtils.getStringHtml(context, item.getTranslation()), AppAppearence.FONT_NORMAL);

        return view;
    }

    @Override
    public ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();

        holder.txtTitle = view.findViewById(R.id.txt_title);

        return holder;
    }


    @Override
    protected void setup(View parent) {
        // The view's tag must be the holder returned by createHolder, or this cast fails.
        final ViewHolder holder = (ViewHolder) parent.getTag();

        AppAppearence.apply(getContext(), holder.txtTitle, AppAppearence.FONT_NORMAL);
    }

    @Override
    protected void update(View parent, Frequency frequency) {
        final ViewHolder holder = (ViewHolder) parent.getTag();

        holder.txtTitle.setText(ResourcesUtils.getStringHtml(getContext(), frequency.getTranslation()));
    }

    /**
     * Frequency.getByTime picks the constant, and getPosition returns its index among the listed
     * items.
     */
    public int getItemPositionByFrequencyTime(Long frequency) {
        return getPosition(Frequency.getByTime(frequency));
    }

    /**
     * Caches the title view so the setup and update hooks need no view lookup.
     */
    private final static class ViewHolder implements BaseViewHolder {
        public TextView txtTitle;
    }
}
