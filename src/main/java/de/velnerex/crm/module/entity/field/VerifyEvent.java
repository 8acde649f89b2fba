package de.velnerex.crm.module.entity.field;

/**
 * Carries the validation result of one field view, so the fragment showing it can draw the
 * field's status.
 */
public class VerifyEvent {

    /**
     * The view itself travels with the event, so a receiver can draw the status on that view.
     */
    private final AbstractFieldView mView;
    private final ValidVO mValidVO;
    private final String mFragmentTag;
    /**
     * Kept apart from ValidVO.mIsUserChange; the sender sets the two separately.
     */
    private final boolean mIsUserChange;

    public VerifyEvent(final AbstractFieldView view, final ValidVO validVO, final String fragmentTag, final boolean isUserChange) {
        mView = view;
        mValidVO = validVO;
        mFragmentTag = fragmentTag;
        mIsUserChange = isUserChange;
    }

    public AbstractFieldView getView() {
        return mView;
    }

    public ValidVO getValidVO() {
        return mValidVO;
    }

    public String getFragmentTag() {
        return mFragmentTag;
    }

    /**
     * @return true if the validated value came from the user
     */
    public boolean isIsUserChange() {
        return mIsUserChange;
    }
}
