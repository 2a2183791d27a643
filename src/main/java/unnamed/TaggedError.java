/*
 * A TextSegment built from text, start and end that also keeps a tag string.
 */
package unnamed;

public final class TaggedError extends TextSegment {
	public String tag;

	public TaggedError(String text, String tag, int start, int end) {
		super(text, start, end);
		this.tag = tag;
	}
}
