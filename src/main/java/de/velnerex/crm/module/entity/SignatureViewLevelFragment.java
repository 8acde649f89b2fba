/*
 * Shows a signature image attribute and, when the field is empty and editable in the app, lets the
 * user draw a new signature on a canvas. The autograph helper is created in onCreateView with a
 * license key from shared preferences and a date/time option from the arguments. Its listener is
 * attached on resume and cleared on pause. A completed signature is decoded to a bitmap within the
 * attribute's size limits, shown through setImage, and marked changed and non-empty. setImage
 * switches between the image and the canvas, and beforeClose applies the image before the
 * superclass decides on closing.
 */
package de.velnerex.crm.module.entity;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.solvilix.t1autograph.T1Autograph;
import com.solvilix.t1autograph.T1AutographListener;
import com.solvilix.t1autograph.T1CanvasView;
import com.solvilix.t1autograph.T1Signature;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.action.ApplyImageAction;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.ResetToDefaultImageAction;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.DrawableResolverHelper;

import java.util.ArrayList;
import java.util.List;

public class SignatureViewLevelFragment extends AbstractImageViewLevelFragment {

    /**
     * Set in onCreateView; the pause and resume hooks check it for null.
     */
    private T1Autograph mAutograph;

    /**
     * attrValueData is kept under value for the reset action. includeTimeStamp controls whether
     * the signature carries date and time.
     */
    public static SignatureViewLevelFragment newInstance(AttributeValueDataDimensionParcelable attrValueData, AttributeMetaDataParcelable attr, String pk, boolean includeTimeStamp, int bandId, String sourceTag) {

        SignatureViewLevelFragment signatureFragment = new SignatureViewLevelFragment();

        Bundle args = new Bundle();
        args.putString("fragmentTag", String.valueOf(bandId));
        args.putParcelable("value", attrValueData);
        args.putString("sourceTag", sourceTag);
        args.putString("entryPk", pk);
        args.putBoolean("includeTimestamp", includeTimeStamp);
        args.putParcelable("attributeMetadata", attr);
        signatureFragment.setArguments(args);

        return signatureFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        boolean includeTimeStamp = getArguments().getBoolean("includeTimestamp");

        mAutograph = new T1Autograph((AppCompatActivity) getActivity());
        // Read from default shared preferences under signatureLicenseKey; null when the key is not
        // set.
        String signatureLicenseKey = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("signatureLicenseKey", null);
        mAutograph.setLicenseCode(signatureLicenseKey);
        // One flag drives both date display and time inclusion, so a signature shows either date
        // with time or neither.
        mAutograph.setShowDate(includeTimeStamp);
        mAutograph.setDateIncludesTime(includeTimeStamp);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Drawing starts automatically only for editable attributes that have no image. Read-only
        // or filled fields just show the stored image.
        if (!getAttributeMetaData().readOnlyApp) {
            // if image field is empty, start for drawing a new signature
            if (mIsEmpty) {
                setAutograph();
            }
        }
    }

    @Override
    protected void onPauseFragment() {
        super.onPauseFragment();

        // Clearing the listener on pause means signature callbacks are delivered only while the
        // fragment is resumed.
        if (mAutograph != null)
            mAutograph.setListener(null);
    }

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();

        if (mAutograph != null) {
            mAutograph.setListener(new T1AutographListener() {

                @Override
                public void onCancel(T1Autograph autograph) {
                }

                @Override
                public void onCompleteWithSignature(T1Autograph autograph, T1Signature signature) {
                    // execute autograph to bitmap and update content

                    AttributeMetaDataParcelable attributeMetadata = getArguments().getParcelable("attributeMetadata");
                    // The signature's PNG bytes are decoded with the metadata's maxFileSize,
                    // maxWidth and maxHeight. The bitmap is kept in mBitmap and then shown.
                    mBitmap = DrawableResolverHelper.decodeBitmap(signature.getPngData(), attributeMetadata.maxFileSize, attributeMetadata.maxWidth, attributeMetadata.maxHeight);
                    setImage(new BitmapDrawable(getResources(), mBitmap));
                    // Marks the value as changed and as no longer empty.
                    setChanged(true);
                    setIsEmpty(false);
                }

                @Override
                public void onLineEndWithSignaturePointCount(T1Autograph autograph, int signaturePointCount) {
                }
            });
        }
    }

    @Override
    protected List<IButtonAction> resolveAvailableActions() {
        List<IButtonAction> actions = new ArrayList<IButtonAction>();
        // The apply action is always offered. The reset action, which uses the stored value, is
        // added only when the attribute is not read-only.
        actions.add(new ApplyImageAction(mAutograph, true));
        AttributeValueDataDimensionParcelable value = getArguments().getParcelable("value");

        // if edit is allowed
        if (!getAttributeMetaData().readOnlyApp) {
            // set default removing action (remove value and fill with default value)
            actions.add(new ResetToDefaultImageAction(value, mAutograph));
        }

        return actions;
    }

    @Override
    public boolean beforeClose(AbstractCommand command) {

        // Runs ApplyImageAction on the retained fragment with false, where the FAB action uses
        // true, then leaves the close decision to the superclass.
        new ApplyImageAction(mAutograph, false).execute(getRetainedVO().mRetainedFragment);
        return super.beforeClose(command);
    }

    @Override
    public void setImage(Drawable drawable) {
        super.setImage(drawable);

        final AttributeMetaDataParcelable attributeMetadata = getAttributeMetaData();
        // if not empty
        if (!mIsEmpty) {
            // hide signature field
            getView().findViewById(R.id.signature_t1_view).setVisibility(View.GONE);
        }
        // signature field is empty but edit mode active
        else if (!attributeMetadata.readOnlyApp) {
            // set image view empty and reset signature field
            ImageView imageViewContainer = getView().findViewById(R.id.image_view_container);
            // Clears the shown image; setAutograph then hides the image container and shows the
            // canvas for a new signature.
            imageViewContainer.setImageDrawable(null);
            setAutograph();
        }
    }

    /**
     * Requires the fragment view to exist. It shows the canvas, hides the image container and
     * binds the autograph to the canvas.
     */
    private void setAutograph() {

        T1CanvasView t1CanvasView = getView().findViewById(R.id.signature_t1_view);
        t1CanvasView.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.image_view_container).setVisibility(View.GONE);

        mAutograph.autographInView(t1CanvasView);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_image;
    }

    @Override
    public int resolveDefaultBitmap() {
        // Drawable resource used as the default image for a signature field.
        return R.drawable.ic_signature_default;
    }

    @Override
    protected int resolveLevelIcon() {
        return R.drawable.ic_autograph;
    }
}
