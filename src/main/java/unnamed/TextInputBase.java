package unnamed;

/**
 * Base of the character-by-character scanners TextWrapper runs over message text (UrlScanner).
 * mode is the scan state TextWrapper reads through size(): 0 no match, 1 scanning, 2 match found.
 * text collects the matched characters, selectionStart/selectionEnd are the match's first and last
 * index in the source; scale is the font and maxLength the colour given to the run produced.
 */
public abstract class TextInputBase implements DataProvider
{
    public int mode = 1;
    public StringBuffer text = new StringBuffer();
    public int selectionStart = -1;
    public int selectionEnd = -1;
    public int scale = 1;
    public int maxLength = 255;

    public int size()
    {
        return mode;
    }

    /**
     * Starts scanning afresh.
     */
    public void flush()
    {
        mode = 1;
        text.setLength(0);
        selectionStart = -1;
        selectionEnd = -1;
    }
}
