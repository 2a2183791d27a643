/*
 * Holds the single FocusManager, created when this class loads and returned by getInstance.
 */
package unnamed;

public final class excluded
{
  private static final FocusManager instance = new FocusManager();

  private excluded() {}

  public static final FocusManager getInstance(){
	  
    return instance;
  }
}
