/*
 * Spinner-style adapter over all GiftPOC constants, showing each constant's translated HTML
 * string. The closed view uses the BaseAdapter hooks: createHolder finds the title, setup styles
 * it and update sets the text. Dropdown rows are inflated and filled directly in getDropDownView.
 * getItemPositionById turns a stored id into the index to select.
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
import com.ixbevio.models.enums.GiftPOC;
import com.ixbevio.ui.adapters.parents.BaseAdapter;
import com.ixbevio.utils.ResourcesUtils;

public class SettingsGiftAdapter extends BaseAdapter<GiftPOC> {
    public SettingsGiftAdapter(Context context) {
        // Items are GiftPOC.values(), so positions follow the enum's declaration order.
        super(context, R.layout.list_settings_gift, GiftPOC.values());
    }
    @Override
    public View getDropDownView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        Context context = getContext();
        GiftPOC item = getItem(position);

        // A convertView is reused when given; without a holder, the title is looked up and styled
        // on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.list_settings_gift_dropdown, parent, false);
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
        // The view's tag must hold the holder from createHolder, or this cast fails.
        final ViewHolder holder = (ViewHolder) parent.getTag();

        AppAppearence.apply(getContext(), holder.txtTitle, AppAppearence.FONT_NORMAL);
    }

    protected void update(View parent, GiftPOC gift) {
        final ViewHolder holder = (ViewHolder) parent.getTag();

        holder.txtTitle.setText(ResourcesUtils.getStringHtml(getContext(), gift.getTranslation()));
    }

    /**
     * GiftPOC.getById picks the constant, and getPosition returns its index in the list.
     */
    public int getItemPositionById(long id) {
        return getPosition(GiftPOC.getById(id));
    }

    private final static class ViewHolder implements BaseViewHolder {
        public TextView txtTitle;
    }
}
