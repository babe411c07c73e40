/*
 * Runs a fixed array of edit operations as one operation, applying each to the same editor in
 * array order; an empty array changes nothing.
 */
package app.tasks2;

import editing.EditContext;
import editing.EditOp;

public final class CompositeAction implements EditOp {
    public final EditOp[] actions;

    public CompositeAction(EditOp[] actions) {
        this.actions = actions;
    }

    @Override
    public final void apply(EditContext editor) {
        EditOp[] commands = actions;
        int offset = 0;
        while (offset < commands.length) {
            EditOp command = commands[offset];
            command.apply(editor);
            offset++;
        }
    }
}
