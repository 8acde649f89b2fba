/*
 * Shows an infoboard for one entity inside a web view level. newInstance packs the board, entity,
 * workspace and title into the fragment arguments. handleWebView then either shows a local offline
 * message or builds board parameters with the stored session token and hands them to
 * InfoboardUtils to load into mWebView. The title also serves as the level's display name, and the
 * JavaScript interface named InfoboardMessage is removed from the web view when its view is
 * destroyed.
 */
package de.velnerex.crm.module.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.module.infoboard.InfoboardUtils;
import de.velnerex.crm.module.session.parcelable.metadata.EntityBoardParamsParcelable;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Utilities;

import java.util.Objects;

public class EntityBoardPageLevelFragment extends AbstractWebViewLevelFragment {
    public static final String ENTITY_PK = "entityPk";
    public static final String ENTITY_NAME = "entityName";
    public static final String WORKSPACE_ID = "workspaceId";
    private static final String BOARD_ID = "boardId";
    private static final String DISPLAY_NAME = "displayName";

    /**
     * The keys written here are the ones handleWebView and getDisplayName read back. The BOARD_ID
     * and DISPLAY_NAME keys are private, so only this factory can set them.
     */
    public static EntityBoardPageLevelFragment newInstance(int index, String title, String entityPk,
                                                           String entityName, String workspaceId, String boardId, int fragmentTagNumber) {
        EntityBoardPageLevelFragment f = new EntityBoardPageLevelFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("fragmentTag", String.valueOf(fragmentTagNumber));
        args.putString(EntityBoardPageLevelFragment.ENTITY_PK, entityPk);
        args.putString(EntityBoardPageLevelFragment.ENTITY_NAME, entityName);
        args.putString(EntityBoardPageLevelFragment.WORKSPACE_ID, workspaceId);
        args.putString(EntityBoardPageLevelFragment.BOARD_ID, boardId);
        args.putString(DISPLAY_NAME, title);

        f.setArguments(args);

        return f;
    }

    @Override
    protected void resolveActionStrategy(View view) {

    }

    @Override
    protected void handleWebView(boolean offlineFlag) {
        if (offlineFlag) {
            mWebViewUrl = ConnectionSettings.getInfoboardOfflineMessage(getResources());
            // The base URL points at the app's bundled assets, so relative references in the
            // offline HTML resolve there.
            mWebView.loadDataWithBaseURL("file:///android_asset/", mWebViewUrl, "text/html", "UTF-8", null);
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // A missing token is passed on as an empty string rather than null.
            String sessionToken = prefs.getString("sessionToken", "");
            EntityBoardParamsParcelable mEntityBoardParamsParcelable = new EntityBoardParamsParcelable(getArguments().getString(BOARD_ID),getArguments().getString(ENTITY_PK),
                    getArguments().getString(ENTITY_NAME), getArguments().getString(WORKSPACE_ID), sessionToken);
            InfoboardUtils.loadInfoboard(getContext(), mEntityBoardParamsParcelable , mWebView, getRetainedVO().mRetainedFragment);
        }
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context,R.drawable.ic_infoboard_cockpit);
    }

    @Override
    public String getDisplayName(Context context) {
        // Throws a NullPointerException if the fragment was created without a title, instead of
        // showing an empty name.
        return Utilities.text2Html(Objects.requireNonNull(Objects.requireNonNull(getArguments().getString(DISPLAY_NAME))));
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.ENTITY;
    }

    @Override
    public int getWebViewResourceID() {
        return R.id.webview_board;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_infoboard;
    }

    @Override
    public void onDestroyView() {
        // Removed before the superclass tears the view down, so the page can no longer reach the
        // InfoboardMessage interface afterward.
        mWebView.removeJavascriptInterface("InfoboardMessage");
        super.onDestroyView();
    }
}
