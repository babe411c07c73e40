/*
 * Modifier node that binds itself to an InputNode while attached and records its latest layout
 * coordinates in observable state. onAttach needs an empty slot before it registers, and onDetach
 * hands this node back through release. The coordinates stay null until the first global
 * positioning.
 */
package app.tasks2;

import textinput.TextInputSession;

import node.LayoutAware;
import node.ModifierLifecycle;
import node.Attachable;
import node.LayoutCoordinates;

import field.TextFieldState;

import state.MutableState;
import state.StateFactory;

import modifier.ModifierNode;

import util.Preconditions;

public final class TextInputModifierNode extends ModifierNode implements LayoutAware, ModifierLifecycle, Attachable {
    public InputNode inputNode;
    public TextInputSession textState;
    public TextFieldState textFieldState;
    public final MutableState layoutCoordinates;

    public TextInputModifierNode(InputNode inputNode, TextInputSession sessionState, TextFieldState fieldState) {
        this.inputNode = inputNode;
        this.textState = sessionState;
        this.textFieldState = fieldState;
        this.layoutCoordinates = StateFactory.mutableStateOf(null);
    }

    @Override
    public final void onAttach() {
        InputNode inputNode = this.inputNode;
        // A second node attaching to the same InputNode is reported through Preconditions.check
        // before this node takes the slot.
        if (inputNode.modifierNode != null) {
            Preconditions.check("Expected textInputModifierNode to be null");
        }
        inputNode.modifierNode = this;
    }

    @Override
    public final void onDetach() {
        inputNode.release(this);
    }

    @Override
    public final void onGloballyPositioned(LayoutCoordinates layoutCoordinates) {
        this.layoutCoordinates.setValue(layoutCoordinates);
    }
}
