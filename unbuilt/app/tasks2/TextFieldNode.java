/*
 * Semantics node for an editable text field. It publishes the field's text, transformed text,
 * selection range and content type, and registers accessibility actions that run through
 * TextFieldCallback, TextInputHandler and ActionInvoker objects bound to this node. Which editing
 * actions appear depends on focus, read-only state and whether the selection is collapsed. A
 * static helper pushes a whole replacement string into an active input session.
 */
package app.tasks2;

import textinput.Editor;
import textinput.TextInputSession;
import textinput.TextInputHandler;

import node.Node;
import node.SemanticsModifier;

import field.TextFieldState;

import focus.FocusRequester;

import text.CompositionRange;
import text.Selection;
import text.TextRange;

import editing.EditOp;
import editing.Edit;
import editing.SelectionState;
import editing.CursorState;
import editing.SessionHandler;
import editing.SessionConfig;
import editing.SetText;
import editing.BatchEdit;
import editing.SetCursor;

import content.ContentType;
import content.ContentTypes;

import semantics.Action;
import semantics.SemanticsActions;
import semantics.SemanticsConfiguration;
import semantics.SemanticsPropertyReceiver;
import semantics.SemanticsKey;
import semantics.SemanticsProperties;
import semantics.Semantics;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.reflect.KProperty;

public final class TextFieldNode extends Node implements SemanticsModifier {
    public FocusRequester focusRequester;
    public CursorState cursorState;
    public TextFieldState textFieldState;
    public boolean readOnly;
    public Edit layoutState;
    public SelectionState selectionState;
    public boolean focused;
    public SessionConfig sessionConfig;
    public TextInputSession textInputSession;

    @Override
    public final void applySemantics(SemanticsPropertyReceiver receiver) {
        boolean z = false;
        Edit layoutState = this.layoutState;
        Selection selection = layoutState.text;
        KProperty[] properties = Semantics.PROPERTIES;
        SemanticsKey key = SemanticsProperties.EDITABLE_TEXT;
        KProperty property = properties[17];
        key.setValue(receiver, selection);
        Selection composition = this.sessionConfig.text;
        SemanticsKey key1 = SemanticsProperties.TRANSFORMED_TEXT;
        KProperty property1 = properties[18];
        key1.setValue(receiver, composition);
        long range = layoutState.range;
        SemanticsKey key3 = SemanticsProperties.TEXT_SELECTION_RANGE;
        KProperty property3 = properties[19];
        key3.setValue(receiver, new CompositionRange(range));
        ContentType key4 = ContentTypes.EDITABLE;
        SemanticsKey newState = SemanticsProperties.CONTENT_TYPE;
        KProperty property4 = properties[9];
        newState.setValue(receiver, key4);
        TextFieldCallback action = new TextFieldCallback(this, 0);
        SemanticsKey layoutInfo = SemanticsActions.GET_TEXT_LAYOUT_RESULT;
        Action node = new Action(null, action);
        SemanticsConfiguration config = (SemanticsConfiguration) receiver;
        config.set(layoutInfo, node);
        // An unfocused field is marked disabled, and the editing actions below need the field to
        // be focused and not read-only.
        if (!this.focused) {
            config.set(SemanticsProperties.DISABLED, Unit.INSTANCE);
        }
        if (this.focused && !this.readOnly) {
            z = true;
        }
        SemanticsKey text = SemanticsProperties.IS_EDITABLE;
        KProperty dummy = properties[25];
        text.setValue(receiver, z);
        action = new TextFieldCallback(this, 1);
        Semantics.addAction(receiver, action);
        // Set-text and insert-at-cursor are registered only when the field is editable, so a
        // read-only or unfocused field offers neither.
        if (z) {
            TextFieldCallback iterator = new TextFieldCallback(this, 2);
            config.set(SemanticsActions.SET_TEXT, new Action(null, iterator));
            iterator = new TextFieldCallback(this, receiver);
            config.set(SemanticsActions.INSERT_TEXT_AT_CURSOR, new Action(null, iterator));
        }
        // Selection changes stay available in every state, including read-only.
        TextInputHandler text2 = new TextInputHandler(this, 1);
        config.set(SemanticsActions.SET_SELECTION, new Action(null, text2));
        // The same cursorState value is published as the IME action and read again by
        // ActionInvoker kind 6 when the action is performed.
        int cursorState = this.cursorState.value;
        ActionInvoker showViewAction = new ActionInvoker(this, 6);
        config.set(SemanticsProperties.IME_ACTION, new SetCursor(cursorState));
        config.set(SemanticsActions.PERFORM_IME_ACTION, new Action(null, showViewAction));
        ActionInvoker toggleAction = new ActionInvoker(this, 7);
        config.set(SemanticsActions.ON_CLICK, new Action(null, toggleAction));
        ActionInvoker viewAction = new ActionInvoker(this, 1);
        config.set(SemanticsActions.ON_LONG_CLICK, new Action(null, viewAction));
        long long_ = this.layoutState.range;
        // Copy needs a non-collapsed selection, and cut also needs an editable field; a caret at a
        // single offset offers neither.
        if (!CompositionRange.isCollapsed(long_)) {
            config.set(SemanticsActions.COPY_TEXT, new Action(null, new ActionInvoker(this, 2)));
            if (this.focused && !this.readOnly) {
                ActionInvoker show = new ActionInvoker(this, 3);
                config.set(SemanticsActions.CUT_TEXT, new Action(null, show));
            }
        }
        // Paste depends only on editability, not on the selection.
        if (this.focused && !this.readOnly) {
            ActionInvoker updateAction = new ActionInvoker(this, 5);
            config.set(SemanticsActions.PASTE_TEXT, new Action(null, updateAction));
        }
    }

    @Override
    public final boolean isTextInput() {
        return true;
    }

    /**
     * Does nothing unless the session is active and no input is pending. With a session handler,
     * the text is sent as a batch of BatchEdit followed by SetText(editor, 1), processed into one
     * Edit that goes to both the handler and the editor callback.
     */
    public static void sendTextInput(TextInputSession session, String editor, boolean pending, boolean active) {
        if (!pending && active) {
            SessionHandler inputConnection = session.handler;
            Editor controller = session.editor;
            if (inputConnection != null) {
                List message = CollectionsKt.listOf(new EditOp[]{new BatchEdit(), new SetText(editor, 1)});
                Edit edit = session.processor.process(message);
                inputConnection.update(null, edit);
                controller.invoke(edit);
                return;
            }
            // Without a handler, the edit is built directly with a collapsed range at the end of
            // the text: for "abc" the range is 3 to 3.
            Edit edit = new Edit(4, TextRange.of(editor.length(), editor.length()), editor);
            controller.invoke(edit);
            return;
        }
    }
}
