package de.velnerex.crm.module.entity.field;

/**
 * Asks for the editor or viewer of a description field (memo or HTML) to be opened.
 */
public class DescriptionViewEvent extends FieldEventVO<AbstractDescriptionView> {

    public enum Kind {
        MEMO, HTML
    }

    /**
     * Tells the observer which kind of editor to open for the field.
     */
    private final Kind mKind;

    public DescriptionViewEvent(final AbstractDescriptionView view, final Kind kind, final String fragmentTag) {
        super(view, fragmentTag);
        mKind = kind;
    }

    public Kind getKind() {
        return mKind;
    }
}
