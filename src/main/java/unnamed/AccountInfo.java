/*
 * Plain mutable holder for one account's key, name, email and active and hidden flags.
 */
package unnamed;

public class AccountInfo {

	public boolean active = false;
	
    public long   key      = 0;
    public String name     = null;
    public boolean hidden  = false; 
    public String email    = null;    
    
    public AccountInfo() {       
    }

}
