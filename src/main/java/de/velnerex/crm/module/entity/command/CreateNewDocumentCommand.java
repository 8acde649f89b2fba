/*
 * Uploads a local file as a new document with a hand-built multipart/form-data POST. When a
 * dependent-file selection is given, it goes to the dependent endpoint with the workspace, master
 * entity, master pk and relation as query parameters. The body has a reference part holding the
 * file name and a document part streaming the file bytes. On success the cached upload copy is
 * removed. In multi-document mode the new pk is appended to a persisted ";;"-separated list.
 * Otherwise the matching list level is refreshed and a notification is posted; selecting it opens
 * a document list for all collected pks. On failure the command either reports the error or starts
 * the upload chain again.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;
import de.velnerex.crm.core.level.command.CloseDocumentUploadFinishedNotificationCommand;
import de.velnerex.crm.core.notification.DocumentUploadFinishNotificationMessage;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.NotificationMessageListAdapter;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.entity.localCache.FileUploadCacheController;
import de.velnerex.crm.module.entity.parcelable.FileMetaDataParcelable;
import de.velnerex.crm.module.fileUpload.UploadDependentFileParcelable;
import de.velnerex.crm.module.fileUpload.command.StartDocumentUploadCommand;
import de.velnerex.crm.module.resolver.SingleEntryWorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreateNewDocumentCommand extends AbstractRestCommand<FileMetaDataParcelable, String> {

    private final static String LINE_FEED = "\r\n";
    private final static String TWO_HYPHENS = "--";
    /**
     * Used both in the Content-Type header and in every delimiter line of the body; the multipart
     * format requires the two to match so the server can split the parts.
     */
    private final static String mBoundary = "*****";
    private final boolean mIsMultiDocument;
    private CursorMainFragment mMainFragment;
    private UploadDependentFileParcelable mSelectedFile;
    private final String mFileName;
    private final String mFolderName;

    public CreateNewDocumentCommand(File file, String fileName, String folderName, String fragmentTag, boolean isMultiDocument, CursorMainFragment mainFragment, UploadDependentFileParcelable selectedFile) {
        // A selected dependent file switches the endpoint to the dependent variant; the document
        // name is sent as a query parameter in both cases.
        super(selectedFile != null ? "document/v1/documents/dependent" : "document/v1/documents", RestHttpRequestMethod.POST, FileMetaDataParcelable.class, fragmentTag);
        mQueryParams.put("documentName", fileName);
        if (selectedFile != null) {
            mQueryParams.put("dependentWorkSpaceId", selectedFile.workSpaceId);
            mQueryParams.put("masterEntity", selectedFile.masterEntity);
            mQueryParams.put("masterPk", selectedFile.masterPk);
            mQueryParams.put("relationName", selectedFile.relation);
        }
        // The file is the payload; writeDataToOutputStream writes a body only when the payload is
        // a File.
        mPayload = file;
        mFileName = fileName;
        mFolderName = folderName;
        mIsMultiDocument = isMultiDocument;
        mMainFragment = mainFragment;
        mSelectedFile = selectedFile;
    }


    @Override
    protected void setRestRequestHeaderFields(HttpURLConnection httpURLConnection) {
        super.setRestRequestHeaderFields(httpURLConnection);
        // HttpURLConnection allows writing a request body only after setDoOutput(true).
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + mBoundary);
    }

    @Override
    protected void writeDataToOutputStream(OutputStream outputStream) throws IOException {
        if (mPayload instanceof File) {
            // Upload the file
            outputStream.write((TWO_HYPHENS + mBoundary + LINE_FEED).getBytes(StandardCharsets.UTF_8));
            // The first part, named "reference", carries the file name as a plain value. As in
            // every part, a blank line separates its headers from its content.
            outputStream.write(("Content-Disposition: form-data; name=\"reference\"" + LINE_FEED).getBytes(StandardCharsets.UTF_8));
            outputStream.write((LINE_FEED).getBytes(StandardCharsets.UTF_8));
            outputStream.write(mFileName.getBytes(StandardCharsets.UTF_8));
            outputStream.write((LINE_FEED).getBytes(StandardCharsets.UTF_8));

            outputStream.write((TWO_HYPHENS + mBoundary + LINE_FEED).getBytes(StandardCharsets.UTF_8));
            outputStream.write(("Content-Disposition: form-data; name=\"document\";filename=\"" + mFileName + "\"" + LINE_FEED).getBytes(StandardCharsets.UTF_8));
            // The content type is guessed from the file name's extension; for example, a name
            // ending in .png maps to image/png.
            outputStream.write(("Content-Type: " + URLConnection.guessContentTypeFromName(mFileName) + LINE_FEED).getBytes(StandardCharsets.UTF_8));
            outputStream.write(("Content-Transfer-Encoding: binary" + LINE_FEED).getBytes(StandardCharsets.UTF_8));
            outputStream.write((LINE_FEED).getBytes(StandardCharsets.UTF_8));

            // Stream content
            FileInputStream inputStream = new FileInputStream((File) mPayload);
            try {
                // The file is copied in chunks of ONE_MB bytes until read returns -1. Only the
                // bytesRead prefix of each chunk is written, because a read can fill less than the
                // whole buffer.
                byte buffer[] = new byte[DocumentMetaDataCommand.ONE_MB];
                for (int bytesRead = inputStream.read(buffer); bytesRead != -1; bytesRead = inputStream.read(buffer)) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } finally {
                // The input file is closed in finally, so it is released even if writing to the
                // connection throws.
                inputStream.close();
            }

            outputStream.write((LINE_FEED).getBytes(StandardCharsets.UTF_8));
            // The final delimiter ends with two extra hyphens, which marks the end of the
            // multipart body.
            outputStream.write((TWO_HYPHENS + mBoundary + TWO_HYPHENS + LINE_FEED).getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public void handleErrorInUI() {
        // A response code above 1 shows the error and drops the cached copy of the file. Codes of
        // 1 or less keep the cached copy and start a new StartDocumentUploadCommand chain for the
        // main fragment.
        if (mResponseCode > 1) {
            super.handleErrorInUI();
            FileUploadCacheController.getInstance().removeFileFromCache(mContext, mFolderName);
        } else {
            CommandLogicController.getINSTANCE().createCommandChain(mRetainedFragment, new StartDocumentUploadCommand(mMainFragment));
        }
    }

    @Override
    protected boolean handleResultInUI() {
        final String finalSavedPks;
        // finalSavedPks holds the stored pks before this upload's pk is appended; the anonymous
        // notification class below needs this fixed copy.
        String savedPks = PersistenceLogicController.getString(mContext, "created_document_pks", "");
        finalSavedPks = savedPks;
        // The cached copy is removed on every success, in both modes.
        FileUploadCacheController.getInstance().removeFileFromCache(mContext, mFolderName);
        if (mIsMultiDocument) {
            // The pks build up across uploads; for example, "" becomes "A", and a later upload
            // turns "A" into "A;;B".
            if (savedPks.length() == 0) {
                savedPks = mResultParcelable.documentPk;
            } else {
                savedPks = savedPks + ";;" + mResultParcelable.documentPk;
            }
            PersistenceLogicController.persistString(mContext, "created_document_pks", savedPks);
        } else {
            // Searches every level of every container for the level whose tag equals the selected
            // file's tag. The inner break ends only the inner loop, so if several containers hold
            // a match, the last one found wins.
            if (mSelectedFile != null && mRetainedFragment.getTargetFragment() != null) {
                CursorMainFragment mainFragment = (CursorMainFragment) mRetainedFragment.getTargetFragment();
                List<LevelContainerFragment> levelContainerFragments = mainFragment.mLevelContainerPagerAdapter.mFragments;
                AbstractLevelFragment targetLevelFragment = null;
                for (LevelContainerFragment levelContainerFragment : levelContainerFragments) {
                    for (AbstractLevelFragment level : levelContainerFragment.mLevelPagerAdapter.mFragments) {
                        String testTag = level.getTag();
                        if (testTag != null && testTag.equals(mSelectedFile.tag)) {
                            targetLevelFragment = level;
                            break;
                        }
                    }
                }
                // Only a matching workspace list level is refreshed; any other level type, or no
                // match, is left alone.
                if (targetLevelFragment instanceof WorkSpaceListLevelFragment) {
                    ((WorkSpaceListLevelFragment) targetLevelFragment).onRefresh();
                }
            }
            // The notification is sent with INFO status and marked as a user change.
            ValidVO vo = new ValidVO();
            vo.mIsUserChange = true;
            vo.status = ValidVO.STATUS.INFO;
            DefaultObservable.getInstance()
                    .handleNotificationMessage(new NotificationMessageEvent(vo, new DocumentUploadFinishNotificationMessage(mContext.getResources().getString(R.string.fileUpload_finished_title), mContext.getResources().getString(R.string.fileUpload_finished_message), "documentUploadFinished") {
                        @Override
                        public void messageSelected(NotificationMessageListAdapter adapter) {
                            CommandLogicController.getINSTANCE().createCommandChain(mRetainedFragment, new CloseDocumentUploadFinishedNotificationCommand());
                            // Selecting the notification closes it and then opens the documents
                            // that were collected before this upload together with this one.
                            handleResult(finalSavedPks);
                        }
                    }, mFragmentTag, "", true));
        }

        return super.handleResultInUI();
    }

    /**
     * Builds the pk list by splitting the saved string on ";;", clearing the persisted value, and
     * appending this upload's pk. For example, "A;;B" plus C gives [A, B, C] and a multi-document
     * list, while "" gives only [C], which counts as a single document.
     */
    private void handleResult(String savedPks) {

        final ArrayList<String> pks = new ArrayList<>();
        if (savedPks.length() != 0) {
            PersistenceLogicController.persistString(mContext, "created_document_pks", "");
            String[] split = savedPks.split(";;");
            List<String> strings = Arrays.asList(split);
            pks.addAll(strings);
        }
        pks.add(mResultParcelable.documentPk);
        SingleEntryWorkSpaceResolverParcelable singleEntryWorkSpaceResolverParcelable = new SingleEntryWorkSpaceResolverParcelable();
        // The entity metadata for "Document" supplies the display name used as the title of the
        // opened level.
        EntityMetaDataParcelable metaData = EntityMetaDataLogicController.resolveEntityMetaData(mRetainedFragment, "Document");
        singleEntryWorkSpaceResolverParcelable.mEntity = "Document";
        singleEntryWorkSpaceResolverParcelable.mPks = pks;


        boolean isSingleDocument = false;
        if (pks.size() == 1) {
            isSingleDocument = true;
        }

        // The list level is opened through the command controller of the main fragment's retained
        // fragment, with the single-document flag derived above.
        mMainFragment.mRetainedFragment.getCommandLogicController().createCommandChain(mMainFragment.mRetainedFragment, new OpenWorkSpaceListLevelContainerCommand(singleEntryWorkSpaceResolverParcelable.mEntity, metaData.displayName, 0, isSingleDocument, singleEntryWorkSpaceResolverParcelable, null, mMainFragment));
    }
}
