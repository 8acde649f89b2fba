/*
 * Asks the server with a POST how many duplicates an entry has and shows the answer as a
 * notification. A positive count posts an info notification; when the user selects it, it closes
 * itself and opens the duplicate results. A missing or zero count closes any duplicate
 * notification that is still shown.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.level.command.CloseDoubletNotificationCommand;
import de.velnerex.crm.core.notification.DoubletsCheckNotificationMessage;
import de.velnerex.crm.module.entity.NotificationMessageListAdapter;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.entity.parcelable.DoubletsResultParcelable;
import de.velnerex.crm.module.search.parcelable.CountResultParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;

/**
 * Checks the doublet count and shows a notification if doublets exist.
 * <p/>
 */
public class GetDoubletsCountCommand
        extends AbstractRestCommand<CountResultParcelable, String> {

    /**
     * Constructor.
     *
     * @param aPayload     payload
     * @param aFragmentTag dialogFragment tag
     */
    public GetDoubletsCountCommand(final WorkSpaceWriteParameterParcelable aPayload,
                                   final String aFragmentTag) {
        super("entity/v1/doublets/count", RestHttpRequestMethod.POST, CountResultParcelable.class,
              aFragmentTag);
        // Only a count comes back, as a CountResultParcelable. The extra field lists are cleared
        // on the caller's own payload, whose config must not be null.
        aPayload.config.additionalFields = null;
        aPayload.config.additionalDisplayNameFields = null;
        mPayload = aPayload;
    }

    /**
     * Handles result execution on the UI thread.
     *
     * @return true if call was successful
     */
    @Override
    protected boolean handleResultInUI() {

        // A null result is treated like a count of 0 and falls into the closing branch.
        if((mResultParcelable != null) && (mResultParcelable.count > 0)) {

            final ValidVO validVO = new ValidVO();
            validVO.mIsUserChange = true;
            validVO.status = ValidVO.STATUS.INFO;
            // The quantity string is chosen by the count and then formatted with it: a count of 3
            // selects the matching plural form and fills in 3.
            DefaultObservable.getInstance().handleNotificationMessage(
                    new NotificationMessageEvent(validVO, new DoubletsCheckNotificationMessage(
                            String.format(mContext.getResources().getQuantityString(R.plurals.doubletCount_message, mResultParcelable.count), mResultParcelable.count),
                            mContext.getResources().getString(
                                    R.string.doubletCount_detailMessage), "doubletsCheck") {
                        // Runs when the user selects the notification; it reads mResultParcelable
                        // and mFragmentTag from this command at that moment.
                        @Override
                        public void messageSelected(
                                final NotificationMessageListAdapter aAdapter) {

                            // remove notification message:
                            CommandLogicController.getINSTANCE()
                                    .createCommandChain(mRetainedFragment,
                                                        new CloseDoubletNotificationCommand());

                            // open doublets screen with result:
                            DefaultObservable.getInstance()
                                    .handleDoubletsCountResult(
                                            new DoubletsResultParcelable((mResultParcelable).count,
                                                                         mFragmentTag));
                        }
                    }, mFragmentTag, "", true));

        } else {
            // close maybe still open notification message:
            CommandLogicController.getINSTANCE().createCommandChain(mRetainedFragment,
                                                                new CloseDoubletNotificationCommand());
        }

        // The base handling runs after the notification work in both branches.
        return super.handleResultInUI();
    }
}
