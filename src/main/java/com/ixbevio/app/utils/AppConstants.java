/*
 * Holds the app-wide fixed values: one shared Gson with custom JSON forms for booleans, dates and
 * several enum types, the fragment animation sets, and groups of constants for friends, the
 * lockscreen, login providers, POC wallet data, user profile fields and donation amounts. The
 * nested interfaces act only as namespaces, since their fields are implicitly public, static and
 * final. GSON is built once when this class is initialized, and DefaultFrequency when Lockscreen
 * is first used.
 */
package com.ixbevio.app.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixbevio.R;
import com.ixbevio.models.children.Achievement;
import com.ixbevio.models.children.Campaign;
import com.ixbevio.models.children.Field;
import com.ixbevio.models.children.Game;
import com.ixbevio.models.children.Gift;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.models.enums.Frequency;
import com.ixbevio.models.enums.Operator;
import com.ixbevio.utils.json.AchievementConditionTypeDeserializer;
import com.ixbevio.utils.json.AchievementConditionTypeSerializer;
import com.ixbevio.utils.json.BooleanDeserializer;
import com.ixbevio.utils.json.BooleanSerializer;
import com.ixbevio.utils.json.CampaignTypeDeserializer;
import com.ixbevio.utils.json.CampaignTypeSerializer;
import com.ixbevio.utils.json.DateDeserializer;
import com.ixbevio.utils.json.DateSerializer;
import com.ixbevio.utils.json.DeviceOperatorDeserializer;
import com.ixbevio.utils.json.DeviceOperatorSerializer;
import com.ixbevio.utils.json.FieldTypeDeserializer;
import com.ixbevio.utils.json.FieldTypeSerializer;
import com.ixbevio.utils.json.GameTypeDeserializer;
import com.ixbevio.utils.json.GameTypeSerializer;
import com.ixbevio.utils.json.GiftStatusDeserializer;
import com.ixbevio.utils.json.GiftStatusSerializer;
import com.ixbevio.utils.json.GiftTypeDeserializer;
import com.ixbevio.utils.json.GiftTypeSerializer;
import com.ixbevio.utils.json.TransactionTypeDeserializer;
import com.ixbevio.utils.json.TransactionTypeSerializer;

import java.util.Date;

/**
 * Declared abstract so it cannot be instantiated directly. Every member is static and is reached
 * through the class name.
 */
public abstract class AppConstants {

    /**
     * Shared by every request, response and stored model. Each type with its own JSON form has
     * its serializer and deserializer registered here. Null fields are left out.
     */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, new BooleanSerializer())
            .registerTypeAdapter(Boolean.class, new BooleanDeserializer())
            .registerTypeAdapter(Date.class, new DateSerializer())
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .registerTypeAdapter(Campaign.Type.class, new CampaignTypeSerializer())
            .registerTypeAdapter(Campaign.Type.class, new CampaignTypeDeserializer())
            .registerTypeAdapter(Game.Type.class, new GameTypeSerializer())
            .registerTypeAdapter(Game.Type.class, new GameTypeDeserializer())
            .registerTypeAdapter(Gift.Type.class, new GiftTypeSerializer())
            .registerTypeAdapter(Gift.Type.class, new GiftTypeDeserializer())
            .registerTypeAdapter(Gift.Status.class, new GiftStatusSerializer())
            .registerTypeAdapter(Gift.Status.class, new GiftStatusDeserializer())
            .registerTypeAdapter(Achievement.Condition.Type.class, new AchievementConditionTypeSerializer())
            .registerTypeAdapter(Achievement.Condition.Type.class, new AchievementConditionTypeDeserializer())
            .registerTypeAdapter(Operator.class, new DeviceOperatorSerializer())
            .registerTypeAdapter(Operator.class, new DeviceOperatorDeserializer())
            .registerTypeAdapter(Field.Type.class, new FieldTypeSerializer())
            .registerTypeAdapter(Field.Type.class, new FieldTypeDeserializer())
            .registerTypeAdapter(Transaction.Type.class, new TransactionTypeSerializer())
            .registerTypeAdapter(Transaction.Type.class, new TransactionTypeDeserializer())
            .create();

    /**
     * Fragment animations, in the order setCustomAnimations takes them: enter, exit, pop enter
     * (getExitOut) and pop exit (getExitIn).
     */
    public enum Transition {
        /**
         * Pop enter and pop exit reuse the plain fade in and fade out, so going back looks the
         * same as going forward.
         */
        FADE(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out),
        /**
         * The last two resources mirror the first two. Forward, the new fragment slides in from
         * the right and the old one leaves to the left. On a pop, the fragment slides back in from
         * the left and the other leaves to the right.
         */
        SLIDE(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

        private int enterIn;
        private int enterOut;
        /**
         * Set from the third constructor argument. Despite its name, it holds the animation of the
         * fragment coming back in on a pop.
         */
        private int exitOut;
        /**
         * Set from the fourth argument: the animation of the fragment leaving on a pop.
         */
        private int exitIn;

        /**
         * Each argument is copied to the field of the same name, so the third value lands in
         * exitOut and the fourth in exitIn, not in getter order.
         */
        Transition(int enterIn, int enterOut, int exitOut, int exitIn) {
            this.enterIn = enterIn;
            this.enterOut = enterOut;
            this.exitOut = exitOut;
            this.exitIn = exitIn;
        }

        public int getEnterIn() {
            return enterIn;
        }

        public int getEnterOut() {
            return enterOut;
        }

        public int getExitIn() {
            return exitIn;
        }

        public int getExitOut() {
            return exitOut;
        }
    }

    public enum Platform {
        ANDROID
    }

    public abstract interface Friend {
        /**
         * This is a boxed Double of 50, so compare it with equals or unbox it rather than using
         * ==.
         */
        Double BALANCE_FOR_INVITE = 50D;
    }

    public abstract interface Lockscreen {
        /**
         * Computed once, when Lockscreen is first initialized, from Frequency.Every15Min, so a
         * change to that constant's time changes this default.
         */
        Long DefaultFrequency = Frequency.Every15Min.getTime();
    }

    /**
     * Facebook has id 1 and Google has id 2. Both are boxed Longs, so compare them with equals.
     */
    public abstract interface Login {
        public abstract interface Facebook {
            Long Id = 1L;
        }

        public abstract interface Google {
            Long Id = 2L;
        }
    }

    /**
     * Fixed wallet data for the POC mode, as JSON arrays of transactions. None is bundled, so
     * each type answers with an empty list.
     */
    public abstract interface POC {
        /**
         * These are null rather than JSON text, so whatever reads them gets null and must handle
         * that case before any parsing.
         */
        String WalletsCampaignsByDate = null;
        String WalletsFriendsByDate = null;
        String WalletsCoupons = null;
        String WalletsBenefitsByDate = null;
        String WalletsDonationsByDate = null;
    }

    public abstract interface User {
        /**
         * A new balance starts at 0 as a boxed Double.
         */
        Double INITIAL_BALANCE = 0D;

        /**
         * Ids of the user profile fields, sent with each attribute.
         */
        public abstract interface Attribute {
            /**
             * The ids run 1 to 6 in this order and fit the id parameter of Attribute(Long,
             * String).
             */
            Long ID_NAME = 1L;
            Long ID_EMAIL = 2L;
            Long ID_PHONE = 3L;
            Long ID_GENDER = 4L;
            Long ID_BIRTHDAY = 5L;
            Long ID_AVATAR = 6L;
        }
    }

    /**
     * Donation options by balance: up to 50 only the minimum of 10, up to 100 also 50, below 500
     * also 100, and from 500 on the balance rounded down to tens as well.
     */
    public abstract interface Wallet {
        /**
         * The limits rise 50 < 100 < 500. The amount arrays reuse these values: FOR_MID is this
         * minimum plus the first limit, 10 and 50, and FOR_MAX adds the second limit, 100.
         */
        Double DONABLE_MIN_AMOUNT = 10D;
        Double DONABLE_LIMIT_FOR_MIN_AMOUNT = 50D;
        Double DONABLE_LIMIT_FOR_MID_AMOUNT = 100D;
        Double DONABLE_LIMIT_FOR_MAX_AMOUNT = 500D;
        Double[] DONABLE_AMOUNTS_FOR_MID = {10D, 50D};
        Double[] DONABLE_AMOUNTS_FOR_MAX = {10D, 50D, 100D};
    }
}
