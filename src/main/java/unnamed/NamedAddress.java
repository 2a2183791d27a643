/*
 * Checks email address syntax and formats a display name with its address. isValidEmailRange scans
 * the characters once, tracking the '@' and the last dot after it. appendTo writes "name
 * <address>", or the bare address when there is no name, and returns the number of characters it
 * added.
 */
package unnamed;

public final class NamedAddress
{
  private String name = "";
  private String address = "";

  /**
   * Linear search for ch from start inclusive to end exclusive; returns -1 when it is absent.
   */
  private static int indexOfChar(char ch, String text, int start, int end)
  {
    int i = start;
    while (i < end)
    {
      if (text.charAt(i) == ch)
        return i;
      i++;
    }
    return -1;
  }

  public static final boolean isValidEmail(String text)
  {
    return isValidEmailRange(text, 0, text.length());
  }

  public static final boolean isValidEmailRange(String text, int start, int length)
  {
    boolean valid = false;
    int atIndex = -1;
    int dotIndex = -1;
    boolean invalid = false;
    for (int pos = start; (pos < start + length) && (!invalid); pos++)
    {
      char c = text.charAt(pos);
      if (atIndex < 0)
      {
        // local part: letters, digits, '.', '@' and the allowed special characters
        if ((((c >= '0') && (c <= '9')) || ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || (c == '.') || (c == '@') || (indexOfChar(c, "!#$%*/?|^{}`~&'+-=_", 0, "!#$%*/?|^{}`~&'+-=_".length()) > -1)))
        {
          if ((c != '@') && (c != '.'))
            continue;
          // '.' and '@' may not open the address or follow a dot; the first '@' ends the local
          // part.
          if (pos == start)
            invalid = true;
          else if (text.charAt(pos - 1) == '.')
            invalid = true;
          else if (c == '@')
            atIndex = pos;
          continue;
        }
        invalid = true;
      }
      else if (((c >= '0') && (c <= '9')) || ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || (c == '.') || (c == '-') || (c == '[') || (c == ']'))
      {
        if (c == '.')
          if ((pos == atIndex + 1) || (text.charAt(pos - 1) == '.'))
            invalid = true;
          else
            dotIndex = pos;
        else if (dotIndex > 0)
          valid = true;
      }
      else
        invalid = true;
    }
    // Also rejects input with no '@', no dot after it, or a dot as the last character, such as
    // "a@b.".
    if ((atIndex < 0) || (dotIndex < 0) || (dotIndex == start + length - 1) || (invalid))
      valid = false;
    return valid;
  }

  public NamedAddress()
  {
    this.name = "";
    this.address = "";
  }

  public final String toString()
  {
    StringBuffer buffer = new StringBuffer();
    appendTo(buffer);
    return buffer.toString();
  }

  public final int appendTo(StringBuffer buffer)
  {
    int i = 0;
    if (this.name.compareTo("") == 0)
    {
      buffer.append(this.address);
      i = this.address.length();
    }
    else
    {
      int quotes = 0;
      // A name containing ',' or ';' is quoted; quotes counts the two added characters for the
      // returned length.
      if ((this.name.indexOf(',') > -1) || (this.name.indexOf(';') > -1))
        quotes = 2;
      if (quotes > 0)
        buffer.append('"');
      buffer.append(this.name);
      if (quotes > 0)
        buffer.append('"');
      buffer.append(" <");
      buffer.append(this.address);
      buffer.append('>');
      i = this.name.length() + this.address.length() + quotes + 3;
    }
    return i;
  }
}
