/*
 * Runnable that BaseMidlet schedules while its display is hidden; each run calls updateIdleState
 * on the stored midlet. The second constructor argument is ignored.
 */
package com.bridatix.publics;

public final class IdleCheckTask
    implements Runnable
{

    public final void run()
    {
        midlet.updateIdleState();
    }

    private IdleCheckTask(BaseMidlet midlet1)
    {
        midlet = midlet1;
    }

    public IdleCheckTask(BaseMidlet midlet1, IdleCheckTask idlecheck)
    {
        this(midlet1);
    }

    public final BaseMidlet midlet;
}
