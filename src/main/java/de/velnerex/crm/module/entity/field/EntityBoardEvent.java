package de.velnerex.crm.module.entity.field;

import java.util.ArrayList;

/**
 * Asks for the board linked by an entity board field to be opened.
 */
public class EntityBoardEvent extends FieldEventVO<FieldEntityBoardView> {

    private final String mDisplayName;
    private final ArrayList<String> mBoardIds;

    public EntityBoardEvent(final FieldEntityBoardView view, final String displayName, final ArrayList<String> boardIds, final String fragmentTag) {
        super(view, fragmentTag);
        mDisplayName = displayName;
        // The list is stored as passed, not copied, so later changes by the sender show through.
        mBoardIds = boardIds;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public ArrayList<String> getBoardIds() {
        return mBoardIds;
    }
}
