/*
 * Lists the help FAQ entries in the grid provided by BaseListableFragment. setupData waits 100 ms
 * through AsyncUtils, then builds fourteen FAQ items from string resources looked up by name and
 * read as HTML. It then sets a FAQAdapter over them. Column count and layout come from resources
 * through the base class getters.
 */
package com.ixbevio.ui.fragments.children.help;

import android.content.Context;
import android.os.Bundle;

import com.ixbevio.R;
import com.ixbevio.models.children.FAQ;
import com.ixbevio.ui.adapters.children.FAQAdapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.AsyncUtils;
import com.ixbevio.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * Uso: 
 *   Como vista de lista en la Ayuda.
 */
public class FAQFragment extends BaseListableFragment {

    /* ==================================================================================
     * Constructor
     * ================================================================================== */

    /**
     * Construye una instancia de la vista actual.
     */
    public static FAQFragment newInstance() {
        FAQFragment fragment = new FAQFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /* ==================================================================================
     * Setup
     * ================================================================================== */

    /**
     * Configura la vista.
     */
    @Override
    protected void setup() {
        setTitle(R.string.faqs_title);
        super.setup();
    }

    /**
     * Configura todos los elementos hacia la vista.
     */
    @Override
    protected void setupData() {
        // The context is captured before the delay, so the delayed runnable reads strings from it.
        final Context context = getContext();
        // The list is built and the adapter set only after the 100 ms delay, not during setup
        // itself.
        AsyncUtils.delay(100L, new Runnable() {
            @Override
            public void run() {
                List<FAQ> list = new ArrayList<>();
                // The count is fixed at 14. Title and description resources for faq_1 through
                // faq_14 must all exist, and adding an entry means raising this number.
                int count = 14;
                for (int i = 1; i <= count; i++) {
                    // Resource names are built by concatenation; for example, i = 3 gives
                    // "faq_3_title" and "faq_3_description". The strings are looked up by name,
                    // not by generated id.
                    CharSequence title = ResourcesUtils.getStringHtml(context, "faq_" + i + "_title");
                    CharSequence description = ResourcesUtils.getStringHtml(context, "faq_" + i + "_description");
                    FAQ faq = new FAQ(title, description);
                    list.add(faq);
                }

                // Items keep resource order, 1 through 14, in the adapter.
                FAQ[] data = list.toArray(new FAQ[list.size()]);
                FAQAdapter adapter = new FAQAdapter(context, data);
                setAdapter(adapter);
            }
        });
    }

    /* ==================================================================================
     * Getters
     * ================================================================================== */

    @Override
    protected int getColumnCount() {
        // The number of grid columns is read from an integer resource.
        return ResourcesUtils.getInteger(getContext(), R.integer.faqs_column_count);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_faqs;
    }
}
