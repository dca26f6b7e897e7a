/*
 * Maps each workspace Page to a new instance of its concrete screen. goTo, openForAgent and open
 * all route through create.
 */
package com.veldazo.customsoul.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

// 按页面创建工作台界面。
public final class WorkspaceScreens {
    private WorkspaceScreens() {
    }

    // 按页类型新建界面；每次都是新实例，parent 不参与构造。
    public static Screen create(WorkspaceScreen.Page page, Screen parent) {
        // The switch expression has no default, so adding a Page constant without a matching case
        // here fails to compile.
        return switch (page) {
            case OVERVIEW -> new OverviewScreen();
            case AGENTS -> new AgentsScreen();
            case CHAT -> new DialogueScreen();
            case MEMORY -> new MemoriesScreen();
            case SKILLS -> new SkillsScreen();
            case DANCE -> new DanceScreen();
            case BUILD -> new BuildScreen();
            case RESOURCES -> new ResourcesScreen();
            case SETTINGS -> new SettingsScreen();
        };
    }

    /**
     * Gives the same result as create with OVERVIEW.
     */
    public static Screen overview() {
        return new OverviewScreen();
    }

    public static void open(WorkspaceScreen.Page page) {
        // Entry point from outside the workspace: replaces whatever screen is showing with a fresh
        // page.
        Minecraft.m_91087_().m_91152_(create(page, null));
    }
}
