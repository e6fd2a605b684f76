/*
 * Supplies the rows for the donate popup, one per donable balance, each showing the balance
 * formatted as money. Views come from list_cause_donate; a holder caches the title view, setup
 * applies its font once, and update writes the balance text, with the currency symbol styled in
 * the yellow color.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.ui.adapters.parents.BaseAdapter;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;

public class CauseDonateAdapter extends BaseAdapter<Double> {

    public CauseDonateAdapter(Context context, Double[] balances) {
        super(context, R.layout.list_cause_donate, balances);
    }

    @Override
    public ViewHolder createHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtTitle = convertView.findViewById(R.id.txt_title);
        return viewHolder;
    }

    @Override
    protected void setup(View convertView) {
        // Reads the holder the base class attached as the view's tag, which createHolder built.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        AppAppearence.apply(getContext(), viewHolder.txtTitle, 2);
    }

    @Override
    protected void update(View convertView, Double balance) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        updateInformation(viewHolder, balance);
    }

    /**
     * Passes the currency symbol as the words to stylize, so only the symbol within the formatted
     * amount takes the color.
     */
    protected void updateInformation(ViewHolder viewHolder, Double balance) {
        Context context = getContext();

        viewHolder.txtTitle.setText(AppAppearence.stylizeWords(
                context,
                NumberUtils.formatBalance(balance), ResourcesUtils.getColor(context, R.color.yellow),
                NumberUtils.currencySymbol()));
    }

    // CLASSES

    private static final class ViewHolder implements BaseAdapter.BaseViewHolder {

        public TextView txtTitle;
    }
}
