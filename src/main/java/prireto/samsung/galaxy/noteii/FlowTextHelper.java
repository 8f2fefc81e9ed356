/*
 * Measures the icon, turns its width plus padding into a left margin, and turns its height into a
 * count of title lines. It then sets the title text with one LeadingMarginSpan2 over the whole
 * text, so the layout indents that many first lines and later lines start at the left edge.
 */
package prireto.samsung.galaxy.noteii;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

//lets a title flow around the icon beside it: the lines next to the icon start after it
public class FlowTextHelper {

	public static void tryFlowText(String text, View icon, TextView title, Display display,
			int padding, float dpX, float dpY) {
		icon.measure(display.getWidth(), display.getHeight());
		// Example: an icon 48 px wide with padding 8 and dpX 1 gives a margin of 56.
		int margin = icon.getMeasuredWidth() + (int) (padding / dpX);
		float lineHeight = title.getPaint().getFontSpacing();
		// Example: an icon 50 px high with a font spacing of 20 gives ceil(2.5) = 3 lines; a
		// zero-height icon still gives 1.
		int lines = Math.max((int) Math.ceil(icon.getMeasuredHeight() / lineHeight), 1);
		SpannableString flowing = new SpannableString(text);
		flowing.setSpan(new IconMargin(lines, margin), 0, flowing.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		title.setText(flowing);
	}

	static class IconMargin implements LeadingMarginSpan.LeadingMarginSpan2 {
		private final int lines;
		private final int margin;

		IconMargin(int lines, int margin) {
			this.lines = lines;
			this.margin = margin;
		}

		public int getLeadingMargin(boolean first) {
			// first is true for the lines counted by getLeadingMarginLineCount, so only those
			// lines get the margin.
			return first ? margin : 0;
		}

		public int getLeadingMarginLineCount() {
			return lines;
		}

		/**
		 * Draws nothing, because the icon is a separate view beside the title.
		 */
		public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
				int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
		}
	}
}
