/*
 * Extends ScreenCallback without adding any members of its own.
 */
package unnamed;

public interface ScreenCallback2 extends ScreenCallback {
  
  
}
