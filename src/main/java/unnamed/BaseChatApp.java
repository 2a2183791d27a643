/*
 * Base of an IM sub-app that holds its own presence record, a buddy-group list and contact,
 * message and conversation stores, and turns client callbacks into posted notifications.
 * Connection callbacks resend queued type-1 messages and re-sort group members under listLock.
 * Message callbacks save into the message store under FocusManager lock A and post notification 17
 * with the thread id and an incoming flag. The store factories return null here, so subclasses
 * supply the stores that most methods call. Error callbacks end in showError or reportError with
 * string resource ids.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public abstract class BaseChatApp extends BaseApp implements ChatEventListener, ItemListener {
   /**
    * updateBuddies, sortMembers, openStore, closeStore and resetState all use this list directly,
    * so it must be set before any of them runs.
    */
   public GroupStore buddyList = null;
   public MessageStore messageStore;
   public ContactDatabase contactStore;

   public ChatDatabase conversationList;
   public TypingNotifier errorHandler = null;
   public ContactIconStore syncTask = null;
   public StatusFormatter statusFormatter = null;
   /**
    * When true, isValidSubject rejects a known recipient whose presence is missing or has status
    * -2 or -1.
    */
   private boolean autoSubscribe = true;
   /**
    * When true, isValidSubject no longer rejects blocked recipients.
    */
   private boolean suppressed = false;
   /**
    * Starts with status -2, an empty message, no do-not-disturb and device type 0. setStatus
    * writes into this same object rather than replacing it.
    */
   public PresenceStatus presence = new PresenceStatus(-2, "", false, 0);
   // Set once the members have been sorted after a list refresh (sortMembers with reset).
   public boolean membersSorted = false;
   // Set by ImClient when it takes this app as its listener (setPresenceHandler).
   private boolean active = false;

   /**
    * Static, so one lock guards group membership in updateBuddies and sortMembers across every
    * instance.
    */
   public static Object listLock = new Object();
   public static Object sortLock = new Object();

   public BaseChatApp(String label, int id) {
      super(label, id);
      this.contactStore = null;
   }

   /**
    * Registers first, then promotes status -2 to -1 only when isReadyState sees usable
    * credentials. Any other status is left unchanged.
    */
   public void restoreStatus() {
      this.register();
      if(this.getStatusCode() == -2 && this.isReadyState()) {
         this.setStatusCode(-1);
      }

   }

   public boolean isValidUsername(String username) {
      return !StringUtil.isEmpty(username);
   }

   /**
    * Does nothing unless the service registry reports this app id as online. Each stored type-1
    * message is resent through the client when its thread still has a conversation. A message that
    * cannot be loaded, or whose thread is gone, is deleted instead, so it is not retried at the
    * next connect.
    */
   public final void onConnected() {
      if(!ServiceRegistry.isOnline(this.appId)) {
         return;
      }

      super.onConnected();
      ScreenBase controller = (ScreenBase)ComponentRegistry.getController(this.appId);
      ImClient client = controller.getTypedModel();
      MessageStore store = this.messageStore();
      ChatDatabase chats = this.createConversationList();
      // A null result means there is nothing queued to resend.
      Vector vector = store.listIds((short)1);
      if(vector != null) {
         for(int i = 0; i < vector.size(); ++i) {
            Long id = (Long)vector.elementAt(i);
            MessageDetails message = store.getMessage(id.longValue(), (short)1);
            boolean orphaned = false;
            ImChatData chat;
            if(message != null) {
               if((chat = chats.getById(message.threadId)) != null) {
                  client.sendMessage(chat, message);
               } else {
                  orphaned = true;
               }
            } else {
               orphaned = true;
            }

            if(orphaned) {
               store.removeMessage(id.longValue(), (short)1);
            }
         }
      }

      // The shared status, no-save list and user settings are asked for before the roster.
      client.setAvailable();
      // Only app ids 10007 and 10009 also have invisibility cleared.
      if(this.appId == 10007 || this.appId == 10009) {
         client.setInvisible(false);
      }

      controller.busy2 = true;
   }

   /**
    * Re-sorts every group with reset set, which marks membersSorted; this is skipped while the app
    * is not loaded.
    */
   public final void onConnected2() {
      DebugLog.log("IMBaseApp.onListsRefreshed");
      if(this.isLoaded()) {
         this.sortMembers((String)null, false, true);
      }
   }

   /**
    * Re-sorts with reset, sets the controller to active true and busy2 and dirty2 to false, then
    * posts 22.
    */
   public void onDisconnected() {
      this.sortMembers((String)null, false, true);
      ((ScreenBase)ComponentRegistry.getController(this.appId)).active = true;
      ((ScreenBase)ComponentRegistry.getController(this.appId)).busy2 = false;
      ((ScreenBase)ComponentRegistry.getController(this.appId)).dirty2 = false;
      NotificationManager.postNotification(new RequestContext(22, this, (Hashtable)null));
   }

   /**
    * Refreshes the contact's group membership and, when the app is loaded, posts 18 carrying the
    * contact. Unless the contact store defers writes, it then re-sorts with focus on this username
    * and posts 26.
    */
   public void handleMessage(Contact contact) {
      if(contact instanceof Contact) {
         this.updateBuddies((Contact)contact);
         if(this.isLoaded()) {
            NotificationManager.postNotification(new RequestContext(18, contact, (Hashtable)null));
         }
      }

      if(this.isLoaded() && !this.getContactStore().deferWrites) {
         this.sortMembers(contact.getUsername(), true, false);
         NotificationManager.postNotification(new RequestContext(26, this, (Hashtable)null));
      }

   }

   /**
    * Makes the chat the controller's current chatData. A pending handler message is tied to this
    * thread and sent through the client. Posts 16 with the sub-app id in the payload.
    */
   public final void selectConversation(ImChatData imConversationDetails) {
      ((ScreenBase)ComponentRegistry.getController(this.appId)).chatData = imConversationDetails;
      MessageDetails pending;
      if((pending = ((ScreenBase)ComponentRegistry.getController(this.appId)).handler) != null) {
         pending.threadId = imConversationDetails.threadId;
         ((ScreenBase)ComponentRegistry.getController(this.appId)).getTypedModel().sendMessage(imConversationDetails, pending);
      }

      Hashtable payload;
      (payload = new Hashtable()).put("NOTI_PROP_SUBAPP_ID", new Integer(this.appId));
      NotificationManager.postNotification(new RequestContext(16, (Object)null, payload));
   }

   /**
    * Stamps the thread and the time, takes the message out of the type-1 list that onConnected
    * resends from, gives it priority 1, saves it, posts a non-incoming 17 and alerts the user.
    * Lock A is released in finally even when the store throws.
    */
   public final void addMessage(ImChatData imConversationDetails, MessageDetails message) {
      FocusManager.getLockA().lock();

      try {
         message.threadId = imConversationDetails.threadId;
         message.lastUpdate = System.currentTimeMillis();
         if(message instanceof MessageDetails) {
            // For app 10005 with Config.debug set, only a message whose serverIndex is
            // STATE_PENDING is dequeued. Other messages stay in the type-1 list at their old
            // priority. Every other app id always dequeues.
            if(this.appId == 10005) {
               if(Config.debug) {
                  if(message.serverIndex == MessageDetails.STATE_PENDING) {
                     this.messageStore().removeMessage(((MessageDetails)message).messageId, (short) 1);
                     ((MessageDetails)message).setPriority((byte)1);
                  }
               } else {
                  this.messageStore().removeMessage(((MessageDetails)message).messageId, (short)1);
                  ((MessageDetails)message).setPriority((byte)1);
               }
            } else {
               this.messageStore().removeMessage(((MessageDetails)message).messageId, (short)1);
               ((MessageDetails)message).setPriority((byte)1);
            }
         }

         this.messageStore().saveMessage(message);
         this.notifyThreadChanged(message.threadId);
         ComponentRegistry.getNotifier(this.appId).alertUser();
      } finally {
         FocusManager.getLockA().unlock();
      }

   }

   /**
    * Measures heights for layout types 0 and 1 before saving, so the stored copy carries them. For
    * a non-temp-push message, an earlier matching stored message is deleted and its truncated flag
    * is kept. The sound and event fire only for a first arrival, a replaced truncated copy or a
    * temp push, so a matching earlier copy that was not truncated is replaced silently.
    */
   public final void sendMessage(ImChatData imConversationDetails, Contact contact, MessageDetails message) {
      FocusManager.getLockA().lock();

      try {
         message.lastUpdate = System.currentTimeMillis();
         MessageDetails outgoing = null;
         if(message instanceof MessageDetails) {
            outgoing = (MessageDetails)message;
            ConversationViewController view = ComponentRegistry.getConversationView(this.appId);
            this.applyMessageFlags(outgoing, view, 0);
            this.applyMessageFlags(outgoing, view, 1);
         }

         this.messageStore().saveMessage(message);
         boolean flag = false;
         MessageDetails previous = null;
         if(!outgoing.isTempPushMessage) {
            previous = this.messageStore().findMatchingMessage(outgoing);
            if(previous != null) {
               flag = previous.truncated;
               this.messageStore().deleteMessage(previous.messageId, true);
            }
         }

         this.fireThreadNotification(message.threadId, true);
         if(previous == null || flag || outgoing.isTempPushMessage) {
            // The event is raised only when updateIdleState returns false, and the sound call
            // receives the negation of that result.
            ComponentRegistry.getNotifier(this.appId).playNewMessageSound(!Config.midlet.updateIdleState());
            if(!Config.midlet.updateIdleState()) {
               ComponentRegistry.getNotifier(this.appId).onEvent(this.appId, contact.getDisplayName(), message.body, System.currentTimeMillis());
            }
         }
      } finally {
         FocusManager.getLockA().unlock();
      }

   }

   /**
    * A cached height of 0 counts as not measured, so the view measures only then and stores the
    * result per view type and layout type. A message that measures 0 is measured again on each
    * call.
    */
   private void applyMessageFlags(MessageDetails message, ConversationViewController view, int type) {
      int cookedHeight;
      if((cookedHeight = message.getCookedHeight(view.getViewType(), type)) == 0) {
         int status = view.measureMessage(message, type);
         message.setCookedHeight(view.getViewType(), type, status);
      }

   }

   private void notifyThreadChanged(long threadId) {
      this.fireThreadNotification(threadId, false);
   }

   /**
    * Posts 17 with the thread id, sub-app id and incoming flag. BuddyListScreen reloads its table
    * whenever 17 arrives.
    */
   private void fireThreadNotification(long threadId, boolean isIncomingMessage) {

      Hashtable payload;

      (payload = new Hashtable()).put("NOTI_PROP_LONG_THREAD_ID", new Long(threadId));
      payload.put("NOTI_PROP_SUBAPP_ID", new Integer(this.appId));
      payload.put("NOTI_PROP_BOOL_IS_INCOMING", new Boolean(isIncomingMessage));

      NotificationManager.postNotification(new RequestContext(17, this, payload));

   }

   /**
    * Follows the same steps as addMessage, but without lock A and without the 10005 debug branch.
    */
   public final void updateMessage(ImChatData imConversationDetails, MessageDetails message) {
      message.threadId = imConversationDetails.threadId;
      message.lastUpdate = System.currentTimeMillis();
      if(message instanceof MessageDetails) {
         this.messageStore().removeMessage(((MessageDetails)message).messageId, (short)1);
         ((MessageDetails)message).setPriority((byte)1);
      }

      this.messageStore().saveMessage(message);
      this.notifyThreadChanged(message.threadId);
      ComponentRegistry.getNotifier(this.appId).alertUser();
   }

   public final void updatePresence(PresenceStatus status) {
      // Copies the five fields into the existing presence object, and posts 24, only when the new
      // status differs. Under the lock the screens are shown under, so a screen appearing now reads
      // the new status or is registered for 24 when it goes out.
      FocusManager.getLockA().lock();

      try {
         if(!this.presence.equals(status)) {
            this.setStatus(status.presenceStatus, status.customPresenceStatusMessage, status.doNotDisturb, status.deviceType, status.isInvisibleTo);
            NotificationManager.postNotification(new RequestContext(24, this, (Hashtable)null));
         }
      } finally {
         FocusManager.getLockA().unlock();
      }

   }

   /**
    * Posts 27 only when StringUtil.equalsText finds the text differs, so setting the same value
    * twice posts nothing.
    */
   public final void setDisplayName(String domain) {
      if(!StringUtil.equalsText(domain, this.domain)) {
         this.domain = domain;
         NotificationManager.postNotification(new RequestContext(27, this, (Hashtable)null));
      }

   }

   public CompletionList getListHelper() {
      return null;
   }

   /**
    * isReady reads the checked flag, which setShowingOffline writes. isShowingOffline reads the
    * highlighted flag, and the favorite setting uses the enabled flag.
    */
   public final FlagItem getSubAppState() {
      return (FlagItem)this.getSettings();
   }

   public final boolean isReady() {
      return this.getSubAppState().isChecked();
   }

   public final int getStatusCode() {
      return this.presence.presenceStatus;
   }

   /**
    * Returns a copy whose status comes from computeStatusCode. The stored presence itself is not
    * changed.
    */
   public final PresenceStatus copyStatus() {
      PresenceStatus status = new PresenceStatus(this.presence);
      status.setPresenceStatus(this.computeStatusCode());
      return status;
   }

   /**
    * Gives the stored code back when signed in or in an error state. Otherwise -2 stays -2 and any
    * other code becomes -1; for example, a stored 3 while signed out with no error gives -1.
    */
   public final int computeStatusCode() {
      int errorFlag = 0;
      int status = this.getStatusCode();
      if(this.isErrorState()) {
         errorFlag = 1;
      }

      return !this.isSignedIn() && errorFlag == 0?(status != -2?-1:-2):status;
   }

   public final String getStatusText() {
      return this.presence.customPresenceStatusMessage;
   }

   public final void setStatusCode(int status) {
      this.presence.setPresenceStatus(status);
   }

   /**
    * Writes all five fields into the existing presence object, one setter per field.
    */
   public final void setStatus(int status, String customStatusMessage, boolean doNotDisturb, int deviceType, boolean isInvisibleTo) {
      this.presence.setPresenceStatus(status);
      this.presence.setCustomPresenceStatusMessage(customStatusMessage);
      this.presence.setDoNotDisturb(doNotDisturb);
      this.presence.setDeviceType(deviceType);
      this.presence.setInvisibleTo(isInvisibleTo);
   }

   public final boolean isShowingOffline() {
      return this.getSubAppState().isHighlighted();
   }

   public final void setShowingOffline(boolean showing) {
      this.getSubAppState().setChecked(showing);
   }

   public final boolean isFavorite() {
      return this.getSubAppState().isEnabled();
   }

   public final void setFavorite(boolean favorite) {
      this.getSubAppState().setEnabled(favorite);
   }

   public boolean isConnected() {
      return false;
   }

   /**
    * Writes the auto sign-in flag that isConnected reads; GtalkApp stores it.
    */
   public void setImEnabled(boolean enabled) {
   }

   public final boolean isVisible() {
      return this.presence.isInvisibleTo;
   }

   public final ChatDatabase getConversations() {
      return this.createConversationList();
   }

   /**
    * Null arguments and null stored values are compared as empty strings. A changed username
    * reopens the stores, saves the new name through setToken, writes the save-password choice to
    * flag3 and sets flag9. A non-empty or changed password also counts as a change, and the
    * account is unlocked only on a change. Settings are flushed at the end so the changes persist.
    */
   public final void updateAccount(String varUserName, String varPassword, boolean varSavePassword) {
      boolean changed = false;
      String varUserName1 = this.getUserId();
      String varPassword1 = this.getToken();
      String tempUserName = varUserName;
      String tempPassword = varPassword;
      if(varUserName1 == null) {
         varUserName1 = "";
      }

      if(varPassword1 == null) {
         varPassword1 = "";
      }

      if(tempUserName == null) {
         tempUserName = "";
      }

      if(tempPassword == null) {
         tempPassword = "";
      }

      if(tempUserName.compareTo(varUserName1) != 0) {
         changed = true;
         this.reopen();
         this.setToken(tempUserName);
         this.getSettings().setFlag3(varSavePassword);
         this.getSettings().setFlag9(true);
      }

      if(tempPassword.length() > 0 || tempPassword.compareTo(varPassword1) != 0) {
         changed = true;
      }

      // The password is kept through setDomain only while flag3, the save-password choice, is set.
      if(this.getSettings().getFlag3()) {
         this.setDomain(tempPassword);
      }

      if(changed) {
         this.setLocked(false);
      }

      if(this.getStatusCode() == -2 && this.isReadyState()) {
         this.setStatusCode(-1);
      }

      this.getSettings().flush();
   }

   /**
    * dbOpened is read before super.reopen runs. The message store is reopened only if it was open
    * then, and a failure is logged rather than thrown.
    */
   public final void reopen() {
      boolean needReopen = this.dbOpened;
      super.reopen();

      try {
         if(!needReopen) {
            return;
         }
         this.messageStore().open();
      }catch(Exception e) {
         DebugLog.log("Message DB is not exists. Deleting failed.");
      }

   }

   /**
    * When the contact store fails to load, it is rebuilt and a rebuild failure is only logged.
    * Then each contact's presence is put back into the store and its group membership refreshed,
    * and all groups are sorted once without reset.
    */
   public final void flushPending() {
      Contact contact = null;
      ContactDatabase contacts;
      if(!(contacts = this.getContactStore()).load(true, true)) {
         try {
            contacts.rebuild(false, false);
         } catch (Exception e) {
            DebugLog.logException(e);
         }
      }

      contact = contacts.firstContact();
      while(contact != null) {
         contacts.putPresence(contact.getUsername(), contact.presence);
         this.updateBuddies(contact);
         contact = contacts.nextContact();
      }

      this.sortMembers((String)null, false, false);
   }

   /**
    * Contacts with no username are ignored. Each group gains the contact only when the contact is
    * authorized and the group id matches one of its groups ignoring case, and every other group
    * drops it. Example: an authorized contact in "Friends" with groups Friends and Work is added
    * to Friends and removed from Work. An unauthorized contact leaves every group.
    */
   public final void updateBuddies(Contact contact) {
      synchronized(listLock) {
         String key = null;
         String[] groups = null;
         if(contact.getUsername() != null) {
            groups = null;
            groups = contact.getGroups();
            // a roster contact without groups goes into the default group
            if(contact.authorized && (groups == null || groups.length < 1)) {
               groups = new String[1];
               groups[0] = buddyList.getDefaultGroupId();
               Group group = buddyList.getGroup(groups[0]);
               buddyList.putGroup(group);
            }

            Enumeration groupEnum = buddyList.getGroupEnumeration();

            while(groupEnum.hasMoreElements()) {
               boolean found = false;
               Group group;
               if((group = (Group)groupEnum.nextElement()) != null) {
                  if(contact.authorized) {
                     int idx = 0;

                     for(int len = groups.length; idx < len; ++idx) {
                        if(group.groupId.equalsIgnoreCase(groups[idx])) {
                           group.addMember(contact.getUsername(), contact.getDisplayName());
                           found = true;
                        }
                     }
                  }

                  if(!found) {
                     group.removeMember(contact.getUsername());
                  }
               }
            }
         }

      }
   }

   /**
    * The factories return null here, and callers use the results without null checks.
    */
   public ChatDatabase createConversationList() {
      return null;
   }

   /**
    * Every call goes through the factory, so a subclass decides whether the same store comes back
    * each time.
    */
   public ContactDatabase getContactStore() {
      return this.createContactStore();
   }

   public MessageStore messageStore() {
      return this.createMessageStore();
   }

   public ContactDatabase createContactStore() {
      return null;
   }

   public MessageStore createMessageStore() {
      return null;
   }

   /**
    * A non-empty user id is required. It is then ready with a non-empty token, or without one only
    * while signing in; for example, id "a", token "" and signing in gives true.
    */
   public final boolean isReadyState() {
      String userId = this.getUserId();
      String password = this.getToken();
      boolean connecting = this.isSigningIn();
      return userId != null && userId.length() > 0?(password != null && !password.equals("")?true:connecting):false;
   }

   public final String getMessageText(MessageDetails message) {
      return this.getDisplayName(message.from);
   }

   /**
    * Falls back to the raw username when the contact store has no contact for it.
    */
   public final String getDisplayName(String username) {
      Contact contact;
      if((contact = this.getContactStore().getContactByKey(username)) == null) {
         return username;
      }

      return contact.getDisplayName();
   }

   /**
    * Returns 6 when signed out and either offline, unavailable, or holding data while signing in
    * or not loaded. Otherwise it returns 3 when signed in and 0 when not, so a signed-out app with
    * none of those states gets 0.
    */
   public final int getSortMode() {
      return !this.isSignedIn() && (this.isOffline() || this.isUnavailable() || this.hasData() && (this.isSigningIn() || !this.isLoaded()))?6:(this.isSignedIn()?3:0);
   }

   /**
    * A non-empty conversation list answers with its own countMatching. Otherwise it opens a
    * conversation list and the message store and sums type-1 matches over every thread id that is
    * not zero. An open failure is logged and gives 0.
    */
   public final int getFilterMode() {
      if (getConversations().size() > 0)
         return getConversations().countMatching();
      ChatDatabase chats = createConversationList();
      MessageStore store = messageStore();
      try
      {
         chats.open();
         store.open();
      } catch (Exception e)
      {
         DebugLog.logException(e);
         return 0;
      }
      int i = 0;
      for (int j = 0; j < chats.size(); j++)
      {
         ImChatData chat = chats.getAt(j);
         if (chat != null)
         {
            long l = chat.threadId;
            if (l != 0L)
               i += store.countMatching((short)1, false, l, 0);
         }
      }

      return i;
   }

   public int getLayoutMode() {
      return -1;
   }

   public int getSortModeAll() {
      return -1;
   }

   public int getFilterModeAll() {
      return -1;
   }

   public final ChatDatabase getConversationsAll() {
      return this.getConversations();
   }

   /**
    * Clears every store, the buddy list, the conversation cache and the settings; the sync task is
    * cleared only when one exists.
    */
   public final void resetState() {
      this.getContactStore().clear();
      this.messageStore().clear();
      this.buddyList.clear();
      this.createConversationList().clear();
      this.getConversations().clearCache();
      this.getSettings().reset();
      if(this.syncTask != null) {
         this.syncTask.clear();
      }

   }

   /**
    * Open failures propagate to the caller. flushPending runs only when the contact store has
    * contacts or is dirty, so an empty, clean store skips the rebuild.
    */
   public final void openStore() throws IOException, RecordStoreException {
      this.messageStore().open();
      this.getContactStore().open();
      this.buddyList.ensureLoaded();
      if(this.getContactStore().count() > 0 || this.getContactStore().isDirty()) {
         this.flushPending();
      }

   }

   /**
    * Close failures of the message and contact stores are only logged, so the later steps still
    * run. Closing the conversation list and flushing the buddy list are not guarded.
    */
   public final void closeStore() {
      super.closeStore();

      try {
         this.messageStore().close();
      } catch (Exception e) {
         DebugLog.log("Message DB does not exists. Close failed.");
      }

      try {
         this.getContactStore().close();
      } catch (Exception e) {
         DebugLog.log("Contacts DB does not exists. Close failed.");
      }

      this.createConversationList().close();
      this.buddyList.flush();
      this.getSettings().reset();
   }

   /**
    * A null message is ignored. When the thread has no earlier message of the given type, its
    * conversation is removed from the list.
    */
   public final void markRead(MessageDetails message, int messageType) {
      if(message == null) {
         return;
      }

      long threadId = message.threadId;
      MessageDetails previous = this.messageStore().getPrevMessage(threadId, messageType);
      if(previous == null) {
         this.getConversations().removeById(threadId);
      }

   }

   /**
    * Returns null when the store holds no presence for the contact.
    */
   public final String getContactSubtitle(Contact contact, boolean showRole, boolean showLocation) {
      String ret = null;
      PresenceStatus status = null;
      status = this.getContactStore().getPresence(contact.getUsername());
      if(status != null) {
         ret = this.statusFormatter.getStatusText(status, showRole, showLocation, false);
      }

      return ret;
   }

   /**
    * Returns "" for a null contact. A display name N with subtitle S gives "N - S", and an empty
    * or null subtitle gives N alone.
    */
   public final String getContactLabel(Contact contact, boolean showRole, boolean showLocation) {
      String ret = null;
      if(contact == null) {
         return "";
      }

      String groupText = this.getContactSubtitle(contact, showRole, showLocation);
      String suffix = null;
      if(groupText != null && groupText.length() > 0) {
         ret = new StringBuffer(String.valueOf(contact.getDisplayName())).append(" - ").append(groupText).toString();
      } else {
         ret = contact.getDisplayName();
      }

      return ret;
   }

   /**
    * Sorting failures are logged, and membersSorted is still set in finally when reset is
    * requested.
    */
   public final void sortMembers(String filterUserName, boolean focus, boolean reset) {
      synchronized(listLock) {
         try {
            Group group = null;
            Enumeration groupEnum = this.buddyList.getGroupEnumeration();
            // Offline contacts are left out (status order) unless "show offline" is set; with it
            // set the groups keep no overrides and list all members.
            boolean invisible = !this.isReady();

            while(groupEnum.hasMoreElements()) {
               if((group = (Group)groupEnum.nextElement()) != null) {
                  this.getContactStore().sortGroup(group, invisible, filterUserName, focus);
               }

               // The yield happens while listLock is still held.
               Thread.yield();
            }
         } catch (Exception e) {
            DebugLog.logErrorWithMessage("IMBaseApp.sortMember thread exception", e);
         } finally {
            if(reset && !this.membersSorted) {
               this.membersSorted = true;
            }

         }

      }
   }

   /**
    * Never returns null: a null name or a missing presence gives a new status of -2.
    */
   public final PresenceStatus getStatusFor(String userName) {
      PresenceStatus status = null;
      if(userName != null && this.getContactStore().hasPresence(userName)) {
         status = this.getContactStore().getPresence(userName);
      }

      if(status == null) {
         status = new PresenceStatus(-2);
      }

      return status;
   }

   /**
    * An existing contact at the address is passed to onContactRemoved with no group. An unknown
    * address does nothing.
    */
   public final void onContactUpdated(String address, String nickName, String groups) {
      ContactDatabase contacts = this.getContactStore();
      Contact contact;
      if((contact = contacts.getContactByAddress(address)) != null) {
         this.onContactRemoved(contact, null);
      }

   }

   public final void updateContactStatus(String address, String displayName, String courtesyName, boolean force) {
      ComponentRegistry.getNotifier(this.appId).enqueueAlert(address, displayName, courtesyName, force);
   }

   /**
    * Marking the contact unauthorized first means removeIfUnused sees it as outside the roster. A
    * loaded app that is not deferring writes then re-sorts and posts 26.
    */
   public void onContactRemoved(Contact contact, Group group) {
      contact.setAuthorized(false);
      this.getContactStore().removeIfUnused(contact);
      if(this.isLoaded() && !this.getContactStore().deferWrites) {
         this.sortMembers((String) null, false, false);
         NotificationManager.postNotification(new RequestContext(26, this, (Hashtable)null));
      }

   }

   public final String getDefaultTitle() {
      return StringResources.getString(1047);
   }

   /**
    * Builds the body from resource 1100 formatted with the member's display name, stamps both
    * times and the thread, sets encrypted, saves it and posts a non-incoming 17 without alerting.
    */
   public final void addSystemMessage(ImChatData imConversationDetails, Contact contactMember) {
      MessageDetails message = this.messageStore().createMessage();
      message.body = StringUtil.format(StringResources.getString(1100), new String[] {contactMember.getDisplayName()});
      long time = System.currentTimeMillis();
      message.timestamp = time;
      message.lastUpdate = time;
      message.threadId = imConversationDetails.threadId;
      message.encrypted = true;
      messageStore().saveMessage(message);
      this.notifyThreadChanged(message.threadId);
   }

   /**
    * Only group chats are touched; each attendee found in the contact store gets a system message
    * through addSystemMessage.
    */
   public final void removeSystemMessage(ImChatData imConversationDetails, Contact contactMember) {
      if(imConversationDetails.groupChat) {
         String[] items = imConversationDetails.getAttendees();

         for(int i = 0; i < items.length; ++i) {
            Contact contact;
            if((contact = this.getContactStore().findContact(items[i])) != null) {
               this.addSystemMessage(imConversationDetails, contact);
            }
         }
      }

   }

   /**
    * Marks the app idle, clears flag7, closes any modal, clears busy and posts 23. It then shows a
    * dialog with text 1169 for id 28 and 1089 for any other id, and raises the notifier event only
    * when updateIdleState returns false.
    */
   public final void resetState(int messageId) {
      ServiceRegistry.setIdle(this.appId);
      this.getSettings().setFlag7(false);
      ViewController view;
      if((view = ComponentRegistry.getMainView(this.appId)).modalController != null) {
         view.dismissModal();
      }
      ComponentRegistry.getController(this.appId).clearBusy();
      NotificationManager.postNotification(new RequestContext(23, this, (Hashtable)null));
      String message = null;
      if(messageId == 28) {
         message = StringResources.getString(1169);
      } else {
         message = StringResources.getString(1089);
      }

      DialogScreen dialog = new DialogScreen(null, message, this,
              1010);
      dialog.activateScreen();
      if (!Config.midlet.updateIdleState()) {
         ComponentRegistry.getNotifier(this.appId).onEvent(this.appId, "", message, System.currentTimeMillis());
      }
   }

   public final void onRosterUpdated() {
      NotificationManager.postNotification(new RequestContext(19, this, (Hashtable)null));
   }

   /**
    * A null list is rebuilt from the contact store's usernames, skipping null contacts and empty
    * names. The result becomes the controller's children. The post of 25 waits 200 ms, and an
    * interrupt is printed and the post still happens.
    */
   public final void refreshContactList(Vector contactList) {
      ((ScreenBase)ComponentRegistry.getController(this.appId)).dirty2 = false;
      if(contactList == null) {
         Enumeration contacts = this.getContactStore().contactEnumeration();
         if(contacts != null) {
            contactList = new Vector(10, 5);

            while(contacts.hasMoreElements()) {
               Contact contact = (Contact)contacts.nextElement();
               if(contact != null) {
                  String username = contact.getUsername();
                  if(username != null && username.length() > 0) {
                     contactList.addElement(username);
                  }
               }
            }
         }
      }

      ((ScreenBase)ComponentRegistry.getController(this.appId)).children = contactList;
      RequestContext req = new RequestContext(25, this, (Hashtable)null);

      try {
         Thread.sleep(200L);
      } catch (InterruptedException e) {
          e.printStackTrace();
      }

      NotificationManager.postNotification(req);
   }

   public final void onStatusError(String userName, int nResultCode, String message) {
      ((ScreenBase)ComponentRegistry.getController(this.appId)).dirty2 = false;
      SubAppView view;
      if((view = (TableViewScreen)ComponentRegistry.getBuddyView(this.appId)) != null) {
         view.resetPushState();
      }

      // Codes 10, 4 and 15 are shown as given, and 3 is shown as code 15 with its own text. Any
      // other code, for example 7, goes to reportError with the fixed resource 1161.
      if(nResultCode == 10 || nResultCode == 3 || nResultCode == 4 || nResultCode == 15) {
         if(nResultCode == 3) {
            this.showError(15, "Already Ignored");
         } else {
            this.showError(nResultCode, message);
         }
      } else {
         this.reportError(1000, 1161);
      }

   }

   public final void onStatusFailure(PresenceStatus status, int errorCode, String errorMessage) {
      this.showError(errorCode, errorMessage);
   }

   public final void onErrorReply(String resourceId, String unuse, int errorCode, String message) {
      this.showError(errorCode, message);
   }

   /**
    * The arguments are not used; this always reports resource 1160.
    */
   public final void onContactError(Group group, String message, int rc, String unuse) {
      this.reportError(1000, 1160);
   }

   public final void onMessageError(Contact contact, boolean errorMessage, int rc, String unuse) {
      this.reportError(1000, 1162);
   }

   public final void onDeliveryError(String from, String errorCode, int rc, String errorMessage) {
      this.showError(rc, errorMessage);
   }

   public final void onLoginError(String error, int rc, String message) {
      this.showError(rc, message);
   }

   /**
    * Code 29 is shown as code 2000 with resources 1022 and 1042 joined by ": ". Every failure then
    * posts 45.
    */
   public final void onFailure(int errorCode, String errorMessage) {
      if(errorCode == 29) {
         this.showError(2000, StringResources.getString(1022) + ": " + StringResources.getString(1042));
      } else {
         this.showError(errorCode, errorMessage);
      }

      NotificationManager.postNotification(new RequestContext(45, this, (Hashtable)null));
   }

   public void onError() {
   }

   /**
    * Acts only when not signed in. It clears away, then signs in with status 0, made invisible
    * when favorite is set. It returns true only when signIn fails, after setting controller.busy,
    * so the caller knows to show a message. An already signed-in app returns false and does
    * nothing.
    */
   public final boolean tryLogin() {
      boolean showMsg = false;
      if(!this.isSignedInState()) {
         ServiceRegistry.clearAway(this.appId);
         boolean rc = false;
         ScreenBase controller = (ScreenBase)ComponentRegistry.getController(this.appId);
         PresenceStatus status = new PresenceStatus(0);
         if(this.isFavorite()) {
            status.setInvisibleTo(true);
         }

         if(rc = ((ImClient)controller.getPayload()).signIn(status)) {
            ServiceRegistry.setIdle(this.appId);
         } else {
            controller.busy = true;
            showMsg = true;
         }
      }

      return showMsg;
   }

   /**
    * Without the save-password flag3, flag6 and string2 are cleared before super.onClosed. The
    * modal is dismissed only on devices that are not touch devices.
    */
   public final void onClosed() {
      if(!this.getSettings().getFlag3()) {
         this.getSettings().setFlag6(false);
         this.getSettings().setString2("");
      }

      super.onClosed();
      this.getSettings().setFlag7(false);
      ((ScreenBase)ComponentRegistry.getController(this.appId)).children = null;
      if(!Config.touchDevice) {
         ViewController view;
         if((view = ComponentRegistry.getMainView(this.appId)).modalController != null) {
            view.dismissModal();
         }
      }

   }

   public final void setActive(boolean active) {
      this.active = active;
   }

   public final void setAutoSubscribe(boolean b) {
      this.autoSubscribe = b;
   }

   /**
    * Splits the subject on ';' and fails on null, an unsplittable subject or no tokens. Each token
    * must be non-empty. A found contact that is neither authorized nor blocked is treated as
    * unknown, and unknown names pass. Checking stops at the first failure, so at most one alert
    * shows. Example: "a;b" with b blocked alerts for b and returns false.
    */
   public final boolean isValidSubject(String subject) {
      boolean ret = true;
      if(subject == null) {
         return false;
      }

      String[] token = null;
      if((token = ByteUtils.split(subject, ';')) == null) {
         return false;
      }

      int tokenCount = token.length;
      if(tokenCount == 0) {
         return false;
      }

      for(int i = 0; i < tokenCount; ++i) {
         if(StringUtil.isEmpty(token[i])) {
            ret = false;
            break;
         }

         Contact contact;
         // only contacts in the roster or blocked ones are checked further
         if((contact = this.getContactStore().findContact(token[i])) != null && !contact.authorized && !contact.blocked) {
            contact = null;
         }

         if(contact != null && !this.suppressed && contact.blocked) {
            ret = false;
            this.showBlockedMessage(token[i]);
         } else {
            PresenceStatus status;
            if(contact != null && this.autoSubscribe && ((status = contact.presence) == null || status.presenceStatus == -2 || status.presenceStatus == -1)) {
               ret = false;
               this.showNotConnectedMessage();
            }
         }

         if(!ret) {
            break;
         }
      }

      return ret;
   }

   /**
    * The jid is not used; the alert always shows resource 1133.
    */
   public final void showBlockedMessage(String jid) {
      Object contact = null;
      ByteUtils.showAlertWithCode(null, StringResources.getString(1133), 1010);
   }

   public final void showNotConnectedMessage() {
      Object contact = null;
      ByteUtils.showAlertWithCode(null, StringResources.getString(1132), 1010);
   }
}
