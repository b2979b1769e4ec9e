/*
 * Builds the text an edit would produce and measures it around its first '.'. Returning "" drops
 * the edit, and null lets it through unchanged.
 */
package pr.paytech.paypocket.android.clases.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit that would leave more digits before the decimal point, or after it, than given.
 */
public class DecimalDigitsInputFilter implements InputFilter {

	private int mDigitsBeforePoint;
	private int mDigitsAfterPoint;

	public DecimalDigitsInputFilter(int pDigitsBeforePoint, int pDigitsAfterPoint) {
		this.mDigitsBeforePoint = pDigitsBeforePoint;
		this.mDigitsAfterPoint = pDigitsAfterPoint;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// With limits 5 and 2 and the text "12.34", typing "5" at the end gives "12.345". That
		// leaves 3 characters after the point, more than 2, so the key is refused. Every character
		// counts, not only digits.
		String lResult = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		int lDotPos = lResult.indexOf('.');
		String lBefore = lDotPos < 0 ? lResult : lResult.substring(0, lDotPos);
		String lAfter = lDotPos < 0 ? "" : lResult.substring(lDotPos + 1);
		if (lBefore.length() > mDigitsBeforePoint || lAfter.length() > mDigitsAfterPoint) {
			return "";
		}
		return null;
	}
}
