/*
 * Shows a list of wallet actions, each as a type icon and a description, and reacts to a row tap
 * according to the action's type. The adapter inflates one row layout per holder and binds the
 * item at each position. The holder's click handler reads the item back by adapter position and
 * hands it to pushDetails. Receive and send actions open an animated dialog over the current
 * screen, and every other type pushes the benefits screen. A static flag drops a second tap while
 * pushDetails runs.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.models.children.Action;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.benefits.BenefitsFragment;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.utils.ResourcesUtils;

public class DigitalWalletAdapter extends BaseRecyclerAdapter<Action, RecyclerView.ViewHolder> {

    // MARK: Variables

    private static boolean isClickable;

    // MARK: Constructor
    // ███████████████████████████████████████████████████████████████████████████████████████████████████████████████████

    public DigitalWalletAdapter(@NonNull Context context, @NonNull Action[] items) {

        super(context, items);
        isClickable = true;
    }


    // MARK: Inherited Methods
    // ███████████████████████████████████████████████████████████████████████████████████████████████████████████████████

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same layout, so viewType is not consulted.
        return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.fragment_digital_wallet_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Holders of any other type are left unbound.
        if(holder instanceof ViewHolder)
            ((ViewHolder) holder).update(this.getItem(position));
    }


    // MARK: Inner Classes
    // ███████████████████████████████████████████████████████████████████████████████████████████████████████████████████

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // MARK: Variables

        private final ImageView imgType;
        private final TextView txtDescription;

        // MARK: Constructor

        ViewHolder(View view) {

            super(view);

            this.imgType = view.findViewById(R.id.img_type);
            this.txtDescription = view.findViewById(R.id.txt_description);

            // Appearance

            AppAppearence.apply(DigitalWalletAdapter.this.context, this.txtDescription, AppAppearence.FONT_NORMAL);

            // Setup

            view.setOnClickListener(this);
        }

        // MARK: Methods

        public void update(Action action) {

            // An action's type is used directly as a drawable resource id. That same value is what
            // pushDetails switches on.
            this.imgType.setImageDrawable(ResourcesUtils.getDrawable(DigitalWalletAdapter.this.context, action.getType()));
            this.txtDescription.setText(action.getDescription());
        }

        // MARK: Events

        @Override
        public void onClick(View view) {

            // The item is looked up by the holder's current adapter position, so a tap acts on
            // whatever item the row shows at that moment.
            Action item = DigitalWalletAdapter.this.getItem(this.getAdapterPosition());

            // While the flag is false, a tap on any row is dropped. A position that yields no item
            // is skipped as well.
            if(DigitalWalletAdapter.isClickable && item != null) {

                DigitalWalletAdapter.isClickable = false;
                this.pushDetails(item);
            }
        }

        // MARK: Private Methods

        private void pushDetails(Action action) {

            // The row's context is cast to MainActivity, so this adapter must be hosted by that
            // activity or the cast throws ClassCastException.
            MainActivity context = (MainActivity) this.itemView.getContext();

            switch(action.getType()) {

                // Receive has no statements of its own and falls through, so receive and send show
                // the same dialog.
                case R.drawable.ic_wallet_receive:

                case R.drawable.ic_wallet_send:

                    FragmentManager fragmentManager = context.getSupportFragmentManager();

                    // The texts come from the wallet dialog string resources, together with a
                    // bundled animation asset and an icon. The callback's submit handler only
                    // dismisses the dialog.
                    DialogFragment dialog = DialogFragment.newInstance(ResourcesUtils.getString(context, R.string.digital_wallet_dialog_title),
                                                                       ResourcesUtils.getString(context, R.string.digital_wallet_dialog_subtitle),
                                                                       null,
                                                                       ResourcesUtils.getString(context, R.string.digital_wallet_dialog_button),
                                                                       "animations/ixbevio.json",
                                                                       R.drawable.ic_pim,
                                                                       new DialogFragment.DialogCallback(fragmentManager) {
                        @Override
                        public void onSubmitTapped() {
                            this.onDismissDialog();
                        }
                    });

                    // The dialog is shown through a new transaction on the activity's support
                    // fragment manager, under the tag "dialog".
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        dialog.show(fragmentTransaction, "dialog");
                    break;

                default:

                    // Any type other than receive or send, including types this switch does not
                    // list, pushes the benefits fragment with a slide transition.
                    context.startFragment(BenefitsFragment.newInstance(), true, AppConstants.Transition.SLIDE);
                    break;
            }

            // The flag is restored as soon as the dialog or fragment has been requested, not when
            // it closes. The lock therefore only covers the synchronous work above.
            DigitalWalletAdapter.isClickable = true;
        }
    }
}
