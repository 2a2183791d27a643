/*
 * Reads and writes status texts in numbered slots of a PersistentProperties store: slot 1 holds
 * the main message and slots 3 to 6 the away, chat, dnd and xa texts. Each write commits at once
 * if the store is dirty.
 */
package unnamed;

 public final class StatusFields
 {

     private final PersistentProperties source;

     public final String getMessage()
     {
         return source.getString(1);
     }

     public final void setMessage(String s)
     {
         String s1 = getMessage();
         // A message different from the stored one first clears slots 1 and 3 to 6; for example,
         // stored "hi" then "bye" empties the four texts before writing "bye". A null stored
         // message skips the clearing.
         if(s1 != null && !s1.equals(s))
             clearAll();
         setField(1, s);
     }

     public final void setAwayText(String s)
     {
         setField(3, s);
     }

     public final void setChatText(String s)
     {
         setField(4, s);
     }

     public final void setDndText(String s)
     {
         setField(5, s);
     }

     public final void setXaText(String s)
     {
         setField(6, s);
     }

     public StatusFields(PersistentProperties persistentproperties)
     {
         source = persistentproperties;
     }

     private void clearAll()
     {
         setAwayText(null);
         setXaText(null);
         setChatText(null);
         setDndText(null);
         setField(1, null);
     }

     private void setField(int i, String s)
     {
         source.setString(i, s);
         // Each slot write commits separately, so clearAll can commit up to five times.
         flush();
     }

     private void flush()
     {
         if(source.dirty)
             source.commit();
     }
 }
