/*
 * Helpers that style text in TextViews. The apply overloads fill in defaults and end in the
 * five-argument apply, which sets the text, an optional colour and a typeface from getTypeface.
 * getTypeface loads asset fonts by FONT_* index and keeps them in a SparseArray. The underline and
 * highlight word helpers split the text on spaces, wrap the matching tokens in HTML tags and parse
 * the result with Html.fromHtml. The stylizeWords overloads pass defaults down to one method that
 * adds spans over the first occurrence of each word, and the status-bar helpers act only on
 * Lollipop and later.
 */
package com.ixbevio.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.widget.TextView;

import com.ixbevio.ui.widget.TypefaceSpan;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public abstract class AppAppearence {

	private static final String TAG = "AppAppearence";

	/**
	 * These values index FONTS. FONT_NUMBER_LARGE and FONT_NUMBER_SMALL reuse the italic slots, so
	 * for example FONT_NUMBER_LARGE loads "fonts/hind_medium.ttf".
	 */
	public final static int FONT_NORMAL = 0;
	public final static int FONT_BOLD = 1;
	public final static int FONT_ITALIC = 2;
	public final static int FONT_ITALIC_BOLD = 3;
	public final static int FONT_NUMBER_LARGE = FONT_ITALIC;
	public final static int FONT_NUMBER_SMALL = FONT_ITALIC_BOLD;

	public interface Color {
		public final static int Transparent = android.graphics.Color.TRANSPARENT;
		public final static int Black = android.graphics.Color.BLACK;
		public final static int White = android.graphics.Color.WHITE;
	}

	public static void apply(Context context, TextView textView) {
		apply(context, textView, FONT_NORMAL);
	}

	public static void apply(Context context, TextView textView, int type) {
		apply(context, textView, textView.getText(), type);
	}

	public static void apply(Context context, TextView textView, int type, int color) {
		apply(context, textView, textView.getText(), type, color);
	}

	public static void apply(Context context, TextView textView, CharSequence text) {
		apply(context, textView, text, FONT_NORMAL);
	}

	public static void apply(Context context, TextView textView, CharSequence text, int type) {
		apply(context, textView, text, type, -1);
	}

	public static void apply(Context context, TextView textView, CharSequence text, int type, int color) {
		// The typeface is read before the text changes, so getTypeface can fall back to it when
		// the requested font cannot be loaded.
		Typeface originalTypeface = textView.getTypeface();
		textView.setText(text);
		// -1 means keep the current colour; the shorter overloads pass it.
		if (color != -1) {
			textView.setTextColor(color);
		}
		Typeface typeface = getTypeface(context, type, originalTypeface);
		if (typeface != null) {
			textView.setTypeface(typeface);
		}
	}

	public static final String FONT_NAME_REGULAR = "helveticaneue_regular.ttf";
	public static final String FONT_NAME_BOLD = "helveticaneue_bold.ttf";
	public static final String FONT_NAME_ITALIC = "hind_medium.ttf";
	public static final String FONT_NAME_ITALIC_BOLD = "hind_regular.ttf";

	/**
	 * The entry order must match the FONT_* constants: 0 regular, 1 bold, 2 italic, 3 italic bold.
	 */
	private static final String[] FONTS = { "fonts/" + FONT_NAME_REGULAR, "fonts/" + FONT_NAME_BOLD, "fonts/" + FONT_NAME_ITALIC, "fonts/" + FONT_NAME_ITALIC_BOLD, };

	/**
	 * Keyed by font type; entries are never removed, so a loaded font is reused for the life of
	 * the process.
	 */
	private static SparseArray<Typeface> cacheTypeface = new SparseArray<Typeface>();

	public static Typeface getTypeface(Context context, int type) {
		// The fallback is the regular font, itself loaded through the cache, so an unknown type
		// such as 7 yields FONT_NORMAL's typeface, or null if that fails too.
		return getTypeface(context, type, getTypeface(context, FONT_NORMAL, null));
	}

	public static Typeface getTypeface(Context context, int type, Typeface originalTypeface) {
		try {
			// The cache is checked before the range. Only loads that succeed are stored, so a
			// failed load returns originalTypeface now and is tried again on the next call.
			Typeface typeface = cacheTypeface.get(type);
			if (typeface != null) {
				return typeface;
			} else if (type < 0 || type >= FONTS.length) {
				return originalTypeface;
			}
			// Example: the first call with type 1 loads "fonts/helveticaneue_bold.ttf", and later
			// calls with 1 get that same Typeface from the cache.
			typeface = Typeface.createFromAsset(context.getAssets(), AppAppearence.FONTS[type]);
			if (typeface == null) {
				return originalTypeface;
			}
			cacheTypeface.append(type, typeface);
			return typeface;
		} catch (Exception ex) {
			AppLog.e(TAG, "Could not get typeface for type " + type, ex);
			return originalTypeface;
		}
	}

	public static void underlineWordsStartsWith(TextView textView) {
		underlineWordsStartsWith(textView, "@");
	}

	public static void underlineWordsStartsWith(TextView textView, String startsWith) {
		String text = textView.getText().toString();
		if (text.isEmpty()) {
			return;
		}
		List<String> words = new ArrayList<String>();
		// Splitting on single spaces keeps punctuation attached, so "@ana," counts as a word, and
		// words separated only by a newline form one token.
		String[] items = text.split(" ");
		if (items.length == 0) {
			return;
		}
		for (String item : items) {
			if (item.startsWith(startsWith)) {
				words.add(item);
			}
		}
		if (words.isEmpty()) {
			return;
		}
		underlineWords(textView, words.toArray(new String[words.size()]));
	}

	public static void underlineWords(TextView textView, String... words) {
		textView.setText(underlineWords(textView.getText().toString(), words));
	}

	public static CharSequence underlineWords(String text, String... words) {
		for (String word : words) {
			text = text.replace(word, "<u>" + word + "</u>");
		}

		return Html.fromHtml(text);
	}

	public static void highlightWordsStartsWith(TextView textView) {
		highlightWordsStartsWith(textView, "@");
	}

	public static void highlightWordsStartsWith(TextView textView, String startsWith) {
		String text = textView.getText().toString();
		if (text.isEmpty()) {
			return;
		}
		List<String> words = new ArrayList<String>();
		String[] items = text.split(" ");
		if (items.length == 0) {
			return;
		}
		for (String item : items) {
			if (item.startsWith(startsWith)) {
				words.add(item);
			}
		}
		if (words.isEmpty()) {
			return;
		}
		highlightWords(textView, words.toArray(new String[words.size()]));
	}

	public static void highlightWords(TextView textView, String... words) {
		textView.setText(highlightWords(textView.getText().toString(), words));
	}

	/**
	 * Works like underlineWords but with <b> tags, so the matches render bold.
	 */
	public static CharSequence highlightWords(String text, String... words) {
		for (String word : words) {
			text = text.replace(word, "<b>" + word + "</b>");
		}

		return Html.fromHtml(text);
	}

	public static CharSequence underline(Context context, CharSequence content) {
		// The content is passed as its own only word, so the span covers the whole text from 0 to
		// its length.
		return stylizeWords(context, content, -1, -1, false, true, new CharSequence[] { content });
	}

	public static CharSequence highlight(Context context, CharSequence content) {
		return stylizeWords(context, content, -1, -1, true, false, new CharSequence[] { content });
	}

	/**
	 * These overloads only supply defaults: -1 for colour and type, false for bold and underline.
	 * Each one ends in the seven-argument stylizeWords.
	 */
	public static CharSequence stylizeWords(Context context, CharSequence content, int color, CharSequence... words) {
		return stylizeWords(context, content, color, false, false, words);
	}

	public static CharSequence stylizeWords(Context context, CharSequence content, boolean bold, CharSequence... words) {
		return stylizeWords(context, content, bold, false, words);
	}

	public static CharSequence stylizeWords(Context context, CharSequence content, boolean bold, boolean underline, CharSequence... words) {
		return stylizeWords(context, content, -1, bold, underline, words);
	}

	public static CharSequence stylizeWords(Context context, CharSequence content, int color, int type, CharSequence... words) {
		return stylizeWords(context, content, color, type, false, false, words);
	}

	public static CharSequence stylizeWords(Context context, CharSequence content, int color, boolean bold, CharSequence... words) {
		return stylizeWords(context, content, color, bold, false, words);
	}

	public static CharSequence stylizeWords(Context context, CharSequence content, int color, boolean bold, boolean underline, CharSequence... words) {
		return stylizeWords(context, content, color, -1, bold, underline, words);
	}

	public static CharSequence stylizeWords(Context context, CharSequence content, int color, int type, boolean bold, boolean underline, CharSequence... words) {
		String text = content.toString();
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		for (CharSequence word : words) {
			// Only the first occurrence of each word is styled, and a word that is not found is
			// skipped. Example: in "Give 10 coins", "10" is found at 5, so its spans cover 5 to 7.
			int pos = text.indexOf(word.toString());
			if (pos >= 0) {
				// With type -1 no TypefaceSpan is added; any other value goes to TypefaceSpan
				// unchanged.
				if (type != -1) {
					TypefaceSpan typefaceSpan = new TypefaceSpan(type);
					builder.setSpan(typefaceSpan, pos, pos + word.length(), 0);
				}
				if (color != -1) {
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
					builder.setSpan(colorSpan, pos, pos + word.length(), 0);
				}
				if (bold) {
					builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), pos, pos + word.length(), 0);
				}
				if (underline) {
					builder.setSpan(new UnderlineSpan(), pos, pos + word.length(), 0);
				}
			}
		}

		return builder;
	}

	/**
	 * Fully transparent. It is one instance shared by every caller.
	 */
	public static final Drawable EmptyDrawable = new ColorDrawable(Color.Transparent);

	public static CharSequence toHtml(String content) {
		return Html.fromHtml(content);
	}

	@SuppressLint("InlinedApi")
	public static int getStatusBarColor(Activity activity) {
		// A null activity or a platform older than Lollipop gives 0, which is also the transparent
		// colour value.
		if (activity == null) {
			return 0;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return activity.getWindow().getStatusBarColor();
		}
		return 0;
	}

	public static void setStatusBarColor(Activity activity, int color) {
		if (activity == null) {
			return;
		}
		// Older platforms ignore the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(color);
		}
	}

}
