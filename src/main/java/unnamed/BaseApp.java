package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

/**
 * Base class of the app connectors.
 *
 */
public abstract class BaseApp implements NotificationListener, ChatListener, ItemListener {

    /**
     * Not read or written anywhere in this class.
     */
    private static BaseApp currentApp = null;

    /**
     * App instances
     *
     */
    private static Semaphore instancesLock =
        new Semaphore("BaseApp.m_appInstancesLock");
    /**
     * Every constructed instance is appended here by the constructor and never removed in this
     * class, so findById can find any app ever created.
     */
    private static Vector appInstances = new Vector();

    /**
     * Application ID
     *
     */
    public int appId = 0;

    public String domain;

    /**
     * True when the database was successfully opened.
     *
     */
    public boolean dbOpened;

    public boolean pending;

    public static boolean initialized = false;

    /**
     * The last error type passed to resolveMessage().
     *
     */
    public static int lastErrorType = -1;

    /**
     * Gets the settings record pertaining to the current app.
     *
     */
    public abstract PreferenceRecord getSettings();

    /**
     * Constructor
     *
     */
    public BaseApp(String appNameForLogging, int appId) {
        // Set before the instance is listed so that a lookup by findById can match it.
        this.appId = appId;
        resetPending();

        // Add the app to the instances list.
        appInstances.addElement(this);
    }

    public static final String errorMessage(int errorType) {
        return StringResources.getServiceLabel(errorType);
    }

    /**
     * Resets the "pending" state.
     *
     */
    public final void resetPending() {
        pending = false;
    }

    public String checkTrimDomain(String s) {
        DebugLog.log("BaseApp.checkTrimDomain string = " + s);
        return s;
    }

    /**
     * Adds the app to the service registry and subscribes it to the
     * notifications 4 and 5.
     *
     */
    public final void register() {
        // When the hasData flag is set, the app is also marked invisible, which isOffline reports
        // and getState turns into error state 6 while not signed in.
        ServiceRegistry.addService(appId);
        if (hasData() == true) {
            ServiceRegistry.setInvisible(appId);
        }

        NotificationManager.addListener(this, 4, null);
        NotificationManager.addListener(this, 5, null);
    }

    /**
     * Signed in is the registry's busy state, which onConnected sets.
     */
    public final boolean isSignedIn() {
        return ServiceRegistry.isBusy(appId);
    }

    /**
     * Signing in is the registry's online state. onConnected and notification 35 both test it.
     */
    public final boolean isSigningIn() {
        return ServiceRegistry.isOnline(appId);
    }

    /**
     * Offline is the registry's invisible flag, which register sets.
     */
    public final boolean isOffline() {
        return ServiceRegistry.isInvisible(appId);
    }

    /**
     * Unavailable is the registry's dnd flag, which setPaused sets.
     */
    public final boolean isUnavailable() {
        return ServiceRegistry.isDnd(appId);
    }

    public final boolean isLoaded() {
        return ComponentRegistry.getCvFromRegistry(appId).active;
    }

    /**
     * Opens the database, if necessary.
     *
     */
    private void openDb() {
        // Never throws: every Exception and Error is caught, and dbOpened ends true only if
        // openStore returned normally. OutOfMemoryError must be caught before VirtualMachineError,
        // its superclass, or the code will not compile.
        try {
            openStore();
            dbOpened = true;
        }
        catch (OutOfMemoryError e) {
            DebugLog.log("BaseApp.dbOpen outOfMemoryError = " + e.getMessage());
            dbOpened = false;
        }
        catch (VirtualMachineError e) {
            DebugLog.log("BaseApp.dbOpen VirtualMachineError = " + e.getMessage());
            dbOpened = false;
        }
        catch (RecordStoreException e) {
            DebugLog.logErrorWithMessage("BaseApp.dbOpen RecordStoreException = ", e);
            dbOpened = false;
        }
        catch (Exception e) {
            DebugLog.logErrorWithMessage("BaseApp.dbOpen", e);
            dbOpened = false;
        }
        catch (Error e) {
            dbOpened = false;
        }
    }

    /**
     * If the database has not been opened, opens it.
     */
    public final boolean ensureDbOpen() {
        // A failed open is retried on every call until it succeeds.
        if (dbOpened != true) {
            openDb();
        }
        return dbOpened;
    }

    /**
     * Closes a previously opened database.
     *
     */
    public final void closeDb() {
        // dbOpened is cleared even when closeStore ran out of memory. Any other exception from
        // closeStore propagates and leaves dbOpened true.
        if (dbOpened) {
            try {
                closeStore();
            }
            catch (OutOfMemoryError e) {
                // Hopefully successfully closed before running out of memory.
            }
            catch (VirtualMachineError e) {
                // Hopefully successfully closed before running out
                // of resources in the VM.
            }

            dbOpened = false;
        }
    }

    /**
     * Opens the services data store.
     *
     */
    public void openStore() throws RecordStoreException, IOException {
    }

    /**
     * Initializes the app-specific state.
     *
     */
    public abstract void onInit();

    /**
     * Closes the services data store.
     *
     */
    public void closeStore() {
        // Subclasses that override this without calling super skip the settings reset.
        getSettings().reset();
    }

    public static final BaseApp findById(int id) {
        // The lock is released in the finally block, also on the early return. The first instance
        // with a matching id wins, and null means none matched.
        instancesLock.lock();

        try {
            int len1 = appInstances.size();
            BaseApp ref;

            for (int idx1 = 0; idx1 < len1; ++idx1) {
                ref = ((BaseApp)appInstances.elementAt(idx1));
                if (ref.appId == id) {
                    return ref;
                }
            }

            return null;
        }
        finally {
            instancesLock.unlock();
        }
    }

    /**
     * Marks the app offline and clears its payload.
     *
     */
    public final void resetData() {
        // Throws NullPointerException if no component is registered for appId.
        ServiceRegistry.setOffline(appId);
        BaseItem comp = ComponentRegistry.getCvFromRegistry(appId);
        ImClient payload = comp.getPayload();
        payload.resetSession();
    }

    public final void setPaused(boolean hidden) {
        // Every call moves the app to the registry's dnd state, which isUnavailable reports.
        ServiceRegistry.setDnd(appId);
        BaseItem cv = ComponentRegistry.getCvFromRegistry(appId);
        ImClient payload = cv.getPayload();
    }

    /**
     * Reinitializes the app. If the database was open, it is opened again
     * afterwards.
     *
     */
    public void reopen() {
        // Read before onInit so that the reopen decision uses the state from before
        // reinitialisation.
        boolean reopenDb = dbOpened;
        onInit();

        if (reopenDb) {
            openDb();
        }
    }

    public abstract boolean needsUpdate();

    /**
     * Returns the hash code (the app id).
     *
     */
    public final int hashCode() {
        // Consistent with equals: both use only appId.
        return appId;
    }

    /**
     * Returns the app id.
     *
     */
    public final String toString() {
        // Decimal form of the id, e.g. 10000 gives "10000".
        return new Integer(appId).toString();
    }

    /**
     * Compares the app ids for equality.
     *
     */
    public final boolean equals(Object o) {
        // A null argument fails the instanceof test and returns false.
        if ((o instanceof BaseApp) == false) {
            return false;
        } else {
            if (((BaseApp)o).appId == appId) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Receives notifications from the notification center.
     *
     */
    public final void onNotification(RequestContext context) {
        if (context != null) {
            switch (context.id) {
            case 35:
                if (ServiceRegistry.isOnline(appId)) {
                    // resolveMessage keeps the busy state and shows no alert for
                    // Integer.MAX_VALUE. With an empty description, the error dialog in onError is
                    // still shown with empty text unless retrying is set.
                    onError(Integer.MAX_VALUE, "");
                    return;
                }
                break;
            case 36:
                if (isSignedIn()) {
                    // The base resetState does not read the requested state.
                    resetState(12);
                }
                break;
            default:
                break;
            }
        }
    }

    // --------------------- State -----------------------------

    public final boolean hasData() {
        return getSettings().getFlag7();
    }

    /**
     * Returns true when the app is signed in.
     *
     */
    public final boolean isSignedInState() {
        // See getState: 3 is returned whenever the registry reports busy.
        return (getState() == 3);
    }

    /**
     * Returns true when the state is in error.
     *
     */
    public final boolean isErrorState() {
        // See getState: 6 is returned only while not signed in.
        return (getState() == 6);
    }

    public final boolean isDirty() {
        return getSettings().getFlag6();
    }

    /**
     * Writes flag 6, the same flag isDirty reads.
     */
    public final void setLocked(boolean b) {
        getSettings().setFlag6(b);
    }

    /**
     * Writes string 2, which getToken returns.
     */
    public final void setDomain(String s) {
        getSettings().setString2(s);
    }

    /**
     * Reads string 2, the same field setDomain writes.
     */
    public final String getToken() {
        return getSettings().getString2();
    }

    /**
     * True when a password is stored for the account (remember password), so sign-in needs no
     * typed one.
     */
    public final boolean isValidDate() {
        return !StringUtil.isEmpty(getToken());
    }

    public final String getUserId() {
        return getSettings().getString1();
    }

    /**
     * Writes string 1, which getUserId returns.
     */
    public final void setToken(String s) {
        getSettings().setString1(s);
    }
    
    public final boolean isEnabled() {
        return getSettings().getFlag3();
    }
    
    public final void setEnabled(boolean status) {
        getSettings().setFlag3(status);
    }
    
    public final int getLevel() {
        return getSettings().getInt5();
    }
    
    public final void setLevel(int level) {
        getSettings().setInt5(level);
    }
    
    // --------------------- Service Access -----------------------------

    public final void onError(int errorType, String errorDescription) {
        System.out.println(
            "public void onSignInError(int errorType, String errorDescription)  ");
        // Clear the busy flag.
        ComponentRegistry.getCvFromRegistry(this.appId).busy = false;

        // Go back to the idle state.
        ServiceRegistry.setIdle(appId);

        // showAlert is false, but types 30 and 31 force an alert, so those can show both an alert
        // and the dialog below.
        String string = resolveMessage(errorType, errorDescription, false);
        RequestContext context = new RequestContext(21, this, null);

        // Notification 21 is posted for every error, also when the dialog is skipped.
        NotificationManager.postNotification(context);
        System.out.println("m_appId XXXXXX=" + this.appId);

        // The retrying flag swallows one dialog and is cleared, so the next error is shown.
        if (ComponentRegistry.getCvFromRegistry(this.appId).getPayload().reconnecting ==
            false) {
            System.out.println("errorDescription " + string);

            DialogScreen alert = new DialogScreen(null, string, this, 1010);
            alert.activateScreen();
        } else {
            ComponentRegistry.getCvFromRegistry(this.appId).getPayload().reconnecting = false;
        }
    }

    public void resetState(int requestedState) {
        // Clear the pending state.
        ComponentRegistry.getCvFromRegistry(this.appId).clearBusy();

        // Go back to the idle state.
        ServiceRegistry.setIdle(appId);
    }

    public void onConnected() {
        // Has no effect unless the app is signing in; it then becomes signed in and notification
        // 20 is posted.
        if (ServiceRegistry.isOnline(appId)) {
            ComponentRegistry.getCvFromRegistry(this.appId).busy = false;
            // Change the app state.
            ServiceRegistry.setBusy(appId);
            RequestContext context = new RequestContext(20, this, null);
            NotificationManager.postNotification(context);
        }
    }

    public void onClosed() {
        ComponentRegistry.getCvFromRegistry(this.appId).clearBusy();

        ServiceRegistry.setIdle(appId);
        // The main screen is shown only when the component is dirty. Notification 23 is always
        // posted.
        if (ComponentRegistry.getCvFromRegistry(this.appId).dirty == true) {
            Config.midlet.showHomeScreen();
        }

        RequestContext context = new RequestContext(23, this, null);

        NotificationManager.postNotification(context);
    }

    public final boolean isPaused() {
        return getSettings().getFlag8();
    }

    /**
     * Writes flag 8, the same flag isPaused reads.
     */
    public final void setHidden(boolean hidden) {
        getSettings().setFlag8(hidden);
    }

    // --------------------- Error Handling -----------------------------

    /**
     * Shows an error based on the specified string resources identifier.
     *
     */
    public final void reportError(int errorType, int stringResourcesId) {
        showError(errorType, StringResources.getString(stringResourcesId));
    }

    public void onReconnecting() {
    }

    /**
     * Shows an error of the given type.
     *
     */
    public final void showError(int errorType, String errorDescription) {
        DebugLog.log("ErrorType(" + errorType + ") message \"" + errorDescription + "\"");

        switch (errorType) {
        // 2000 opens the fatal dialog. Every other type goes through resolveMessage with an
        // immediate alert.
        case 2000:
            showFatalError(errorType, errorDescription);
            break;
        default:
            resolveMessage(errorType, errorDescription, true);
            break;
        }
    }

    /**
     * Shows an error dialog; dismissing it puts the app back to idle and
     * returns to the main screen.
     *
     */
    public final void showFatalError(int errorType, String errorDescription) {
        DialogScreen alertForm = new DialogScreen(null ,errorDescription, this, 1010);
        // onItemAdded recognises the fatal dialog by this result code.
        alertForm.resultCode = 7206;
        alertForm.activateScreen();
    }

    public void onItemAdded(DialogScreen dialog, int resultCode) {
        // The dialog's resultCode field is tested, not the resultCode parameter.
        if (dialog.resultCode == 7206) {

            ServiceRegistry.setIdle(this.appId);
            getSettings().setFlag7(false);
            Config.midlet.showHomeScreen();
        }
    }

    public void onItemRemoved(DialogScreen screen, int resultCode) {

        System.out.println("willDismissWithButtonId BaseApp");
    }

    /**
     * Returns the error description, or the standard error message derived
     * from the error type. May also clear the busy state of the app.
     *
     *
     * @param errorType The error type we need to resolve
     *
     * @param errorDescription Text for this error
     *
     * @param showAlert Whether or not to immediately show an alert
     *
     */
    public final String resolveMessage(int errorType, String errorDescription,
                                       boolean showAlert) {
        // Whether or not an alert should be displayed
        boolean shouldShowAlert = showAlert;

        // Stays -1 to keep the caller's description. Any positive id replaces it with a string
        // resource.
        int returnDescriptionId = -1;

        // Whether or not the busy state of the app is cleared
        boolean shouldResetApp = true;

        switch (errorType) {
        case 1:
            System.out.println("Robin BaseApp NETWORK_NOT_AVAILABLE_ERROR");
            returnDescriptionId = 1044;
            // lastErrorType still holds the previous type here, so a type 1 right after a type 2
            // shows no alert.
            if (lastErrorType == 2) {
                shouldShowAlert = false;
            }
            break;
        case 2:
            returnDescriptionId = 1043;
            break;
        case 3:
            returnDescriptionId = 1080;
            shouldResetApp = false;
            break;
        case 4:
            returnDescriptionId = 1065;
            shouldResetApp = false;
            break;
        // These types swap the text and clear the busy state.
        case 5:
        case 19:
        case 21:
            returnDescriptionId = 1045;
            break;
        case 6:
        case 7:
        case 8:
        case 9:
        case 14:
        case 16:
        case 17:
        case 18:
        case 20:
            shouldResetApp = false;
            break;
        case 10:
            returnDescriptionId = 1084;
            shouldResetApp = false;
            break;
        case 12:
            returnDescriptionId = 1083;
            break;
        case 15:
            returnDescriptionId = 1029;
            shouldResetApp = false;
            break;
        case 22:
            shouldResetApp = false;
            break;
        case 24:
            returnDescriptionId = 1087;
            shouldResetApp = false;
            break;
        case 25:
            returnDescriptionId = 1183;
            break;
        case 30:
            System.out.println("block failed");
            returnDescriptionId = 1185;
            // Forced even when the caller passed false, unless retrying is set.
            shouldShowAlert = true;
            shouldResetApp = false;
            break;
        case 31:
            System.out.println("delete failed");
            returnDescriptionId = 1186;
            shouldShowAlert = true;
            shouldResetApp = false;
            break;
        case 32:
            returnDescriptionId = 1220;
            shouldShowAlert = false;
            shouldResetApp = false;
            break;
        // Posted internally by onNotification for notification 35: no alert, no reset, description
        // kept.
        case Integer.MAX_VALUE:
            shouldShowAlert = false;
            shouldResetApp = false;
            break;
        default:
            break;
        }

        String errorString;

        // Recorded for every type, including unknown ones, so only an immediate predecessor of
        // type 2 suppresses the type 1 alert.
        lastErrorType = errorType;

        if (shouldResetApp == true) {
            BaseItem collection = ComponentRegistry.getCvFromRegistry(
                                                                                       appId);

            collection.clearBusy();
        }

        errorString = errorDescription;

        if (returnDescriptionId > 0) {
            errorString = StringResources.getString(returnDescriptionId);
        }

        // Retrying overrides even the forced alerts of types 30 and 31. The flag is cleared by
        // onError, not here.
        if (ComponentRegistry.getCvFromRegistry(this.appId).getPayload().reconnecting == true) {
            shouldShowAlert = false;
        }

        // Empty text never produces an alert.
        if ((shouldShowAlert == true) &&
            (StringUtil.isEmpty(errorString) == false)) {
            ByteUtils.showAlert(errorString);
        }

        return errorString;
    }

    // --------------------- Other -----------------------------

    /**
     * While signed in or signing in, pauses the app if it (or, for app 10000,
     * any listed app) has data; otherwise resets its data.
     *
     */
    public final void refreshState() {
        boolean paused = hasData();

        if ((isSignedIn() == true) || (isSigningIn() == true)) {
            // Only app 10000 looks at the other listed apps, and only when it has no data itself.
            if ((paused == false) && (appId == 10000)) {
                int servicesCount = Config.appList.count;

                for (int index = 0; index < servicesCount; index++) {
                    int rtId = Config.appList.getAppId(index);
                    BaseApp appObj = null;
                    BaseItem comp = ComponentRegistry.
                        getCvFromRegistry(rtId);

                    if (comp != null) {
                        appObj = comp.createHandler();
                    }

                    // Stops at the first listed app whose hasData is true, leaving paused true.
                    if ((appObj != null) && ((paused = appObj.hasData()) == true)) {
                        break;
                    }
                }
            }

            if (paused == true) {
                setPaused(true);
            } else {
                resetData();
            }
        }
    }

    // --------------------- Driver Access -----------------------------

    public final boolean isInteractiveState() {
        return getSettings().isLoaded();
    }

    public final int getState() {
        int state = 0;

        // Being signed in overrides every other flag. Otherwise, offline, unavailable, or signing
        // in with data gives 6, e.g. online plus flag 7 set gives 6. Anything else is 0.
        if ((isSignedIn() == false) &&
            ((isOffline() == true) || (isUnavailable() == true) ||
             ((hasData() == true) && (isSigningIn() == true)))) {
            state = 6;
        } else if (isSignedIn() == true) {
            state = 3;
        }

        return state;
    }
}
