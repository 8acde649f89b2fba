package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.ValueChangeEvent;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

/**
 * Hier wird der (noch nicht validierte) Text aus dem MemoEditor als Wertänderung an die entsprechende
 * Validator-Logik geschickt.
 */
public class HandleMemoEditorTextCommand extends AbstractCommand {
	private String mWebViewValue;
	private final String mSourceTag;
	private AttributeMetaDataParcelable mAmd;

	/**
	 * Creates a new instance of HandleMemoEditorTextCommand
	 *
	 * @param webViewValue
	 *            the data that should be directed to the validator logics
	 */
	public HandleMemoEditorTextCommand(String webViewValue, String sourceTag, AttributeMetaDataParcelable amd) {
		mWebViewValue = webViewValue;
		mSourceTag = sourceTag;
		mAmd = amd;
	}

	@Override
	protected boolean handleResultInUI() {
		// Wraps the editor text unchanged as a string value; no validation happens here, only the
		// value change is published.
		AttributeValueStringParcelable attributeContainerStringVO = new AttributeValueStringParcelable();
		attributeContainerStringVO.value = mWebViewValue;
		ValueChangeEvent valueChangeEvent = new ValueChangeEvent(mSourceTag, mAmd, attributeContainerStringVO);
		// Listeners receive the event synchronously on the UI thread through the shared
		// observable.
		DefaultObservable.getInstance().handleValueChange(valueChangeEvent);

		return super.handleResultInUI();
	}
}
