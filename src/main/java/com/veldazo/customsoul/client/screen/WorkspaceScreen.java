/*
 * Base class for every workspace page. On init it computes a Shell of pixel regions from the
 * screen size. It then adds widgets in a fixed order: one sidebar button per Page, an optional tab
 * row, the subclass's own controls, and optional footer buttons. Rendering paints the scrim,
 * window, sidebar and header, then the subclass body clipped to the content area, and finally the
 * inherited render. shell and contentLayout are recomputed on every init, and navigation swaps in
 * a new page instance.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.entity.AgentEntity;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

// 全部工作台页面的基类：左侧导航 + 顶部子标签 + 内容区 + 底部操作栏。
public abstract class WorkspaceScreen extends Screen {
    // 屏幕宽度不足 420 时使用紧凑侧边栏。
    private static final int SIDEBAR_WIDTH = 124;
    private static final int SIDEBAR_WIDTH_COMPACT = 96;
    /**
     * Gap on all four sides between the screen edge and the window.
     */
    private static final int WINDOW_MARGIN = 6;
    // 窗体内的间距。
    private static final int SIDEBAR_ITEM_HEIGHT = 19;
    private static final int SIDEBAR_ITEM_GAP = 2;
    private static final int TAB_HEIGHT = 18;
    private static final int TAB_GAP = 6;
    // 页头尺寸：标题与副标题。
    private static final int TITLE_TOP = 12;
    private static final int TITLE_HEIGHT = 12;
    private static final int SUBTITLE_HEIGHT = 13;

    /**
     * Fixed at construction. It decides which sidebar button is selected and whether Esc jumps to
     * the overview.
     */
    private final Page page;

    // 左侧导航的页面列表。
    public enum Page {
        /**
         * Declaration order is the sidebar's top-to-bottom order, because buildSidebar iterates
         * values().
         */
        OVERVIEW("screen.customsoul.nav_overview", "screen.customsoul.nav_overview_hint"),
        AGENTS("screen.customsoul.nav_agents", "screen.customsoul.nav_agents_hint"),
        CHAT("screen.customsoul.nav_chat", "screen.customsoul.nav_chat_hint"),
        MEMORY("screen.customsoul.nav_memory", "screen.customsoul.nav_memory_hint"),
        SKILLS("screen.customsoul.nav_skills", "screen.customsoul.nav_skills_hint"),
        DANCE("screen.customsoul.nav_dance", "screen.customsoul.nav_dance_hint"),
        BUILD("screen.customsoul.nav_build", "screen.customsoul.nav_build_hint"),
        RESOURCES("screen.customsoul.nav_resources", "screen.customsoul.nav_resources_hint"),
        SETTINGS("screen.customsoul.nav_settings", "screen.customsoul.nav_settings_hint");

        private final String labelKey;
        private final String hintKey;

        Page(String labelKey, String hintKey) {
            this.labelKey = labelKey;
            this.hintKey = hintKey;
        }

        public String labelKey() {
            return labelKey;
        }

        public String hintKey() {
            return hintKey;
        }

        public Component label() {
            return Component.m_237115_(labelKey);
        }
    }

    // 一次布局下的区域定义。
    protected record Shell(
            int windowX,
            int windowY,
            int windowRight,
            int windowBottom,
            int sidebarWidth,
            int contentLeft,
            int contentRight,
            int contentTop,
            int contentBottom
    ) {
        public int contentWidth() {
            return contentRight - contentLeft;
        }

        // 侧边栏项目左右各内缩 5 像素。
        public int sidebarItemX() {
            return windowX + 5;
        }

        public int sidebarItemWidth() {
            // A 5-pixel inset on each side removes 10 from the width: 124 becomes 114, and 96
            // becomes 86.
            return sidebarWidth - 10;
        }

        // 侧边栏首项起点：位于侧边栏标题两行之下。
        public int sidebarTop() {
            // Leaves room for the header drawn above it: the title at windowY + 12 and the agent
            // name at windowY + 25.
            return windowY + 40;
        }
    }

    // 顶部子标签：标签键 + 目标页的构造函数。
    protected record Tab(String labelKey, Supplier<Screen> target) {
    }

    // 底部操作按钮。primary=true 时渲染为主色。
    protected record FooterAction(String labelKey, Runnable onPress, boolean primary) {
        public static FooterAction of(String labelKey, Runnable onPress) {
            return new FooterAction(labelKey, onPress, false);
        }

        public static FooterAction primary(String labelKey, Runnable onPress) {
            return new FooterAction(labelKey, onPress, true);
        }
    }

    /**
     * Null until the first init; render and every build helper read it, so they rely on init
     * having run.
     */
    private Shell shell;
    /**
     * Exposed to subclasses through layout(), which is only meaningful during or after init.
     */
    private UiKit.Layout contentLayout;

    protected WorkspaceScreen(Page page) {
        super(page.label());
        this.page = page;
    }

    public final Page page() {
        return page;
    }

    protected abstract Component pageTitle();

    // 可选的页面副标题（小字）。
    protected Component pageSubtitle() {
        return null;
    }

    // 可选的顶部子标签。
    protected List<Tab> tabs() {
        // A non-empty list both enlarges the header in computeShell and creates buttons in
        // buildTabs. It is called once by each of them per init, so it should return the same tabs
        // both times.
        return List.of();
    }

    // 在内容区内构建本页控件。
    protected abstract void buildPage();

    // 内容区的自绘层。
    protected void renderBody(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    // 底部操作按钮。
    protected List<FooterAction> footerActions() {
        return List.of();
    }

    // 页头右侧的状态提示。
    protected Component statusText() {
        // Null or a blank string means renderHeader draws no status.
        return null;
    }

    protected boolean statusOk() {
        // Chooses OK versus WARN color for the status text.
        return true;
    }

    protected final UiKit.Layout layout() {
        return contentLayout;
    }

    protected final Shell shell() {
        return shell;
    }

    // 计算布局并构建全部控件。
    @Override
    protected final void m_7856_() {
        // The shell must exist before contentLayout and the build helpers, which all read it. Page
        // controls are added after the navigation buttons and before the footer.
        shell = computeShell();
        contentLayout = UiKit.content(f_96543_, f_96544_, shell.contentLeft(), shell.contentWidth(), shell.contentTop(), shell.contentBottom());
        buildSidebar();
        buildTabs();
        buildPage();
        buildFooter();
    }

    private Shell computeShell() {
        int windowX = WINDOW_MARGIN;
        int windowY = WINDOW_MARGIN;
        int windowRight = f_96543_ - WINDOW_MARGIN;
        int windowBottom = f_96544_ - WINDOW_MARGIN;
        // Example: on a 400-pixel-wide screen the sidebar is 96 wide, so contentLeft = 6 + 96 + 14
        // = 116.
        int sidebar = f_96543_ < 420 ? SIDEBAR_WIDTH_COMPACT : SIDEBAR_WIDTH;
        int contentLeft = windowX + sidebar + 14;
        int contentRight = windowRight - 14;
        // 头部固定 37 高，有子标签时再加一行标签。
        int headerHeight = 37;
        if (!tabs().isEmpty()) {
            // With tabs the header is 37 + 18 + 6 = 61, so contentTop = 6 + 61 = 67; without tabs
            // it is 43.
            headerHeight += TAB_HEIGHT + TAB_GAP;
        }
        int contentTop = windowY + headerHeight;
        // The footer height from UiKit is kept out of the content area; buildFooter places its
        // buttons 4 pixels below contentBottom.
        int contentBottom = windowBottom - UiKit.footerHeight();
        return new Shell(windowX, windowY, windowRight, windowBottom, sidebar, contentLeft, contentRight, contentTop, contentBottom);
    }

    private void buildSidebar() {
        int y = shell.sidebarTop();
        // Each item steps down 19 + 2 = 21 pixels, so the nine pages span 9 * 21 - 2 = 187 pixels
        // from sidebarTop.
        for (Page candidate : Page.values()) {
            // The lambda captures candidate, so pressing even the current page's button builds a
            // fresh screen for it.
            UiButton button = UiButton.of(candidate.label(), pressed -> goTo(candidate))
                    .bounds(shell.sidebarItemX(), y, shell.sidebarItemWidth(), SIDEBAR_ITEM_HEIGHT)
                    .build()
                    .style(UiButton.Style.GHOST)
                    .selected(candidate == page);
            button.m_257544_(Tooltip.m_257550_(Component.m_237115_(candidate.hintKey())));
            m_142416_(button);
            y += SIDEBAR_ITEM_HEIGHT + SIDEBAR_ITEM_GAP;
        }
    }

    private void buildTabs() {
        List<Tab> tabs = tabs();
        if (tabs.isEmpty()) {
            return;
        }
        int gap = 2;
        // Width is split evenly with 2-pixel gaps. Example: content width 300 with 3 tabs gives
        // (300 - 4) / 3 = 98, and the 2 leftover pixels stay empty at the right. Width never drops
        // below 28.
        int width = Math.max(28, (shell.contentWidth() - gap * (tabs.size() - 1)) / tabs.size());
        int x = shell.contentLeft();
        // 标签栏位于内容区上方。
        int y = shell.contentTop() - TAB_HEIGHT - TAB_GAP;
        for (Tab tab : tabs) {
            // The supplier is invoked on each press, so every press constructs a new target
            // screen.
            UiButton button = UiButton.of(Component.m_237115_(tab.labelKey()), pressed -> f_96541_.m_91152_(tab.target().get()))
                    .bounds(x, y, width, TAB_HEIGHT)
                    .build()
                    .style(UiButton.Style.GHOST)
                    .selected(isCurrentTab(tab));
            m_142416_(button);
            x += width + gap;
        }
    }

    // 子类按目标页判断某个子标签是否为当前页（用于高亮）。
    protected boolean isCurrentTab(Tab tab) {
        // Returning false by default leaves every tab unhighlighted unless a subclass overrides
        // this.
        return false;
    }

    private void buildFooter() {
        List<FooterAction> actions = footerActions();
        if (actions.isEmpty()) {
            return;
        }
        int gap = 6;
        // 底栏与内容区等宽左起，按钮平分宽度。
        int totalWidth = shell.contentWidth();
        // Same even split as the tabs but with 6-pixel gaps and a minimum of 44. Example: 300 wide
        // with 2 actions gives (300 - 6) / 2 = 147.
        int buttonWidth = Math.max(44, (totalWidth - gap * (actions.size() - 1)) / actions.size());
        int x = shell.contentLeft();
        // 底栏位于内容区下方 4 像素。
        int y = shell.contentBottom() + 4;
        for (FooterAction action : actions) {
            // Footer buttons have a fixed height of 20 pixels.
            UiButton button = UiButton.of(Component.m_237115_(action.labelKey()), pressed -> action.onPress().run())
                    .bounds(x, y, buttonWidth, 20)
                    .build()
                    .style(action.primary() ? UiButton.Style.PRIMARY : UiButton.Style.DEFAULT);
            m_142416_(button);
            x += buttonWidth + gap;
        }
    }

    // 跳转到另一个工作台页面（共用 ClientAgentSelection 中的当前智能体）。
    public final void goTo(Page target) {
        // The current screen object is dropped, so page state survives navigation only if it is
        // stored outside the screen, such as in ClientAgentSelection.
        this.f_96541_.m_91152_(WorkspaceScreens.create(target, this));
    }

    // 带着指定智能体跳转：先把选择切到它，再打开目标页。
    protected final void openForAgent(Page target, AgentEntity agent) {
        // The selection is set before create, so the new page sees this agent from its
        // construction onward.
        ClientAgentSelection.select(agent);
        this.f_96541_.m_91152_(WorkspaceScreens.create(target, this));
    }

    @Override
    public final void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Paint order matters: each layer covers the previous one, and the inherited render runs
        // last so whatever it draws lands above all of them.
        UiKit.scrim(graphics);
        UiKit.window(graphics, shell.windowX(), shell.windowY(), shell.windowRight(), shell.windowBottom());
        renderSidebarSurface(graphics);
        renderSidebarHeader(graphics);
        renderHeader(graphics);

        // 内容区自绘层裁剪到内容区内。
        graphics.m_280588_(shell.contentLeft(), shell.contentTop(), shell.contentRight(), shell.contentBottom());
        // The finally block pops the clip pushed above even if renderBody throws, so the clip does
        // not carry over into later drawing.
        try {
            renderBody(graphics, mouseX, mouseY, partialTick);
        } finally {
            graphics.m_280618_();
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderSidebarSurface(GuiGraphics graphics) {
        // Paints the full window height over the window background, starting at the window's left
        // edge.
        graphics.m_280509_(shell.windowX(), shell.windowY(), shell.windowX() + shell.sidebarWidth(), shell.windowBottom(), UiTheme.sidebar(UiKit.opacity()));
        // 侧边栏与内容区之间的分隔线。
        int dividerX = shell.windowX() + shell.sidebarWidth();
        graphics.m_280509_(dividerX, shell.windowY(), dividerX + 1, shell.windowBottom(), UiTheme.border(UiKit.opacity()));
    }

    private void renderSidebarHeader(GuiGraphics graphics) {
        int x = shell.windowX() + 11;
        int y = shell.windowY() + 12;
        // 标题前的强调色竖条。
        graphics.m_280509_(x, y + 1, x + 3, y + 10, UiTheme.ACCENT);
        graphics.m_280614_(f_96547_, Component.m_237115_("screen.customsoul.workbench"), x + 8, y, UiTheme.TEXT_PRIMARY, false);
        AgentEntity agent = ClientAgentSelection.resolve();
        String name = agent == null
                ? Component.m_237115_("screen.customsoul.no_agent").getString()
                : agent.getInstanceName();
        // With the compact sidebar this leaves 96 - 20 = 76 pixels for the agent name.
        name = UiKit.ellipsize(f_96547_, name, shell.sidebarWidth() - 20);
        graphics.m_280056_(f_96547_, name, x, y + 13, agent == null ? UiTheme.TEXT_FAINT : UiTheme.TEXT_MUTED, false);
    }

    private void renderHeader(GuiGraphics graphics) {
        int y = shell.windowY() + 14;
        graphics.m_280614_(f_96547_, pageTitle(), shell.contentLeft(), y, UiTheme.TEXT_PRIMARY, false);
        // 状态文字靠右，颜色表达好坏。
        Component status = statusText();
        if (status != null && !status.getString().isBlank()) {
            // The status is capped at half the content width and right-aligned by subtracting its
            // rendered width from contentRight.
            String text = UiKit.ellipsize(f_96547_, status.getString(), shell.contentWidth() / 2);
            graphics.m_280056_(f_96547_, text, shell.contentRight() - f_96547_.m_92895_(text), y, statusOk() ? UiTheme.OK : UiTheme.WARN, false);
        }
        Component subtitle = pageSubtitle();
        if (subtitle != null) {
            // Placed 13 pixels below the title and truncated to the full content width.
            graphics.m_280056_(f_96547_, UiKit.ellipsize(f_96547_, subtitle.getString(), shell.contentWidth()), shell.contentLeft(),
                    y + 13, UiTheme.TEXT_MUTED, false);
        }
        // 标题区与内容区之间的分隔线。
        graphics.m_280509_(shell.contentLeft(), shell.contentTop() - 8, shell.contentRight(), shell.contentTop() - 7,
                UiTheme.border(UiKit.opacity()));
    }

    // 工作台不暂停游戏。
    @Override
    public boolean m_7043_() {
        return false;
    }

    // 非概览页按 Esc 回到概览页。
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 256 is Esc. On the overview page, or for any other key, handling falls to the inherited
        // method.
        if (keyCode == 256 && page != Page.OVERVIEW) {
            goTo(Page.OVERVIEW);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Passes null instead of a previous screen, so closing any workspace page leaves the
        // workspace entirely.
        this.f_96541_.m_91152_(null);
    }

    // 页面状态变化后重建控件。
    protected final void rebuild() {
        // m_7856_ recomputes shell and adds every widget again, so it must follow the reset call
        // that comes before it.
        this.m_169413_();
        this.m_7856_();
    }
}
