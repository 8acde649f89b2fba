/*
 * Shows a four-entry list dialog (camera, gallery, file explorer, cancel) and starts the matching
 * system activity for the selected entry. The activity is started from the CursorMainFragment that
 * the hosting activity's fragment manager holds under that class's name, so its result comes back
 * to that fragment under OPEN_CAMERA_REQUEST, OPEN_GALLERY_REQUEST or OPEN_FILE_PICKER_REQUEST.
 * For the camera, an empty placeholder file is created first and its content Uri is put on the
 * fragment before the capture starts, because the result handler reads the Uri from there.
 */
package de.velnerex.crm.module.fileUpload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.localCache.FileUploadCacheController;
import de.velnerex.crm.util.StringConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FileChooserDialog extends DialogFragment
{

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        // The order of these entries is the contract with the click handler, which maps positions
        // 0 to 3 to camera, gallery, explorer and cancel; adding or moving an entry means changing
        // the switch as well.
        final List<String> menuElements = new ArrayList<>();
        menuElements.add(getResources().getString(R.string.brandingSettings_menuImage_camera));
        menuElements.add(getResources().getString(R.string.brandingSettings_menuImage_photos));
        menuElements.add(getResources().getString(R.string.fileUpload_explorer));
        menuElements.add(getResources().getString(R.string.cancel));
        String[] items = menuElements.toArray(new String[0]);
        // The fragment is looked up once, when the dialog is built; if none is registered under
        // that tag it stays null and every entry just dismisses. requireNonNull throws when the
        // dialog is not attached to an activity.
        final CursorMainFragment fragment = (CursorMainFragment) Objects.requireNonNull(getActivity()).getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        return builder
            .setAdapter(new ArrayAdapter<>(getActivity(), R.layout.select_file_action_text, items), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (fragment != null)
                    {
                        switch (which)
                        {
                            case 0:
                                startCameraIntent(fragment);
                                break;
                            case 1:
                                startGalleryIntent(fragment);
                                break;
                            case 2:
                                startFilePickerIntent(fragment);
                                break;
                            case 3:
                                dismiss();
                                break;
                            default: break;
                        }
                    } else
                    {
                        dismiss();
                    }
                }
            }).setCancelable(true).create();
    }

    private void startCameraIntent(final CursorMainFragment fragment)
    {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing is started when the fragment has no context or no installed app handles image
        // capture.
        if (fragment.getContext() != null && intent.resolveActivity(fragment.getContext().getPackageManager()) != null)
        {
            final Context context = fragment.getContext();
            final byte[] emptyFile = new byte[0];
            final String filename = "CameraImageTmp" + System.currentTimeMillis();
            // The camera app writes into this zero-byte file. The CameraImageTmp prefix is later
            // recognized by FileUploadLogicController, which replaces such names with an IMG_
            // timestamp name. A null result means no capture is started.
            File cameraImageFile = FileUploadCacheController.getInstance().saveFile(context, "crmImages/cameraTemp", filename, emptyFile);
            if (cameraImageFile != null)
            {
                // we need to store the file Uri at the fragment, because it has a liveCycle across different activities
                // and the intend.getData() will not deliver any value at onActivityResult() call
                Uri fileUrl = FileProvider.getUriForFile(context, fragment.getContext().getPackageName() + ".fileprovider", cameraImageFile);
                // With EXTRA_OUTPUT the camera writes the full image to the given Uri rather than
                // returning a thumbnail in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUrl);
                fragment.setFileUploadUri(fileUrl);
                fragment.startActivityForResult(intent, StringConstants.OPEN_CAMERA_REQUEST);
            }
        }
    }

    private void startGalleryIntent(final Fragment fragment)
    {
        // A gallery pick returns its single image Uri through data.getData(), which the result
        // handler reads first.
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(intent, StringConstants.OPEN_GALLERY_REQUEST);
    }

    private void startFilePickerIntent(final Fragment fragment)
    {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Together with CATEGORY_OPENABLE, the wildcard type accepts any file that can be opened
        // as a stream. When several files are picked, they may arrive as ClipData instead of a
        // single Uri.
        intent.setType("*/*");
        // allow selecting multiple documents
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        fragment.startActivityForResult(intent, StringConstants.OPEN_FILE_PICKER_REQUEST);
    }

}
