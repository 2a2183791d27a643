/*
 * Keeps messages in two record stores, slot 0 the inbox and slot 1 the outbox, each guarded by its
 * own semaphore, with one message cache shared by both. A record is the serialized message plus
 * fixed fields: ids, timestamp, sender hash, three char index positions, flags and two marker
 * bytes. writeRecord stores a message, gives a new one the next date position and evicts the
 * lowest-positioned record once the store passes its limit; deleteRecord closes the gap the
 * removed record leaves in every index. openStores must run first; most public calls return null,
 * 0 or nothing while a store is closed.
 */
package unnamed;

import com.bridatix.common.im.MessageDAO;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Provides persistent store of MessageDetails objects.
 * 
 * This class provides access to message stores maintained by
 * underlying persistence mechanism. 
 * 
 */
public final class MessageStore implements MessageDAO {

    private String inboxName  = null;
    private String outboxName = null;
    private BaseChatApp listener = null;

    /**
     * Indexed by priority, 0 for the inbox and 1 for the outbox; an entry is null until openStores
     * succeeds and again after close or deleteStores.
     */
    public ByteDatabase[] stores   = new ByteDatabase[2];
    /**
     * One semaphore per store, parallel to stores. Lock calls nest throughout (openStores holds a
     * lock while openStore takes it again), so the class depends on a thread being able to re-take
     * a lock it already holds.
     */
    public Semaphore[ ]   locks    = new Semaphore[2];    
    private String[ ]     storeNames = new String[2];
    
    /**
     * Shared by both stores and keyed by message id as a Long; entries are the objects handed to
     * callers, so setFlagsIn's changes reach them too.
     */
    private CacheTable cache = new CacheTable(50);

    /**
     * For dbName "chat" the stores are named "chat_inbox" and "chat_outbox"; nothing is opened
     * here.
     */
    public MessageStore( String dbName, BaseChatApp obs ) {
        inboxName  = dbName + "_inbox";
        outboxName = dbName + "_outbox";
        this.storeNames[0] = inboxName;
        this.storeNames[1] = outboxName;
        this.locks[0] = new Semaphore(inboxName);
        this.locks[1] = new Semaphore(outboxName);
        listener = obs;
    }

    private void openStore( int priority ) throws RecordStoreException {

        // Priorities other than 0 and 1 are ignored and leave the stores untouched.
        if ( priority == 0 || priority == 1 ) {   // sanity check            
            this.locks[priority].lock();
            try {
                // A failing constructor throws before the assignment, so the slot keeps its
                // earlier value.
                this.stores[priority] = new ByteDatabase(
                   this.storeNames[priority], 38, 30, ( priority == 0 ? (byte)1 : (byte)0 ), 200, (byte)3
                );
            }
            finally {
                this.locks[priority].unlock();
            }
        }        
    }

    public final void openStores( ) throws RecordStoreException, IOException {
        
        // A store that is already open is left alone; only a null slot is opened.
        for ( int priority = 0; priority < 2; priority++ ) {
            this.locks[priority].lock();
            try {
                if( this.stores[priority] == null ) {
                    // Lookup existing recordstore and open it.
                    // In case anything goes wrong (schema mismatch, fatal read/write error),
                    // delete it and create again (and drop existing content for good).
                    try {
                        openStore( priority );
                    }
                    catch( Exception e ) {
                        // Any failure on the first try is logged and the slot cleared, which leads
                        // into the delete-and-recreate branch below.
                        DebugLog.logErrorWithMessage("failed to open: " + this.storeNames[priority], e );                        
                        this.stores[priority] = null;
                    }
                    
                    if ( this.stores[priority] == null ) {    // failed to open
                        deleteStores( priority );
                        // The retry after deletion is not guarded, so its RecordStoreException
                        // reaches the caller.
                        openStore( priority );
                    }
                    else if ( this.stores[priority].version != 3 ) {
                        // drop existing store
                        deleteStores( priority );
                        openStore( priority );
                    }
                }
            }
            finally {
                // Resetting fillChar to 0 makes the next date assignment in updateIndex rescan the
                // store for its highest position instead of relying on an old value.
                if ( this.stores[priority] != null ) {
                    this.stores[priority].fillChar = (char)0;
                }
                this.locks[priority].unlock();
            }
        }
    }

    /**
     * lets take out our recordstores
     * 
     */
    public final void clearAll( ) {
        // Passing -1 selects both stores in deleteStores.
        deleteStores( -1 );
    }

    /**
     * Remove persistence stores
     */
    public final void deleteStores( int store ) {

        // store is -1 for both, 0 for the inbox, 1 for the outbox; any other value logs and
        // deletes nothing, yet the cache is still emptied.
        if ( store == -1 ) {
        	DebugLog.log( "Cleaning " + inboxName + " and " + outboxName + " ..." );
        }
        else if ( store == 0 ) {
        	DebugLog.log( "Cleaning " + inboxName + " ..." );
        }
        else if ( store == 1 ) {
        	DebugLog.log( "Cleaning " + outboxName + " ..." );
        }
        // The cache is emptied for both stores even when only one is deleted, so no object read
        // from a deleted store survives.
        this.cache.clear( );
        
        for ( int i = 0; i < 2; i++ ) {
            if ( store == -1 || store == i ) {
                this.locks[i].lock();
                try {
                    if ( this.stores[i] != null ) {
                        // The store is closed before PersistentStore.delete removes it by name,
                        // and the slot is nulled so later calls treat it as closed.
                        this.stores[i].close( false );
                        this.stores[i] = null;
                    }
                    try {
                        PersistentStore.delete( this.storeNames[i] );
                    }
                    catch( RecordStoreNotFoundException e ){                    	
                    	// A store that never existed is not an error; other record store failures
                    	// are only logged, so this method never throws them.
                    	DebugLog.log( "DB name " + this.storeNames[i] + " does not exist. Skipped deleting." );
                    }
                    catch( RecordStoreException rse ){
                        DebugLog.logException( rse );
                    }
                }
                finally {
                    this.locks[i].unlock();
                }
            }
        }
    }

    /**
     * Close persistence stores
     */
    public final void close( ) {
        // Cached objects are dropped so nothing read before closing is served after a reopen.
        this.cache.clear( );
        for ( int i = 0; i < 2; i++ ) {
            this.locks[i].lock();
            try {
                if ( this.stores[i] != null ) {
                    // Closed with true here, while deleteStores passes false before deleting.
                    this.stores[i].close( true );
                    this.stores[i] = null;
                }
            }
            finally {
                this.locks[i].unlock();
            }
        }
    }

    public final void commit( ) {
    	for ( int i = 0; i < 2; i++ ) {
            this.locks[i].lock();
            try {
        		// A closed store raises NullPointerException here, which is caught and logged so
        		// the other store is still saved.
        		this.stores[i].saveData( );
            }
            catch( NullPointerException e ) {            	
            	DebugLog.log( "DB name " + this.storeNames[i] + " is not open for commiting!" );
            }
            finally {
                this.locks[i].unlock();
            }
    	}
    }

    /**
     * Insert new record into appropriate persistent store
     * 
     * @throws RecordStoreException from database.
     */
    public final void putMessage( MessageDetails message, int priority ) throws RecordStoreException {
        
        // A null message is logged and ignored rather than thrown.
        if( message == null ) {  
            DebugLog.log( "Null message cannot be put!" );
        }
        else {
            // priority indexes the arrays directly, so a value other than 0 or 1 throws
            // ArrayIndexOutOfBoundsException before any lock is taken.
            this.locks[ priority ].lock();
            try {
                // A closed store turns the put into a silent no-op: nothing is written or cached.
                if ( this.stores[ priority ] == null ) {
                	return;
                }
                writeRecord( message, priority );
                Long key = new Long( message.messageId );
                
                // The passed object replaces any object already cached under this id.
                this.cache.remove( key );
                this.cache.putValue( key, message );
            }
            finally {
                this.locks[priority].unlock();
            }
        }
    }

    /**
     * Write message into recordstore.
     * 
     * @param message Object of interface MessageDetails
     * @param priority Priority of the message which determines destination database.
     * @throws RecordStoreException from database.
     */
    private final void writeRecord( MessageDetails message, int priority ) throws RecordStoreException {
        
    	// The whole serialized message is the record body; the fixed fields below are set on that
    	// same record afterwards.
    	byte[ ] path = message.toBytes( );
        long tid = message.messageId;
        long idx = message.threadId;
        // Computed before the write: true only when no record in this store has this thread id
        // yet, or when the record being overwritten already carries the flag.
        boolean isFirst = !this.stores[priority].findFirst( (byte)8, (byte)8, idx );
        
        // A record with the same message id at offset 0 is overwritten in place, otherwise a new
        // one is appended; since updateIndex runs only for new records, an overwritten one is
        // given no new date position.
        boolean updated = this.stores[priority].findFirst( (byte)0, (byte)8, tid );                
        if ( updated ) {
            // An overwritten record that was first in its thread stays first, because the thread
            // lookup above may have found that very record.
            isFirst = isFirst || this.stores[priority].getByteField( (byte)36 ) == 1;
            this.stores[priority].updateRecord( path, 0, path.length );
        }
        else {
            this.stores[priority].addRecord( path, 0, path.length );
        }        

        // These setters act on the record just updated or added, so they rely on that call leaving
        // it as the current record.
        this.stores[priority].setLongField(  (byte)0,  tid );                                               // message id
        this.stores[priority].setLongField(  (byte)8,  message.threadId );                                  // thread id
        this.stores[priority].setLongField(  (byte)16, message.lastUpdate );                                // last update timestamp
        // Only a hash of the lower-cased sender is kept; a null sender is stored as 0.
        this.stores[priority].setIntField(   (byte)24, ( message.from == null ? 0 : message.from.toLowerCase().hashCode() ) );
        this.stores[priority].setCharField(  (byte)34, (char) message.flags );                              // message properties

        this.stores[priority].setByteField(  (byte)36, ( isFirst ? (byte)1 : (byte)0 ) );                   // this is first message in thread
        this.stores[priority].setByteField(  (byte)37, ( message.isTempPushMessage ? (byte)1 : (byte)0 ) ); // temporary push message

        // A new record gets the next date position: with positions 1 to 5 in use it gets 6.
        if ( !updated ) {
            updateIndex( message, priority, (byte)0 );
        }

        MessageDetails latest;
        // restrict max. number of saved message
        if ( this.stores[priority].getCount( ) > this.stores[priority].selected &&
             ( latest = getLatestMessage( priority ) ) != null ) {

            // getLatestMessage yields the record with the smallest non-zero date position, so once
            // the count passes the store's selected limit the earliest-positioned message is
            // removed and reported to the listener as read.
            removeMessage( latest.messageId, priority );
            
            // an 'evicted' message is considered as read
            this.listener.markRead( latest, priority );
        }            
        // Saved on every write, so each put reaches storage without a separate commit.
        this.stores[priority].saveData( );
    }

    private final void updateIndex( MessageDetails message, int priority, byte index ) {
        
        // Index 0 is the date index at offset 28, index 1 the text index at 30, anything else the
        // short-preview index at 32.
        int field = ( index == 0 ? 28 : 
        	          ( index == 1 ? 30 : 
                      32 ) );

        this.locks[priority].lock();
        try {
            int order;
            int records   = this.stores[priority].getCount( );
            char position = 0;
            
            if ( field == 28 ) {            	
                // fillChar caches the highest date position and 0 means unknown, so the store is
                // scanned once: positions 3, 7 and 5 leave fillChar at 7 and the new record gets
                // 8.
                if ( this.stores[priority].fillChar == 0 && records > 0 ) {                    
                    this.stores[priority].rewind( );
                    char max = 0;
                    
                    while( this.stores[priority].findNext( (byte)0, (byte)0, 0L ) ) {
                        order = this.stores[priority].getCharField( (byte)field );
                        if ( order > max ) {
                            max = (char)order;
                        }
                    }
                    this.stores[priority].fillChar = max;
                }
                position = (char)( this.stores[priority].fillChar + 1 );
                this.stores[priority].fillChar = position;
            }
            else {
                // Text and preview indexes insert in sorted order: every record at or above the
                // found position moves up one, so inserting at 2 turns 2 and 3 into 3 and 4.
                position = findPosition( records, message, index, priority );                
                this.stores[priority].rewind( );
                
                while ( this.stores[priority].findNext( (byte)0, (byte)0, 0L ) ) {
                    if ( ( order = this.stores[priority].getCharField( (byte) field ) ) >= position ) {
                        this.stores[priority].setCharField( (byte)field, (char)(order+1) );                        
                    }
                }
            }
            // Re-selects the message's own record, because the scans above moved the current
            // record, before writing its position.
            this.stores[priority].findFirst( (byte)0, (byte)8, message.messageId );
            this.stores[priority].setCharField( (byte)field, (char)position );
        }            
        finally {
            this.locks[priority].unlock();
        }
    }

    /**
     * Finds position where new message should be inserted so that
     * order is maintained in given index by set of messages in given
     * recordstore.
     * 
     * @param records number of existing records
     * @param messageObj Object of interface MessageDetails
     * @param index Index type
     * @param priority Priority of the message which determines destination database.
     * @return Position where new message should be inserted.
     */
    private final char findPosition( int records, MessageDetails messageObj, byte index, int priority ) {
        
        // update indexes by position in list
        char position   = 0;
        // Binary search over positions 1 to records, with probeIndex as the lower bound and k as
        // the exclusive upper bound; the result is the first position whose message compares
        // greater, or records+1 if none does.
        char probeIndex = 0;
        
        int k = records + 1;
        long step = 0;
        
        // With records 3 holding lastUpdate 10, 20 and 30 at positions 1 to 3 and a new 25
        // compared by date: mid 2 gives 20-25<0 so probeIndex becomes 2, mid 3 gives 5>0 so k
        // becomes 3, the loop ends and 3 is returned.
        while ( ( k - probeIndex ) > 1 ) {            
            position = (char)( ( k + probeIndex ) / 2 );
            step = compareAt( position, messageObj, index, priority );
            // An empty position compares as -1, so the search moves past it toward higher
            // positions.
            if ( step > 0 ) {
                k = position;
            }
            else {
                probeIndex = position;
            }
        }
        return ++probeIndex;
    }

    /**
     * Compare given message with message at position of certain index 
     * in certain message store. If message at the position is 'greater'
     * than given message then return positive number. For empty locations
     * return negative number.
     *
     * @param position
     * @param message
     * @param probeIndex 
     * @param priority 
     * @return delta
     */
    private final long compareAt( char position, MessageDetails message, byte probeIndex, int priority ) {

        // Maps the index number to its field offset the same way updateIndex and indexOffset do.
        int offset = 28; 
        if ( probeIndex == 1 ) {
            offset = 30;
        }
        else if ( probeIndex == 2 ) {
            offset = 32;
        }
        MessageDetails referecenMessage = null;
        
        this.locks[priority].lock();
        try {
            // Looks for the record whose two-byte index field equals position; if there is none,
            // -1 is returned below.
            if ( this.stores[priority].findFirst( (byte)offset, (byte)2, position ) ) {
                referecenMessage = loadMessage( priority );
                int delta = 0;
                
                if ( probeIndex == 0 ) {
                    // Date order is the raw difference of lastUpdate values, positive when the
                    // stored message is newer.
                    return referecenMessage.lastUpdate - message.lastUpdate;
                }
                else if ( probeIndex == 1 ) {
                    String refText = this.listener.getMessageText( referecenMessage );
                    String msgText = this.listener.getMessageText( message );                
                    // Text is compared case-insensitively, with ties broken by lastUpdate below.
                    delta = refText.toLowerCase().compareTo( msgText.toLowerCase() );
                }
                else if ( probeIndex == 2 ) {
                    delta = referecenMessage.getShortPreview( ).toLowerCase().compareTo( message.getShortPreview( ).toLowerCase() );
                }
                
                if ( delta != 0 ) {
                    return (long)delta;
                }
                return ( referecenMessage.lastUpdate - message.lastUpdate );
            }
        }
        catch (Exception e) {
        	// Any failure, such as a record that does not deserialize, is logged and treated like
        	// an empty position.
        	DebugLog.logException(e);
        }
        finally{
            this.locks[priority].unlock();
        }
        
        return -1;
    }

    /**
     * Reads message from current record.
     *
     * @param priority
     * @return MessageDetails object.
     */
    private final MessageDetails readCurrent( int priority ) {
        
    	MessageDetails messageObj;
        this.locks[priority].lock();
        
        try {            
            // The message id at offset 0 is the cache key, so a cached object is returned without
            // reading the record body.
            long key = this.stores[priority].getLongField( (byte)0 );            
            messageObj = (MessageDetails)this.cache.get( new Long( key ) );
            if ( messageObj == null && ( messageObj = loadMessage( priority ) ) != null ) {
                // set shared fields:
                messageObj.setFlags( (short)this.stores[priority].getCharField( (byte) 34 ) );
                messageObj.lastUpdate  = this.stores[priority].getLongField( (byte)16 );
                messageObj.threadId    = this.stores[priority].getLongField( (byte)8 );                    
                messageObj.isTempPushMessage = (this.stores[priority].getByteField( (byte)37 ) == 1);
                this.cache.putValue( new Long( key ), messageObj );
            }            
        }
        finally {
            this.locks[ priority ].unlock( );
        }        
        return messageObj;
    }
    
    /**
     * Deserializes message from current record.
     * 
     * @param priority
     * @return MessageDetails object read from storage, or null (error)
     */
    private final MessageDetails loadMessage( int priority ) {
        MessageDetails messageObj = null;
        this.locks[ priority ].lock( );
        
        try {
            // Reads the current record; with no body null is returned and the cache is not
            // touched.
            byte[ ] path = this.stores[priority].readRecord( );
            if ( path != null ) {
                messageObj = MessageDetails.fromBytes( path );
            }
        }
        finally {
            this.locks[priority].unlock();
        }        
        return messageObj;
    }

    /**
     * retrieve a single info object from the recordstore
     * 
     * @param id the id of the object to find
     */
    public final MessageDetails getMessage( long id, int priority ){
        
        this.locks[priority].lock();
        try{
            if ( this.stores[priority] == null ) {
                return null;
            }
            // Rewinds so the lookup starts from the first record.
            this.stores[priority].rewind( );
            
            if( !this.stores[priority].findFirst( (byte)0, (byte)8, id ) ) {
                return null;
            }
            return readCurrent( priority );
        }
        finally {
            this.locks[priority].unlock();        	
        }
    }
    
    /**
     * Inbox-only shortcut.
     */
    public final MessageDetails getMessage( long key ) {
    	return getMessage( key, 0 );
    }
    
    /**
     * findByKey compares messageId with the thread id at offset 8, so this returns the record of
     * that thread with the highest date position below 0xFFFF; a value of 0 matches every record.
     */
    public final MessageDetails getNextMessage( long messageId, int priority ) {
    	return findByKey( (char)0xFFFF, messageId, false, indexOffset( (byte)0 ), priority );
    }

    /**
     * Same thread match, but seeks the lowest non-zero date position in the thread.
     */
    public final MessageDetails getPrevMessage( long messageId, int priority ) {
    	return findByKey( (char)0x0000, messageId, true, indexOffset( (byte)0 ), priority );
    }
    
    /**
     * Returns the record with the smallest non-zero date position in the store, or null when none
     * has one.
     */
    public final MessageDetails getLatestMessage( int storeId ) {
    	return findMessage( (char)0, true, indexOffset( (byte)0 ), storeId );
    }
    
    private final MessageDetails findMessage( char lowerBound, boolean seekMax, byte probeIndex, int priority ) {
    	
        // Callers pass indexOffset(0), which is 28, and indexOffset maps 28 back to 28, so the
        // date field is used.
        final int offset = indexOffset( probeIndex );
        final int mulFlag = ( seekMax ? 1 : -1 );
        char probePosition = ( seekMax ? (char)0xFFFF : (char)0x0000 );
        
        this.locks[priority].lock();
        try {
            this.stores[priority].rewind( );
        	char keyChar;
        	
            while ( this.stores[priority].findNext( (byte)0, (byte)0, 0L ) ) {
            	// when seeking max, we look for a minimum key, that is > seekKey, and vica versa
            	if ( ( ( keyChar = this.stores[priority].getCharField( (byte)offset ) ) - probePosition ) * mulFlag < 0 &&
            		  ( keyChar - lowerBound ) * mulFlag > 0 ) {                		
            		// Seeking with lowerBound 0 over positions 4, 2 and 6: probePosition goes from
            		// 0xFFFF to 4, then to 2, and stays 2.
            		probePosition = keyChar;
            	}
            }
            // If no record passed the test, probePosition is still at its starting end and this
            // lookup decides whether anything is returned.
            if ( this.stores[priority].findFirst( (byte)offset, (byte)2, probePosition ) ) {            	
            	return readCurrent( priority );
            }
        }
        finally {
            this.locks[priority].unlock();            
        }
        return null;
    }
    
    /**
     * Inbox shortcut to getNextMessage.
     */
    public final MessageDetails getLastMessage( long messageId ) {
    	return getNextMessage( messageId, 0 );
    }

    private static final byte indexOffset( byte index ) {
        return (byte)( ( index == 1 ) ?  30 :
                       ( index == 2 ) ?  32 : 
                          28 );
    }
    
    private final MessageDetails findByKey( char lowerBound, long messageId, boolean seekMax, byte probeIndex, int priority ) {
    	
        final int offset = indexOffset( probeIndex );
        final int mulFlag = ( seekMax ? 1 : -1 );
        char probePosition = ( seekMax ? (char)0xFFFF : (char)0x0000 );
        
        this.locks[priority].lock();
        try {
            this.stores[priority].rewind( );
        	long keyCurrent;
        	char keyChar;
        	
            // A messageId of 0 lets every record join the search, otherwise only records whose
            // thread id equals it. With seekMax false, thread positions 2, 9 and 5 leave
            // probePosition at 9.
            while ( this.stores[priority].findNext( (byte)0, (byte)0, 0L ) ) {
            	// message in question has to get in the subset
            	if( ( ( ( keyCurrent = this.stores[priority].getLongField( (byte)8 ) ) == messageId ) ||
                       ( messageId == 0 ) ) &&
                    // when seeking max, we look for a minimum key, that is > seekKey, and vica versa
                    ( ( keyChar = this.stores[priority].getCharField( (byte)offset ) ) - probePosition ) * mulFlag < 0 &&
                      ( keyChar - lowerBound ) * mulFlag > 0 ) {
                    
                    probePosition = keyChar;
                }
            }
            if ( this.stores[priority].findFirst( (byte)offset, (byte)2, probePosition ) ) {            	
            	return readCurrent( priority );
            }
        }
        finally {
            this.locks[priority].unlock();            
        }
        return null;
    }

    /**
     * Remove message record from the database by message id
     * and update the indexes of the remaining records.
     * 
     * @param id Id of the message to be deleted.
     * @param priority Priority of the message which determines destination database.
     * @return always 0
     */
    private final byte deleteRecord( long id, int priority ) {
        
        long deletedTid = 0;        
        this.locks[priority].lock();
        
        try {
            // An unknown id leaves the store unchanged.
            if( this.stores[priority].findFirst( (byte)0, (byte)8, id )) {
                // fillChar is rebuilt in the walk below as the highest date position that remains.
                this.stores[priority].fillChar = 0;
                // If the deleted record was first in its thread, its thread id is kept so the flag
                // can be passed on afterwards.
                if( this.stores[priority].getByteField( (byte)36 ) == 1 ) {                	
                    deletedTid = this.stores[priority].getLongField( (byte)8 );
                }

                int value;
                // The deleted record's three positions are read while it is still current, before
                // the walk moves the current record.
                final int maxDate  = this.stores[priority].getCharField( (byte)28 ),
                          maxText  = this.stores[priority].getCharField( (byte)30 ),
                          maxShort = this.stores[priority].getCharField( (byte)32 );
                          this.stores[priority].flush( );

                this.stores[priority].rewind( );                
                while ( this.stores[priority].findNext( (byte)0, (byte)0, 0L ) ) {

                    // Every position above the deleted one drops by one in each index, closing the
                    // gap: deleting date position 3 from 1 to 5 turns 4 and 5 into 3 and 4, and
                    // fillChar ends at 4.
                    if ( ( value = this.stores[priority].getCharField( (byte)28 ) ) > maxDate ) {
                        this.stores[priority].setCharField( (byte)28, (char)( value - 1 ) );
                    }
                    if ( ( value = this.stores[priority].getCharField( (byte)28 ) ) > this.stores[priority].fillChar ) {
                        this.stores[priority].fillChar = (char)value;
                    }
                    if ( ( value = this.stores[priority].getCharField( (byte)30 ) ) > maxText ) {
                        this.stores[priority].setCharField( (byte)30, (char)( value - 1 ) );
                    }
                    if ( ( value = this.stores[priority].getCharField( (byte)32 ) ) > maxShort ) {
                        this.stores[priority].setCharField( (byte)32, (char)( value - 1 ) );
                    }
                }                
            }
            // The first remaining record of the same thread becomes first; a thread id of 0 never
            // takes this path.
            if ( deletedTid != 0 ) {
                if( this.stores[priority].findFirst( (byte)8, (byte)8, deletedTid ) ) {
                    this.stores[priority].setByteField( (byte)36, (byte)1 );
                }
            }
        }
        finally {
            this.locks[priority].unlock();
        }
        return 0;
    }

    /**
     * delete a single record
     * 
     * @param storeKey the unique id of the record
     */
    public final void removeMessage( long storeKey, int priority ) {
        
        this.locks[priority].lock();
        try {
            if( this.stores[priority] == null ) {
        		return;
        	}
        	// The cache entry is removed first so readCurrent cannot serve the removed message.
        	this.cache.remove( new Long( storeKey ) );
            deleteRecord( storeKey, priority );
        }
        finally {
            this.locks[priority].unlock();
        }
    }

    public final void deleteMessage( long messageId, boolean commitNow ) {     	
    	// Deletes from the inbox only, while commit saves both stores.
    	removeMessage( messageId, 0 );
        if ( commitNow ) {
        	
        	commit( );
        }
    }

    public final Vector listIds( int priority ) {
        
        this.locks[priority].lock();
        try {
            if ( this.stores[priority] == null ) {
            	return null;
            }

            // make the array the appropriate size
            Vector idVec = new Vector( this.stores[priority].getCount( ) );
            this.stores[priority].rewind( );
            
            // Ids come back in store iteration order; null rather than an empty Vector means the
            // store is closed.
            while ( this.stores[priority].findNext( (byte)0, (byte)0, 0L ) ) {
                long id = this.stores[priority].getLongField( (byte)0 );
                idVec.addElement( new Long( id ) );
            }
            return idVec;
        }
        finally {
            this.locks[priority].unlock();
        }
    }

    public final int countMatching( short withMask, boolean isSet, long messageId, int priority ) {

        int found = 0;
        this.locks[priority].lock();
        
        try {
            if ( this.stores[priority] == null ) {
            	return 0;
            }
            this.stores[priority].rewind( );
            
            // A positive messageId restricts the count to records whose thread id at offset 8
            // equals it; otherwise a zero-length match visits every record.
            final int condition = ( messageId > 0 ? 8 : 0 );
            
            // search all records
            while ( this.stores[priority].findNext( (byte)8, (byte)condition, messageId ) ) {
                
                final short flags = (short)( this.stores[priority].getCharField( (byte)34 ) & withMask );
                // A record counts when "all mask bits set" equals isSet: with mask 0x3 and isSet
                // true, flags 0x7 count and 0x1 do not; with isSet false it is the reverse.
                if( !( ( flags == withMask ) ^ isSet ) ) {
                    found++;                        
                }
            }
        }
        finally {
            this.locks[priority].unlock();            
        }
        return found;
    }

    public final Vector listIdsByThread( long threadId, int priority ) {
        
        this.locks[priority].lock();
        try {
            if ( this.stores[priority] == null ) {
            	return null;
            }
            Vector idVec = new Vector( );
            this.stores[priority].rewind( );
            
            // search all records for this thread id
            while ( this.stores[priority].findNext( (byte)8, (byte)8, threadId ) ) {
                long id = this.stores[priority].getLongField( (byte)0 );
                idVec.addElement( new Long( id ) );
            }
            return idVec;
        }
        finally {
            this.locks[priority].unlock();            
        }
    }
    
    public final Vector listIdsByThread( long threadId ) {
    	return listIdsByThread( threadId, 0 );
    }
    
    /**
     * flagMask is matched against the thread id at offset 8, so every record of that thread in
     * both stores gets flags; the whole flag field is replaced, not OR-ed.
     */
    public final void setFlags( long flagMask, short flags ) {
    	setFlagsIn( flagMask, 0, flags );
    	setFlagsIn( flagMask, 1, flags );
    }

    private final void setFlagsIn( long flagMask, int priority, short flags ) {

        this.locks[priority].lock();
        try {
            if ( this.stores[priority] == null ) {
               return;
           }
            this.stores[priority].rewind( );

            while ( this.stores[priority].findNext( (byte)8, (byte)8, flagMask ) ) {
                // set flag and field
                final long messageId = this.stores[priority].getLongField( (byte)0 );
                this.stores[priority].setCharField( (byte)34, (char)flags );
                MessageDetails message = null;
                // update cached copy as well
                if ( ( message = (MessageDetails)this.cache.get( new Long( messageId ) ) ) != null ) {
                	message.setFlags( flags );
                }
            }            
        }
        finally {            
            this.locks[priority].unlock();
        }
    }
    
    public final MessageDetails getMessage( ) {
		// Returns a fresh message that is not stored; createMessage and newMessage return the same
		// kind of object.
		return new MessageDetails( );
    }

    public final MessageDetails createMessage( ) {
        return getMessage( );
    }

    public final MessageDetails newMessage( ) {
        return getMessage( );
    }

    public final void storeMessage( MessageDetails messageObj ) {
        saveMessage( messageObj );
    }

    public final void open( ) throws RecordStoreException, IOException {
        openStores( );
    }

    public final void clear( ) {
        clearAll( );
    }

    public final int countMessages( short withMask, boolean isSet, long messageId, int priority ) {
        return countMatching( withMask, isSet, messageId, priority );
    }

    public final MessageDetails getMessageWithStatus( long id, int priority ) {
        return getMessage( id, priority );
    }

    public final Vector listIdsWithStatus( long threadId, int priority ) {
        return listIdsByThread( threadId, priority );
    }
    
    public final void saveMessage( MessageDetails messageObj ) {
        // Only a null argument fails this test, since the parameter is already a MessageDetails.
        if( messageObj instanceof MessageDetails ) {
            saveMessageInternal( (MessageDetails)messageObj );
        }
    }

    private final void saveMessageInternal( MessageDetails message )
             {
        // Priority 0 goes to store 1, the outbox; every other priority goes to store 0, the inbox.
        final int priority = ( message.priority == 0 ? 1 : 0 );
        try {
            if ( message.timestamp == 0 ) { message.timestamp = ( System.currentTimeMillis( ) ); }
            // Missing values get defaults: timestamp becomes the current time and messageId the
            // object's int hash code, widened to long.
            if ( message.messageId == 0 ) { message.messageId = message.hashCode( ); }
            putMessage( message, priority );
        }
        catch( RecordStoreException rse ){
        	// Store failures are printed and swallowed, so callers never learn that a save failed.
        	rse.printStackTrace();
        }
    }
    
    private final Vector findIdsByThread( long threadId ) {
        
        Vector idVec = null;
        this.locks[0].lock();
        
        try {
            if ( this.stores[0] == null ) {
               return null;
            }
            idVec = new Vector( );
            this.stores[0].rewind( );
            
            // search temporary push messages for this thread id
            while ( this.stores[0].findNext( (byte)37, (byte)1, 1L ) ) {
                // Only inbox records marked as temporary push messages are scanned, and they are
                // then filtered by thread id.
                final long tid = this.stores[0].getLongField( (byte)8 );
                if ( tid == threadId ) {
                    long id = this.stores[0].getLongField( (byte)0 );
                    idVec.addElement( new Long( id ) );
                }
            }
        }
        finally {
            this.locks[0].unlock();            
        }
        return idVec;
    }

    /**
     * Finds temporary push message in inbox belonging to the same
     * thread whose body the given message's body starts with.
     * Messages with empty body found on the way are deleted.
     *
     * @param message
     * @return matching message which is extended or null if
     * cannot be found
     */    
    public final MessageDetails findMatchingMessage( MessageDetails message ) {

        MessageDetails found = null;
        Vector idVec;
        
        if ( message != null ) {
            // The inbox lock is held across the whole loop, including the deletions it makes.
            this.locks[0].lock();
            try {
                // find base message this may be extension of
                if( ( idVec = findIdsByThread( message.threadId ) ) != null ) {
                                         
                    final int size = idVec.size( );
                    String body;
                    for ( int i = 0; i < size; i++ ) {
                        
                    	// load extended body and check if it is somehow similar 
                    	// to the given one
                        if ( ( found = getMessage( ( (Long)idVec.elementAt( i ) ).longValue( ) ) ) != null ) {
                            
                            // An empty body deletes the message and commits at once; a stored body
                            // that the new message's body starts with ends the search, so stored
                            // "Hel" matches a new "Hello".
                            if ( StringUtil.isEmpty( body = found.body ) ) {
                            	// found message of the same thread with empty body, delete it.
                            	deleteMessage( found.messageId, true );
                            }
                            else if ( message.body != null &&
                                      message.body.startsWith( body ) ) {

                                // Message found
                                break;
                            }
                            // Reset so that a message which was loaded but did not match is not
                            // returned.
                            found = null;
                        }
                    }                    
                }
            }
            finally {
                this.locks[0].unlock();
            }
        }
        return found;
    }
    
}
