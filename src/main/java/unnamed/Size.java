/*
 * Holds a mutable width and height. copyFrom leaves the values unchanged when given null, and
 * isSameAs returns false for null. toString renders the size as width x height, for example
 * 320x240.
 */
package unnamed;

public final class Size {
	public int width;
	public int height;

	public Size() {
	}

	public Size(final Size other) {
		this.copyFrom(other);
	}

	public Size(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	public final void copyFrom(final Size size) {
		if (size != null) {
			this.width = size.width;
			this.height = size.height;
		}
	}

	public final boolean isSameAs(final Size other) {
		boolean same = false;

		if (other != null && other.width == this.width && other.height == this.height) {
			same = true;
		}

		return same;
	}

	public final String toString() {
		String text = new StringBuffer().append(this.width).append("x").append(this.height).toString();
		return text;
	}
}
