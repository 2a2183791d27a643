/*
 * recordIds maps each key to its record id and is filled by open(), which reads only the leading
 * key of every record. images caches decoded pictures. storeIcon decodes and scales a photo,
 * serializes key, hash and picture, then overwrites or adds the record and caches the result.
 * getIcon tries the cache, then the record, then the default image. clear empties both maps and
 * deletes the whole store, so the next call reopens an empty one. Every path that touches the
 * store or the maps runs under the instance lock.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;

/**
 * Contact pictures (and the own one) kept in a record store, scaled to the icon size. A record
 * holds the lowercased address ("" for the own picture), the photo hash and the RawImage.
 * getAvatar gives the stored picture as a BorderedImage, or the bundle's default contact image.
 */
public final class ContactIconStore {
    /**
     * Key for the own picture in both maps and in the record, shared by getAvatar, setIconImage
     * and clearOwnIcon.
     */
    private static final String OWN_KEY = "";

    /** Default contact image of the bundle. */
    private static final int DEFAULT_AVATAR_KEY = 58;

    /** Hash (name) of the own picture. */
    public String cachedName = null;

    private BaseChatApp app;
    private String storeName;
    private int width;
    private int height;

    /**
     * Null until open succeeds, and set back to null by clear or by a failed open, so the next
     * open re-reads every record's key.
     */
    private PersistentStore store = null;
    /** address -> Integer record id */
    private Hashtable recordIds = new Hashtable();
    /** address -> BorderedImage */
    private Hashtable images = new Hashtable();

    /**
     * Nothing is opened here; the store opens on first use, and width and height bound the
     * pictures scaled in storeIcon.
     */
    public ContactIconStore(BaseChatApp app, String storeName, int width, int height) {
        this.app = app;
        this.storeName = storeName;
        this.width = width;
        this.height = height;
    }

    public final String getDisplayName() {
        return this.cachedName;
    }

    public final BorderedImage getAvatar() {
        return getIcon(OWN_KEY);
    }

    /**
     * A null contact gets the default image without touching the store; otherwise the address is
     * lowercased to match the key storeIcon used.
     */
    public final BorderedImage getAvatar(Contact contact) {
        if (contact == null) {
            return getDefaultAvatar();
        }
        return getIcon(contact.address.toLowerCase());
    }

    /**
     * The hash is written into the record, but getIcon skips it when reading the record back.
     */
    public final void setIconImage(byte[] data, int offset, int length, String hash) {
        storeIcon(OWN_KEY, data, offset, length, hash);
    }

    public final void setContactImage(String address, byte[] data, int offset, int length, String hash) {
        // A null address is ignored without any log entry.
        if (address != null) {
            storeIcon(address.toLowerCase(), data, offset, length, hash);
        }
    }

    public final void clearOwnIcon() {
        clearContactIcon(OWN_KEY);
    }

    public final synchronized void clearContactIcon(String address) {
        if (address == null) {
            return;
        }
        String key = address.toLowerCase();
        // Opening first makes recordIds complete, so a picture stored in an earlier run is also
        // found and deleted.
        open();
        this.images.remove(key);
        Integer id = (Integer) this.recordIds.remove(key);
        if (id != null) {
            deleteRecord(id.intValue());
        }
    }

    /**
     * Drops the picture stored under this record id.
     */
    public final synchronized void setPriority(int recordId) {
        // Scans every key for the one mapped to recordId, and an unknown id does nothing.
        // Returning right after the removal keeps the enumeration from being used once the table
        // has changed. clearContactIcon takes the same lock, which this thread already holds.
        Enumeration keys = this.recordIds.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (((Integer) this.recordIds.get(key)).intValue() == recordId) {
                clearContactIcon((String) key);
                return;
            }
        }
    }

    /**
     * Deletes every stored picture.
     */
    public final synchronized void clear() {
        // The maps are emptied first, so nothing points at records of the deleted store. A failing
        // close is only logged, and the delete still runs.
        this.images.clear();
        this.recordIds.clear();
        try {
            if (this.store != null) {
                this.store.close();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        this.store = null;
        try {
            PersistentStore.delete(this.storeName);
        } catch (Exception e) {
            DebugLog.log(new StringBuffer(this.storeName).append(" does not exist. Skipped deleting.").toString());
        }
    }

    // ------------------------------------------------------------------ storage

    /**
     * Opens the store and reads the address of every record.
     */
    private boolean open() {
        // Already open: the key map was filled when the store was opened.
        if (this.store != null) {
            return true;
        }
        RecordEnumeration records = null;
        try {
            this.store = PersistentStore.open(this.storeName, true);
            records = this.store.enumerate(null, null, false);
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                DataInputStream in = new DataInputStream(new ByteStream(this.store.getRecord(id)));
                // Only the leading key is read here; the hash and the picture stay in the record
                // until getIcon needs them.
                String key = in.readUTF();
                this.recordIds.put(key, new Integer(id));
                in.close();
            }
            records.destroy();
            return true;
        } catch (Exception e) {
            DebugLog.logErrorWithMessage("ContactIconStore.open: ", e);
            if (records != null) {
                records.destroy();
            }
            try {
                if (this.store != null) {
                    this.store.close();
                }
            } catch (Exception ignored) {
            }
            this.store = null;
            return false;
        }
    }

    private void deleteRecord(int id) {
        try {
            if (open()) {
                this.store.deleteRecord(id);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * On a cache miss, the record's key and hash strings are skipped and the RawImage is rebuilt
     * and cached. A failed open, a missing record or a read error falls back to the default image,
     * which is not cached, so the store is tried again next time.
     */
    private synchronized BorderedImage getIcon(String key) {
        BorderedImage icon = (BorderedImage) this.images.get(key);
        if (icon == null && open()) {
            Integer id = (Integer) this.recordIds.get(key);
            if (id != null) {
                try {
                    DataInputStream in = new DataInputStream(new ByteStream(this.store.getRecord(id.intValue())));
                    in.readUTF();
                    in.readUTF();
                    RawImage raw = RawImage.read(in);
                    in.close();
                    icon = new BorderedImage(raw.toImage(), null, 0, 0, 0, 0);
                    this.images.put(key, icon);
                } catch (Exception e) {
                    DebugLog.logErrorWithMessage("ContactIconStore.getIcon: ", e);
                }
            }
        }
        if (icon == null) {
            icon = getDefaultAvatar();
        }
        return icon;
    }

    private BorderedImage getDefaultAvatar() {
        Resources resources = Resources.getInstance();
        return resources.getImage(resources.getInt(DEFAULT_AVATAR_KEY, this.app.appId));
    }

    /**
     * Decodes the picture, scales it to the icon size (keeping its ratio) and stores it.
     */
    private synchronized void storeIcon(String key, byte[] data, int offset, int length, String hash) {
        // Null or empty data returns without storing anything.
        if (data == null || length <= 0) {
            return;
        }
        try {
            Image image = Image.createImage(data, offset, length);
            RawImage raw = RawImage.scale(RawImage.fromImage(image), this.width, this.height, true);

            // The record is built before the store is opened, so a decoding or scaling error never
            // reaches the store.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(key);
            // A null hash is stored as an empty string, because writeUTF needs a non-null string.
            out.writeUTF(hash == null ? "" : hash);
            raw.write(out);
            out.close();
            byte[] record = bytes.toByteArray();

            if (!open()) {
                return;
            }
            Integer id = (Integer) this.recordIds.get(key);
            // An existing key overwrites its record in place; a new key adds a record and
            // remembers the returned id.
            if (id != null) {
                this.store.setRecordRange(id.intValue(), record, 0, record.length);
            } else {
                this.recordIds.put(key, new Integer(this.store.addRecord(record, 0, record.length)));
            }
            // The cache gets the scaled picture, so later getIcon calls skip reading the record.
            this.images.put(key, new BorderedImage(raw.toImage(), null, 0, 0, 0, 0));
        } catch (Exception e) {
            DebugLog.logErrorWithMessage("ContactIconStore.storeIcon: ", e);
        } catch (OutOfMemoryError e) {
            DebugLog.log("ContactIconStore.storeIcon: out of memory");
        }
    }
}
