/*
 * Queues one dialog per buddy name, shows them one at a time while a ViewController is attached,
 * and turns each button press into accept, decline or add-contact calls on the registered screen's
 * typed model. enqueueAlert adds to pendingAlerts, attach and onItemAdded pick what to show, and
 * takeAlert moves answered alerts into handledAlerts so the same name is never queued twice. A
 * confirm or error follow-up prompt can be chained after an answer, using currentBuddy and
 * currentText. All queue and prompt state is guarded by subscriptionLock. A separate nesting
 * counter lets callers mute the non-forced sounds.
 */
package unnamed;

import java.util.Vector;

public class AlertViewManager implements ItemListener
{
    public BaseChatApp service;
    /**
     * Alerts whose dialog was answered; kept only so indexOfAlert keeps rejecting their buddy
     * names.
     */
    private Vector handledAlerts;
    /**
     * Alerts waiting for an answer, in arrival order; the first element is the one shown next.
     */
    private Vector pendingAlerts;
    /**
     * Nested lock/unlock calls happen (enqueueAlert calls indexOfAlert, onItemAdded calls
     * takeAlert while holding it), so the code relies on the holding thread being able to take it
     * again.
     */
    private Semaphore subscriptionLock;
    /**
     * Buddy and message copied from the answered alert so the chained confirm or error prompt can
     * act on them after the alert has left pendingAlerts.
     */
    private String currentBuddy;
    private String currentText;
    private DialogScreen confirmPrompt;
    private DialogScreen errorPrompt;
    /**
     * The single dialog currently on screen; it is non-null only while listener is set, because
     * detach clears both together and every activation happens with a listener attached.
     */
    private DialogScreen activePrompt;
    private ViewController listener;
    /**
     * Nesting depth of suspend calls; sounds without force play only at zero.
     */
    private int suspendCount;
    /**
     * Button ids handed to DialogScreen: rejectCodes for the error prompt, acceptCodes for each
     * queued alert, confirmCodes for the add-contact confirmation.
     */
    private static final int[] rejectCodes = {1075, 1074};
    private static final int[] acceptCodes = {1086, 1085};
    private static final int[] confirmCodes = {1012, 1077};

    public AlertViewManager(int appById)
    {
        this.handledAlerts = new Vector(5);
        this.pendingAlerts = new Vector(5);
        this.subscriptionLock = new Semaphore("ImAlertViewManager.m_subscriptionReqLock");
        this.currentBuddy = null;
        this.currentText = null;
        this.confirmPrompt = null;
        this.errorPrompt = null;
        this.activePrompt = null;
        this.listener = null;
        this.suspendCount = 0;

        // The id must name an app that is a BaseChatApp, or the cast throws ClassCastException.
        this.service = (BaseChatApp)BaseApp.findById(appById);
    }

    /**
     * Only the first listener is taken; attaching while another is attached does nothing, and that
     * listener must detach first.
     */
    public final void attach(ViewController listener)
    {
        this.subscriptionLock.lock();
        try
        {
            if (this.listener == null)
            {
                this.listener = listener;
                // An unanswered confirm prompt takes priority over the queue head, since it
                // belongs to an alert already removed from pendingAlerts.
                if (this.confirmPrompt != null)
                    this.activePrompt = this.confirmPrompt;
                else if (this.pendingAlerts.size() > 0)
                {
                    this.activePrompt = ((PendingAlert)this.pendingAlerts.firstElement()).prompt;
                }
                if (this.activePrompt != null)
                    this.activePrompt.activateScreen();
            }
        }
        finally
        {
            this.subscriptionLock.unlock();
        }
    }

    /**
     * Only the attached listener can detach. The shown prompt is dismissed but its alert stays in
     * pendingAlerts, so the next attach shows it again.
     */
    public final void detach(ViewController subscription)
    {
        this.subscriptionLock.lock();
        try
        {
            if (this.listener == subscription)
            {
                this.listener = null;
                if (this.activePrompt != null)
                {
                    this.activePrompt.dismiss();
                    this.activePrompt = null;
                }
            }
        }
        finally
        {
            this.subscriptionLock.unlock();
        }
    }

    /**
     * Empty hook; enqueueAlert calls it with the prompt text unless
     * Config.midlet.updateIdleState() returns true.
     */
    public void onEvent(int protocol, String from, String text, long timestamp) {
    }

    /**
     * Builds the dialog for a new alert and queues it; playsound is stored and later decides
     * whether accepting offers the add-contact confirmation.
     */
    public final void enqueueAlert(String buddyname, String message, String playsoundString, boolean playsound)
    {
        this.subscriptionLock.lock();

        PendingAlert alert = null;
        String promptBody = null;
        try
        {
            // Any alert with the same name, ignoring case, pending or already handled, blocks a
            // new one; the return still releases the lock through finally.
            int indx = indexOfAlert(buddyname);
            if (indx >= 0)
                return;
            alert = new PendingAlert(null);
            alert.buddy = buddyname;
            alert.message = message;
            alert.playSound = playsound;

            String resourceFormat = StringResources.getString(1054);

            promptBody = StringUtil.format(resourceFormat, buddyname);
            // Extra text is appended after a blank line, for example "<formatted name
            // line>\n\n<playsoundString>".
            if (StringUtil.hasText(playsoundString))
            {
                promptBody = new StringBuffer(String.valueOf(promptBody)).append("\n\n").append(playsoundString).toString();
            }
            alert.prompt = new DialogScreen(null, promptBody, this, acceptCodes);

            this.pendingAlerts.addElement(alert);
            // Shown at once only when a view is attached and no other dialog is up; otherwise
            // attach or onItemAdded shows it later from the queue.
            if ((this.listener != null) && (this.activePrompt == null))
            {
                alert.prompt.activateScreen();
                this.activePrompt = alert.prompt;
            }

            if (!Config.midlet.updateIdleState())
            {
                onEvent(this.service.appId, buddyname, promptBody, System.currentTimeMillis());
            }
        }
        finally
        {
            this.subscriptionLock.unlock();
        }
    }

    // Moves the alert shown by the given prompt from pending to handled.
    private PendingAlert takeAlert(DialogScreen prompt)
    {
        this.subscriptionLock.lock();
        PendingAlert alert = null;
        try
        {
            int count = this.pendingAlerts.size();

            for (int i = 0; i < count; i++)
            {
                alert = (PendingAlert)this.pendingAlerts.elementAt(i);
                // Prompts are matched by identity, since each alert owns its own DialogScreen.
                if (alert.prompt == prompt)
                {
                    this.handledAlerts.addElement(alert);
                    this.pendingAlerts.removeElementAt(i);
                    return alert;
                }
            }
            return null;
        }
        finally
        {
            this.subscriptionLock.unlock();
        }
    }

    /**
     * Returns an index into whichever list matched, so the value is only meaningful as a found or
     * not-found test, which is how enqueueAlert uses it.
     */
    private int indexOfAlert(String name)
    {
        this.subscriptionLock.lock();
        try
        {
            int count = this.pendingAlerts.size();

            for (int i = 0; i < count; i++)
            {
                PendingAlert alert = (PendingAlert)this.pendingAlerts.elementAt(i);
                if (alert.buddy.equalsIgnoreCase(name))
                    return i;
            }
            count = this.handledAlerts.size();

            for (int i = 0; i < count; i++)
            {
                PendingAlert alert = (PendingAlert)this.handledAlerts.elementAt(i);
                if (alert.buddy.equalsIgnoreCase(name))
                    return i;
            }
            return -1;
        }
        finally
        {
            this.subscriptionLock.unlock();
        }
    }

    public final void onItemRemoved(DialogScreen item, int id)
    {
    }

    /**
     * Handles a button press: item is the dialog and id the pressed button. Presses on anything
     * but the shown dialog are ignored.
     */
    public final void onItemAdded(DialogScreen item, int id)
    {
        this.subscriptionLock.lock();
        try
        {
            if (item == this.activePrompt)
            {
                ScreenBase model = (ScreenBase)ComponentRegistry.getScreenFromRegistry(this.service.appId);

                // Cleared first so that either a branch below can set a chained prompt or the
                // queue head is shown at the end.
                this.activePrompt = null;
                if (item == this.confirmPrompt)
                {
                    this.confirmPrompt = null;
                    // Only the second button opens the buddy form prefilled with the saved name
                    // and message; listener is non-null here because activePrompt was set.
                    if (id == item.getSecondButtonId())
                    {
                        BuddyForm form = (BuddyForm)ComponentRegistry.getBuddyForm(this.service.appId);

                        form.setNames(this.currentBuddy, this.currentText);
                        this.listener.presentModal(form);
                    }
                }
                else if (item == this.errorPrompt)
                {
                    this.errorPrompt = null;
                    // Both answers decline the pending request; the second button also adds the
                    // buddy as a contact.
                    if (id == item.getSecondButtonId())
                    {
                        model.getTypedModel().declineContact(this.currentBuddy, null);
                        model.getTypedModel().addContact(null, this.currentBuddy, null, null);
                    }
                    else
                    {
                        model.getTypedModel().declineContact(this.currentBuddy, null);
                    }
                }
                else
                {
                    PendingAlert alert;
                    // Null when the dialog is no longer in pendingAlerts, in which case nothing is
                    // sent to the model.
                    if ((alert = takeAlert(item)) != null)
                    {
                        if (id == item.getSecondButtonId())
                        {
                            model.getTypedModel().acceptContact(alert.buddy, null);
                            if (alert.playSound)
                            {
                                ContactDatabase database = this.service.createContactStore();
                                // After accepting, the add-contact confirmation is chained only
                                // when the alert asked for it, the app id is not 10007 and the
                                // buddy is not already in the contact store.
                                if ((this.service.appId != 10007) && (!database.existsInStore(alert.buddy)))
                                {
                                    String rsrcFmt = StringResources.getString(1028);

                                    String desc = StringUtil.format(rsrcFmt, alert.buddy);

                                    this.confirmPrompt = new DialogScreen(null, desc, this, confirmCodes);
                                    this.currentText = alert.message;
                                    this.currentBuddy = alert.buddy;
                                    this.activePrompt = this.confirmPrompt;
                                    this.activePrompt.activateScreen();
                                }
                            }
                        }
                        else if (Config.askOnReject)
                        {
                            // With askOnReject set, only app id 10001 gets the follow-up error
                            // prompt; every other rejection declines directly.
                            if (this.service.appId == 10001)
                            {
                                String title = null;
                                String msg = StringResources.getString(1104);
                                this.errorPrompt = new DialogScreen(title, msg, this, rejectCodes);
                                this.currentText = alert.message;
                                this.currentBuddy = alert.buddy;
                                this.activePrompt = this.errorPrompt;
                                this.activePrompt.activateScreen();
                            }
                            else
                            {
                                model.getTypedModel().declineContact(alert.buddy, null);
                            }
                        }
                        else
                        {
                            model.getTypedModel().declineContact(alert.buddy, null);
                        }
                    }
                }
                // If no follow-up prompt was chained, the next queued alert, if any, is shown.
                if ((this.listener != null) && (this.activePrompt == null))
                {
                    if (this.pendingAlerts.size() > 0)
                    {
                        this.activePrompt = ((PendingAlert)this.pendingAlerts.elementAt(0)).prompt;

                        this.activePrompt.activateScreen();
                    }
                }
            }
        }
        finally
        {
            this.subscriptionLock.unlock();
        }
    }

    /**
     * Picks a sound resource and MIME type by app id; any other id leaves the name empty and
     * nothing plays.
     */
    private void playSound()
    {
        String resourcename = "";
        String mimetype = "";

        switch (this.service.appId)
        {
        case 10001:
            resourcename = "/yahoo_newmsg.amr";
            mimetype = "audio/amr";
            break;
        case 10003:
            resourcename = "/aol_newmsg.mid";
            mimetype = "audio/midi";
            break;
        case 10005:
            resourcename = "/msn_newmsg.amr";
            mimetype = "audio/amr";
            break;
        case 10007:
            resourcename = "/google_newmsg.amr";
            mimetype = "audio/amr";
            break;
        case 10009:
            resourcename = "/facebook_newmsg.amr";
            mimetype = "audio/amr";
        }

        if (resourcename.length() > 0)
        {
            // Played at the service's own level from getLevel().
            SoundAlert.playAlert(this.service.getLevel(), resourcename, mimetype);
        }
    }

    public final void playNewMessageSound(boolean force)
    {
        if ((this.suspendCount == 0) || (force))
            playSound();
    }

    public final void alertUser()
    {
        playServiceSound(false);
    }

    /**
     * Only app id 10003 plays anything here; for other ids the call is a no-op even with force.
     */
    public final void playServiceSound(boolean force)
    {
        if ((this.suspendCount == 0) || (force))
            switch (this.service.appId)
            {
            case 10003:
                playSound();
                break;
            }
    }

    /**
     * Calls nest; each suspend needs a matching resume before unforced sounds play again.
     */
    public final void suspend()
    {
        this.suspendCount += 1;
    }

    public final void resume()
    {
        // Extra resumes are ignored, so the counter never drops below zero.
        if (this.suspendCount > 0)
            this.suspendCount -= 1;
    }
}
