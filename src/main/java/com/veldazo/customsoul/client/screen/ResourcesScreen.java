/*
 * Lists resource packs from either a cloud service or the locally installed set in paged,
 * selectable rows. Footer actions import, download, apply, delete, or open settings for the
 * selection. State changes end in rebuild, which recreates every widget from the fields, so the
 * fields are the only source of truth for what is drawn. Cloud listings load asynchronously. Each
 * request carries a generation number, and a reply is applied on the f_96541_ executor only if it
 * is still the latest. The loading flag keeps cloud download, apply and delete from overlapping,
 * and status/statusOk carry the latest outcome to the footer.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.client.avatar.AvatarClientCache;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.resource.CloudResourceEntry;
import com.veldazo.customsoul.resource.CloudResourceService;
import com.veldazo.customsoul.resource.InstalledPack;
import com.veldazo.customsoul.resource.LocalPackImporter;
import com.veldazo.customsoul.resource.LocalResourceManager;
import com.veldazo.customsoul.resource.ResourceFilter;
import com.veldazo.customsoul.resource.ResourcePackType;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletionException;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** Resource browser for cloud and locally installed resource packs. */
public final class ResourcesScreen extends WorkspaceScreen {
    private static final int ROW_HEIGHT = 22;
    private static final int ROW_GAP = 2;

    private ResourcePackType type = ResourcePackType.CHARACTER;
    private ResourceFilter filter = ResourceFilter.ALL;
    /**
     * False shows cloudEntries; true shows the installed packs of the current type.
     */
    private boolean localView;
    private boolean loading;
    /**
     * Replaced only by a browse reply that is still current and matches the type and filter it was
     * requested with.
     */
    private List<CloudResourceEntry> cloudEntries = List.of();
    /**
     * The row handlers set one of selectedCloud and selectedLocal and null the other, so at most
     * one is selected after a click.
     */
    private CloudResourceEntry selectedCloud;
    private InstalledPack selectedLocal;
    private Component status = Component.m_237119_();
    private boolean statusOk = true;
    private int page;
    private int pageSize = 1;
    private int pageCount = 1;
    private int listTop;
    /**
     * Incremented by every refreshCloud call; a reply whose captured number no longer matches is
     * dropped.
     */
    private int cloudGeneration;
    /**
     * Lets buildPage start at most one automatic cloud fetch; the Refresh button resets it.
     */
    private boolean autoFetched;

    public ResourcesScreen() {
        super(Page.RESOURCES);
    }

    @Override
    protected Component pageTitle() { return Component.m_237115_("screen.customsoul.nav_resources"); }

    @Override
    protected Component pageSubtitle() { return Component.m_237110_("screen.customsoul.resource_count", entryCount()); }

    @Override
    protected Component statusText() { return status; }

    @Override
    protected boolean statusOk() { return statusOk; }

    @Override
    protected List<FooterAction> footerActions() {
        // Import is offered only in the local view; the other actions check the selection and view
        // themselves.
        List<FooterAction> actions = new ArrayList<>();
        if (localView) {
            actions.add(FooterAction.of("screen.customsoul.import_local", this::importLocal));
        }
        actions.add(FooterAction.of("screen.customsoul.download", this::downloadSelected));
        actions.add(FooterAction.of("screen.customsoul.apply", this::applySelected));
        actions.add(FooterAction.of("screen.customsoul.delete_cache", this::deleteSelectedCache));
        actions.add(FooterAction.of("screen.customsoul.resource_settings", this::openSettings));
        return List.copyOf(actions);
    }

    @Override
    protected void buildPage() {
        int ctrlWidth = layout().columnWidth(4);
        int ctrlTop = layout().top();
        UiButton viewModeButton = m_142416_(UiButton.of(
                        Component.m_237115_(localView ? "screen.customsoul.view.local" : "screen.customsoul.view.cloud"), button -> {
                            // Switching views keeps type, filter and page; buildPage clamps the
                            // page to the new list.
                            localView = !localView;
                            clearSelection();
                            refreshWidgets();
                        })
                .bounds(layout().columnX(0, 4), ctrlTop, ctrlWidth, 20)
                .build());
        viewModeButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.customsoul.view_hint")));

        UiButton typeButton = m_142416_(UiButton.of(
                        Component.m_237115_(type == ResourcePackType.CHARACTER ? "screen.customsoul.type.character" : "screen.customsoul.type.skillpack"), button -> {
                            type = nextAvailableType(type);
                            page = 0;
                            clearSelection();
                            refreshWidgets();
                            // Only the cloud view reloads here, because the local list is
                            // re-filtered by type on every build.
                            if (!localView) refreshCloud();
                        })
                .bounds(layout().columnX(1, 4), ctrlTop, ctrlWidth, 20)
                .build());
        typeButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.customsoul.type_hint")));

        UiButton filterButton = m_142416_(UiButton.of(
                        Component.m_237115_("screen.customsoul.filter." + filter.name().toLowerCase(Locale.ROOT)), button -> {
                            ResourceFilter[] filters = ResourceFilter.values();
                            // Cycles through the enum values, wrapping from the last back to the
                            // first.
                            filter = filters[(filter.ordinal() + 1) % filters.length];
                            page = 0;
                            clearSelection();
                            refreshWidgets();
                            if (!localView) refreshCloud();
                        })
                .bounds(layout().columnX(2, 4), ctrlTop, ctrlWidth, 20)
                .build());
        filterButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.customsoul.filter_hint")));

        m_142416_(UiButton.of(Component.m_237115_("screen.customsoul.refresh"), button -> {
                    if (localView) {
                        // Local refresh rescans installed packs and clears the avatar cache
                        // synchronously before rebuilding.
                        LocalResourceManager.scan();
                        AvatarClientCache.clear();
                        refreshWidgets();
                    } else {
                        // Cleared so the automatic-fetch check in buildPage is allowed again after
                        // this explicit fetch.
                        autoFetched = false;
                        refreshCloud();
                    }
                })
                .bounds(layout().columnX(3, 4), ctrlTop, ctrlWidth, 20)
                .build());

        listTop = ctrlTop + 28;
        // Each row takes ROW_HEIGHT + ROW_GAP = 24 pixels; for example, 150 free pixels gives 6
        // rows per page.
        pageSize = Math.max(1, (layout().footerY() - listTop - 6) / (ROW_HEIGHT + ROW_GAP));
        if (localView) {
            // The local list is filtered by type only; the filter setting affects only cloud
            // requests.
            List<InstalledPack> locals = LocalResourceManager.installed().stream()
                    .filter(entry -> entry.type() == type)
                    .toList();
            pageCount = Math.max(1, (locals.size() + pageSize - 1) / pageSize);
            page = Math.max(0, Math.min(pageCount - 1, page));
            int y = listTop;
            for (InstalledPack entry : locals.stream().skip((long) page * pageSize).limit(pageSize).toList()) {
                // Selection is compared by id, so a rescan that yields new objects keeps the same
                // pack highlighted.
                boolean selected = selectedLocal != null && selectedLocal.id().equals(entry.id());
                UiButton row = UiButton.of(Component.m_237113_(entry.name()), button -> {
                            selectedLocal = entry;
                            selectedCloud = null;
                            status = Component.m_237113_(entry.id());
                            statusOk = true;
                            // Rebuilt so the selected style moves to the clicked row.
                            rebuild();
                        })
                        .bounds(layout().left(), y, layout().contentWidth(), ROW_HEIGHT)
                        .build()
                        .style(UiButton.Style.ROW)
                        .selected(selected)
                        .right(Component.m_237113_(entry.version()));
                m_142416_(row);
                y += ROW_HEIGHT + ROW_GAP;
            }
        } else {
            pageCount = Math.max(1, (cloudEntries.size() + pageSize - 1) / pageSize);
            page = Math.max(0, Math.min(pageCount - 1, page));
            int y = listTop;
            for (CloudResourceEntry entry : cloudEntries.stream().skip((long) page * pageSize).limit(pageSize).toList()) {
                boolean selected = selectedCloud != null && selectedCloud.id().equals(entry.id());
                // The right-hand text shows a cached flag for cached entries, or otherwise the
                // formatted size.
                UiButton row = UiButton.of(Component.m_237113_(displayName(entry)), button -> {
                            selectedCloud = entry;
                            selectedLocal = null;
                            status = Component.m_237113_(entry.id());
                            statusOk = true;
                            rebuild();
                        })
                        .bounds(layout().left(), y, layout().contentWidth(), ROW_HEIGHT)
                        .build()
                        .style(UiButton.Style.ROW)
                        .selected(selected)
                        .right(Component.m_237113_(entry.cached() ? Component.m_237115_("screen.customsoul.flag.cached").getString() : formatBytes(entry.size())));
                row.m_257544_(Tooltip.m_257550_(Component.m_237113_(describe(entry))));
                m_142416_(row);
                y += ROW_HEIGHT + ROW_GAP;
            }
        }
        if (pageCount > 1) {
            UiKit.pager(layout(), layout().footerY() + 2, page, pageCount,
                    () -> changePage(-1), () -> changePage(1), widget -> m_142416_(widget));
        }
        // Without autoFetched, a cloud reply with no entries would trigger another fetch on every
        // rebuild. This starts one fetch per empty cloud view, and only when the type's category
        // is available.
        if (!localView && !autoFetched && cloudEntries.isEmpty() && !loading
                && CloudResourceService.isCategoryAvailable(type)) {
            autoFetched = true;
            refreshCloud();
        }
    }

    @Override
    protected void renderBody(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (loading) {
            UiKit.emptyState(graphics, f_96547_, layout(), Component.m_237115_("screen.customsoul.loading"), null);
        } else if (entryCount() == 0) {
            // The cloud view and the local view use different empty texts and hints.
            boolean cloudEmpty = !localView;
            UiKit.emptyState(graphics, f_96547_, layout(),
                    Component.m_237115_(cloudEmpty ? "screen.customsoul.resource_empty" : "screen.customsoul.list_empty"),
                    Component.m_237115_(cloudEmpty ? "screen.customsoul.resource_empty_hint" : "screen.customsoul.resource_local_empty_hint"));
        }
    }

    /**
     * The local count is recomputed from the installed list on every call, matching the type
     * filter used in buildPage.
     */
    private int entryCount() {
        return localView
                ? (int) LocalResourceManager.installed().stream().filter(entry -> entry.type() == type).count()
                : cloudEntries.size();
    }

    private void clearSelection() {
        selectedCloud = null;
        selectedLocal = null;
    }

    private void refreshCloud() {
        // The number is captured before the async call so the reply can check whether a newer
        // request has replaced it.
        int generation = ++cloudGeneration;
        loading = true;
        // Type and filter are captured so a reply can detect that they changed while it was
        // pending.
        ResourcePackType requestType = type;
        ResourceFilter requestFilter = filter;
        // Kept as a distinct object so the later check compares identity: only this request's own
        // loading text is overwritten by the reply.
        Component loadingStatus = Component.m_237115_("screen.customsoul.loading");
        status = loadingStatus;
        statusOk = true;
        // Reply handling is queued through f_96541_.execute instead of running on the thread that
        // completes the future.
        CloudResourceService.browse(requestType, requestFilter).thenAccept(result -> f_96541_.execute(() -> {
            // Drops the result if a newer request started.
            if (generation != cloudGeneration) return;
            loading = false;
            // A status set since this request was sent, such as a download's or a delete's
            // result, is kept.
            if (status == loadingStatus) {
                status = result.notice().isBlank() ? Component.m_237119_() : Component.m_237113_(result.notice());
                // A non-blank notice is shown as a failure-styled status; a blank one clears the
                // status.
                statusOk = result.notice().isBlank();
            }
            // Drops the entries if the type or filter changed in the local view since this request
            // was sent.
            if (requestType != type || requestFilter != filter) return;
            cloudEntries = result.entries();
            // A new listing restarts at the first page. If the service reports the category
            // unavailable, the type switches, but nextAvailableType keeps the current type when
            // the other is also unavailable.
            page = 0;
            if (!result.categoryAvailable()) type = nextAvailableType(type);
            refreshWidgets();
        })).exceptionally(error -> {
            f_96541_.execute(() -> {
                if (generation != cloudGeneration) return;
                loading = false;
                statusOk = false;
                status = Component.m_237113_(errorMessage(error));
                refreshWidgets();
            });
            return null;
        });
    }

    private void downloadSelected() {
        // A download is ignored without a cloud selection or while any cloud operation is loading.
        if (selectedCloud == null || loading) return;
        loading = true;
        status = Component.m_237115_("screen.customsoul.downloading");
        statusOk = true;
        CloudResourceService.downloadAndInstall(selectedCloud).whenComplete((ignored, error) -> f_96541_.execute(() -> {
            // loading is cleared first because refreshCloud sets it again for its own request.
            loading = false;
            // Refreshed first, so the result below replaces the refresh's loading status.
            refreshCloud();
            statusOk = error == null;
            status = error == null ? Component.m_237115_("screen.customsoul.installed") : Component.m_237113_(errorMessage(error));
        }));
    }

    private void applySelected() {
        if (localView && selectedLocal != null) {
            // A local apply acts only on character packs and only when f_96541_ and its f_91074_
            // are present; otherwise the status stays unchanged.
            if (selectedLocal.type() == ResourcePackType.CHARACTER && f_96541_ != null && f_96541_.f_91074_ != null) {
                applyCharacter(selectedLocal.id());
                status = Component.m_237115_("screen.customsoul.applied");
                statusOk = true;
            }
        } else if (selectedCloud != null && selectedCloud.cached() && !loading) {
            // Captured so the completion uses this entry even if the selection changes before it
            // finishes.
            CloudResourceEntry selected = selectedCloud;
            loading = true;
            CloudResourceService.applyCached(selected.type(), selected.id()).whenComplete((ignored, error) -> f_96541_.execute(() -> {
                loading = false;
                statusOk = error == null;
                if (error == null) {
                    // The avatar cache is cleared before a character is applied.
                    AvatarClientCache.clear();
                    if (selected.type() == ResourcePackType.CHARACTER) applyCharacter(selected.id());
                }
                status = error == null ? Component.m_237115_("screen.customsoul.applied") : Component.m_237113_(errorMessage(error));
                refreshWidgets();
            }));
        }
    }

    private void deleteSelectedCache() {
        // A local delete runs synchronously. When deleteInstalled returns false, the status and
        // selection stay unchanged, and a thrown exception becomes a failure status.
        if (localView && selectedLocal != null) {
            try {
                if (LocalResourceManager.deleteInstalled(selectedLocal.type(), selectedLocal.id())) {
                    AvatarClientCache.clear();
                    status = Component.m_237115_("screen.customsoul.cache_deleted");
                    statusOk = true;
                    selectedLocal = null;
                    refreshWidgets();
                }
            } catch (Exception exception) {
                statusOk = false;
                status = Component.m_237113_(errorMessage(exception));
            }
        } else if (selectedCloud != null && !loading) {
            loading = true;
            // The cloud selection is read before the async call, so the type and id are fixed at
            // request time.
            CloudResourceService.deleteCached(selectedCloud.type(), selectedCloud.id()).whenComplete((ignored, error) -> f_96541_.execute(() -> {
                loading = false;
                // Refreshed first, so the result below replaces the refresh's loading status.
                refreshCloud();
                statusOk = error == null;
                status = error == null ? Component.m_237115_("screen.customsoul.cache_deleted") : Component.m_237113_(errorMessage(error));
                // The selection is cleared because the deleted entry is no longer cached after the
                // refresh.
                selectedCloud = null;
            }));
        }
    }

    private void importLocal() {
        // Imports run synchronously. An empty report shows the import directory so the user knows
        // where to place packs.
        LocalPackImporter.Report report = LocalPackImporter.importAll();
        if (report.isEmpty()) {
            statusOk = false;
            status = Component.m_237110_("screen.customsoul.import_none", LocalPackImporter.importDirectory().toString());
            return;
        }
        // A partial import is shown as a failure along with the installed and failed counts.
        statusOk = report.failed() == 0;
        status = Component.m_237110_(report.failed() == 0 ? "screen.customsoul.import_ok" : "screen.customsoul.import_partial", report.installed(), report.failed());
        // Installed packs are rescanned and the avatar cache cleared so the local list and avatars
        // reflect the imported packs.
        LocalResourceManager.scan();
        AvatarClientCache.clear();
        clearSelection();
        refreshWidgets();
    }

    private void openSettings() {
        f_96541_.m_91152_(new SettingsScreen(SettingsScreen.Section.ACCOUNT));
    }

    private void applyCharacter(String packId) {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        // With a resolved agent, the pack is applied to that agent by instance id; otherwise a
        // character-apply command is sent with the pack id alone.
        AgentEntity target = ClientAgentSelection.resolve();
        if (target != null) {
            f_96541_.f_91074_.f_108617_.m_246623_("csi agent model " + target.getInstanceId() + " " + packId);
        } else {
            f_96541_.f_91074_.f_108617_.m_246623_("csi character apply " + packId);
        }
    }

    private void changePage(int delta) {
        page = Math.max(0, Math.min(pageCount - 1, page + delta));
        refreshWidgets();
    }

    private ResourcePackType nextAvailableType(ResourcePackType current) {
        // Toggles between the two types. In the cloud view it stays on the current type when the
        // other category is unavailable; the local view always toggles.
        ResourcePackType next = current == ResourcePackType.CHARACTER ? ResourcePackType.SKILL_PACK : ResourcePackType.CHARACTER;
        return !localView && !CloudResourceService.isCategoryAvailable(next) ? current : next;
    }

    private static String displayName(CloudResourceEntry entry) {
        // Falls back to the id when the name is null or blank.
        return entry.name() == null || entry.name().isBlank() ? entry.id() : entry.name();
    }

    private static String describe(CloudResourceEntry entry) {
        String visibility = entry.platform() ? Component.m_237115_("screen.customsoul.flag.platform").getString()
                : entry.publicResource() ? Component.m_237115_("screen.customsoul.flag.public").getString()
                : Component.m_237115_("screen.customsoul.flag.private").getString();
        // A non-positive timestamp shows "-"; otherwise the date is shown in the system time zone.
        String time = entry.updatedAt() <= 0L ? "-" : Instant.ofEpochMilli(entry.updatedAt()).atZone(ZoneId.systemDefault()).toLocalDate().toString();
        return entry.id() + " · " + formatBytes(entry.size()) + " · " + time + " · " + visibility;
    }

    private static String formatBytes(long bytes) {
        // Negative sizes show as "0 B". For example, 1536 gives "1.5 KiB" and 5000000 gives "4.8
        // MiB".
        if (bytes < 1024L) return Math.max(0L, bytes) + " B";
        if (bytes < 1024L * 1024L) return String.format(Locale.ROOT, "%.1f KiB", bytes / 1024.0);
        return String.format(Locale.ROOT, "%.1f MiB", bytes / (1024.0 * 1024.0));
    }

    private void refreshWidgets() { rebuild(); }

    private static String errorMessage(Throwable error) {
        Throwable cause = error;
        // Unwraps only CompletionException and ResourceOperationException layers. A
        // CompletionException around a ResourceOperationException around an IOException yields the
        // IOException's message, while the first cause of any other type stops the loop.
        while (cause.getCause() != null && (cause instanceof CompletionException || cause instanceof CloudResourceService.ResourceOperationException)) {
            cause = cause.getCause();
        }
        // A fixed English fallback is used when the innermost cause has no message.
        return cause.getMessage() == null ? "Resource operation failed" : cause.getMessage();
    }
}
