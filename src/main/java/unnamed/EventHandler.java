/*
 * Callbacks a TextFieldEditor makes to its listener; several return whether the listener handled
 * the event.
 */
package unnamed;

public interface EventHandler {
    boolean onConsume(TextFieldEditor editor);

    void onIndexChanged(TextFieldEditor editor, int index);

    void onToggle(TextFieldEditor editor, boolean value);

    boolean onSubmit(TextFieldEditor editor, int from, int to, String text);

    void onSelect(TextFieldEditor editor);

    boolean onCheck(TextFieldEditor editor);
}
