/*
 * Three callbacks: connected, an error with a code and message, and closed.
 */
package unnamed;

public interface ChatListener 
{
	void onConnected();
	
    void onError(int errCode, String message);
    
    void onClosed();
}
