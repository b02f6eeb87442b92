/*
 * Edits text that comes from speech recognition, the clipboard or small soft keys, and passes it
 * back to a calling activity or on to mail, messaging, search or a browser. Spoken results go from
 * doSpeak through onActivityResult and normalize into handleInput, which snapshots the old text
 * and selection before autoAppendInput inserts the new text and records the result, giving one
 * undo and one redo step. The autoediting flag marks these programmatic edits so afterTextChanged
 * does not throw the snapshots away; any other edit clears them. onPause writes the draft through
 * Utils.write unless doQuit set done, and saves lastUri, which onResume reloads.
 */
package info.melnoto.vi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class VoiceInputActivity extends Activity implements TextWatcher,
		android.view.View.OnClickListener {

	/**
	 * Dialog id passed to showDialog by the web action and matched in onCreateDialog.
	 */
	private static final int DIALOG_WEB = 10;
	/**
	 * Query prefix used by doGoto when the text is not a URL, and by onResume as the default
	 * lastUri.
	 */
	private static final String SEARCH_DEFAULT = "http://www.google.com/search?q=";
	private static final String VI_HELP_URI = "file:///android_asset/vi.html";
	/**
	 * Bundle key shared by onSaveInstanceState and restore.
	 */
	private static final String SAVED_TEXT = "save.text";
	/**
	 * Request code for the recognizer; onActivityResult ignores results carrying any other code.
	 */
	private static final int RC_INPUT = 1;
	private static final String LOG_TAG = "VoiceInputActivity";
	private EditText text;

	/**
	 * Set only by doQuit and cleared by the back key and onResume; onPause reads it to decide
	 * whether to keep the draft or write an empty string.
	 */
	private boolean done;
	/**
	 * Base URL last opened by doWeb, reused by the web redo action and persisted in onPause.
	 */
	private String lastUri = null;

	/*
	 * MENUs
	 */
	private MenuItem miPaste;
	private MenuItem miCopy;
	private MenuItem miClear;

	/**
	 * called when text changed
	 */
	public void afterTextChanged(Editable s) {
		// Edits made outside autoAppendInput or autoEdit make the saved snapshots stale, so the
		// pending input is dropped and undo/redo are hidden.
		this.toggleButton();
		if (!autoediting) {
			this.input = null;
			this.disableRedoActions();
		}
	}

	/**
	 * Copy, clear and the action bar are available only while the text is non-empty.
	 */
	private void toggleButton() {
		int n = text.getText().length();
		boolean b = n > 0;
		outButton.setEnabled(b);
		clearButton.setEnabled(b);

		actionBar.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	/**
	 * True only while autoAppendInput or autoEdit changes the text; afterTextChanged runs during
	 * those changes and checks it.
	 */
	private boolean autoediting;

	/**
	 * inserts {@link #input} into {@link #text} at the current selection, or
	 * appends it when there is no selection
	 */
	private void autoAppendInput() {
		if (!TextUtils.isEmpty(input)) {
			autoediting = true;
			int st = text.getSelectionStart();
			int en = text.getSelectionEnd();
			// A selection index of -1 means the field has no cursor, so the input goes to the end.
			if (st == -1 || en == -1) {
				text.append(input);
			} else {
				// The selection can be reversed when its anchor sits after the cursor, e.g. start
				// 7 and end 3; swapping makes replace(3, 7) get an ordered range.
				if (st > en) {
					int t = st;
					st = en;
					en = t;
				}
				Editable et = text.getEditableText();
				et.replace(st, en, input);
			}
			// Snapshot of the text and selection right after insertion, which doRedo restores.
			newText = text.getEditableText().toString();
			newStart = text.getSelectionStart();
			newEnd = text.getSelectionEnd();
			autoediting = false;

			undoButton.setVisibility(View.VISIBLE);
			undoButton.setEnabled(true);

			redoButton.setVisibility(View.GONE);
			redoButton.setEnabled(false);

		}
	}

	/**
	 * Replaces the whole text and sets the selection under the autoediting flag, so undo state
	 * survives; a negative or reversed range puts the cursor at the end, e.g. "hello" with -1, -1
	 * gives selection 5, 5. Inside, text is the parameter, this.text the field.
	 */
	private void autoEdit(CharSequence text, int start, int end) {
		autoediting = true;
		this.text.setText(text);
		int ls = text.length();
		int st = start;
		int en = end;
		if (st < 0 || en < 0 || st > en) {
			st = ls;
			en = ls;
		}
		this.text.setSelection(st, en);
		autoediting = false;
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	private void disableRedoActions() {
		redoButton.setVisibility(View.GONE);
		undoButton.setVisibility(View.GONE);
		redoButton.setEnabled(false);
		undoButton.setEnabled(false);
	}

	/**
	 * Backspace: a collapsed cursor at 5 becomes the range 4 to 5 and deletes one character, while
	 * a selection is deleted whole.
	 */
	private void doBS() {
		int st = text.getSelectionStart();
		int en = text.getSelectionEnd();
		// Nothing is deleted when there is no cursor or both ends of the selection are at 0.
		if (st < 0 || Math.max(st, en) <= 0) {
			return;
		}
		if (st == en) {
			st--;
		}
		if (st > en) {
			int t = st;
			st = en;
			en = t;
		}
		Editable et = text.getEditableText();
		et.delete(st, en);
	}

	/**
	 * Inserts a fixed string over the selection or at the end; autoediting stays false, so
	 * afterTextChanged treats this as a user edit and clears undo/redo.
	 */
	private void doKB(CharSequence append) {
		int st = text.getSelectionStart();
		int en = text.getSelectionEnd();
		if (st == -1 || en == -1) {
			text.append(append);
		} else {
			if (st > en) {
				int t = st;
				st = en;
				en = t;
			}
			Editable et = text.getEditableText();
			et.replace(st, en, append);
		}
	}

	private static final CharSequence KB_COMMA = ",";
	private static final CharSequence KB_LF = "\n";
	private static final CharSequence KB_PERIOD = ".";
	private static final CharSequence KB_SPACE = " ";

	/**
	 * Restores the post-insertion snapshot; only one level is kept, so afterwards only undo is
	 * offered.
	 */
	private void doRedo() {
		this.autoEdit(newText, newStart, newEnd);
		undoButton.setVisibility(View.VISIBLE);
		undoButton.setEnabled(true);

		redoButton.setVisibility(View.GONE);
		redoButton.setEnabled(false);
	}

	private void doSpeak() {
		this.startVoiceRecognitionActivity();
	}

	/**
	 * Restores the text and selection saved by handleInput before the last insertion, then offers
	 * only redo.
	 */
	private void doUndo() {
		this.autoEdit(oldText, oldStart, oldEnd);
		undoButton.setVisibility(View.GONE);
		undoButton.setEnabled(false);

		redoButton.setVisibility(View.VISIBLE);
		redoButton.setEnabled(true);
	}

	/**
	 * handles the voice recognition result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// join the words of the best match and insert them into the text
		if (requestCode == RC_INPUT && resultCode == RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null) {
				int n = matches.size();
				if (n != 0) {
					StringBuilder sb = new StringBuilder();
					// Only the first entry of EXTRA_RESULTS, the recognizer's best match, is taken,
					// followed by a space. normalize then decides the final spacing.
					sb.append(matches.get(0));
					sb.append(KB_SPACE);
					CharSequence result = normalize(sb);
					// handleInput takes a null result too; autoAppendInput then inserts nothing
					// because TextUtils.isEmpty treats null as empty.
					handleInput(result);
				}
			}
		}
	}

	/**
	 * Shared by the voice and paste paths, so both can be undone; the old snapshot is taken before
	 * autoAppendInput changes the text.
	 */
	private void handleInput(CharSequence result) {
		this.input = result;
		this.oldText = text.getText().toString();
		this.oldStart = text.getSelectionStart();
		this.oldEnd = text.getSelectionEnd();
		this.autoAppendInput();
	}

	/**
	 * input from voice recognition, words separated by whitespace
	 * 
	 * @param sb
	 * @return the words joined again, a space only where one of two
	 *         neighbours is longer than one character; null on failure
	 */
	private CharSequence normalize(StringBuilder sb) {
		try {
			String s = sb.toString();
			// Splits on single whitespace characters; the trailing space added in onActivityResult
			// vanishes because String.split drops trailing empty strings, while a doubled space
			// leaves an empty word of length 0.
			String[] ss = s.split("\\s");
			int ln = ss.length;

			if (ln > 0) {
				String last = ss[0];
				int lln = last.length();
				sb.setLength(0);
				sb.append(last);
				for (int i = 1; i < ln; i++) {
					String t = ss[i];
					int sl = t.length();
					// A space goes in when either neighbour is longer than one character, so
					// single characters run together. Trace for "a b cd ": words a, b, cd; a+b
					// gives "ab" (both length 1), then cd (length 2) gives "ab cd".
					if (sl > 1 || lln > 1) {
						sb.append(KB_SPACE);
					}
					lln = sl;
					sb.append(t);
				}

				return sb.toString();
			}
		} catch (Exception ex) {
			// do nothing
		}
		// Reached only when an exception was caught, since split always returns at least one
		// element.
		return null;
	}

	/**
	 * Single dispatcher for every view that initRes registers with this listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voiceinput_title:
			this.help();
			break;
		case R.id.voiceinput_action_web_redo:
			// With no remembered base URL the text is treated as an address instead.
			if (TextUtils.isEmpty(lastUri)) {
				doGoto();
			} else {
				doWeb(lastUri);
			}
			break;
		case R.id.voiceinput_action_web:
			// The first showDialog call for this id builds the dialog through onCreateDialog.
			this.showDialog(DIALOG_WEB);

			break;
		case R.id.voiceinput_action_mail:
			String ts = text.getText().toString();
			AppUtils.startSendActivity(this, ts);
			break;
		case R.id.voiceinput_action_text:
			String s = text.getText().toString();
			AppUtils.startMmsActivity(this, s);
			break;
		case R.id.voiceinput_action_search:

			this.onSearchRequested();
			break;
		case R.id.voiceinput_redo:
			this.doRedo();
			break;
		case R.id.voiceinput_undo:
			this.doUndo();
			break;
		case R.id.voiceinput_speak:
			this.doSpeak();
			break;
		case R.id.voiceinput_bs:
			this.doBS();
			break;
		case R.id.voiceinput_comma:
			this.doKB(KB_COMMA);
			break;
		case R.id.voiceinput_sp:
			this.doKB(KB_SPACE);
			break;
		case R.id.voiceinput_period:
			this.doKB(KB_PERIOD);
			break;
		case R.id.voiceinput_lf:
			this.doKB(KB_LF);
			break;
		case R.id.voiceinput_button_in:
			this.doPaste();
			break;
		case R.id.voiceinput_button_out:
			this.doCopy();
			break;
		case R.id.voiceinput_button_clear:
			this.doClear();
			break;
		case R.id.voiceinput_button_done:
			this.doQuit();
			break;
		case R.id.voiceinput_use:
			this.doAccept();
			break;
		case R.id.voiceinput_discard:
			this.doDiscard();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns RESULT_CANCELED with no data to the caller.
	 */
	private void doDiscard() {
		this.setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * Returns the current text to the caller under Intents.EXTRA_INPUT with RESULT_OK.
	 */
	private void doAccept() {
		Intent data = new Intent();
		data.putExtra(Intents.EXTRA_INPUT, text.getText().toString());
		this.setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void doQuit() {
		// Setting done makes onPause clear the stored draft instead of saving it.
		done = true;
		Utils.removeNotification(this);
		finish();
	}

	private void doCopy() {
		String s = text.getText().toString();
		if (!TextUtils.isEmpty(s)) {
			Utils.copyToClipboard(this, s);
		}
	}

	/**
	 * paste from clipboard
	 */
	private void doPaste() {
		String s = Utils.getFromClipboard(this);
		// Routed through handleInput so a paste can be undone like voice input.
		if (s != null) {
			this.handleInput(s);
		}
	}

	private void doGoto() {
		String s = text.getText().toString();
		String ns = AppUtils.normalize(s);
		URL url = null;
		try {
			if (!ns.startsWith("http://") && !ns.startsWith("https://")) {
				url = new URL("http://" + ns);
			} else {
				url = new URL(ns);
			}
		} catch (MalformedURLException e1) {
		}

		if (url != null) {
			String u = url.toString();
			AppUtils.startBrowseActivity(this, u);
		} else {
			// Encodes the text as a form-style query value, e.g. spaces become +.
			String query = URLEncoder.encode(ns);
			String u = SEARCH_DEFAULT + query;
			AppUtils.startBrowseActivity(this, u);
		}
	}

	/**
	 * opens the base url with the encoded text appended
	 * 
	 * @param u
	 *            base url
	 */
	private void doWeb(String u) {
		// Remembered so the web redo action and onPause see the latest base URL.
		lastUri = u;

		String s = text.getText().toString();
		String ns = AppUtils.normalize(s);
		String rs = URLEncoder.encode(ns);
		// The encoded text is concatenated directly, so u has to end where the query value begins,
		// as SEARCH_DEFAULT does.
		String us = u + rs;
		AppUtils.startBrowseActivity(this, us);
	}

	private void doClear() {
		text.setText("");
	}

	/**
	 * website dialog listener
	 */
	class WebsiteDialogOnClickListener implements DialogInterface.OnClickListener {

		/**
		 * Item 0 opens the text as an address; any later index picks the URL at the same position
		 * in dialog_website_urls, matching the titles array the dialog shows, and a negative index
		 * does nothing.
		 */
		public void onClick(DialogInterface dialog, int which) {
			Resources resources = VoiceInputActivity.this.getResources();
			String[] us = resources.getStringArray(R.array.dialog_website_urls);

			if (which == 0) {
				doGoto();
			} else if (which > 0) {
				String u = us[which];
				doWeb(u);
			}
		}

	}

	/**
	 * Only DIALOG_WEB is known; any other id yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_WEB:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			DialogInterface.OnClickListener listener = new WebsiteDialogOnClickListener();
			builder.setTitle("");
			builder.setItems(R.array.dialog_website_titles, listener);

			dialog = builder.create();

			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	private View actionBar;
	private Button outButton;
	private Button clearButton;
	/**
	 * Text and selection before the last insertion, restored by doUndo.
	 */
	private CharSequence oldText;
	private int oldStart;
	private int oldEnd;
	/**
	 * Selection and text after the last insertion, restored by doRedo.
	 */
	private int newStart;
	private int newEnd;
	private String newText;
	/**
	 * Last normalized voice or pasted text; set by handleInput and cleared by user edits in
	 * afterTextChanged.
	 */
	private CharSequence input;
	private TextView title;
	private ImageButton redoButton;
	private ImageButton undoButton;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Theme and window feature are set before setContentView, which requestWindowFeature
		// requires.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voiceinput);

		// Views must be looked up before init or restore write into text and title.
		this.initRes();

		// A fresh start reads the intent; a recreated activity takes the text saved by
		// onSaveInstanceState.
		if (savedInstanceState == null) {
			Intent aIntent = this.getIntent();

			this.init(aIntent);
		} else {
			this.restore(savedInstanceState);
		}

		Utils.addNotification(this);

		// Empty text fires no change event, so the buttons and action bar need this explicit
		// initial state.
		this.toggleButton();
	}

	/**
	 * Looks up the views and registers this activity as their click listener; the speech keys and
	 * undo/redo get listeners only when Utils.canSpeak is true, and are otherwise disabled with
	 * the keyboard row hidden.
	 */
	private void initRes() {
		title = (TextView) findViewById(R.id.voiceinput_title);
		text = (EditText) findViewById(R.id.voiceinput_text);
		redoButton = (ImageButton) findViewById(R.id.voiceinput_redo);
		undoButton = (ImageButton) findViewById(R.id.voiceinput_undo);
		Button inButton = (Button) findViewById(R.id.voiceinput_button_in);
		outButton = (Button) findViewById(R.id.voiceinput_button_out);
		clearButton = (Button) findViewById(R.id.voiceinput_button_clear);
		Button doneButton = (Button) findViewById(R.id.voiceinput_button_done);
		inButton.setEnabled(true);
		outButton.setEnabled(true);
		clearButton.setEnabled(true);
		doneButton.setEnabled(true);

		Button okButton = (Button) findViewById(R.id.voiceinput_use);
		Button discardButton = (Button) findViewById(R.id.voiceinput_discard);

		View kb = findViewById(R.id.voiceinput_keyboard);
		Button speakButton = (Button) findViewById(R.id.voiceinput_speak);
		Button bsButton = (Button) findViewById(R.id.voiceinput_bs);
		Button commaButton = (Button) findViewById(R.id.voiceinput_comma);
		Button spButton = (Button) findViewById(R.id.voiceinput_sp);
		Button periodButton = (Button) findViewById(R.id.voiceinput_period);
		Button lfButton = (Button) findViewById(R.id.voiceinput_lf);

		okButton.setEnabled(true);
		discardButton.setEnabled(true);

		// No snapshot exists yet, so undo and redo start hidden.
		this.disableRedoActions();

		boolean canSpeak = Utils.canSpeak(this);
		kb.setVisibility(canSpeak ? View.VISIBLE : View.GONE);
		if (canSpeak) {
			speakButton.setOnClickListener(this);
			bsButton.setOnClickListener(this);

			commaButton.setOnClickListener(this);
			spButton.setOnClickListener(this);
			periodButton.setOnClickListener(this);
			lfButton.setOnClickListener(this);

			undoButton.setOnClickListener(this);
			redoButton.setOnClickListener(this);

		} else {
			speakButton.setEnabled(false);
			bsButton.setEnabled(false);

			commaButton.setEnabled(false);
			spButton.setEnabled(false);
			periodButton.setEnabled(false);
			lfButton.setEnabled(false);
			redoButton.setEnabled(false);
			undoButton.setEnabled(false);
		}

		title.setOnClickListener(this);
		inButton.setOnClickListener(this);
		outButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		discardButton.setOnClickListener(this);

		text.addTextChangedListener(this);

		int[] actionIds = new int[] { R.id.voiceinput_action_web_redo,
				R.id.voiceinput_action_web, R.id.voiceinput_action_mail,
				R.id.voiceinput_action_text, R.id.voiceinput_action_search };
		for (int i = 0; i < actionIds.length; i++) {
			findViewById(actionIds[i]).setOnClickListener(this);
		}

		actionBar = findViewById(R.id.voiceinput_actions);
	}

	private void restore(Bundle savedInstanceState) {
		String text = savedInstanceState.getString(SAVED_TEXT);
		if (!TextUtils.isEmpty(text)) {
			// The restored text gets the cursor at the end, and no undo state is kept across
			// recreation.
			this.autoEdit(text, -1, -1);
		}
	}

	/**
	 * the back key finishes the activity without marking it done
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back leaves done false so onPause keeps the draft; no result is set, so the caller
			// sees the default RESULT_CANCELED.
			done = false;
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * fills text, title and hint from the intent extras, falling back to the
	 * saved text
	 * 
	 * @param aIntent
	 */
	private void init(Intent aIntent) {
		if (aIntent == null) {
			return;
		}
		// An empty extra falls back to the draft that onPause stored with Utils.write.
		String aText = aIntent.getStringExtra(Intents.EXTRA_INPUT);
		if (TextUtils.isEmpty(aText)) {
			aText = Utils.read(this);
		}
		if (!TextUtils.isEmpty(aText)) {
			this.autoEdit(aText, -1, -1);
		}
		String aTitle = aIntent.getStringExtra(Intents.EXTRA_TITLE);
		if (TextUtils.isEmpty(aTitle)) {
			title.setText(R.string.text_voiceinput);
		} else {
			title.setText(aTitle);
		}

		String hint = aIntent.getStringExtra(Intents.EXTRA_HINT);
		if (!TextUtils.isEmpty(hint)) {
			text.setHint(hint);
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Fire an intent to start the voice recognition activity.
	 */
	private void startVoiceRecognitionActivity() {
		// Requests free-form recognition; the matches come back to onActivityResult under
		// RC_INPUT.
		String prompt = getString(R.string.text_voiceinput_prompt_speak);
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);

		startActivityForResult(intent, RC_INPUT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// An unfinished session keeps its notification and saves the draft for init to read back;
		// after doQuit the stored draft is emptied.
		if (!done) {
			Utils.addNotification(this);

			String s = text.getText().toString();
			Utils.write(this, s);
		} else {
			Utils.write(this, "");
		}
		Preferences.putLastUri(this, lastUri);
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Only the text is saved; selection and undo snapshots are lost on recreation.
		String s = text.getText().toString();

		outState.putString(SAVED_TEXT, s);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A resumed session counts as unfinished until doQuit runs again.
		done = false;
		lastUri = Preferences.getLastUri(this);
		if (lastUri == null) {
			lastUri = SEARCH_DEFAULT;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Send the input to internet search
	 */
	@Override
	public boolean onSearchRequested() {
		// Opens the search UI prefilled with the whole text, with global search requested.
		String input = text.getText().toString();
		this.startSearch(input, false, null, true);
		return true;
	}

	/**
	 * @see #onSearchRequested()
	 */
	@Override
	public void startSearch(String initialQuery, boolean selectInitialQuery,
			Bundle appSearchData, boolean globalSearch) {
		super.startSearch(initialQuery, selectInitialQuery, appSearchData,
				globalSearch);
	}

	private void help() {
		try {
			Intent intent = new Intent(this, WebViewActivity.class);

			Uri uri = Uri.parse(VI_HELP_URI);
			intent.setData(uri);
			
			this.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Item references are kept so onPrepareOptionsMenu can enable or disable them.
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.vi_options, menu);
		
		miPaste = menu.findItem(R.id.vi_paste_opt_menu_id);
		miCopy = menu.findItem(R.id.vi_copy_opt_menu_id);
		miClear = menu.findItem(R.id.vi_clear_opt_menu_id);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.vi_paste_opt_menu_id:
			doPaste();
			break;
		case R.id.vi_copy_opt_menu_id:
			doCopy();
			break;
		case R.id.vi_clear_opt_menu_id:
			doClear();
			break;
		case R.id.vi_help_opt_menu_id:
			help();
			break;
		case R.id.vi_quit_opt_menu_id:
			this.doQuit();
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * determine status of menu items
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Paste depends on clipboard content, while copy and clear need non-empty text, as
		// toggleButton does for the buttons.
		boolean b = Utils.hasClipboardText(this);
		miPaste.setEnabled(b);

		String s = text.getText().toString();
		b = !TextUtils.isEmpty(s);
		miCopy.setEnabled(b);
		miClear.setEnabled(b);
		return true;
	}

}
