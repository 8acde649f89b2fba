package de.velnerex.crm.module.entity.field;

import de.velnerex.crm.module.lookup.parcelable.LookupResultContainerParcelable;

/**
 * Carries a lookup request or a lookup result for one lookup field to the fragment tagged with
 * the fragment tag. The kind tells what is asked for or delivered.
 */
public class LookupEvent {

    public enum Kind {
        /** Opens the lookup browser for a plain lookup. */
        LOOKUP,
        /** Opens the lookup browser for a lookup on an entity. */
        LOOKUP_ENTITY,
        /** Opens the entry the lookup value links to. */
        LOOKUP_LINKED_ENTITY,
        /** The linked entry is available, so the field may open it. */
        RESOLVE_LINKED_ENTITY,
        /** The typed text is to be validated by a lookup search. */
        VALIDATION,
        /** Carries the result of a lookup search. */
        LOOKUP_RESULT
    }

    /**
     * Several lookup fields on one form share this event class, so receivers match on the field
     * name.
     */
    private final String mFieldName;
    private final LookupResultContainerParcelable mLookupResult;
    private final Kind mKind;
    private final boolean mFieldFocusLost;
    /**
     * Observers compare this tag with their own and ignore events meant for other fragments.
     */
    private final String mFragmentTag;

    public LookupEvent(final String fieldName, final Kind kind, final boolean fieldFocusLost, final String fragmentTag) {
        // Builds an event without a result, so getLookupResult() then returns null.
        this(fieldName, null, kind, fieldFocusLost, fragmentTag);
    }

    public LookupEvent(final String fieldName, final LookupResultContainerParcelable lookupResult, final Kind kind, final boolean fieldFocusLost,
                       final String fragmentTag) {
        mFieldName = fieldName;
        mLookupResult = lookupResult;
        mKind = kind;
        mFieldFocusLost = fieldFocusLost;
        mFragmentTag = fragmentTag;
    }

    public String getFieldName() {
        return mFieldName;
    }

    /**
     * @return the lookup result, null for the kinds that carry none
     */
    public LookupResultContainerParcelable getLookupResult() {
        return mLookupResult;
    }

    public Kind getKind() {
        return mKind;
    }

    /**
     * True when the event was raised because the field lost focus, not while the user was still
     * typing.
     */
    public boolean isFieldFocusLost() {
        return mFieldFocusLost;
    }

    public String getFragmentTag() {
        return mFragmentTag;
    }
}
