/*
 * Turns a Transaction into the pieces shown on screen: title, highlighted description, icon,
 * ticket letter, image address, color and a signed amount. Most methods either switch on
 * Transaction.Type or build a resource name from a prefix plus the type's string form. They then
 * resolve that name through ResourcesUtils, whose fallbacks cover types with no matching resource.
 * Amounts are formatted by NumberUtils.
 */
package com.ixbevio.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Campaign;
import com.ixbevio.models.children.Cause;
import com.ixbevio.models.children.Tier;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.models.children.User;

public abstract class TransactionUtils {

    private static final Double ZERO = 0.0d;

    public static String getTitleByType(Context context, Transaction.Type type) {
        // A null type gives a name ending in "null", which normally has no resource, so the
        // "UNKNOWN " default is returned.
        return ResourcesUtils.getString(context, "transaction_title_type_" + type, "UNKNOWN ");
    }

    public static CharSequence getDescriptionByType(Context context, Transaction transaction) {
        String item = null;

        if(transaction.getType() != null) {
            switch (transaction.getType()) {
                case COUPONS:
                    // Coupons prefer the tier's tierDescription, then its description. The benefit
                    // title is used only when there is no tier, so a tier with both descriptions
                    // null leaves item null.
                    Tier tier = transaction.getTier();

                    if(tier != null) {
                        if (tier.getTierDescription() != null)
                            item = tier.getTierDescription();
                        else
                            item = tier.getDescription();

                    } else if (transaction.getBenefit() != null){
                        item = transaction.getBenefit().getTitle();
                    }

                    break;

                case DONATIONS:
                    if(transaction.getCause() != null)
                        item = transaction.getCause().getTitle();

                    break;

                case BENEFITS:
                    if(transaction.getBenefit() != null)
                        item = transaction.getBenefit().getTitle();

                    break;

                case FRIENDS:
                    if (transaction.getFriend() != null) {
                        item = transaction.getFriend().getName();
                    }
                    break;

                default:
                    // Every type without its own case is described by the campaign's getBestTitle.
                    if (transaction.getCampaign() != null)
                        item = transaction.getCampaign().getBestTitle();
            }
        }

        // The type-specific template receives item as %1$s; its default "%1$s" means a missing
        // template shows the bare item. Each space-separated word of item is then highlighted, so
        // "Free Coffee" highlights "Free" and "Coffee". A null item, including one caused by a
        // null type, selects the default description instead.
        return (item == null)
                ? ResourcesUtils.getString(context, "transaction_description_type_default")
                : AppAppearence.highlightWords(ResourcesUtils.getString(context, "transaction_description_type_" + transaction.getType(), "%1$s", item), item.split(" "));
    }

    public static Drawable getImageTypeByType(Context context, Transaction.Type type) {
        return ResourcesUtils.getDrawable(context, "ic_transaction_" + type);
    }

    public static String getLetterTypeByType(Context context, Transaction.Type type) {
        return ResourcesUtils.getString(context, "transaction_ticket_type_" + type);
    }

    /**
     * Only campaigns use isThumbnail, to pick a thumbnail; the other helpers ignore it and return
     * the same image. A null type returns null.
     */
    public static String getImageByType(Transaction transaction, boolean isThumbnail) {
        if (transaction.getType() != null) {
            switch (transaction.getType()) {
                case FRIENDS:
                    return getImageByTypeFriends(transaction, isThumbnail);

                case DONATIONS:
                    return getImageByTypeDonations(transaction, isThumbnail);

                case BENEFITS:
                case COUPONS:
                    return getImageByTypeBenefits(transaction, isThumbnail);

                default:
                    return getImageByTypeCampaign(transaction, isThumbnail);
            }
        }

        return null;
    }

    public static String getImageByTypeFriends(Transaction transaction, boolean isThumbnail) {
        User friend = transaction.getFriend();

        if(friend != null)
            return friend.getAvatar();

        return null;
    }

    public static String getImageByTypeDonations(Transaction transaction, boolean isThumbnail) {
        Cause cause = transaction.getCause();

        if(cause != null)
            return cause.getImage();

        return null;
    }

    public static String getImageByTypeBenefits(Transaction transaction, boolean isThumbnail) {
        Benefit benefit = transaction.getBenefit();

        if(benefit != null)
            return benefit.getImage();

        return null;
    }

    public static String getImageByTypeCampaign(Transaction transaction, boolean isThumbnail) {
        Campaign campaign = transaction.getCampaign();

        if(campaign != null)
            return isThumbnail
                    ? campaign.getImageThumbnail()
                    : campaign.getImage();

        return null;
    }

    // Left-pads the number with zeros to ten digits and separates every character with a space
    public static String getNumber(Long number) {
        String digits = number.toString();
        int length = digits.length();

        // For example, 12345 is padded to "0000012345". A number with more than ten digits keeps
        // its first ten, and a negative number's minus sign counts as one of the ten characters.
        if (length < 10) {
            int diff = 10 - length;

            for (int i = 0; i < diff; i++)
                digits = "0" + digits;

        } else if (length > 10) {
            digits = digits.substring(0, 10);
        }

        // Splitting on the empty pattern gives one string per character, and join puts them back
        // together with spaces between them.
        return TextUtils.join(" ", digits.split(""));
    }

    public static int getColorByType(Context context, Transaction.Type type) {
        // Types without a case, and a null type, keep colorPrimary. The chosen resource id then
        // goes through the cached color lookup.
        int color = R.color.colorPrimary;

        if (type != null) {
            switch (type) {
                case FRIENDS:
                    color = R.color.red;
                    break;
                case DONATIONS:
                    color = R.color.yellow;
                    break;
                case BENEFITS:
                case COUPONS:
                    color = R.color.blue;
                    break;
            }
        }
        return ResourcesUtils.getColor(context, color);
    }

    public static String getAmount(Transaction transaction) {
        // The sign comes from the type, not from the stored amount: a DONATIONS transaction of 50
        // or of -50 both show "- AR$ 50.00" with the demo setting off. A null type makes the
        // switch in getStatusByType throw NullPointerException, and a null amount fails on
        // unboxing.
        Transaction.Status status = getStatusByType(transaction.getType());
        Double amount = transaction.getAmount();
        String formattedAmount = NumberUtils.formatBalance(Math.abs(amount));

        // Only an amount equal to 0.0 is shown without a sign.
        if (ZERO.equals(amount))
            return formattedAmount;

        if (Transaction.Status.EARNINGS.equals(status))
            return "+ " + formattedAmount;

        return "- " + formattedAmount;
    }

    public static String getAmount(Transaction[] transactions) {
        // Here the sign comes from the total, not from the types. Amounts 100 and -30 sum to 70
        // and show "+ AR$ 70.00", and an empty array sums to 0 and shows no sign.
        Double amount = ZERO;

        for (Transaction transaction : transactions)
            amount += transaction.getAmount();

        String formattedAmount = NumberUtils.formatBalance(Math.abs(amount));

        if (amount > 0)
            return "+ " + formattedAmount;
        if (amount < 0)
            return "- " + formattedAmount;

        return formattedAmount;
    }

    private static Transaction.Status getStatusByType(Transaction.Type type) {
        // Donations, benefits and coupons count as spending; every other type counts as earnings.
        switch (type) {
            case DONATIONS:
            case BENEFITS:
            case COUPONS:
                return Transaction.Status.DEBTS;
            default:
                return Transaction.Status.EARNINGS;
        }
    }

}
