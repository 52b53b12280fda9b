package com.valreno.douxue;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one manager per type, so that a screen registers with and unregisters from the same
 * manager.
 */
public class ManagerFactory {
    public enum TYPE {
        TYPE_WORK
    }

    private static final ManagerFactory INSTANCE = new ManagerFactory();

    private final Map<TYPE, AbstractManager> mManagers = new HashMap<>();

    public static ManagerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two threads asking at once share one manager. A TYPE without a case here
     * would store and return null.
     */
    public synchronized AbstractManager getManager(TYPE type) {
        AbstractManager manager = mManagers.get(type);
        if (manager == null) {
            switch (type) {
                case TYPE_WORK:
                    manager = new WorkManager();
                    break;
            }
            mManagers.put(type, manager);
        }
        return manager;
    }
}
