package com.myapp.games.dartmaster.util;

import com.myapp.games.dartmaster.Events;
import com.myapp.games.dartmaster.Events.Listener;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

public class EventListeners implements Listener {

    /**
     * Logs under the Events category rather than this class.
     */
    private static final Logger logger = Logger.getLogger(Events.class);

    private static final Listener loggingListener = (event, args) -> {

        if (!logger.isInfoEnabled()) {
            return;
        }

        final String message = Events.eventToString(event, args);

        logger.info(message);

    };

    private static final long serialVersionUID = 6322377451098790784L;

    /**
     * Insertion-ordered: listeners are notified in registration order, and adding the same
     * listener twice has no effect. Dispatch iterates over a snapshot, so a listener may be added
     * or removed while an event is dispatched.
     */
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    public void add(Listener listener) {
        listeners.add(listener);
    }

    public void remove(Listener o) {
        listeners.remove(o);
    }

    public void clear() {
        listeners.clear();
    }

    @Override
    public void onEvent(String event, Serializable... args) {

        // Dispatch is serialised per instance. The logging listener always runs first, and an
        // exception from one listener stops the ones after it.
        synchronized (this) {
            loggingListener.onEvent(event, args);
            listeners.forEach(l -> l.onEvent(event, args));
        }
    }

}
