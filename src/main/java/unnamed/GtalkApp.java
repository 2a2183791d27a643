/*
 * Specialises BaseChatApp for view id 10007. It builds the group, icon, contact, conversation and
 * message stores, sets the username rules, and turns contact and connection events into
 * notifications. restoreStatus does the setup once per instance, and ensureInstance runs it before
 * publishing the shared instance, so getInstance returns null until then. Contact changes re-sort
 * the member list and set BaseApp.initialized under sortLock, and onError and onDisconnected clear
 * it again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public final class GtalkApp extends BaseChatApp {
    /**
     * Guards restoreStatus so the stores are built only once, even though onInit may call it
     * again.
     */
    private boolean initialized2;
    private static GtalkApp instance;

    public GtalkApp() {
        super(StringResources.getString(55), 10007);
        this.initialized2 = false;
    }

    public final void restoreStatus() {
        if (!this.initialized2) {
            super.restoreStatus();
            super.buddyList = new GroupStore("gtalkgroups", true, this.getDefaultTitle());
            // Every group write in this store is flushed at once unless markAllStale turns
            // flushing off.
            super.buddyList.dirty = true;
            // The two icon dimensions come from Resources keys 64 and 65 for view 10007.
            super.syncTask = new ContactIconStore(this, "gtalkContactIcons", Resources.getInstance().getInt(64, 10007), Resources.getInstance().getInt(65, 10007));
            this.initStores();
            super.errorHandler = new TypingNotifier();
            this.initialized2 = true;
        }
    }

    public static final synchronized void ensureInstance() {
        if (GtalkApp.instance == null) {
            final GtalkApp app = new GtalkApp();
            app.restoreStatus();
            // Assigned only after restoreStatus returns, so hasInstance turns true only once setup
            // is done.
            GtalkApp.instance = app;
        }
    }

    public static final GtalkApp getInstance() {
        return GtalkApp.instance;
    }

    public static final boolean hasInstance() {
        return GtalkApp.instance != null;
    }

    public final ContactDatabase createContactStore() {
        // Created once. If opening fails, the error is logged and the unopened store is still kept
        // and returned.
        if (super.contactStore == null) {
            super.contactStore = new ContactDatabase("gtalkcon", this);
            try {
                super.contactStore.openStore();
            } catch (RecordStoreException obj) {
                DebugLog.logException(obj);
            } catch (Exception obj2) {
                DebugLog.logException(obj2);
            }
        }
        return super.contactStore;
    }

    /**
     * Creates the contact, conversation and message stores; each factory creates its store once.
     */
    private void initStores() {
        this.createContactStore();
        this.createConversationList();
        this.createMessageStore();
    }

    /**
     * BaseApp.reopen re-initialises through this; restoreStatus runs only once per instance.
     */
    public final void onInit() {
        this.restoreStatus();
    }

    public final boolean needsUpdate() {
        return false;
    }

    public final boolean isConnected() {
        // The connection state is the enabled flag stored in this app's GtalkImSettings.
        return ((GtalkImSettings) this.getSubAppState()).isEnabled2();
    }

    public final void setImEnabled(final boolean enabled) {
        ((GtalkImSettings) this.getSubAppState()).setEnabled2(enabled);
    }

    public final ChatDatabase createConversationList() {
        // Created once and not opened here, unlike the contact and message stores.
        if (super.conversationList == null) {
            super.conversationList = new ChatDatabase("gtalkchatdb", this);
        }
        return super.conversationList;
    }

    public final MessageStore createMessageStore() {
        if (super.messageStore == null) {
            super.messageStore = new MessageStore("gtalk_msg", this);
            try {
                super.messageStore.openStores();
            } catch (RecordStoreException obj) {
                DebugLog.logException(obj);
            } catch (IOException obj2) {
                DebugLog.logException(obj2);
            } catch (Exception obj3) {
                DebugLog.logException(obj3);
            }
        }
        return super.messageStore;
    }

    public final String normalizeUsername(final String s) {
        // Lowercases and trims, then strips the ten-character domain suffix: " Bob " becomes
        // "bob", and "bob" followed by the suffix also becomes "bob". A string that is only the
        // suffix, of length 10, is kept as it is, and null is returned unchanged.
        if (s == null) return s;
        String trim = s.toLowerCase().trim();
        if (trim.endsWith("@gmail.com") && trim.length() > 10) {
            trim = trim.substring(0, trim.length() - 10);
        }
        return trim;
    }

    public final String checkTrimDomain(final String s) {
        return normalizeUsername(s);
    }

    public final boolean isValidUsername(final String s) {
        // The superclass check runs first. Examples for the part before '@': "a1_b" passes, "_ab"
        // fails on its first character, "ab." fails on its last, and an empty part such as "@x"
        // fails. When an '@' is present, the whole string must also pass
        // NamedAddress.isValidEmail.
        if (!super.isValidUsername(s)) {
            return false;
        }
        final int atIndex = s.indexOf(64);
        String localPart = s;
        if (atIndex >= 0) {
            localPart = s.substring(0, atIndex);
        }
        final int length = localPart.length();
        boolean valid = false;
        boolean invalid = false;
        if (length == 0) {
            invalid = true;
        }
        // The part before '@' starts with a letter, holds letters, digits, '.' and '_',
        // and does not end with '.' or '_'.
        for (int i = 0; i < length && !invalid; ++i) {
            final char ch = localPart.charAt(i);
            final boolean isLetter = ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z';
            if (isLetter) {
                continue;
            }
            if (i == 0) {
                invalid = true;
            }
            else if (ch >= '0' && ch <= '9' || ch == '.' || ch == '_') {
                if (i == length - 1 && (ch == '.' || ch == '_')) {
                    invalid = true;
                }
            }
            else {
                invalid = true;
            }
        }
        if (atIndex >= 0 && !invalid && !NamedAddress.isValidEmail(s)) {
            invalid = true;
        }
        if (!invalid) {
            valid = true;
        }
        return valid;
    }

    public final int getSortModeAll() {
        // The sort, filter and layout modes are read from Resources under view 10007.
        return Resources.getInstance().getInt(69, 10007);
    }

    public final int getFilterModeAll() {
        return Resources.getInstance().getInt(68, 10007);
    }

    public final PreferenceRecord getSettings() {
        return SettingsHolder.getSettings();
    }

    public final CompletionList getListHelper() {
        return Emoticons.getInstance();
    }

    public final int getLayoutMode() {
        return Resources.getInstance().getInt(75, 10007);
    }

    public final void onItemAdded(final DialogScreen dialogScreen, final int n) {
    }

    public final void onItemRemoved(final DialogScreen dialogScreen, final int n) {
    }

    public final void onReconnecting() {
        System.out.println("BaseApp.onNotification : onConnectionLost");
        // Notification 47 is posted only while the service registry does not report this app as
        // offline.
        if (!ServiceRegistry.isOffline(super.appId)) {
            final RequestContext requestContext;
            NotificationManager.postNotification(requestContext = new RequestContext(47, this, null));
        }
    }

    /**
     * Posts 26 only when BaseApp.initialized changes from true, so repeated errors post once.
     * sortLock is held while FocusManager.getLockB() is taken, and paths that take both must use
     * the same order.
     */
    public final void onError() {
        synchronized (BaseChatApp.sortLock) {
            if (BaseApp.initialized) {
                BaseApp.initialized = false;
                final RequestContext requestContext = new RequestContext(26, this, null);
                synchronized (FocusManager.getLockB()) {
                    NotificationManager.postNotification(requestContext);
                }
            }
        }
    }

    /**
     * Re-sorts, marks the registered screen loaded (isLoaded), clears BaseApp.initialized, then
     * posts 22. The flag is cleared under sortLock, which is released before the notification lock
     * is taken.
     */
    public final void onDisconnected() {
        this.sortMembers((String) null, false, true);
        ((ScreenBase) ComponentRegistry.getScreenFromRegistry(super.appId)).active = true;
        ((ScreenBase) ComponentRegistry.getScreenFromRegistry(super.appId)).busy2 = false;
        ((ScreenBase) ComponentRegistry.getScreenFromRegistry(super.appId)).dirty2 = false;
        synchronized (BaseChatApp.sortLock) {
            BaseApp.initialized = false;
        }
        final RequestContext requestContext = new RequestContext(22, this, null);
        synchronized (FocusManager.getLockB()) {
            NotificationManager.postNotification(requestContext);
        }
    }

    public final void handleMessage(final Contact contact) {
        // The instanceof test only rules out null; a null contact skips the update and goes
        // straight to the re-sort check.
        if (contact instanceof Contact) {
            super.updateBuddies((Contact) contact);
            // Notification 18 goes out only once the app has loaded.
            if (this.isLoaded()) {
                final RequestContext requestContext = new RequestContext(18, contact, null);
                synchronized (FocusManager.getLockB()) {
                    NotificationManager.postNotification(requestContext);
                }
            }
        }
        // Re-sorting waits while the contact store defers writes. Setting initialized afterwards
        // lets a later onError post 26 again.
        if (!this.isLoaded() || this.createContactStore().deferWrites) {
            return;
        }
        System.out.println("onContactUpdated---->sortBuddyList");
        this.sortMembers((String) null, false, true);
        synchronized (BaseChatApp.sortLock) {
            BaseApp.initialized = true;
        }
    }

    public final void onContactRemoved(final Contact contact, final Group group) {
        // The contact is de-authorized before the store decides whether to drop it.
        contact.setAuthorized(false);
        this.createContactStore().removeIfUnused(contact);
        if (!this.isLoaded() || this.createContactStore().deferWrites) {
            return;
        }
        // Uses the same gate as handleMessage, but this re-sort passes false as its last argument.
        this.sortMembers((String) null, false, false);
        synchronized (BaseChatApp.sortLock) {
            BaseApp.initialized = true;
        }
    }
}
