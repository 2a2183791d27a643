/*
 * Fixed set of named error kinds with a lookup from name to a shared instance; fromName returns
 * null for any name not in the static table, and toString gives back the name.
 */
package unnamed;

import java.util.Hashtable;

public final class ErrorType {
    public static final ErrorType CANCEL = new ErrorType("cancel");
    public static final ErrorType CONTINUE = new ErrorType("continue");
    public static final ErrorType MODIFY = new ErrorType("modify");
    public static final ErrorType AUTH = new ErrorType("auth");
    public static final ErrorType WAIT = new ErrorType("wait");
    private static final Hashtable BY_NAME = new Hashtable();
    private String name;

    static {
        BY_NAME.put("cancel", CANCEL);
        BY_NAME.put("continue", CONTINUE);
        BY_NAME.put("modify", MODIFY);
        BY_NAME.put("auth", AUTH);
        BY_NAME.put("wait", WAIT);
    }

    /**
     * Instances built here are never returned by fromName and differ by reference from the
     * constants.
     */
    public ErrorType(String name) {
        this.name = name;
    }

    public static final ErrorType fromName(String name) {
        return (ErrorType) BY_NAME.get(name);
    }

    public final String toString() {
        return this.name;
    }
}
