/*
 * Registers the mod's five items through one Forge DeferredRegister: the soul core, the agent
 * spawner, the gift and two treats. The two treats share AgentTreatItem. They differ in their food
 * values and in the boolean flag, which is true only for the favourite treat. register(modBus)
 * must attach the register to the mod bus before any RegistryObject resolves. addCreativeTabItems
 * then runs once per creative tab being built and places each item into exactly one of three
 * vanilla tabs.
 */
package com.veldazo.customsoul.registry;

import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.item.AgentGiftItem;
import com.veldazo.customsoul.item.AgentSpawnerItem;
import com.veldazo.customsoul.item.AgentTreatItem;
import com.veldazo.customsoul.item.SoulCoreItem;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Items of the mod, shown in the vanilla creative tabs. */
public final class ModItems {
    /**
     * All five item ids go under the mod's namespace, for example "customsoul:favourite_treat",
     * which the /give commands in the tests use.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, CustomSoulMod.MOD_ID);

    private static final RegistryObject<Item> SOUL_CORE = ITEMS.register("soul_core",
            () -> new SoulCoreItem(new Item.Properties()));
    private static final RegistryObject<Item> AGENT_SPAWNER = ITEMS.register("agent_spawner",
            () -> new AgentSpawnerItem(new Item.Properties()));
    private static final RegistryObject<Item> GIFT = ITEMS.register("gift",
            () -> new AgentGiftItem(new Item.Properties()));
    // The agent eats only food with nutrition or effects. A feed counts as favourite from 8
    // nutrition up, so the plain treat stays below that and the favourite one reaches it.
    private static final RegistryObject<Item> TREAT = ITEMS.register("treat",
            () -> new AgentTreatItem(new Item.Properties().m_41489_(
                    new FoodProperties.Builder().m_38760_(4).m_38758_(0.3F).m_38767_()), false));
    /**
     * The trailing true marks this item as the favourite kind. The plain treat above passes false.
     */
    private static final RegistryObject<Item> FAVOURITE_TREAT = ITEMS.register("favourite_treat",
            () -> new AgentTreatItem(new Item.Properties().m_41489_(
                    new FoodProperties.Builder().m_38760_(8).m_38758_(0.8F).m_38767_()), true));

    private ModItems() {
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }

    public static void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        // Each event carries one tab key, and the key is compared by identity with the shared
        // CreativeModeTabs constants. A tab that matches none of the three branches gets no items
        // from this mod.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            // accept takes the RegistryObject itself, so the item is looked up when the tab is
            // built, after registration.
            event.accept(SOUL_CORE);
            event.accept(GIFT);
        } else if (event.getTabKey() == CreativeModeTabs.f_256839_) {
            event.accept(TREAT);
            event.accept(FAVOURITE_TREAT);
        } else if (event.getTabKey() == CreativeModeTabs.f_256731_) {
            event.accept(AGENT_SPAWNER);
        }
    }
}
