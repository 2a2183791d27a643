/*
 * Interface for a source with lookup by string and mode, a cursor, a size and flush.
 */
package unnamed;

public interface DataProvider 
{
	int lookup(String s, int mode);
	
	Renderable openCursor();
	
	int size();
	
	void flush();
}
