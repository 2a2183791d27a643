/*
 * Keeps an in-memory index of fixed-size slots for a record store and saves it as store record 1.
 * Each slot is recordSize bytes: a 2-byte big-endian record id, where 0 marks a free slot,
 * followed by dataSize bytes of fields. Store record 2 holds one byte, record 3 the version byte,
 * then headerCount empty records, and records added through addRecord come after these. Callers
 * move one shared cursor with rewind, findFirst, findNext or addRecord, then read or write fields
 * of the slot under it. Setters mark the index dirty and, for sortField, move the slot to keep
 * that field ordered; saveData writes the index back and close drops all state.
 */
package unnamed;

import javax.microedition.rms.RecordStoreException;

public final class ByteDatabase {
   /**
    * Set by openStore and cleared by close through reset.
    */
   private PersistentStore store;
   /**
    * Slots allocated at creation and added each time the index grows; the value 500 also selects
    * the fixed-size load and save paths.
    */
   private final int maxRecords;
   /**
    * Slot width: the caller's dataSize plus the 2-byte id.
    */
   private final int recordSize;
   private final byte headerCount;
   public byte version;
   /**
    * Offsets into this buffer, such as cursor, are byte offsets, so slot k starts at k *
    * recordSize.
    */
   private byte[] data;
   /**
    * One-slot buffer that holds a slot while moveRecord takes it out and insertSlot puts it back.
    */
   private byte[] scratch;
   /**
    * Byte offset of the current slot; rewind sets it to -recordSize so the next findNext step
    * lands on 0, and a failed linear search leaves it at or past data.length.
    */
   private int cursor;
   /**
    * Set by index changes; saveData writes only when it is true and clears it only after a
    * successful write.
    */
   private boolean dirty;
   public int selected;
   public char fillChar;
   /**
    * Field offset that the setters keep in ascending order and that findNext may search through
    * binarySearch; -1 turns both off.
    */
   public byte sortField;
   private static final byte[] oneByte = new byte[1];

   /**
    * Same as the five-argument form, but keeps the given selected value instead of the -1 that
    * form leaves.
    */
   public ByteDatabase(String recordName, int dataSize, int maxRecords, byte headerCount, int selected, byte version) throws RecordStoreException {
      this(recordName, dataSize, maxRecords, headerCount, version);
      this.selected = selected;
   }

   public ByteDatabase(String recordName, int dataSize, int maxRecords, byte headerCount, byte version) throws RecordStoreException {
      this.version = -1;
      this.cursor = -1;
      this.dirty = false;
      this.fillChar = 0;
      this.sortField = -1;
      this.scratch = null;
      // Two extra bytes per slot hold the record id.
      this.recordSize = dataSize + 2;
      this.maxRecords = maxRecords;
      this.headerCount = headerCount;
      String name = recordName;
      this.scratch = new byte[this.recordSize];
      byte[] temp = new byte[1];
      // Throws before the store layout is touched when the store can't be opened or has too little
      // free space.
      this.openStore(name);

      try {
         if(this.store.getNumRecords() == 0) {
            // A new store gets a zeroed index of maxRecords slots in memory, but only the first
            // slot's bytes are written as record 1.
            this.data = new byte[this.recordSize * this.maxRecords];
            this.store.addRecord(this.data, 0, this.recordSize);
            // Records 2 and 3 are created in this order so the version lands in record 3, where
            // the reopen path reads it.
            this.store.addRecord(oneByte, 0, 1);
            temp[0] = version;
            this.store.addRecord(temp, 0, 1);

            // Empty placeholder records; countRecords subtracts headerCount for them.
            for(int i = 0; i < headerCount; ++i) {
               this.store.addRecord((byte[])null, 0, 0);
            }
         } else {
            // With maxRecords 500 the index has a fixed size of 500 slots and is reused when its
            // length matches. Otherwise it is read into a new buffer of that length.
            if(this.maxRecords == 500) {
               this.data = this.store.getRecord(1);
               if(this.data.length != this.recordSize * this.maxRecords) {
                  this.data = new byte[this.recordSize * this.maxRecords];
                  this.store.readRecord(1, this.data, 0);
               }
            } else {
               // The saved index goes to the front of a buffer with maxRecords free slots after
               // it; a saved index of 3 slots of 10 bytes with maxRecords 20 gives a 230-byte
               // buffer.
               this.data = new byte[this.store.getRecordSize(1) + this.recordSize * this.maxRecords];
               this.store.readRecord(1, this.data, 0);
            }

            // Only the first byte of record 3 is read, as the version.
            this.store.readRecord(3, temp, 0);
         }
      } catch (Exception e) {
         // Any failure closes without saving, which also nulls store and data; construction still
         // finishes, with version taken from temp as it stood.
         this.close(false);
      }

      this.version = temp[0];
      // Resets selection to none; the six-argument constructor sets it afterwards.
      this.selected = -1;
      DebugLog.log(new StringBuffer(String.valueOf(recordName)).append(" is Opened. Version = ").append(this.version).toString());
   }

   /**
    * Drops the store and index without saving; close calls it last, whatever happened before.
    */
   private void reset() {
      this.store = null;
      this.data = null;
      this.cursor = -1;
      this.dirty = false;
   }

   /**
    * Number of whole slots; findNext returns false when it is 0 and passes it to binarySearch as
    * the range size.
    */
   private int recordStride() {
      return this.data.length / this.recordSize;
   }

   private void openStore(String recordName) throws RecordStoreException {
      DebugLog.log(new StringBuffer("opening Database: ").append(recordName).toString());
      // Opens the named store only when none is held yet.
      if(this.store == null) {
         this.store = PersistentStore.open(recordName, true);
      }

      // The store is rejected when it has less than 20480 bytes free. It is closed and left null
      // before the exception.
      if(!this.isStoreLargeEnough()) {
         if(this.store != null) {
            this.store.close();
            this.store = null;
         }

         throw new RecordStoreException(StringResources.getString(1087));
      }
   }

   // Reads the 2-byte record id stored at the start of the current slot.
   private final int readCursorInt() {
      int id = 0;

      // Bytes past the end of data count as 0, so a cursor at data.length - 1 reads only the high
      // byte; bytes 0x01 and 0x2C give the id 300.
      for(int i = 0; i < 2; ++i) {
         if(this.cursor + i < this.data.length) {
            id |= (this.data[this.cursor + i] & 255) << (1 - i) * 8;
         }
      }

      return id;
   }

   /**
    * Stores the low 16 bits of id big-endian at the cursor, so 70000 is stored as 4464; dirty is
    * set only if a byte actually changes.
    */
   private void writeCursorInt(int id) {
      boolean dirty = false;

      for(int i = 0; i < 2; ++i) {
         if(this.data[this.cursor + i] != (byte)(id >>> (1 - i) * 8)) {
            this.data[this.cursor + i] = (byte)(id >>> (1 - i) * 8);
            dirty = true;
         }
      }

      if(dirty) {
         this.dirty = true;
      }

   }

   /**
    * Appends extraRecords zeroed, hence free, slots and keeps existing slots at their offsets.
    */
   private void growData(int extraRecords) {
      byte[] newData = new byte[this.data.length + extraRecords * this.recordSize];
      System.arraycopy(this.data, 0, newData, 0, this.data.length);
      this.data = newData;
   }

   /**
    * Moves the cursor to the first free slot and returns its 1-based slot number; with 10-byte
    * slots and only the slot at offset 10 free, cursor becomes 10 and 2 is returned. When no slot
    * is free the index grows by maxRecords slots and the cursor lands on the first new one.
    */
   private int findFreeRecord() {
      int recordIndex = 1;

      int i;
      // The bound stops where fewer than 2 bytes remain, so a trailing partial slot is never
      // tested.
      for(i = 0; i < this.data.length - 2 + 1; ++recordIndex) {
         boolean freeSlot;
         if(freeSlot = this.isFreeSlot(i)) {
            this.cursor = i;
            return recordIndex;
         }

         i += this.recordSize;
      }

      this.growData(this.maxRecords);
      this.cursor = i;
      return recordIndex;
   }

   /**
    * Returns the store record whose id the current slot holds, or null when the read throws; the
    * error is only logged.
    */
   public final byte[] readRecord() {
      byte[] r = (byte[])null;

      try {
         r = this.store.getRecord(this.readCursorInt());
      } catch (Exception e) {
         DebugLog.logException(e);
      }

      return r;
   }

   public final void addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
      this.addRecordOrSlot(data, offset, numBytes, false);
   }

   /**
    * With slotsOnly false the bytes go to a new store record and the slot stores that record's id;
    * with slotsOnly true nothing is written to the store and the slot stores its own 1-based slot
    * number, which only marks it occupied. Either way the cursor is left on the new slot, ready
    * for the field setters.
    */
   public final void addRecordOrSlot(byte[] data, int offset, int numBytes, boolean slotsOnly) throws RecordStoreException {
      if(this.store == null) {
         DebugLog.log("ByteDatabase.addRecord() -- Recordstore is null");
      } else {
         int id = 0;
         if(!slotsOnly) {
            id = this.store.addRecord(data, offset, numBytes);
            // Reached only after the store accepted the record, so a failed add leaves the index
            // untouched.
            this.findFreeRecord();
         } else {
            id = this.findFreeRecord();
         }

         this.writeCursorInt(id);
         // Set here as well because writeCursorInt sets it only when a byte changes.
         this.dirty = true;
      }
   }

   /**
    * Deletes the current slot's store record and frees the slot.
    */
   public final void flush() {
      this.deleteCurrent(false);
   }

   /**
    * Pass skipRecord true for slots made with slotsOnly, whose id is not a store record. If the
    * store delete throws, the slot stays as it was and the error is only logged.
    */
   public final void deleteCurrent(boolean skipRecord) {
      try {
         if(!skipRecord) {
            this.store.deleteRecord(this.readCursorInt());
         }

         this.clearRecord(this.cursor);
         this.dirty = true;
      } catch (Exception e) {
         DebugLog.logException(e);
      }
   }

   private final void clearRecord(int pos) {
      for(int i = 0; i < this.recordSize; ++i) {
         this.data[pos + i] = 0;
      }

   }

   /**
    * Field offsets count from the first byte after the id, and the getters reject only negative
    * offsets; with cursor 20 and field 3 the long is read from byte 25.
    */
   public final long getLongField(byte field) {
      if(field < 0) {
         throw new IllegalArgumentException(new StringBuffer("negative field parameter: ").append(field).toString());
      } else {
         return ByteUtils.readLong(this.data, this.cursor + field + 2);
      }
   }

   public final int getIntField(byte field) {
      if(field < 0) {
         throw new IllegalArgumentException(new StringBuffer("negative field parameter: ").append(field).toString());
      } else {
         return ByteUtils.readInt(this.data, this.cursor + field + 2);
      }
   }

   public final char getCharField(byte field) {
      if(field < 0) {
         throw new IllegalArgumentException(new StringBuffer("negative field parameter: ").append(field).toString());
      } else {
         return ByteUtils.readChar(this.data, this.cursor + field + 2);
      }
   }

   public final byte getByteField(byte field) {
      if(field < 0) {
         throw new IllegalArgumentException(new StringBuffer("negative field parameter: ").append(field).toString());
      } else {
         return this.data[this.cursor + field + 2];
      }
   }

   /**
    * Marks dirty and re-sorts only when the write call returns true; the int and char setters
    * follow the same rule.
    */
   public final void setLongField(byte field, long value) {
      this.checkField(field, (byte)1);
      if(ByteUtils.writeLong(value, this.data, this.cursor + field + 2)) {
         this.dirty = true;
         this.reorderBySortField(field, (byte)8);
      }

   }

   public final void setIntField(byte field, int value) {
      this.checkField(field, (byte)4);
      // Checked after checkField, so a bad field still throws; with no index the call does
      // nothing.
      if(this.data == null) {
         return;
      }

      if(ByteUtils.writeInt(value, this.data, this.cursor + field + 2)) {
         this.dirty = true;
         this.reorderBySortField(field, (byte)4);
      }

   }

   /**
    * Throws unless the field fits inside the slot: with recordSize 10, field 4 of width 4 ends at
    * byte 10 and passes, while field 5 would end at 11 and throws.
    */
   private void checkField(byte field, byte fieldSize) {
      if(field < 0 || 2 + field + fieldSize > this.recordSize) {
         throw new IllegalArgumentException(new StringBuffer("invalid field parameter: ").append(field).toString());
      }
   }

   /**
    * Runs only for sortField. Scans occupied slots in offset order and moves the current record to
    * the first one whose value is larger; if none is larger it stays. With sorted values 3, 5, 9
    * and the current record changed to 6, it is moved to sit before the 9.
    */
   private void reorderBySortField(byte field, byte fieldSize) {
      if(this.sortField == field) {
         long value = ByteUtils.readLongOfWidth(this.data, this.cursor + 2 + field, fieldSize);
         long cursorValue = 0L;

         for(int i = 0; i < this.data.length; i += this.recordSize) {
            if(i != this.cursor && !this.isFreeSlot(i)) {
               cursorValue = ByteUtils.readLongOfWidth(this.data, i + 2 + field, fieldSize);
               if(value < cursorValue) {
                  this.moveRecord(this.cursor, i);
                  break;
               }
            }
         }
      }

   }

   /**
    * The slot is copied to scratch and cleared before insertion, so insertSlot can reuse the freed
    * slot when it sits just before toPos.
    */
   private void moveRecord(int fromPos, int toPos) {
      this.saveScratch(fromPos);
      this.clearRecord(fromPos);
      int newPos = this.insertSlot(toPos);
      // Keeps the cursor on the record that was moved.
      if(this.cursor == fromPos) {
         this.cursor = newPos;
      }

   }

   public final void setCharField(byte field, char value) {
      this.checkField(field, (byte)1);
      if(ByteUtils.writeChar(value, this.data, this.cursor + field + 2)) {
         this.dirty = true;
         this.reorderBySortField(field, (byte)2);
      }

   }

   public final void setByteField(byte field, byte value) {
      this.checkField(field, (byte)1);
      if(this.data[this.cursor + field + 2] != value) {
         this.data[this.cursor + field + 2] = value;
         this.dirty = true;
         this.reorderBySortField(field, (byte)1);
      }

   }

   /**
    * findNext with width 0 compares no bytes, so every occupied slot matches and gets the value,
    * while free slots are skipped.
    */
   public final void setAllByteFields(byte field, byte value) {
      try {
         this.rewind();

         while(this.findNext((byte)0, (byte)0, 0L)) {
            this.setByteField(field, value);
         }
      } catch (Exception e) {
         DebugLog.logErrorWithMessage("ByteDatabase.setAllByteFields exception = ", e);
      }

   }

   public final void rewind() {
      this.cursor = -this.recordSize;
   }

   public final boolean findFirst(byte field, byte fieldSize, long value) {
      this.rewind();
      return this.findNext(field, fieldSize, value);
   }

   /**
    * field is an offset inside the slot's data and fieldSize its width of 1, 2, 4 or 8, where 0
    * matches any occupied slot; on success the cursor is on the match.
    */
   public final boolean findNext(byte field, byte fieldSize, long value) {
      if(field < 0 || fieldSize < 0) {
         throw new IllegalArgumentException("negative parameter");
      } else if(this.data == null) {
         return false;
      } else {
         int realField = field + 2;
         boolean found = false;
         int count;
         if((count = this.recordStride()) <= 0) {
            return false;
         } else {
            // The sort-field path needs more than 2 slots and a nonzero width; otherwise slots are
            // scanned one by one.
            if(count > 2 && this.sortField == field && fieldSize > 0) {
               found = this.binarySearch(realField, fieldSize, value, 0, count);
            } else {
               // Steps to the next slot first, then stops at the first occupied slot whose field
               // equals value; free slots get -2 from compareField and never match.
               for(this.cursor += this.recordSize; this.cursor < this.data.length && this.compareField(realField, fieldSize, value) != 0; this.cursor += this.recordSize) {
                  ;
               }

               if(this.cursor < this.data.length) {
                  found = true;
               }
            }

            return found;
         }
      }
   }

   /**
    * Splits the n slots from startIndex in halves and searches the left half before the right,
    * testing single slots with compareField; it returns at the first match in slot order, leaving
    * the cursor there.
    */
   private final boolean binarySearch(int field, byte fieldSize, long value, int startIndex, int n) {
      boolean found = false;
      if(n == 1) {
         this.cursor = startIndex * this.recordSize;
         if(this.compareField(field, fieldSize, value) == 0) {
            found = true;
         }
      } else if(n > 1) {
         found = this.binarySearch(field, fieldSize, value, startIndex, n / 2);
         if(!found) {
            found = this.binarySearch(field, fieldSize, value, startIndex + n / 2, n - n / 2);
         }
      }

      return found;
   }

   /**
    * Returns -2 for a free slot, else -1, 0 or 1 as value is below, equal to or above the field.
    * Width 1 reads a signed byte and width 2 an unsigned char; any other width leaves the field
    * value at 0.
    */
   private int compareField(int field, byte fieldSize, long value) {
      long cursorValue = 0L;
      int sendId = 0;
      if((sendId = this.readCursorInt()) == 0) {
         return -2;
      } else {
         switch(fieldSize) {
            case 1:
               cursorValue = (long) this.data[this.cursor + field];
               break;
            case 2:
               cursorValue = ByteUtils.readChar(this.data, this.cursor + field);
               break;
            case 4:
               cursorValue = ByteUtils.readInt(this.data, this.cursor + field);
               break;
            case 8:
               cursorValue = ByteUtils.readLong(this.data, this.cursor + field);
         }

         if(value < cursorValue) {
            return -1;
         } else {
            return value > cursorValue?1:0;
         }
      }
   }

   public final int getCount() {
      return this.countRecords(false);
   }

   /**
    * countSlots true counts slots before the first free one through findFreeRecord, so it also
    * moves the cursor and may grow the index. countSlots false counts store records minus the
    * three fixed records and the headers; with headerCount 2 and 10 store records it returns 5.
    */
   public final int countRecords(boolean countSlots) {
      int count = 0;
      if(this.store == null) {
         return 0;
      } else {
         if(countSlots) {
            count = this.findFreeRecord() - 1;
         } else {
            try {
               if((count = this.store.getNumRecords() - this.headerCount - 2 - 1) < 0) {
                  DebugLog.log(new StringBuffer("Unexcepted number of records: ").append(count).toString());
                  count = 0;
               }
            } catch (Exception e) {
               DebugLog.logException(e);
               count = 0;
            }
         }

         return count;
      }
   }

   /**
    * Moves occupied slots toward the front in their order, zeroes the rest and returns the byte
    * length of the occupied part; with 10-byte slots [A, free, B], B is copied to offset 10, bytes
    * from 20 on are zeroed and 20 is returned.
    */
   private int compact() {
      int pos = 0;
      int fromPos = 0;

      while(fromPos < this.data.length - 2 + 1) {
         boolean freeSlot;
         if(freeSlot = this.isFreeSlot(fromPos)) {
            fromPos += this.recordSize;
         } else if(fromPos == pos) {
            pos += this.recordSize;
            fromPos += this.recordSize;
         } else {
            for(int j = 0; j < this.recordSize; ++j) {
               this.data[pos++] = this.data[fromPos++];
            }
         }
      }

      for(int i = pos; i < this.data.length; ++i) {
         this.data[i] = 0;
      }

      return pos;
   }

   /**
    * Sends the bytes to the store record whose id the current slot holds; failures are logged, not
    * thrown.
    */
   public final void updateRecord(byte[] data, int offset, int numBytes) {
      int sendId = this.readCursorInt();

      try {
         this.store.setRecordRange(sendId, data, offset, numBytes);
         this.dirty = true;
      } catch (Exception e) {
         DebugLog.logErrorWithMessage(new StringBuffer("Exception in ByteDatabase.updateRecord id: ").append(sendId).toString(), e);
      }

   }

   /**
    * With maxRecords 500 the whole buffer is saved; otherwise the index is compacted first and
    * only occupied slots are saved, which shifts slot offsets, so a cursor held across the call
    * may then address a different slot. On failure dirty stays true, so a later call writes again.
    */
   public final void saveData() {
      if(this.dirty) {
         try {
            int size;
            if(this.maxRecords == 500) {
               size = this.data.length;
            } else {
               size = this.compact();
            }

            this.store.setRecordRange(1, this.data, 0, size);
            this.dirty = false;
         } catch (OutOfMemoryError e) {
            DebugLog.log(e.toString());
         } catch (Exception e) {
            DebugLog.logException(e);
         }
      }

   }

   /**
    * reset in finally clears store and data even when saving or closing fails, so the object has
    * no store or index afterwards.
    */
   public final void close(boolean saveChanges) {
      try {
         if(saveChanges && this.dirty) {
            this.saveData();
         }

         DebugLog.log(new StringBuffer("Close DB:").append(this.store.name).toString());
         this.store.close();
      } catch (Exception e) {
         DebugLog.log(new StringBuffer("Fail to close db.\n").append(e).toString());
      } finally {
         this.reset();
      }

   }

   /**
    * False when there is no store, when it reports under 20480 bytes available, or when that query
    * throws.
    */
   private boolean isStoreLargeEnough() {
      boolean result = true;

      try {
         if(this.store == null) {
            result = false;
         } else if(this.store.getSizeAvailable() < 20480) {
            result = false;
         }
      } catch (RecordStoreException e) {
         DebugLog.logException(e);
         result = false;
      }

      return result;
   }

   private void saveScratch(int fromPos) {
      System.arraycopy(this.data, fromPos, this.scratch, 0, this.recordSize);
   }

   /**
    * Places the scratch slot at toPos if free, else in the slot just before it if free, else
    * shifts the slots from toPos one slot right into a free last slot, else copies into a buffer
    * grown by maxRecords slots with a gap at toPos. Returns the offset used.
    */
   private int insertSlot(int toPos) {
      int pos = 0;
      if(this.isFreeSlot(toPos)) {
         pos = toPos;
      } else {
         if(toPos - this.recordSize >= 0 && this.isFreeSlot(toPos - this.recordSize)) {
            pos = toPos - this.recordSize;
         } else if(this.isFreeSlot(this.data.length - this.recordSize)) {
            System.arraycopy(this.data, toPos, this.data, toPos + this.recordSize, this.data.length - toPos - this.recordSize);
            pos = toPos;
         } else {
            byte[] newData = new byte[this.data.length + this.maxRecords * this.recordSize];
            if(toPos > 0) {
               System.arraycopy(this.data, 0, newData, 0, toPos);
            }

            System.arraycopy(this.data, toPos, newData, toPos + this.recordSize, this.data.length - toPos);
            this.data = newData;
            pos = toPos;
         }
      }

      System.arraycopy(this.scratch, 0, this.data, pos, this.recordSize);
      return pos;
   }

   /**
    * A slot is free when both id bytes are 0; negative offsets, and bytes past the end of data,
    * count as free.
    */
   private boolean isFreeSlot(int id) {
      int dataLength = this.data.length;
      if(id >= 0) {
         for(int i = 0; i < 2 && id + i < dataLength; ++i) {
            if(this.data[id + i] != 0) {
               return false;
            }
         }
      }

      return true;
   }

   static {
      (new byte[1])[0] = 1;
   }
}
