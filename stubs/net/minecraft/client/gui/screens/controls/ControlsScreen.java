// Stand-in for the host (net.minecraft.client.gui.screens.controls.ControlsScreen), written for this project; not the real host code.
package net.minecraft.client.gui.screens.controls;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;

public class ControlsScreen extends Screen {
    protected ControlsScreen() {
    }

    public ControlsScreen(Screen p0, Options p1) {
    }
}
