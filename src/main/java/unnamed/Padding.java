package unnamed;

/**
 * Finds phone numbers in chat text for TextWrapper, next to UrlScanner. A number is a run of at
 * least 7 digits, optionally led by '+', that may contain spaces, '-', '(' and ')'. The run it
 * returns is a TaggedError whose text is the number as shown and whose tag is the raw number
 * ('+' and digits), which the conversation screen dials as a "tel:" link.
 *
 * Modes as in UrlScanner: 0 - not a number, 1 - scanning, 2 - number found.
 */
public final class Padding implements DataProvider {
	private int mode = 1;
	private final StringBuffer raw = new StringBuffer();
	private String source = null;
	private int start = -1;
	private int end = -1;
	private int lastDigit = -1;
	private int digits = 0;

	/**
	 * Fed one character of txt at index ind per call; returns the mode after it.
	 */
	public final int lookup(final String txt, final int ind) {
		if (this.mode != 1) {
			return this.mode;
		}
		final char chr = txt.charAt(ind);
		if (chr >= '0' && chr <= '9') {
			if (this.start == -1) {
				this.start = ind;
			}
			this.raw.append(chr);
			this.lastDigit = ind;
			this.digits++;
		} else if (chr == '+' && this.start == -1) {
			this.start = ind;
			this.raw.append(chr);
		} else if (this.start == -1 || !(chr == ' ' || chr == '-' || chr == '(' || chr == ')')) {
			// Any other character ends the run: a number if it held enough digits.
			this.mode = (this.digits >= 7) ? 2 : 0;
		}
		// The text ends inside the run.
		if (this.mode == 1 && ind == txt.length() - 1) {
			this.mode = (this.digits >= 7) ? 2 : 0;
		}
		if (this.mode == 2) {
			this.end = this.lastDigit;
			this.source = txt;
		}
		return this.mode;
	}

	/**
	 * @return null or the run showing the number found
	 */
	public final Renderable openCursor() {
		if (this.mode == 2) {
			return new TaggedError(this.source.substring(this.start, this.end + 1), this.raw.toString(),
					this.start, this.end);
		}
		return null;
	}

	public final int size() {
		return this.mode;
	}

	/**
	 * Starts scanning afresh.
	 */
	public final void flush() {
		this.mode = 1;
		this.raw.setLength(0);
		this.source = null;
		this.start = -1;
		this.end = -1;
		this.lastDigit = -1;
		this.digits = 0;
	}
}
