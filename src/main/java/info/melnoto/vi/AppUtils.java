/*
 * Static helpers that collapse whitespace in text and hand text or a URL to other apps through
 * implicit intents. Each launcher builds an intent and starts it. Any exception it throws is
 * turned into a short toast showing the exception message, so a missing handler never reaches the
 * caller.
 */
package info.melnoto.vi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public final class AppUtils {

    private AppUtils(){}

	public static String normalize( final String text ) {
		// Collapses each run of whitespace to one space, then trims; for example "  a\n\tb "
		// becomes "a b". Null becomes "".
		return text != null ? text.replaceAll( "[\\s]+", " " ).trim() : "";
	}
	public static void startSendActivity(final Context context, final String text) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			// The email MIME type means only apps declaring they accept message/rfc822 are
			// offered.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			// The chooser lets the user pick among matching apps; its title is empty.
			context.startActivity(Intent.createChooser(intent, ""));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public static void startMmsActivity(final Context context, final String text) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// "sms_body" is the extra that messaging apps read as prefilled message text.
			intent.putExtra("sms_body", text);
			intent.setType("vnd.android-dir/mms-sms");
			context.startActivity(Intent.createChooser(intent, ""));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public static void startBrowseActivity(final Context context, final String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// BROWSABLE restricts matches to activities that may be opened from a link.
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setData(Uri.parse(url));
			// If no activity handles the parsed URI, this throws ActivityNotFoundException, shown
			// as a toast below.
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
