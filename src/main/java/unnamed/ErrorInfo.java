/*
 * Collects the details of one error, namely a list of condition names plus an optional code, text
 * and type, and renders them as a multi-line report. Each part is appended only when present:
 * conditions when any were added, code when nonzero, text and type when non-null, so an empty
 * record gives an empty string.
 */
package unnamed;

import java.util.Vector;

public final class ErrorInfo {
    private Vector conditions = new Vector();
    public ErrorType type;
    public int code;
    public String text;

    public final void addCondition(String name) {
        this.conditions.addElement(name);
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(this.conditionsText());

        if (code != 0) {
            sb.append("\nError Code:: ").append(this.code);
        }

        if (this.text != null) {
            sb.append("\nError Text:: ").append(this.text);
        }

        if (this.type != null) {
            sb.append("\nError Type:: ").append(this.type);
        }

        return sb.toString();
    }

    private String conditionsText() {
        int size = 0;
        StringBuffer sb = new StringBuffer();
        size = conditions.size();

        if (size > 0) {
            sb.append("\nError Conditions:: ");
            // Numbering is one-based, so the second condition prints as a tab, then "2. ", then
            // its name.
            for (int i = 0; i < size; i++) {
                sb
                    .append("\n\t")
                    .append(i + 1)
                    .append(". ")
                    .append(conditions.elementAt(i).toString());
            }
        }

        return sb.toString();
    }
}
