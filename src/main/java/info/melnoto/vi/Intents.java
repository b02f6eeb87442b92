/*
 * Key names for intent extras carrying a title, input text and hint.
 */
package info.melnoto.vi;

public final class Intents {

    private Intents(){}
	
	public static final String EXTRA_TITLE = "extra.title";
	public static final String EXTRA_INPUT = "extra.input";
	public static final String EXTRA_HINT = "extra.hint";
}
