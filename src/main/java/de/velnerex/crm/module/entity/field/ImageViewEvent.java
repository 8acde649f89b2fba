package de.velnerex.crm.module.entity.field;

/**
 * Asks for the image level of an image or signature field to be opened.
 */
public class ImageViewEvent extends FieldEventVO<FieldImageView> {

    /**
     * Image and signature fields open the same image level, so this flag lets the observer tell
     * them apart.
     */
    private final boolean mIsSignatureField;
    private final boolean mIncludeTimestamp;

    public ImageViewEvent(final FieldImageView view, final boolean isSignatureField, final boolean includeTimestamp, final String fragmentTag) {
        super(view, fragmentTag);
        mIsSignatureField = isSignatureField;
        mIncludeTimestamp = includeTimestamp;
    }

    public boolean isSignatureField() {
        return mIsSignatureField;
    }

    /**
     * @return true if a signature gets a timestamp
     */
    public boolean isIncludeTimestamp() {
        return mIncludeTimestamp;
    }
}
