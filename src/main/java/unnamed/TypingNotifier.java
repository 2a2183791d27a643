/*
 * Tracks which users are typing, each with an expiry time, and posts notification 7 with the user
 * name and typing flag whenever a user starts or stops. A lazily created task runs every second on
 * Config.timer while any user is tracked. It clears users whose expiry has passed by calling
 * setTyping, so an expiry posts the same stop notification as an explicit call.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/*
 * Class for managing a set of typers
 */
public final class TypingNotifier {
    // These are the users whose typing status is being managed
    private Hashtable typingUsers;
    private Runnable cleanupTask;

    /*
     * Constructor
     */
    public TypingNotifier() {
        this.cleanupTask = null;
        this.typingUsers = new Hashtable(10);
    }

    /*
     * Function to set the typing status for this user
     */
    public final void setTyping(String user, boolean isTyping) {
        setTypingWithTimeout(user, isTyping, 35000L);
    }

    /*
     * Function to set the typing status for this user
     */
    public final void setTypingWithTimeout(String user, boolean isTyping, long timeoutMs) {
        boolean fireNotification = false;
        // Names are lowercased, so "AB" and "ab" count as one user; user must not be null.
        user = user.toLowerCase();
        TimeoutConfig data = (TimeoutConfig) typingUsers.get(user);
        // A non-positive timeout falls back to the 35000 ms default. Example: typing at time 1000
        // with timeout 0 expires at 36000.
        if (timeoutMs <= 0L) {
            timeoutMs = 35000L;
        }
        if (isTyping) {
            // A user already typing only gets a later expiry; no second notification is posted.
            if (data != null) {
                data.setTimeoutMillis(System.currentTimeMillis() + timeoutMs);
                return;
            }
            fireNotification = true;
            data = new TimeoutConfig(user, System.currentTimeMillis() + timeoutMs);
            typingUsers.put(user, data);
            if (cleanupTask == null) {
                cleanupTask = new Runnable() {
                    private TypingNotifier notifierRef;
                    public final TypingNotifier notifier = TypingNotifier.this;

                    {
                        notifierRef = null;
                        notifierRef = TypingNotifier.this;
                    }

                    public final void run() {
                        try {
                            cleanupExpired();
                        } catch (Exception e) {
                            // Safe to ignore
                        }
                    }

                    private void cleanupExpired() {
                        Enumeration enumeration = notifier.typingUsers.elements();
                        do {
                            if (!enumeration.hasMoreElements()) {
                                return;
                            }
                            TimeoutConfig configData = (TimeoutConfig) enumeration.nextElement();
                            if (System.currentTimeMillis() > configData.timeoutMillis) {
                                notifierRef.setTyping(configData.name, false);
                                // setTyping removes the entry, so the enumeration restarts from
                                // the beginning instead of continuing over a changed table.
                                enumeration = notifier.typingUsers.elements();
                            }
                        } while (true);
                    }
                };
                Config.timer.scheduleRepeating(cleanupTask, 1000L, 1000L);
            } else {
                // The task object is kept after cancel, so it is rescheduled when the table goes
                // from empty to one user.
                if (typingUsers.size() == 1) {
                    Config.timer.scheduleRepeating(cleanupTask, 1000L, 1000L);
                }
            }
        } else if (data != null) {
            // Stopping an untracked user posts nothing. Once the last user is removed, the timer
            // is cancelled.
            fireNotification = true;
            typingUsers.remove(user);
            if (typingUsers.size() == 0 && cleanupTask != null) {
                Config.timer.cancel(cleanupTask);
            }
        }

        if (fireNotification) {
            // Broadcast notification for typing change
            Hashtable properties = new Hashtable();
            properties.put("NOTI_PROP_USER_NAME", user);
            properties.put("NOTI_PROP_IS_TYPING", new Boolean(isTyping));

            RequestContext command = new RequestContext(7, this, properties);
            NotificationManager.postNotification(command);
        }
    }

    /*
     * Function to check if a user is typing or not
     */
    public final boolean isTyping(String user) {
        user = user.toLowerCase();
        TimeoutConfig data = (TimeoutConfig) typingUsers.get(user);
        // Presence in the table counts as typing, even after the expiry has passed if the next
        // cleanup tick has not yet run.
        if (data != null) {
            return true;
        }
        return false;
    }
}
