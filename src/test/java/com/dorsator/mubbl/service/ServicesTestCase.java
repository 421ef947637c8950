package com.dorsator.mubbl.service;

import com.dorsator.mubbl.MubblTestCase;

import java.util.ArrayList;
import java.util.List;

/** What the services' tests share: what the services post on the app's EventBus, once a test registers for it. */
public abstract class ServicesTestCase extends MubblTestCase {
    final List<Object> posted = new ArrayList<Object>();

    /**
     * Once a test registers, EventBus calls this for every posted object, in posting order.
     */
    public void onEvent(Object event) {
        posted.add(event);
    }

    /** The last posted event of the type. */
    <T> T last(Class<T> type) {
        T found = null;
        // Each later match overwrites the one before, so the last wins; null if none matched.
        for (Object event : posted) if (type.isInstance(event)) found = type.cast(event);
        return found;
    }
}
