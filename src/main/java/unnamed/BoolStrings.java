/*
 * Keeps the string form of Boolean true as a shared constant.
 */
package unnamed;

public final class BoolStrings
{
   public static final String trueString = Boolean.TRUE.toString();

   static
   {
      Boolean.FALSE.toString();
   }
}
