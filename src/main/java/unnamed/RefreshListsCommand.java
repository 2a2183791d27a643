/*
 * Reconciles the locally cached contacts with the server roster held in rosterHolder. await()
 * marks the presence data for upload and asks the session's settings object to request the roster.
 * execute() then runs refreshRoster(), which finds or creates a contact for each roster item by
 * its lowercased address, sorts it into removed, blocked, pending, hidden or mutual handling, and
 * reports it to client.statusHandler. The first completed pass, while client.domain is false, also
 * loads the database, installs a presence updater, starts the refresh thread and announces
 * AVAILABLE presence. Later passes only clear and reset.
 */
package unnamed;

import java.util.Vector;

/**
 * This call gets the Contact List from the roster and populate the latest copy of cache.
 */
public final class RefreshListsCommand extends ManagerBase implements Awaitable, Activatable, Callback {
    /** Object holds the Current Chat Session object */
    private Session session;
    /** Roster manager of the current session */
    private RosterManager rosterManager;
    /** Presence manager used to announce availability */
    private PresenceManager presence;
    /** Object holds the Current Roster object */
    public RosterQuery rosterHolder;

    /**
     * Refreshes the contact list from the current roster and reports any failure.
     */
    public final void execute() {
        // Catches what escapes refreshRoster(), such as failures reading the session before its
        // own try block. It resets the sync state and reports status code 22 with the exception
        // message.
        System.out.println("RefreshListsCommand::doDelegateCalls()");
        try {
            refreshRoster();
        }catch(Exception e) {
            client.presence.resetSyncState(false, true);
            client.statusHandler.submitCode(22,e.getMessage());
            DebugLog.logErrorWithMessage(e.getMessage(), e);
        }
    }

    /**
     * This method updates the cached contact for every item of the current roster
     */
    public final void refreshRoster() throws InterruptedException  {
        // Counts only the contacts passed to submitCm; it is used just for the log line after the
        // loop.
        int totalContacts;
        Contact rosterItemController;
        // Session and roster manager are re-read from the client on every refresh, so a
        // replaced connection is picked up.
        this.session = client.connection;
        // The returned settings object serves both as roster manager (blocked list) here and as
        // the roster requester in await().
        rosterManager = this.session.getSettings();
        totalContacts = 0;
        try {
            Vector itemList;
            itemList = rosterHolder.children;
            System.out.println("Dbg tester42 Size of roster is" + itemList.size());
            for (int index = 0; index < itemList.size(); index++) {
              // A failure in one item is printed and skipped, so the remaining items are still
              // processed.
              try {
                RosterItem item;
                // A child that is not a RosterItem throws ClassCastException, which the per-item
                // catch handles.
                item = (RosterItem) itemList.elementAt(index);
                SubscriptionType type = item.subscription;
                String userJID = item.jid;
                MessageType des = item.groupType;
                SubscriptionType status = item.ask;
                System.out
                        .println("idx=" + index + "type = " + type + ",des=" + des + "status=" + status
                                + ", userJID=" + userJID + ", nickname=" + item.name);
                // Check if user jid is valid
                if (userJID.indexOf("@") == -1) {
                  // An address without '@' is skipped before any lookup, so no contact is created
                  // for it.
                  System.out.println("---Invlaid User JID = " + userJID);
                  continue;
                }

                // Lookup and storage use the lowercased address, while the username keeps the
                // original case. For example, "Bob@host" is stored as "bob@host"; the username is
                // "Bob" when the address contains resource string 70, otherwise "Bob@host".
                rosterItemController = client.presence.getContactByAddress(userJID.toLowerCase());
                if (rosterItemController == null) {
                  rosterItemController = client.presence.newContact();
                  rosterItemController.setAddress((userJID.toLowerCase()));
                  if (userJID.indexOf(StringResources.getString(70)) != -1) {
                    rosterItemController.setUsername(userJID.substring(0, userJID.indexOf("@")));
                  } else {
                    rosterItemController.setUsername(userJID);
                  }
                } else {
                  System.out.println("dbg tester42 user found=" + userJID);
                  // An existing contact has its groups cleared on every refresh; this loop adds
                  // none back.
                  rosterItemController.clearGroups();
                } // JID ELSE

                String nickname = item.name;
                // The nickname is set only when non-null and non-empty, so an empty name keeps the
                // previous one.
                if (nickname != null) {
                  if (!StringUtil.isEmpty(nickname)) {
                    System.out.println("DBG : setting nick name =" + nickname);
                    rosterItemController.setNickname(nickname);
                  }
                }
                // ITEM NODE
                if (type != null) {
                  // Branch order decides the case. REMOVE wins over everything. A TYPE_B group
                  // type is handled as blocked before any subscription test. A TYPE_H item with
                  // BOTH subscription takes the hidden branch, because that test comes first.
                  if (type.equals(SubscriptionType.REMOVE)) {
                    System.out.println("Contact " + rosterItemController.getDisplayName() + "deleted");
                    client.statusHandler.submitCmAd(rosterItemController, null);
                  } else if (des != null && des.equals(MessageType.TYPE_B)) {
                    // The contact is marked blocked and unauthorized, added to the roster
                    // manager's blocked list, and stored.
                    rosterItemController.setBlocked(true);
                    rosterItemController.setAuthorized(false);
                    rosterManager.addBlocked(rosterItemController);
                    client.presence.updateContact(rosterItemController);
                    // With the database open, the database is closed and the flag cleared, and the
                    // contact is neither counted nor submitted.
                    if (client.dbOpened) {
                      client.closeDatabase();
                      client.dbOpened = false;
                    } else {
                      totalContacts = totalContacts + 1;
                      client.statusHandler.submitCm(rosterItemController);
                    }
                  } else if (type.equals(SubscriptionType.NONE)
                          && ((des == null) || (!des.equals(MessageType.TYPE_H))) && (status != null)
                          && (status.equals(SubscriptionType.SUBSCRIBE))) {
                    // waiting for authorization for contact user.
                    System.out.println("dbg tester42 inside SUBSCRIBE idx=" + index);
                    if (userJID.indexOf(StringResources.getString(70)) != -1)
                      rosterItemController.setUsername(userJID.substring(0, userJID.indexOf("@")));
                    else
                      rosterItemController.setUsername(userJID);
                    // Pending subscription: subscription NONE, ask SUBSCRIBE, and not hidden. A
                    // contact without presence gets a new PresenceStatus(-2). An existing presence
                    // is kept, and only its custom message is replaced with resource string 1195.
                    PresenceStatus userStatus;
                    userStatus = rosterItemController.presence;
                    if (userStatus == null) {
                      userStatus = new PresenceStatus(-2);
                      rosterItemController.setPresence(userStatus);
                    }
                    userStatus.setCustomPresenceStatusMessage(StringResources
                            .getString(1195));
                    rosterItemController.setAuthorized(true);
                    client.presence.updateContact(rosterItemController);
                    totalContacts = totalContacts + 1;
                    client.statusHandler.submitCm(rosterItemController);

                  } else if (des != null && des.equals(MessageType.TYPE_H)) {
                    // The contact is in hidden state.
                    System.out.println("dbg tester42 inside HIDDEN idx=" + index);
                    client.statusHandler.submitCmAd(rosterItemController, null);
                  } else if (type.equals(SubscriptionType.BOTH) && (des == null || (!des.equals(MessageType.TYPE_B)))) {
                    System.out.println("dbg tester42 inside BOTH idx=" + index);
                    // Mutual subscription clears any block both in the roster manager and on the
                    // contact.
                    rosterManager.removeBlocked(rosterItemController);
                    rosterItemController.setBlocked(false);
                    rosterItemController.setAuthorized(true);
                    if (userJID.indexOf(StringResources.getString(70)) != -1)
                      rosterItemController.setUsername(userJID.substring(0, userJID.indexOf("@")));
                    else
                      rosterItemController.setUsername(userJID);
                    // PresenceStatus(-1) is created only when the contact has none, so a live
                    // presence survives the refresh.
                    PresenceStatus userStatus;
                    userStatus = rosterItemController.presence;
                    if (userStatus == null)
                      rosterItemController.setPresence(new PresenceStatus(-1));
                    System.out.println("----refreshContactList for=" + userJID);
                    client.presence.updateContact(rosterItemController);
                    totalContacts = totalContacts + 1;
                    client.statusHandler.submitCm(rosterItemController);

                  } else {
                    // Other combinations are only logged; the contact may already have been
                    // created or had its groups cleared, but updateContact is not called.
                    System.out.println("dbg tester42 inside else idx=" + index + "type = " + type + ",des=" + des
                            + "status=" + status + ", userJID=" + userJID + ", nickname=" + item.name);
                  }
                } // ITEM NODE TYPE CHECK
              } // ITEM NODE
              catch (Exception exp) {
                System.out.println("Exception in RefreshListCommand");
                exp.printStackTrace();
              }
            } // ROSTER ITEM LOOP
            System.out.println("dbg tester42 Total Number of updated contacts are " + totalContacts);
            // Only the first completed pass performs the one-time setup. Setting domain to true
            // below routes every later pass to the else branch.
            if (client.domain == false) {
              client.loadDatabase();

              client.presence.completeUpload();

              client.statusHandler.reset();

              client.statusHandler.clearAll();

              // This state is initialized
              client.domain = true;
              // This code is initialize to update presence
              // depending on event
              PresenceUpdater presenceUpdater = new PresenceUpdater();
              // The updater gets the client before it is registered.
              presenceUpdater.client = client;
              client.setPresenceUpdater(presenceUpdater);
              // The polling thread re-sorts the groups and refreshes the list every 3 s
              // (PollingTask); ConnectionErrorHandler stops it through setOnline(false).
              client.startRefreshThread();

              // Update Presence as AVAILABLE on the Server
              presence = session.getContactStore();
              // The presence manager is read from the session's contact store, and AVAILABLE is
              // sent once, at the end of the first sync.
              presence.sendPresence(PresenceType.AVAILABLE);
            }
            else {// refresh contact data
              // Later passes only clear the status handler and reset the client, with no database
              // load or presence announcement.
              client.statusHandler.clearAll();
              // A block or unblock comes back as a roster push: the blocked list follows it.
              client.reset();
            }
          } catch (Exception ex) {
            // Handles failures outside the item loop, such as a missing roster holder, with the
            // same sync reset and code 22 as execute(). The exception is not rethrown, so
            // execute()'s handler never sees it.
            client.presence.resetSyncState(false, true);
            client.statusHandler.submitCode(22,ex.getMessage());
            System.out.println(ex.getMessage());
            ex.printStackTrace();
          }
    } // RefreshRoster

    /**
     * Marks presence for upload before requesting the roster, re-reading the connection first. Any
     * exception is discarded, so callers get no sign of a failed request.
     */
    @Override
    public final void await() throws InterruptedException {
        try {
            client.presence.markForUpload();
            this.session = client.connection;
            session.getSettings().requestRoster();
        } catch (Exception ex) {
            // ignored
        }
    }

    /**
     * Always reports ready, so nothing gates when this command may run.
     */
    @Override
    public final boolean isReady() {
        return true;
    }
}
