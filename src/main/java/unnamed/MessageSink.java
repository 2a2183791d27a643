/*
 * Callback that receives a ToggleMessageItem through its single deliver method.
 */
package unnamed;

public interface MessageSink {
	public void deliver( ToggleMessageItem msg );

}
