/*
 * Drives VoiceInputActivity under Robolectric through each user-facing path: the launch extras,
 * speech insertion at the cursor, the typing keys, undo and redo, clipboard buttons and menu
 * items, the sharing and search intents, the help page and the life of the ongoing notification.
 * setUp registers a speech recognizer before every test so the key row is present, and the one
 * test that needs it absent removes it again. Several tests build a second activity after
 * destroying the first, which checks the state the editor keeps between instances: the unfinished
 * text and the last chosen website.
 */
package info.melnoto.vi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSearchManager;

@RunWith(RobolectricTestRunner.class)
public class VoiceInputActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Start.registerRecognizer(app);
	}

	/**
	 * Builds and resumes the editor. A null input leaves EXTRA_INPUT off the intent, so the text
	 * shown is whatever the editor kept from an earlier instance, which several tests rely on.
	 */
	private ActivityController<VoiceInputActivity> launch(String input) {
		Intent intent = new Intent(app, VoiceInputActivity.class);
		if (input != null) {
			intent.putExtra(Intents.EXTRA_INPUT, input);
		}
		return Robolectric.buildActivity(VoiceInputActivity.class, intent).setup();
	}

	private static EditText text(Activity activity) {
		return (EditText) activity.findViewById(R.id.voiceinput_text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Fills a PopupMenu's Menu through the activity's own create and prepare callbacks, in that
	 * order, so the enabled states match the text and clipboard at the moment of the call; call it
	 * again after either changes.
	 */
	private static Menu menu(Activity activity) {
		Menu menu = new PopupMenu(activity, text(activity)).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private ClipboardManager clipboard() {
		return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Test
	public void opensWithTheCallersTitleTextAndHintAndPostsTheNotification() {
		Intent intent = new Intent(app, VoiceInputActivity.class).putExtra(Intents.EXTRA_TITLE, "Note")
				.putExtra(Intents.EXTRA_INPUT, "buy milk").putExtra(Intents.EXTRA_HINT, "What?");
		Activity activity = Robolectric.buildActivity(VoiceInputActivity.class, intent).setup().get();

		assertEquals("Note", ((TextView) activity.findViewById(R.id.voiceinput_title)).getText().toString());
		assertEquals("buy milk", text(activity).getText().toString());
		assertEquals("What?", text(activity).getHint().toString());
		Notification notification = notifications().getAllNotifications().get(0);
		// Only the ongoing flag is checked here; theNotificationReopensTheEditor tests where the
		// notification leads.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertTrue(activity.findViewById(R.id.voiceinput_button_out).isEnabled());
		assertTrue(activity.findViewById(R.id.voiceinput_button_clear).isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.voiceinput_actions).getVisibility());
	}

	@Test
	public void opensEmptyWithTheDefaultTitleAndNoTextControls() {
		Activity activity = launch(null).get();

		assertEquals(activity.getString(R.string.text_voiceinput),
				((TextView) activity.findViewById(R.id.voiceinput_title)).getText().toString());
		assertEquals("", text(activity).getText().toString());
		// With no text, copy and clear are disabled and the actions row is gone.
		assertFalse(activity.findViewById(R.id.voiceinput_button_out).isEnabled());
		assertFalse(activity.findViewById(R.id.voiceinput_button_clear).isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.voiceinput_actions).getVisibility());
	}

	@Test
	public void theBestMatchOfSpeechIsJoinedAndPutInAtTheCursor() {
		Activity activity = launch("<>").get();
		// Cursor between the brackets. The first match "n a s a flies" wins over "nasa flights",
		// and its spaced single letters are joined, so "nasa flies" lands at index 1, giving
		// "<nasa flies>".
		text(activity).setSelection(1);

		Intent asked = Start.speak(activity, "n a s a flies", "nasa flights");

		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
		assertEquals(activity.getString(R.string.text_voiceinput_prompt_speak), asked.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
		assertEquals("<nasa flies>", text(activity).getText().toString());
	}

	@Test
	public void speechReplacesASelectionMadeBackwards() {
		Activity activity = launch("one two three").get();
		// Start 7, end 4 selects "two" with the anchor after the cursor; the spoken "2" must still
		// replace exactly that span.
		text(activity).setSelection(7, 4);

		Start.speak(activity, "2");

		assertEquals("one 2 three", text(activity).getText().toString());
	}

	@Test
	public void speechOfOnlyWhitespaceLeavesTheTextAlone() {
		Activity activity = launch("keep").get();

		Start.speak(activity, " ");

		assertEquals("keep", text(activity).getText().toString());
		// Undo stays hidden, so a whitespace-only match records no insert to undo.
		assertEquals(View.GONE, activity.findViewById(R.id.voiceinput_undo).getVisibility());
	}

	@Test
	public void withoutARecognizerTheKeyRowIsHiddenAndItsKeysDisabled() {
		// Removes the entry that setUp registered, by its package name, before the activity is
		// built.
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), "recognizer");
		Activity activity = launch(null).get();

		assertEquals(View.GONE, activity.findViewById(R.id.voiceinput_keyboard).getVisibility());
		for (int id : new int[] { R.id.voiceinput_speak, R.id.voiceinput_bs, R.id.voiceinput_comma,
				R.id.voiceinput_sp, R.id.voiceinput_period, R.id.voiceinput_lf }) {
			assertFalse(activity.findViewById(id).isEnabled());
		}
	}

	@Test
	public void undoAndRedoTheLastInsertUntilTheUserEdits() {
		Activity activity = launch("a").get();
		View undo = activity.findViewById(R.id.voiceinput_undo);
		View redo = activity.findViewById(R.id.voiceinput_redo);
		// With no selection set, the cursor sits after "a", so "bc" makes "abc" and undo shows for
		// that insert.
		Start.speak(activity, "bc");
		assertEquals(View.VISIBLE, undo.getVisibility());

		undo.performClick();
		assertEquals("a", text(activity).getText().toString());
		assertEquals(View.GONE, undo.getVisibility());
		assertEquals(View.VISIBLE, redo.getVisibility());

		redo.performClick();
		assertEquals("abc", text(activity).getText().toString());
		assertEquals(View.VISIBLE, undo.getVisibility());

		// Any other edit, here the period key, ends the undo history, and both buttons hide.
		click(activity, R.id.voiceinput_period);
		assertEquals(View.GONE, undo.getVisibility());
		assertEquals(View.GONE, redo.getVisibility());
	}

	@Test
	public void keysTypeAtTheCursor() {
		Activity activity = launch("ab").get();
		// Cursor between a and b. Each key inserts at the cursor and moves it past what it typed,
		// so the four keys build ", .\n" before b.
		text(activity).setSelection(1);

		click(activity, R.id.voiceinput_comma);
		click(activity, R.id.voiceinput_sp);
		click(activity, R.id.voiceinput_period);
		click(activity, R.id.voiceinput_lf);
		assertEquals("a, .\nb", text(activity).getText().toString());

		// Backspace with no selection removes the one character before the cursor, here the
		// newline.
		click(activity, R.id.voiceinput_bs);
		assertEquals("a, .b", text(activity).getText().toString());
	}

	@Test
	public void backspaceDeletesASelectionEitherWayAndNothingAtTheStart() {
		Activity activity = launch("abcd").get();
		// Anchor 3, cursor 1 selects "bc" backwards; backspace deletes the whole span, leaving
		// "ad".
		text(activity).setSelection(3, 1);
		click(activity, R.id.voiceinput_bs);
		assertEquals("ad", text(activity).getText().toString());

		// At index 0 nothing lies before the cursor, so the text stays "ad"; the later selection
		// 1..0 then removes "a".
		text(activity).setSelection(0);
		click(activity, R.id.voiceinput_bs);
		assertEquals("ad", text(activity).getText().toString());

		text(activity).setSelection(1, 0);
		click(activity, R.id.voiceinput_bs);
		assertEquals("d", text(activity).getText().toString());
	}

	@Test
	public void clipboardPasteCopyAndClearFromButtonsAndMenu() {
		Activity activity = launch(null).get();
		clipboard().setText("hi");
		Menu menu = menu(activity);
		// Paste depends on the clipboard holding text, copy and clear on the editor holding text,
		// and the editor is empty here.
		assertTrue(menu.findItem(R.id.vi_paste_opt_menu_id).isEnabled());
		assertFalse(menu.findItem(R.id.vi_copy_opt_menu_id).isEnabled());
		assertFalse(menu.findItem(R.id.vi_clear_opt_menu_id).isEnabled());

		// The paste button inserts "hi", then the paste menu item inserts it again at the cursor,
		// giving "hihi".
		click(activity, R.id.voiceinput_button_in);
		shadowOf(activity).clickMenuItem(R.id.vi_paste_opt_menu_id);
		assertEquals("hihi", text(activity).getText().toString());
		menu = menu(activity);
		assertTrue(menu.findItem(R.id.vi_copy_opt_menu_id).isEnabled());
		assertTrue(menu.findItem(R.id.vi_clear_opt_menu_id).isEnabled());

		// Emptying the clipboard first makes the next assertion prove that the copy wrote it.
		clipboard().setText("");
		click(activity, R.id.voiceinput_button_out);
		assertEquals("hihi", clipboard().getText().toString());
		clipboard().setText("");
		shadowOf(activity).clickMenuItem(R.id.vi_copy_opt_menu_id);
		assertEquals("hihi", clipboard().getText().toString());

		click(activity, R.id.voiceinput_button_clear);
		assertEquals("", text(activity).getText().toString());
		// The text is refilled so the clear menu item is tested on non-empty text.
		text(activity).setText("x");
		shadowOf(activity).clickMenuItem(R.id.vi_clear_opt_menu_id);
		assertEquals("", text(activity).getText().toString());
	}

	@Test
	public void anEmptyClipboardOrTextChangesNothing() {
		Activity activity = launch(null).get();
		// With nothing on the clipboard, paste is disabled and the paste button inserts nothing.
		assertFalse(menu(activity).findItem(R.id.vi_paste_opt_menu_id).isEnabled());
		click(activity, R.id.voiceinput_button_in);
		assertEquals("", text(activity).getText().toString());

		// Copy with empty text must not overwrite what the clipboard already holds.
		clipboard().setText("kept");
		click(activity, R.id.voiceinput_button_out);
		assertEquals("kept", clipboard().getText().toString());
	}

	@Test
	public void webSitesOpenTheTextAndRedoRepeatsTheLastSiteAcrossLaunches() {
		ActivityController<VoiceInputActivity> controller = launch("example.com");
		Activity activity = controller.get();
		// The site URL prefixes, indexed like the dialog's titles; the text is appended to them.
		String[] urls = activity.getResources().getStringArray(R.array.dialog_website_urls);

		click(activity, R.id.voiceinput_action_web);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(activity.getResources().getStringArray(R.array.dialog_website_titles), dialog.getItems());
		dialog.clickOnItem(0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(Uri.parse("http://example.com"), opened.getData());

		text(activity).setText("a b");
		click(activity, R.id.voiceinput_action_web);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The text is form-encoded before it is appended, so "a b" becomes "a+b" after prefix 2.
		assertEquals(Uri.parse(urls[2] + "a+b"), shadowOf(activity).getNextStartedActivity().getData());
		click(activity, R.id.voiceinput_action_web_redo);
		assertEquals(Uri.parse(urls[2] + "a+b"), shadowOf(activity).getNextStartedActivity().getData());

		// Destroying and launching again shows that the site choice outlives the activity: redo in
		// the new instance uses site 2 with the new text "c".
		controller.pause().stop().destroy();
		activity = launch("c").get();
		click(activity, R.id.voiceinput_action_web_redo);
		assertEquals(Uri.parse(urls[2] + "c"), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void mailAndTextMessageOpenChoosersCarryingTheText() {
		Activity activity = launch("see you").get();

		click(activity, R.id.voiceinput_action_mail);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("see you", mail.getStringExtra(Intent.EXTRA_TEXT));

		click(activity, R.id.voiceinput_action_text);
		Intent sms = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("see you", sms.getStringExtra("sms_body"));
	}

	/** The system's global search, which Robolectric's search service leaves out. */
	@Implements(SearchManager.class)
	public static class ShadowGlobalSearch extends ShadowSearchManager {
		/**
		 * Returns a fixed component so the editor finds a global search activity to start.
		 */
		@Implementation
		protected ComponentName getGlobalSearchActivity() {
			return new ComponentName("search", "search.Global");
		}
	}

	/**
	 * The shadow above replaces SearchManager's shadow only for this test.
	 */
	@Test
	@Config(shadows = ShadowGlobalSearch.class)
	public void searchHandsTheTextToGlobalSearch() {
		Activity activity = launch("weather").get();

		click(activity, R.id.voiceinput_action_search);

		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, search.getAction());
		assertEquals("weather", search.getStringExtra(SearchManager.QUERY));
	}

	@Test
	public void helpFromTitleOrMenuShowsTheHelpPage() throws Exception {
		Activity activity = launch(null).get();
		// Tapping the title and choosing help from the menu must start the same component.
		click(activity, R.id.voiceinput_title);
		Intent fromTitle = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).clickMenuItem(R.id.vi_help_opt_menu_id);
		Intent fromMenu = shadowOf(activity).getNextStartedActivity();

		assertEquals(WebViewActivity.class.getName(), fromMenu.getComponent().getClassName());
		assertEquals(fromTitle.getComponent(), fromMenu.getComponent());
		assertEquals(Uri.parse("file:///android_asset/vi.html"), fromTitle.getData());
		// Runs the help activity on the intent from the title to check that its WebView loads the
		// asset URI.
		Activity help = Robolectric.buildActivity(WebViewActivity.class, fromTitle).setup().get();
		// setContentView makes the WebView the only child of the content frame.
		WebView page = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/vi.html", shadowOf(page).getLastLoadedUrl());
		// Opening the asset throws if vi.html is not packaged, so the page the URI names must
		// exist.
		help.getAssets().open("vi.html").close();
	}

	@Test
	public void doneAndQuitRemoveTheNotificationAndForgetTheText() {
		ActivityController<VoiceInputActivity> controller = launch("draft");
		// Done finishes the activity. The notification is gone once the activity is destroyed, and
		// a new launch with no input shows that the draft was dropped.
		click(controller.get(), R.id.voiceinput_button_done);
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertEquals(0, notifications().size());
		assertEquals("", text(launch(null).get()).getText().toString());

		controller = launch("draft");
		// Quit from the menu has the same effect as Done.
		shadowOf(controller.get()).clickMenuItem(R.id.vi_quit_opt_menu_id);
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertEquals(0, notifications().size());
	}

	@Test
	public void backKeepsTheTextAndTheNotificationForTheNextLaunch() {
		ActivityController<VoiceInputActivity> controller = launch("draft");

		// Back also finishes, but unlike Done it keeps the notification and the text, which a
		// launch with no input then shows.
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();

		assertEquals(1, notifications().size());
		assertEquals("draft", text(launch(null).get()).getText().toString());
	}

	@Test
	public void useReturnsTheTextAndDiscardCancels() {
		Activity activity = launch("answer").get();
		// Use hands the text back to the caller in EXTRA_INPUT with RESULT_OK; Discard sets
		// RESULT_CANCELED with no data.
		click(activity, R.id.voiceinput_use);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("answer", shadowOf(activity).getResultIntent().getStringExtra(Intents.EXTRA_INPUT));
		assertTrue(activity.isFinishing());

		activity = launch("answer").get();
		click(activity, R.id.voiceinput_discard);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void turningTheScreenKeepsTheText() {
		ActivityController<VoiceInputActivity> controller = launch(null);
		text(controller.get()).setText("typed");

		// recreate() destroys and rebuilds the activity as a configuration change does, so the
		// typed text has to survive without being in the intent, which carried none.
		controller.recreate();

		assertEquals("typed", text(controller.get()).getText().toString());
	}

	@Test
	public void theNotificationReopensTheEditor() throws Exception {
		ActivityController<VoiceInputActivity> controller = launch("draft");
		// Stopped but not destroyed, so the draft and the notification are both still live.
		controller.pause().stop();

		notifications().getAllNotifications().get(0).contentIntent.send();

		// The notification's PendingIntent starts the activity from the application context, so
		// the start is recorded on the application's shadow.
		Intent reopen = shadowOf(app).getNextStartedActivity();
		assertEquals(VoiceInputActivity.class.getName(), reopen.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(VoiceInputActivity.class, reopen).setup().get();
		assertEquals("draft", text(activity).getText().toString());
	}
}
