// Stand-in for Fabric API's event: handlers in order of registration, called through one invoker.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {

    private final List<T> handlers = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(handlers);
    }

    public void register(T handler) {
        handlers.add(handler);
    }

    public T invoker() {
        return invoker;
    }
}
