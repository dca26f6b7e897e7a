// Stand-in for the host's event bus implementation, written for this project; not the real host code.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in helper: a plain IEventBus. Listeners run in the order they were added, on the posting
 * thread; once a cancelable event is cancelled the remaining listeners are skipped. Exceptions
 * thrown by a listener reach the caller of post.
 */
public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        @SuppressWarnings("unchecked")
        Consumer<Event> call = (Consumer<Event>) listener;
        listeners.add(new Listener(consumerType(listener.getClass()), call));
    }

    @Override
    public boolean post(Event event) {
        boolean cancelable = event.isCancelable();
        for (Listener listener : listeners) {
            if (cancelable && event.isCanceled()) {
                break;
            }
            listener.offer(event);
        }
        return cancelable && event.isCanceled();
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take exactly one Event");
            }
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            listeners.add(new Listener(parameters[0], event -> invoke(method, receiver, event)));
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * The event type of a Consumer class when reflection can see it (named or anonymous
     * classes); null for lambdas and method references, whose type is found out by offering events.
     */
    private static Class<?> consumerType(Class<?> type) {
        for (Type face : type.getGenericInterfaces()) {
            if (face instanceof ParameterizedType parameterized && parameterized.getRawType() == Consumer.class
                    && parameterized.getActualTypeArguments()[0] instanceof Class<?> argument) {
                return argument;
            }
        }
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals("accept") && !method.isBridge() && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                return method.getParameterTypes()[0];
            }
        }
        return null;
    }

    private static final class Listener {
        private final Class<?> type;
        private final Consumer<Event> call;
        /** Event classes a lambda listener turned out not to take. */
        private final Set<Class<?>> refused = ConcurrentHashMap.newKeySet();

        private Listener(Class<?> type, Consumer<Event> call) {
            this.type = type;
            this.call = call;
        }

        private void offer(Event event) {
            if (type != null) {
                if (type.isInstance(event)) {
                    call.accept(event);
                }
                return;
            }
            if (refused.contains(event.getClass())) {
                return;
            }
            try {
                call.accept(event);
            } catch (ClassCastException exception) {
                // A lambda casts its argument on entry; the cast frame is hidden, so such a failure
                // appears to come straight from this method. Deeper failures are the listener's own.
                StackTraceElement[] trace = exception.getStackTrace();
                boolean atEntry = trace.length > 0 && (trace[0].getClassName().equals(Listener.class.getName())
                        || trace[0].getClassName().contains("$$Lambda"));
                if (!atEntry) {
                    throw exception;
                }
                refused.add(event.getClass());
            }
        }
    }
}
