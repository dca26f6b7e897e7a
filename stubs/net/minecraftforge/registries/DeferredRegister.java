// Stand-in for the host (net.minecraftforge.registries.DeferredRegister), written for this project; not the real host code.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Collects a mod's entries for one registry; when the RegisterEvent for that registry is posted on
 * the mod bus, each supplier is called once, the value is registered and its RegistryObject filled.
 */
public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String namespace;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(IForgeRegistry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    /** Adds an entry under namespace:name; only allowed before the registry event. */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot add " + namespace + ":" + name + " after " + registry + " was registered");
        }
        RegistryObject<I> object = new RegistryObject<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
        for (RegistryObject<? extends T> existing : entries.keySet()) {
            if (existing.getId().equals(object.getId())) {
                throw new IllegalArgumentException("Duplicate registration " + object.getId());
            }
        }
        entries.put(object, supplier);
        return object;
    }

    /** Listens for the RegisterEvent on the mod bus. */
    public void register(IEventBus modBus) {
        modBus.addListener(this::onRegister);
    }

    private void onRegister(RegisterEvent event) {
        // A second listener (the register called twice) or a second event leaves the entries as they are.
        if (event.getRegistry() != registry || registered) {
            return;
        }
        registered = true;
        for (Map.Entry<RegistryObject<? extends T>, Supplier<? extends T>> entry : entries.entrySet()) {
            bind(entry.getKey(), entry.getValue());
        }
    }

    private <I extends T> void bind(RegistryObject<I> object, Supplier<? extends T> supplier) {
        @SuppressWarnings("unchecked")
        I value = (I) supplier.get();
        registry.register(object.getId(), value);
        object.bind(value);
    }
}
