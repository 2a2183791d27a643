/*
 * Callback that receives an integer result along with an EnumSource.
 */
package unnamed;

public interface ResultListener {
   void onResult(EnumSource menu, int result);
}
