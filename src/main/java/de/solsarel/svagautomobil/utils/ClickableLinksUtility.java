/*
 * Turns one occurrence of a word inside a string resource into a link that starts a given
 * activity. A helper finds the n-th occurrence of a substring.
 */
package de.solsarel.svagautomobil.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ClickableLinksUtility {
	public static void addClickableText(
			final Context context,
			TextView view,
			int stringResId,
			String wordToSpan,
			final Class activityToStart,
			int occurrence) {

		SpannableStringBuilder s = new SpannableStringBuilder();
		String infoText = context.getResources().getString(stringResId);
		s.append(infoText);


		int startPosition = 0;

		// Any nonzero occurrence selects the second match; zero selects the first.
		if (occurrence != 0) {
			startPosition = nthIndexOf(infoText, wordToSpan, 2);
		} else {
			startPosition = infoText.indexOf(wordToSpan);
		}

		int endPosition = startPosition+wordToSpan.length();

		s.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				context.startActivity(new Intent(context, activityToStart));
			}
		}, startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		view.setText(s);
		// LinkMovementMethod makes the text view pass taps to the clickable span.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setLinkTextColor(Color.BLUE);
	}

	/**
	 * Each search starts one past the previous match, so matches may overlap: in "aaa", searching
	 * for "aa" with n=2 gives 1. An n of 1 or less returns the first match, and fewer than n
	 * matches returns -1.
	 */
	public static int nthIndexOf(String text, String needle, int n) {
		int idx = text.indexOf(needle);
		if (idx == -1) {
			return -1;
		} else {
			for (int i = 1; i < n; i++) {
				idx = text.indexOf(needle, idx+1);
				if (idx == -1) {
					return -1;
				}
			}
			return idx;
		}
	}
}
