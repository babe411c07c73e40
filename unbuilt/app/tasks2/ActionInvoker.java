/*
 * Packages one text-field command as a no-argument function, so that a semantics action can run it
 * later against its owning TextFieldNode. The integer kind picks the command when invoke is
 * called: updating focus, starting input, toggling, flushing, committing, performing the IME
 * action, or focusing and showing the keyboard. Kinds 0 and 4 return Unit, and every other kind
 * returns Boolean.TRUE.
 */
package app.tasks2;

import textinput.Editor;
import textinput.TextInputSession;

import keyboard.KeyboardController;
import keyboard.DefaultKeyboardController;

import node.Focus;

import focus.FocusRequester;

import field.TextFieldState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionInvoker implements Function0 {
    public final int kind;
    public final TextFieldNode owner;

    public ActionInvoker(TextFieldNode owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        TextFieldNode text = this.owner;
        // Any kind outside 0 to 6 falls to the default branch, so 7 and every larger value either
        // requests focus or shows the keyboard.
        switch (this.kind) {
            case 0: {
                Focus.update(text);
                return Unit.INSTANCE;
            }
            case 1: {
                TextFieldState state = text.textFieldState;
                state.startInput(true);
                return Boolean.TRUE;
            }
            case 2: {
                TextFieldState state = text.textFieldState;
                state.toggle(true);
                return Boolean.TRUE;
            }
            case 3: {
                TextFieldState state = text.textFieldState;
                state.flush();
                return Boolean.TRUE;
            }
            case 4: {
                Focus.update(text);
                return Unit.INSTANCE;
            }
            case 5: {
                TextFieldState state = text.textFieldState;
                state.commit();
                return Boolean.TRUE;
            }
            case 6: {
                TextInputSession session = text.textInputSession;
                Editor controller = session.actionEditor;
                // The IME action code is read from cursorState at invoke time, so a changed value
                // takes effect without building a new invoker.
                int command = text.cursorState.value;
                controller.getClass();
                controller.handler.imeActions.perform(command);
                Unit unit = Unit.INSTANCE;
                return Boolean.TRUE;
            }
            default: {
                TextInputSession session = text.textInputSession;
                FocusRequester requester = text.focusRequester;
                boolean something = text.readOnly;
                // An inactive session only requests focus. An active one shows the keyboard only
                // when the field is not read-only and a keyboard controller exists.
                if (!session.isActive()) {
                    FocusRequester.request(requester);
                } else if (!something) {
                    KeyboardController controller = session.keyboardController;
                    if (controller != null) {
                        DefaultKeyboardController post = (DefaultKeyboardController) controller;
                        post.show();
                    }
                }

                return Boolean.TRUE;
            }
        }
    }
}
