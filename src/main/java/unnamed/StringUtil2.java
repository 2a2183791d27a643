/*
 * Static string helpers: random alphanumeric strings, and cutting an address before its first '/'
 * or '@'.
 */
package unnamed;

import java.util.Random;

public final class StringUtil2 {
  
  // alpha + nums
  private static final char[] ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

  private static final int ALPHABET_BOUND = ALPHABET.length;

  private static final Random RANDOM = new Random();

  /**
   * Each character is drawn from the 62 letters and digits; a length below 1 gives null.
   */
  public static final String randomString(int length) {
    if (length < 1) {
      return null;
    }

    char[] chars = new char[length];
    for (int i = 0; i < length;) {
      chars[i++] = ALPHABET[RANDOM.nextInt(ALPHABET_BOUND)];
    }
    
    return new String(chars);
  }

  /**
   * Returns s up to, but not including, the first searchChar, or all of s when it is absent; null
   * throws IllegalArgumentException. Example: beforeSlash("a@b/c") gives "a@b".
   */
  private static String substringBefore( String s, char searchChar )
  {
    if( s != null ) {    
      int pos = s.indexOf( searchChar );
      if( pos == -1 ) {
        return s;
      }
      return s.substring( 0, pos );
    }
    
    throw new IllegalArgumentException( );
  }

  
  public static final String beforeSlash( String jid ) {
   return( substringBefore(jid, '/') );
  }
  
  public static final String beforeAt( String jid ) {
    return( substringBefore(jid, '@') );
  }
  
}
