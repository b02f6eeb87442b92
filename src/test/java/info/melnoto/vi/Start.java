/*
 * Launches the app through its launcher entry under Robolectric, feeds one spoken phrase through
 * the editor's Speak flow and draws the resulting window to a PNG. The recognizer entry has to be
 * registered before the activity is built, because the editor's key row only shows when a speech
 * recognizer resolves. VoiceInputActivityTest shares the two static helpers and uses them for
 * every speech case.
 */
package info.melnoto.vi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android's launcher does, speaks one phrase through a stand-in recognizer and
 * writes the screen to target/start.png. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		registerRecognizer(app);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolving the class instead of naming it lets the test start whichever activity the
		// manifest marks as the launcher.
		ActivityInfo info = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
		launch.setClassName(info.packageName, info.name);
		// setup() takes the activity through create, start and resume, so its views exist before
		// the Speak click.
		Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();

		speak(activity, "hello world");
		// Runs the main looper's pending work so the spoken text is laid out before the window is
		// drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The editor's screen: " + png.getAbsolutePath());
	}

	/** Taps Speak and hands the recognizer's matches back; returns the recognizer's intent. */
	static Intent speak(Activity activity, String... matches) {
		activity.findViewById(R.id.voiceinput_speak).performClick();
		// The click starts the recognizer for a result; this takes that request so the reply below
		// can be matched to it.
		Intent asked = shadowOf(activity).getNextStartedActivity();
		Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList(matches)));
		// Delivers RESULT_OK with the matches list to the activity's onActivityResult, the way a
		// recognizer returns its matches.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, spoken);
		return asked;
	}

	/** A stand-in speech recognizer entry, so that the key row shows. */
	static void registerRecognizer(Application app) {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		recognizer.activityInfo.name = "recognizer.Speech";
		// Any intent with the speech recognition action now resolves to this entry, which is what
		// the editor checks before showing its keys.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
	}
}
