package unnamed;

import com.bridatix.common.im.MessageDAO;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * ImClient handles communication with the IM server.
 * <p>
 * Requests are wrapped in commands and added to a queue ({@link #enqueueCommand}); a
 * separate command thread takes them off the queue and runs them one at a time, in the
 * order they were added. Responses are added to a second queue ({@link #enqueueResponse})
 * and handed to the registered handlers by a response thread.
 */
public final class ImClient {

	private PollingTask refreshProcessor;

	// Consumer/producer queues and associated threads
	private RequestProcessor commandThread;

	private ResponseProcessor responseThread;

	public String userName;
	
	public GroupStore roster; // list of contact groups 
		
	public ContactDatabase presence;

	public ChatDatabase contactStore;
	 
	public MessageDAO messageDao;

	public ChannelFacade statusHandler;
	
	public String lastStatus;

	public String statusText;

	public ContactIconStore avatarLoader;

	// ImClient status
	
	public boolean initialized;

	public boolean closing;

	public boolean reconnecting;

	public boolean signingIn;

	public boolean suspended;

	// Set once a connection error has been shown, so it is not shown twice.
	public boolean errorNotified;

	// Cleared by ReconnectTask once the connection is closed.
	public boolean connectionActive;

	// Set by SignOutCommand after a completed sign-out.
	public boolean signedOut;

	// Set after the first roster refresh has loaded the lists and sent the initial presence.
	public boolean domain;

	// Flag read by RefreshListsCommand for blocked roster items; the app's stores themselves are
	// opened and closed through loadDatabase/closeDatabase.
	public boolean dbOpened;

	public boolean statusPanelOn;

	private PresenceUpdater presenceUpdater;
	
	private String serverAddress; 

	private StatusFields session;
	
	public Session connection;

	public ImClient() {
		// default initialization 
		initialized = false;	
		closing = false;
		reconnecting = false;
		signingIn = false;
		suspended = false;
	}

	/**
	 * Creates whatever is still missing of the connection, the stored session fields and the
	 * command, refresh and response processors, and starts the command and response threads.
	 */
	public final void start2() {

		ServiceRegistry.addService(2);

		// Each part is created only while still null, so a repeated call does not start a second
		// command or response thread.
		if (this.connection == null) {

			// The server host comes from the JAD property umx-server-host; when it is absent,
			// Session keeps its default host.
			if (this.serverAddress == null) {
				this.serverAddress = ((MIDlet) Config.midlet).getAppProperty("umx-server-host");
			}

			this.connection = new Session(this.serverAddress, this);
		}
		
		if (this.session == null) {

			PersistentProperties properties = new PersistentProperties("GtalkIMClient", 1, true);
 			
			this.session = new StatusFields(properties);
 		}
		
		if (this.commandThread == null) {

			this.commandThread = new RequestProcessor();

			// The command queue holds up to 100 entries. Its behaviour when full is up to
			// BlockingQueue.put.
			this.commandThread.queue = new BlockingQueue(100);
			
			Thread processor = new Thread(this.commandThread);

			processor.start(); // run
		}
		
		if (this.refreshProcessor == null) {

			this.refreshProcessor = new PollingTask(this);
		}

		if (this.responseThread == null) {

			// Maps response type names to handlers. "message" and "sysMsg" share one
			// TextMessageHandler instance.
			Hashtable p = new Hashtable();

			NoOpHandler noOpHandler0 = new NoOpHandler();
			
			noOpHandler0.client = this;
			
			p.put("buddyInfo", noOpHandler0);

			DisplayImageHandler displayImageHandler = new DisplayImageHandler();
			
			displayImageHandler.client = this;
			
			p.put("displayImage", displayImageHandler);

			BuddyStatusHandler buddyStatusHandler = new BuddyStatusHandler();

			buddyStatusHandler.client = this;
			
			p.put("buddyStatus", buddyStatusHandler);
			
			ConnectionErrorHandler connectionErrorHandler = new ConnectionErrorHandler();
			
			connectionErrorHandler.client = this;
			
			p.put("connectionError", connectionErrorHandler);

			SubscriptionHandler subscriptionHandler = new SubscriptionHandler();
			
			subscriptionHandler.client = this;
			
			p.put("buddyAuthorize", subscriptionHandler);
			
			TextMessageHandler textMessageHandler = new TextMessageHandler();
			
			textMessageHandler.client = this;
			
			p.put("message", textMessageHandler);
			
			p.put("sysMsg", textMessageHandler);
			
			SharedStatusHandler sharedStatusHandler = new SharedStatusHandler();
			
			sharedStatusHandler.client = this;
			
			p.put("sharedstatus", sharedStatusHandler);

			NoOpView noOpView = new NoOpView();
			
			noOpView.client = this;
			
			p.put("disconnect", noOpView);

			SelfDisplayNameHandler selfDisplayNameHandler = new SelfDisplayNameHandler();
			
			selfDisplayNameHandler.client = this;
			
			p.put("myDisplayName", selfDisplayNameHandler);
			
			this.responseThread = new ResponseProcessor();

			this.responseThread.handlers = p;

			this.responseThread.queue = new BlockingQueue(100);

			Thread m_responseProcessorThread = new Thread(this.responseThread);

			m_responseProcessorThread.start();
		}
	}

	/**
	 * Queues the sign in command.
	 * 
	 * Throws an IllegalStateException if commands are still waiting in the command queue.
	 */
	public final boolean signIn(PresenceStatus status) {

		// signingIn is cleared and the method always returns false.
		this.signingIn = false;

		try {
			// start2 must have run first, since commandThread is dereferenced here. An
			// InterruptedException from size() is only printed, and sign-in still goes ahead.
			if (this.commandThread.queue.size() > 0) {
				throw new IllegalStateException("SignIn called while transport was already signed in. If signout was called signIn should not be called again until onSignoutSuccess has been called.");
			}
		} catch (InterruptedException ie) {
			
			ie.printStackTrace();
		}

		ServiceRegistry.clearAway(2);

		RefreshWorker p = new RefreshWorker();
		
		p.client = this;
		
		enqueueCommand(p);
		
		return false;	
	}
	
	/**
	 * Queues the sign out command, or runs it right away on the calling thread when
	 * <code>logoff</code> is true.
	 */
	public final void signOutOrSuspend(boolean logoff) {

		System.out.println(" SISO : GtalkImClient.signOut ");
		
		SignOutCommand command = new SignOutCommand();
		
		command.client = this;
		
		if (!logoff) {

			enqueueCommand(command);
			
		} else {
			try {
				
				// With logoff the command runs on the caller's thread and skips the queue, so it
				// can run ahead of commands still waiting. Failures are logged, not rethrown.
				command.await();
			
			} catch (Exception e) {
				DebugLog.logErrorWithMessage("Exception during exiting suspend.", e);
			}
		}
	}

	public final void signOut() {
		
		signOutOrSuspend(false);
	}

	/**
	 * Queues the hand-over of the blocked contacts' usernames to the listener, which shows them in
	 * the blocked list (notification 25) once the list screen is up.
	 */
	public final void reset() {

		enqueueCommand(new Awaitable() {
			public final void await() {
				Vector names = new Vector();
				for (int i = 0; i < getBuddies().size(); i++) {
					names.addElement(((Contact) getBuddies().elementAt(i)).getUsername());
				}
				statusHandler.submitList(names);
			}
		});
	}

	public final void setAvailable() {
		
		BlockedListUpdater command = new BlockedListUpdater();

		command.client = this;
		
		enqueueCommand(command);
	}
	
	/**
	 * The flag is not used; the command is always queued.
	 */
	public final void setInvisible(boolean invisible) {
		
		RefreshListsCommand refreshListsCommand = new RefreshListsCommand();
		
		refreshListsCommand.client = this;
	
		enqueueCommand(refreshListsCommand);
	}

	// Stores a chat record for the contact and hands it to the status handler
	public final void addBuddy(Contact buddy) {

		ImChatData contactData = contactStore.newRecord();
		
		// buddy must be non-null. Lowercasing the username gives one chat id for the contact
		// regardless of case.
		contactData.setChatId(buddy.getUsername().toLowerCase());
		
		contactData.addAttendee(buddy);
		
		contactStore.saveOrUpdate(contactData);
			
		statusHandler.submitItem(contactData);
	}

	public final void sendMessage(ImChatData ccd, MessageDetails msg) {
		
		SendChatCommand command = new SendChatCommand();
		
		command.client = this;
		
		command.chatInfo = ccd;
		
		command.message = msg;
		
		enqueueCommand(command);
	}

	/**
	 * Changes the presence value of the current logged in user
	 */
	public final void setPresenceStatus(PresenceStatus value) {

		// enqueue the action to change the presence value on the server
		
		SetPresenceCommand command = new SetPresenceCommand();
		
		command.client = this;
		
		command.status = value;
		
		enqueueCommand(command);
	}
	
	/**
	 * Sends command to subscribe to buddy
	 */
	public final void subscribeTo(String buddyToSubscribeTo) {
		
		SubscribeCommand command = new SubscribeCommand();
		
		command.client = this;
		
		command.username = buddyToSubscribeTo;
		
		enqueueCommand(command);
	}

	public final void unblockContact(String username) {
		
		UnblockContactCommand command = new UnblockContactCommand();
		
		command.client = this;
		
		command.username = username;
		
		enqueueCommand(command);
	}

	public final void addContact(Group groupContact, String msg, String someString,String someType) {

		AddContactCommand command = new AddContactCommand();
		command.client = this;
		command.contact = groupContact;
		command.username = msg;
		enqueueCommand(command);
	}

	public final void addContactToNewGroup(String groupName, String msg,String someString, String someType) {

		Group ccd = null;
		Group newGroup = roster.createGroup();
		
		// The id is lowercased while the display name keeps its original case.
		newGroup.setGroupId(groupName.toLowerCase());
		newGroup.setName(groupName);
		
		AddContactCommand addContactCommand = new AddContactCommand();
		
		addContactCommand.client = this;
		addContactCommand.contact = newGroup;
		addContactCommand.username = msg;
		enqueueCommand(addContactCommand);
	}

	public final void declineContact(String message, String categories) {

		DeclineContactTask command = new DeclineContactTask();
		
		command.client = this;
		
		command.contact = message;
		
		command.nickname = categories;
		
		enqueueCommand(command);
	}

	/**
	 * The flag is not used; the delete command is always queued.
	 */
	public final void removeBuddy(Contact contactToDelete,boolean doNotify) {

		DeleteContactCommand command = new DeleteContactCommand();

		command.client = this;

		command.item = contactToDelete;

		enqueueCommand(command);
	}

	public final void removeBuddyFromGroup(Contact contact, Group newGroup) {
		
		DeleteContactCommand command = new DeleteContactCommand();
		
		command.client = this;
		
		command.item = contact;
		
		enqueueCommand(command);
	}

	public final void acceptContact(String itemAddress,String newDisplayName) {

		AcceptContactTask command = new AcceptContactTask();
		
		command.client = this;
		
		command.address = itemAddress;
		
		command.statusText = newDisplayName;
		
		enqueueCommand(command);
	}

	public final void renameContact(String buddy, String newName) {

		RenameContactCommand command = new RenameContactCommand();
		
		command.client = this;
		
		command.contactId = buddy;
		
		command.newName = newName;
		
		enqueueCommand(command);
	}

	private void unsupported() {
		
		// renameBuddy, unsupportedContact and unsupportedString always end here and throw.
		throw new UnsupportedFeatureException();
	}

	public final void renameBuddy(Contact contact) {

		unsupported();
	}

	public final void unsupportedContact(Contact contact) {

		unsupported();
	}

	public final void unsupportedString(String str) {

		unsupported();
	}
	
	/**
	 * Add a command to the queue
	 */
	public final void enqueueCommand(Awaitable command) {
		
		try {
			
			// If put fails, the command is logged and dropped, and the caller is not told.
			this.commandThread.queue.put(command);
			
		} catch (Exception e) {
			
			DebugLog.logAt(new StringBuffer(">>>Failed to put command into command queue. Command [").append(command).append("]").toString(), 21);
			DebugLog.logErrorWithMessage(e.getMessage(), e);
		}

	}

	/**
	 * Put the command at the front of the queue
	 */
	public final void enqueueCommandFirst(Awaitable variable) {

		try {
			// The command runs before everything already waiting in the queue.
			this.commandThread.queue.putFirst(variable);
		} catch (InterruptedException e) {
			DebugLog.logAt(new StringBuffer(">>>Failed to put command at front of command queue. Command [").append(variable).append("]").toString(), 21);

			DebugLog.logErrorWithMessage(e.getMessage(), e);
		}
	}

	/**
	 * Add a new response to the queue
	 */
	public final void enqueueResponse(Activatable response) {

		try {
			this.responseThread.queue.put(response);
		} catch (InterruptedException e) {
			DebugLog.logAt(new StringBuffer(">>>Failed to put command into response queue. Notification [").append(response).append("]").toString(), 21);

			DebugLog.logErrorWithMessage(e.getMessage(), e);
		}
	}

	/**
	 * Starts the refresh processor thread unless it is already running
	 */
	public final void startRefreshThread() {

		System.out.println("starting refresh processor thread");
		if (!this.refreshProcessor.running) {

			// The flag is set before the thread starts, so a later call sees it set and starts no
			// second thread.
			setRefreshThreadState(true);
			
			Thread refreshProcess = new Thread(this.refreshProcessor);

			refreshProcess.start();
		}
	}

	/**
	 * set the running state for the refresh thread
	 */
	public final void setRefreshThreadState(boolean state) {
		System.out.println("setRefreshThreadState");
		// refreshProcessor exists only after start2.
		this.refreshProcessor.running = state;
	}

	public final void setPresenceHandler(ChatEventListener handler) {
		
		if (this.statusHandler == null) {
			this.statusHandler = new ChannelFacade(this);
		}

		this.statusHandler.connection = handler;
		
		// The handler is attached in an inactive state.
		handler.setActive(false);
	}
	
	public final void handleEvent(ChatListener handler) {
		
		if (handler instanceof ChatEventListener)
			setPresenceHandler((ChatEventListener) handler);
	}
	
	public final Vector getBuddies() {
	 
	   return this.connection.getSettings().contacts;

	}
	
	public final void setPassword(String passwd) {
		
		this.session.setAwayText(passwd);
	}

	public final void setStatus(String value) {
	
		// null clears only statusText. The stored session message is left as it is.
		if (value == null) {
			
			this.statusText = value;
			
			return;
		}
		
		// Case-insensitive compare. A different message resets the session first, which clears all
		// stored texts before the new one is saved.
		if (!value.equalsIgnoreCase(this.session.getMessage())) {
			
			resetSession();
		}
		
		this.statusText = value;
		
		this.session.setMessage(value);
	}
	
	public final void resetSession() {
		
		this.lastStatus = null;
		
		// This stores null as the away text, which the later setAwayText(null) repeats.
		setPassword((String)null);
		
		// setStatus(null) takes its early return, so this does not recurse back into resetSession.
		setStatus((String)null);
		
		this.session.setXaText(null);
		
		this.session.setDndText(null);
		
		this.session.setChatText(null);
		
		this.session.setAwayText(null);
		
		this.session.setMessage(null);
	}

	/**
	 * Always reports the session as not connected.
	 */
	public final boolean isConnected() {
		
		return false;
	}


	/**
	 * Taking the client offline marks service 2 offline and stops the refresh processor.
	 */
	public final void setOnline(boolean online) {

		if (online) {
			ServiceRegistry.clearAway(2);
		} else {
			ServiceRegistry.setOffline(2);
			if (this.refreshProcessor != null) {
				setRefreshThreadState(false);
			}
		}
	}

	/**
	 * Service 2 is busy while signed in (ChannelFacade.sync) and idle otherwise.
	 */
	public final void setSignedIn(boolean signedIn) {

		if (signedIn) {
			ServiceRegistry.setBusy(2);
		} else {
			ServiceRegistry.setIdle(2);
		}
	}

	/**
	 * Keeps the updater that fetches the own vCard and queues it.
	 */
	public final void setPresenceUpdater(PresenceUpdater updater) {

		this.presenceUpdater = updater;

		enqueueCommand(updater);
	}

	/**
	 * Opens the listening app's stores unless they are open already.
	 */
	public final void loadDatabase() {

		((BaseApp) this.statusHandler.connection).ensureDbOpen();
	}

	public final void closeDatabase() {

		((BaseApp) this.statusHandler.connection).closeDb();
	}

	/**
	 * Queues the command that closes the connection.
	 */
	public final void closeConnection() {

		System.out.println("--GtalkImClient.closeConnection");

		ReconnectTask todo = new ReconnectTask();
		
		todo.client = this;
		
		enqueueCommand(todo);
	}
}
