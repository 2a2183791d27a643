/*
 * Matches typed text against a table of keyword character arrays, where each row has a primary key
 * and an optional alternate key, and paints the row image a match selects. createMatcher returns a
 * matcher that lookup feeds one text position at a time. For each row and key column it tracks how
 * many characters have matched and where the match began. When the match is settled, openCursor
 * returns a TextSpan for the winning key, and flush resets everything so matching can start over.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class CompletionList {
  
  public abstract boolean isCaseSensitive();
  
  /**
   * Resource id of the image that getWidth and getHeight measure and that paint draws.
   */
  public int imageId = 0;
  public int count = 0;
  /**
   * keys holds one primary key for each row from 0 to count-1. altKeys may be null or hold null
   * rows, and null rows are skipped both in matching and in totalCount.
   */
  public char[][] keys = null;
  public char[][] altKeys = null;
  
  /**
   * Per-row case switch, read only when isCaseSensitive() is true; null makes every row
   * case-sensitive.
   */
  public boolean[] caseSensitive = null;

  public final DataProvider createMatcher() {
    return new DataProvider() {
      private CompletionList list;
      // matched[row][col] counts the characters matched so far in the primary (col 0) or alternate
      // (col 1) key. startPos holds the text index where that match began, or -1.
      private int[][] matched = null; 
      private int[][] startPos = null; 
      private int lastEnd = 0;
      // State codes returned by size and lookup: 1 pending, 2 matched, 0 no match.
      private int state = 1;
      private int foundRow = -1;
      private int foundCol = -1;
      private int totalCount = 0;
      private int completed = 0;
      private int mismatches = 0;
      
      {
        state = 1;
        foundRow = -1;
        totalCount = 0;
        
        list = CompletionList.this;
        int count = list.count;
        matched = new int[count][2];
        startPos = new int[count][2];
      
        // totalCount counts every non-null key in both columns, so lookup can tell when each key
        // has either completed or mismatched.
        for (int row = 0; row < count; row++) {
          if (list.keys[row] != null) {
            totalCount++;
          }
          if (list.altKeys != null && list.altKeys[row] != null) {
            totalCount++;
          }
        }
        
        flush();
      }
      
      public final void flush() {
        int count = list.count;
        for (int row = 0; row < count; row++) {
          matched[row][0] = 0;
          matched[row][1] = 0;
          startPos[row][0] = -1;
          startPos[row][1] = -1;
        }
        state = 1; // pending
        foundRow = -1;
      }
      
      public final Renderable openCursor() {
        if (state == 2) {
          // state == matched
          int start = startPos[foundRow][foundCol];
          char[][] cs = foundCol == 0 ? list.keys : list.altKeys;
          return new TextSpan(list, foundRow, start, cs[foundRow].length);
        }
        return null;
      }
      
      public final int size() {
        return this.state;
      }            
      
      public final int lookup( String text, int cursorPos )
      {
        // Work is done only while pending; after a match or a whitespace miss, calls return the
        // saved state until flush.
        if (this.state == 1) {
          // state == pending
          char ch = text.charAt( cursorPos );
          boolean isWs = StringUtil.isWhitespace(ch);
          
          boolean isEnd = cursorPos == text.length() - 1;
          
          // Per-call tallies: the two matchAt calls below fill them, and only this call reads
          // them.
          mismatches = 0;
          completed = 0;
          lastEnd = -1;
          
          matchAt(ch, cursorPos, list.keys, 0); // primary keys
          matchAt(ch, cursorPos, list.altKeys, 1); // alternate keys
          
          // Settles when at least one key is complete and one more condition holds: every key has
          // completed or mismatched, a completed key ended before this character, this character
          // is whitespace, or it is the last one. Example: one key "ab" fed "xab" reaches
          // completed 1 of totalCount 1 at index 2, so the state becomes 2.
          if (completed > 0 && (mismatches + completed == totalCount || (lastEnd >= 0 && lastEnd < cursorPos) || isWs || isEnd)) {
            int bestLen = 0;
            int n = list.count;

            // Picks the longest complete key. The >= test lets a later row win a tie, and the
            // alternate-key loop runs second, so an alternate key beats a primary key of equal
            // length.
            for (int row = 0; row < n; row++) {
              if (matched[row][0] == list.keys[row].length && (list.keys[row].length >= bestLen)) {
                this.foundRow = row;
                this.foundCol = 0;
                bestLen = list.keys[row].length;
              }
            }

            if (list.altKeys != null) {
              for (int row = 0; row < n; row++) {
                if (list.altKeys[row] != null && matched[row][1] == list.altKeys[row].length && list.altKeys[row].length >= bestLen) {
                  this.foundRow = row;
                  this.foundCol = 1;
                  bestLen = list.altKeys[row].length;
                }
              }
            }
            
            this.state = 2; // matched
          }
          // Whitespace without a settled match ends matching with state 0.
          if (this.state == 1 && isWs)
          {
            this.state = 0; // no match
          }
        }
        
        return this.state;
      }
      
      // Advances each row's match in one key column by the character at text index start. A
      // matching character extends the count and records the start when it is the first one. Any
      // other character restarts the count at 1 if it equals the key's first character, otherwise
      // resets it to 0, and counts a mismatch either way.
      private void matchAt(char ch, int start, char[][] row, int col) {
        int n = list.count;
        
        boolean caseSens = list.isCaseSensitive();
        
        char upperCh = Character.toUpperCase(ch);
        
        for (int part = 0; part < n; part++)
        {
          
          int pos = matched[part][col];
          if( row[part] != null )
          {
  
            if (pos < row[part].length)
            {
              // partial match, more matches possible
              char target = row[part][pos];
              char first = row[part][0];
              char probe;
              
              // case-sensitive unless turned off for this row
              if (caseSens && (CompletionList.this.caseSensitive == null || CompletionList.this.caseSensitive[part])) {
                probe = ch;
              }
              else {
                probe = upperCh;
                target = Character.toUpperCase(target);
                first = Character.toUpperCase(first);
              }
              
              if (probe == target)
              {
                if (pos == 0)
                {
                  startPos[part][col] = start;
                }
                
                matched[part][col]++;
                
                if (matched[part][col] == row[part].length)
                {
                  // match is complete
                  completed++;
                  // lastEnd keeps the largest end index of any completed key; "ab" starting at 1
                  // gives 1 + 2 - 1 = 2.
                  lastEnd = Math.max(lastEnd, startPos[part][col]
                      + row[part].length - 1);
                }
              }
              else
              {
                if (probe == first)
                {
                  matched[part][col] = 1;
                  startPos[part][col] = start;
                  mismatches++;
                }
                else
                {
                  matched[part][col] = 0;
                  mismatches++;
                }
              }
            }
            else
            {
              // row was already fully matched
              completed++;
              // A key finished on an earlier call is counted again, so lookup's lastEnd <
              // cursorPos test can settle on it once the text moves past its end.
              lastEnd = Math.max(lastEnd, startPos[part][col]
                  + row[part].length - 1);
            } 
          }
        }
      }
    };
    
  }

  /**
   * Returns row idx's primary key as a String, or null when idx is outside 0 to count-1.
   */
  public final String getKey( int idx ) {
    String name = null;
    
    if( idx >= 0 && idx < count )
      name = new String(keys[idx]);
    
    return name;
  }
  
  public final int getWidth( ) {
    return( Resources.getInstance().getImageWidth(imageId) );
  }

  public final int getHeight( ) {
    return( Resources.getInstance().getImageHeight(imageId) );
  }
  
  public final int getPaddingX() {
    return 4;
  }

  public final int getPaddingY() {
    return 2;
  }

  /**
   * Draws frame frameIdx of the list image at x, y, and draws nothing when getImage returns null.
   */
  public final void paint( Graphics g, int frameIdx, int x, int y ) {
    BorderedImage bi;
     if( (bi = Resources.getInstance().getImage( imageId )) != null ) {
      bi.setFrame( frameIdx );
      bi.paint( g, x, y );
    }
  }
  
}
