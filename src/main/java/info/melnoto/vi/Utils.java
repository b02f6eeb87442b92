/*
 * Android helpers for detecting a speech recognizer, plain-text clipboard access, an ongoing
 * notification that reopens VoiceInputActivity, and saving one text blob to a private file.
 * addNotification and removeNotification use the same id, VI_ID, so the second cancels what the
 * first posted. write and read use the same file, saved.dat. read returns at most 4089 characters
 * of what write stored, and null if the file cannot be opened or reading fails.
 */
package info.melnoto.vi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.text.ClipboardManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

public final class Utils {

    private Utils(){}
	
	/**
	 * A string resource id reused as the notification id; posting and cancelling must use the same
	 * value.
	 */
	private static final int VI_ID = R.string.text_voiceinput;
	private static final String VI_SAVED_DAT = "saved.dat";
	
	public static boolean canSpeak(final Context context) {
		PackageManager pm = context.getPackageManager();
		// Asks which installed activities can handle speech recognition; a null or empty list
		// means none can.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		return (activities != null && activities.size() > 0);
	}

	public static void copyToClipboard(final Context context, final String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
	
	public static boolean hasClipboardText(final Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.hasText();
	}
	
	public static String getFromClipboard(final Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		boolean hasText = clipboard.hasText();
		// Returns null rather than an empty string when the clipboard holds no text.
		return !hasText ? null : clipboard.getText().toString();
	}
	
	public static void addNotification(final Context context) {
		Notification notification = new Notification(R.drawable.icon22, null, 0);
		// Tapping the notification launches VoiceInputActivity; request code and flags are both 0.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context,VoiceInputActivity.class), 0);
		// NO_CLEAR and ONGOING_EVENT stop the user from dismissing it; removeNotification is what
		// takes it away.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		CharSequence contentTitle = context.getText(R.string.app_name);
		CharSequence contentText = context.getText(R.string.text_voiceinput_desc);
		notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(VI_ID, notification);
	}
	
	public static void removeNotification(final Context context) {
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(VI_ID);
	}
	
	public static void write(final Context context, final String data) {
        FileOutputStream fileout = null;
        OutputStreamWriter writer = null;
        try {
        	// Null data writes an empty file.
        	final String bufferedData = data != null ? data : "";
            // Private mode replaces any earlier contents of the file.
            fileout = context.openFileOutput(VI_SAVED_DAT, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(fileout);
            writer.write(bufferedData);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	try {
		        // Closing the writer also closes fileout, so the second close has no further
		        // effect.
		        if ( writer != null ) writer.close();
		        if ( fileout != null ) fileout.close();
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}
        }
	}
	
	public static String read(final Context context) {
		String result = null;
		FileInputStream fileread = null;
		InputStreamReader reader = null;
		BufferedReader buffer = null;
        try {
        	fileread = context.openFileInput(VI_SAVED_DAT);
        	reader = new InputStreamReader(fileread);
        	buffer = new BufferedReader(reader);
            // Fixed buffer size caps the result; any text beyond 4089 characters is dropped.
            char [] chars = new char [4089];
            int count = 0;
        	main: {
	            // Each read fills from offset i and i advances by count. For a 10-character file,
	            // the first read returns 10 (i=10) and the next returns -1, so result holds chars
	            // 0 to 9.
	            for ( int i = 0; i < chars.length; i += count ) {
	                count = buffer.read(chars, i, chars.length-i);
	                if ( count == -1 ) {
	                    result = new String( chars, 0, i );
	                    break main;
	                }
	            }
	            // Reached only when the buffer filled completely before end of file was seen.
	            result = new String( chars );
        	}
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	try {
		        if ( buffer != null ) buffer.close();
		        if ( reader != null ) reader.close();
		        if ( fileread != null ) fileread.close();
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}
        }
        return result;
	}
}
