/*
 * Lists the kinds of level fragment and tells which kinds count as singletons.
 */
package de.velnerex.crm.core.level;

/**
 * Enum with existing type of level fragments.
 */
public enum LevelType {

    DEFAULT_COCKPIT,
    CLASSIC_COCKPIT,
    SINGLETON_MYCRM,
    SINGLETON_FAVORITES,
    SINGLETON_DRAFTS,
    SINGLETON_SETTINGS,
    SINGLETON_CIRCUMSEARCH,
    SINGLETON_TASKLIST,
    ENTITY_COCKPIT,
    ENTITY,
    ENTITY_BOARD;

    public static boolean isSingleton(LevelType levelType) {

        // True for DEFAULT_COCKPIT, CLASSIC_COCKPIT and every SINGLETON_ name; false for the
        // ENTITY kinds.
        return DEFAULT_COCKPIT.name().compareTo(levelType.name()) == 0 ||
                CLASSIC_COCKPIT.name().compareTo(levelType.name()) == 0 ||
                levelType.name().startsWith("SINGLETON");
    }

}
