/*
 * Named timeout in milliseconds that defaults to 1000; the constructor and the setter both ignore
 * values that are zero or negative.
 */
package unnamed;

public final class TimeoutConfig {
  
  public String name;
  public long timeoutMillis = 1000L;

  public TimeoutConfig( String id, long timeout )
  {
    name = id;
    timeoutMillis = 1000L;
    if( timeout > 0 )
    {
      timeoutMillis = timeout;
    }
  }
    
  public final void setTimeoutMillis( long timeout2 )
  {
    if( timeout2 > 0 )
    {
      timeoutMillis = timeout2;
    }
  }
}
