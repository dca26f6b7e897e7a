// Stand-in for the host (net.minecraft.client.gui.components.AbstractButton), written for this project; not the real host code.
package net.minecraft.client.gui.components;

public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton() {
    }
}
