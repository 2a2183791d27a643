package unnamed;

/**
 * Text item for labels.
 *
 */

public final class LabelItem extends TextSegment {

    /** Create a new label item. */
    public LabelItem(final String text, final int imageWidth, final int leftPadding) {
        // The text and both sizes go unchanged to TextSegment.
        super(text, imageWidth, leftPadding);
    }

    /** Get the text label. */
    public final String getLabel2() {
        return text;
    }
}
