/*
 * Binds each cursor row to a list item view. The row's flag picks the colour of the icon, the
 * thumbnail frame and the date strip, and its title, description, publish date and thumbnail file
 * fill the texts and the image. getView moves the shared cursor to the position, then reuses or
 * inflates the row view. It also moves the description view between the root layout and the text
 * layout, depending on whether a thumbnail is shown. The first constructor call computes density
 * factors held in static fields, and notifyDataSetInvalidated requeries the cursor before
 * notifying listeners.
 */
package prireto.samsung.galaxy.noteii;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RTLAdapter extends SimpleCursorAdapter {
	
	public static final int REGULAR_FLAG = 0;
	public static final int IMPORTANT_FLAG = 1;
	public static final int FEATURED_FLAG = 2;
	/**
	 * Static, so the context of the last adapter constructed is the one every instance uses for
	 * resources and system services.
	 */
	private static Context mContext;
	private LayoutInflater li;
	private Cursor cur;
	/**
	 * Computed once per process as 160 divided by the screen's x density, e.g. 320 dpi gives 0.5;
	 * zero means not yet set.
	 */
	private static float dpConversionX = 0;
	private static float dpConversionY = 0;	
	
	public final float THUMBNAIL_SCREEN_PORTION = 4;

	public RTLAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, from, to);
		mContext = context;
		li = LayoutInflater.from(mContext);
		cur = c;
		
		// Computes only while either factor is still zero, so later adapters reuse the first
		// values.
		if (dpConversionX == 0 || dpConversionY == 0) {
			Resources r = mContext.getResources();
			DisplayMetrics metrics = r.getDisplayMetrics();
			dpConversionX = 160 / metrics.xdpi;
			dpConversionY = 160 / metrics.ydpi;
		}
	}

	@Override
	public int getCount() {
		return cur.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Every column read below depends on this move, because the same cursor serves all
		// positions.
		cur.moveToPosition(position);
		if (v == null)
			v = li.inflate(R.layout.item, null);
		int flag = cur.getInt(cur.getColumnIndex("flag"));
		ImageView flag_iv = (ImageView) v.findViewById(R.id.flag);
		ImageView thumbnailFrame = (ImageView) v.findViewById(R.id.thumbnailFrame);
		TextView dateItem = (TextView) v.findViewById(R.id.date);
		Drawable drawable = null;
		Drawable thumbnailFrameDrawable = null;
		// A flag value other than 0, 1 or 2 leaves both drawables null, so the views below are
		// hidden, and it leaves the date strip background untouched.
		switch (flag) {
		case REGULAR_FLAG:
			drawable = mContext.getResources().getDrawable(
					R.drawable.popular_icon_grey);
			thumbnailFrameDrawable = mContext.getResources().getDrawable(
					R.drawable.popular_picframe_grey);
			dateItem.setBackgroundResource(R.drawable.popular_datestrip_grey);
			break;
		case IMPORTANT_FLAG:
			drawable = mContext.getResources().getDrawable(
					R.drawable.popular_icon_orange);
			thumbnailFrameDrawable = mContext.getResources().getDrawable(
					R.drawable.popular_picframe_orange);
			dateItem.setBackgroundResource(R.drawable.popular_datestrip_orange);
			break;
		case FEATURED_FLAG:
			drawable = mContext.getResources().getDrawable(
					R.drawable.popular_icon_green);
			thumbnailFrameDrawable = mContext.getResources().getDrawable(
					R.drawable.popular_picframe_green);
			dateItem.setBackgroundResource(R.drawable.popular_datestrip_green);
			break;
		}

		if (drawable != null) {
			flag_iv.setImageDrawable(drawable);
		} else {
			flag_iv.setVisibility(View.GONE);
		}
		if (thumbnailFrameDrawable!=null) {
			thumbnailFrame.setImageDrawable(thumbnailFrameDrawable);
		} else {
			thumbnailFrame.setVisibility(View.GONE);
		}
		TextView excerpt = (TextView) v.findViewById(R.id.excerpt);
		 excerpt.setTypeface(Drip.fontRoundedBold);
		String title = cur.getString(cur.getColumnIndex("item"));
		excerpt.setText(title);

		// Build.VERSION.SDK holds the API level as a string. Only on level 8 and above is the
		// title passed, with the flag icon, the display, the value 5 and both density factors, to
		// FlowTextHelper.tryFlowText.
		if (Integer.valueOf(Build.VERSION.SDK) >= 8) {
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			FlowTextHelper.tryFlowText(title, flag_iv, excerpt, display,
					5, dpConversionX, dpConversionY);
		}
		TextView description = (TextView) v.findViewById(R.id.description);
		RelativeLayout texts = (RelativeLayout) v.findViewById(R.id.ItemTexts);
		
		//with only 2 children the description is not inside the texts layout yet, so move it below the excerpt
		if (texts.getChildCount() == 2) { 
			RelativeLayout.LayoutParams descriptionParams=new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.FILL_PARENT,
	                RelativeLayout.LayoutParams.FILL_PARENT);
			descriptionParams.addRule(RelativeLayout.BELOW, R.id.excerpt);
			((LinearLayout)v).removeView(description);
			// Index 2 places the description after the two existing children, and the BELOW rule
			// keeps it under the excerpt; the cast requires the row root to be a LinearLayout.
			texts.addView(description,2,descriptionParams);
		}
		
		description.setTypeface(Drip.font);
		TextView date = (TextView) v.findViewById(R.id.date);
		date.setTypeface(Drip.fontBold);
		// Uses the US locale so that English day and month names parse whatever the device
		// language is.
		DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);

		Date datePub = new Date();
		String s = cur.getString(cur.getColumnIndex("post_date"));
		// Drops the last six characters, such as a space, sign and four-digit zone offset, which
		// the pattern does not cover; a value shorter than six characters throws here.
		s = s.substring(0, s.length() - 6);
		try {
			datePub = formatter.parse(s);
		} catch (ParseException e) {
			// An unparseable date falls back to the current time.
			datePub = new Date();
		}

		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(datePub);
		// Calendar months are zero-based, hence the +1. The strip shows month.day.year without
		// zero padding, e.g. MONTH 2 and day 7 give "3.7." followed by the year.
		Integer monthTemp = rightNow.get(Calendar.MONTH) + 1;
		date.setText(monthTemp + "." + rightNow.get(Calendar.DAY_OF_MONTH)
				+ "." + rightNow.get(Calendar.YEAR));

		String desc = cur.getString(cur.getColumnIndex("desc"));
		// The test is true only when "</a>" occurs after position 0, and then only the text after
		// the first "</a>" is kept. Otherwise the first nine characters, the length of
		// "<![CDATA[", are cut, so the value must be at least that long.
		if (desc.indexOf("</a>") + 4 > 4)
			desc = desc.substring(desc.indexOf("</a>") + 4);
		else
			desc = desc.substring("<![CDATA[".length());
		description.setText(desc);

		ImageView thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
		String f = cur.getString(cur
				.getColumnIndex("fileName")); // gets
																// file
																// name
		if (!f.equalsIgnoreCase("None")) // if it's not a dummy image
		{
			// decodeFile returns null for a missing or undecodable file, which takes the
			// placeholder branch below.
			Bitmap bMap = BitmapFactory.decodeFile(splash.THUMBNAIL_PATH + f);
			if (bMap != null) {
				thumbnail.setImageBitmap(bMap);
				thumbnailFrame.setVisibility(View.VISIBLE);
			}
			// decoding failed (e.g. only part of the image was saved), show a placeholder
			else {
				thumbnail
						.setImageResource(R.drawable.popular_placeholder);
				thumbnailFrame.setVisibility(View.GONE);
				
			}
			thumbnail.setVisibility(View.VISIBLE);
		} else if (f.equalsIgnoreCase("None")) {
			// With no thumbnail, both images are hidden. If the description is the third child of
			// the text layout, it goes back to the end of the root layout, undoing the move made
			// above.
			thumbnail.setVisibility(View.GONE);
			thumbnailFrame.setVisibility(View.GONE);
			if (texts.getChildCount() == 3) {
				texts.removeView(description);
				((LinearLayout) v).addView(description);
			}
		}
		return v;
	}

	@Override
	public void notifyDataSetInvalidated() {
		// Requeries first so that getCount, which reads this cursor directly, reports the fresh
		// row count when listeners react.
		cur.requery();
		super.notifyDataSetInvalidated();
	}

}
