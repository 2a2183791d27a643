package unnamed;

/**
 * Auxiliary class for detection of web links in the chat text.
 * 
 * Modes: 0 - not a link, 1 - scanning for a link, 2 - link found.
 */
public final class UrlScanner extends TextInputBase {
	/**
	 * Count of characters matched per prefix in links; -1 means that prefix is ruled out until
	 * flush.
	 */
	private int[] matchPosition;
	private final String[] links = { "http://", "https://", "www." };
	private int posOfLastDot = -1;

	public UrlScanner() {
		this.matchPosition = new int[this.links.length];
	}

	/**
	 * @return null or renderable item to show detected link
	 */
	public final Renderable openCursor() {
		// Only mode 2 yields a label; it spans selectionStart to selectionEnd of the collected
		// text.
		if (this.mode == 2) {
			final LabelItem ret = new LabelItem(this.text.toString(),
					this.selectionStart, this.selectionEnd);
			ret.lineCount = this.scale;
			ret.color = this.maxLength;
			return ret;
		} else {
			return null;
		}
	}

	/**
	 * Fed one character of txt at index ind per call; returns the mode after it.
	 */
	public final int lookup(final String txt, final int ind) {

		if (this.mode == 1) {
			final int len = this.links.length;
			String link = null;
			final char chr = txt.charAt(ind);
			for (int i = 0; i < len; ++i) {
				if (this.matchPosition[i] >= this.links[i].length()) {
					link = this.links[i];
					break;
				}
			}

			final int length = this.text.length();

			if (link == null) {
				final char lower = Character.toLowerCase(chr);
				boolean matchStarted = false;
				for (int i = 0; i < len; ++i) {
					if (this.matchPosition[i] == -1) {// this part no need to
						// match anymore
						continue;
					}
					if (lower == this.links[i]
							.charAt(this.matchPosition[i])) {
						matchStarted = true;
						this.matchPosition[i]++;
						if (this.matchPosition[i] == this.links[i].length()) {
							this.selectionStart = ind
									- this.links[i].length() + 1;
							this.mode = 1;
							break;
						}
					} else {
						this.matchPosition[i] = -1;
					}

				}

				if (matchStarted) {
					this.text.append(chr);
				} else {
					// A separator before any prefix completes ends scanning as not a link.
					if ((chr == '\r')
							|| (chr == '\n')
							|| (chr == ' ')
							|| (chr == '\t')
							|| (chr == '\u00a0')
							|| (chr == ',')) {
						this.mode = 0;
						return this.mode;
					} else {
						this.flush();// This is not url, try look from next letter
						// Restart matching at this letter, so that e.g. hhttp:// is found
						for (int i = 0; i < len; ++i) {
							if (lower == this.links[i].charAt(0)) {
								this.matchPosition[i] = 1;
							}
						}
					}
				}
			} else // URL found
			{
				if ((chr == '\r')
						|| (chr == '\n')
						|| (chr == ' ')
						|| (chr == '\t')
						|| (chr == '\u00a0')
						|| (chr == ',')) {
					// set the url part
					if (this.posOfLastDot != -1) {
						this.mode = 2;
						this.selectionEnd = ind - 1;
					} else {
						this.mode = 0;
					}
					return this.mode;
				} else {
					if (chr == '.') {
						// Nothing but the prefix so far
						if (length == link.length()) {
							this.mode = 0;
						} else {
							this.posOfLastDot = ind;
						}
					}
					// add the char
					if (ind == (txt.length() - 1)) {
						// set the url part
						if (this.posOfLastDot != -1) {
							this.mode = 2;
							this.selectionEnd = ind;
						} else {
							this.mode = 0;
						}
						this.text.append(chr);
					} else {
						this.text.append(chr);
					}
				}
			}
		}

		return this.mode;
	}

	/**
	 * Puts every prefix back to its first character and forgets any dot.
	 */
	public final void flush() {
		super.flush();
		final int len = this.links.length;
		for (int i = 0; i < len; ++i) {
			this.matchPosition[i] = 0;
		}
		this.posOfLastDot = -1;
	}
}
