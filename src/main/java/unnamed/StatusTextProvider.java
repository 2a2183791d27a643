/*
 * Partial StatusFormatter that turns a presence into display text: a non-empty custom message
 * wins, otherwise the presence code maps to a string resource. Subclasses supply getStatusCode.
 */
package unnamed;

public abstract class StatusTextProvider implements StatusFormatter
{
   /**
    * Returns the custom status message, or else the string for the presence
    * code.
    */
   public String getStatusText(PresenceStatus presence, boolean noVarForPartialOnline,
      boolean noVarForOutToLunch, boolean prefixWithPresenceCode)
   {
      String statusStr = null;
      // -1 means no resource string, which is also what a custom message leaves it at.
      int code = -1;
      //--
      if (!StringUtil.isEmpty(presence.customPresenceStatusMessage))
      {
         statusStr = presence.customPresenceStatusMessage;
      } else {
         switch (presence.presenceStatus)
         {
         // Presence -1 and 0 produce text only when their flag is set; codes not listed leave the
         // result null.
         case -1:
            if (noVarForOutToLunch)
               code = 1058;
            break;
         case 0:
            if (noVarForPartialOnline)
               code = 1057;
            break;
         case 1:
            code = 15;
            break;
         case 2:
            code = 1036;
            break;
         case 3:
            code = 19;
            break;
         case 4:
            code = 16;
            break;
         case 5:
            code = 17;
            break;
         case 6:
            code = 13;
            break;
         case 7:
            code = 14;
            break;
         case 8:
            code = 18;
            break;
         case 9:
            code = 1059;
            break;
         case 999:
            code = 20;
            break;
         }
      }
      //--------------
      if (code != -1)
      {
         statusStr = StringResources.getString(code);
      }
      return statusStr;
   }

   public abstract int getStatusCode(PresenceStatus presence, boolean getPartialLargeDot,
      boolean getProviderSpecificLargeDot);
}
