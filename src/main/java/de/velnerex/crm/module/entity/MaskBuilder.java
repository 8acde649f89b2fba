/*
 * Builds an entity's edit form at runtime by parsing a stored mask definition and adding a title
 * view plus one view per visible field to a ConstraintLayout. generateMask parses the mask and
 * walks the groups of its first tab. Each group is laid out either side by side, split by
 * percentage guidelines, or with its columns stacked one after another, and each column stacks its
 * fields under its title. Guidelines, titles and fields are found again by ids rebuilt from
 * strings, so the same string must always give the same id. A static field holds the anchor shared
 * by all columns of the group being built, and the id returned for each group anchors the next
 * one.
 */
package de.velnerex.crm.module.entity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.cache.PropertyType;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.entity.field.FieldBigDecimalView;
import de.velnerex.crm.module.entity.field.FieldBooleanView;
import de.velnerex.crm.module.entity.field.FieldDecimalView;
import de.velnerex.crm.module.entity.field.FieldEntityBoardView;
import de.velnerex.crm.module.entity.field.FieldHtmlView;
import de.velnerex.crm.module.entity.field.FieldImageView;
import de.velnerex.crm.module.entity.field.FieldIntegerView;
import de.velnerex.crm.module.entity.field.FieldLocationView;
import de.velnerex.crm.module.entity.field.FieldLongView;
import de.velnerex.crm.module.entity.field.FieldMailView;
import de.velnerex.crm.module.entity.field.FieldMarkLocationView;
import de.velnerex.crm.module.entity.field.FieldMemoView;
import de.velnerex.crm.module.entity.field.FieldPasswordView;
import de.velnerex.crm.module.entity.field.FieldPhoneView;
import de.velnerex.crm.module.entity.field.FieldSplittedDateTimeView;
import de.velnerex.crm.module.entity.field.FieldSplittedLookupView;
import de.velnerex.crm.module.entity.field.FieldTextView;
import de.velnerex.crm.module.entity.field.FieldUrlView;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.mask.AppMaskColumnParcelable;
import de.velnerex.crm.module.session.parcelable.mask.AppMaskFieldParcelable;
import de.velnerex.crm.module.session.parcelable.mask.AppMaskGroupParcelable;
import de.velnerex.crm.module.session.parcelable.mask.AppMaskParcelable;
import de.velnerex.crm.module.session.parcelable.mask.AppMaskTabParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.module.session.parcelable.metadata.FieldType;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import static androidx.constraintlayout.widget.ConstraintSet.BOTTOM;
import static androidx.constraintlayout.widget.ConstraintSet.END;
import static androidx.constraintlayout.widget.ConstraintSet.START;
import static androidx.constraintlayout.widget.ConstraintSet.TOP;
import static de.velnerex.crm.util.Utilities.dp2px;
import static de.velnerex.crm.util.Utilities.generateViewId;
import static de.velnerex.crm.util.Utilities.isEmpty;
import static de.velnerex.crm.util.Utilities.isTablet;

class MaskBuilder {

    /**
     * Anchor for every column title of the current group in side-by-side layout. It is reset to -1
     * at the start of each group and set by the first column that builds a title, so later columns
     * line up under the same view instead of under their neighbour. Being static, it is shared by
     * every call.
     */
    private static int mIdForColumnTopView;

    /**
     * Returns the raw mask string after adding its views to the container, or null when the entity
     * has no mask, in which case nothing is added. The context must be a CursorMainActivity
     * holding the fragment tagged below, since both are cast and looked up without checks.
     * isBackupMask is passed on to choose which mask of the entity metadata is read.
     */
    public static String generateMask(ConstraintLayout container,
                                      Context context,
                                      WorkSpaceTableModelParcelable model,
                                      boolean isBackupMask) {
        // Id of the view the next group is placed under. It stays 0 until a group returns a
        // non-zero id, and the first group's side-by-side titles ignore it because they attach to
        // the container top.
        int topChildId = 0;

        RetainedFragment retainedFragment = (RetainedFragment) ((CursorMainActivity) context).getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");

        // Metadata for every attribute of the entity. Each field looks up its entry by attribute
        // id, and createFieldView writes mask values into the entries it is given.
        ArrayList<AttributeMetaDataParcelable> attributeMetaData = AttributeMetaDataLogicController.resolveAttributeMetaDataListFor(model.entity);
        // find mask string
        String maskStr = EntityMetaDataLogicController.resolveMask(isBackupMask,
                EntityMetaDataLogicController.resolveEntityMetaData(retainedFragment, model.entity));

        // mask ?
        if (isEmpty(maskStr)) {
            return null;
        }

        // mask
        AppMaskParcelable mask = ObjectMapperHelper.INSTANCE.getMappedParcelable(maskStr, AppMaskParcelable.class);

        // tabs
        AppMaskTabParcelable tab = mask.tabs.get(0);

        // get all rule fields
        List<String> ruleFields = mask.getRuleFields();

        // groups
        int groupIdx = 0;
        // Only the first tab's groups are built. groupIdx goes into every guideline and title id
        // string, so those ids stay distinct between groups.
        for (AppMaskGroupParcelable group : tab.groups) {

            int result = generateGroupViewLayout(model, container, group, context, attributeMetaData, groupIdx, topChildId, ruleFields);

            // this is the baseline for the next view in mask, if there are more than 1 view in the group
            if (result != 0) {
                // A group with no visible fields returns 0 and keeps the previous anchor, so the
                // next group stacks under the last group that drew something.
                topChildId = result;
            }

            groupIdx++;
        }

        return maskStr;
    }

    /**
     * Lays out one group and returns the id the next group hangs below. In side-by-side mode this
     * is the last field of the column with the largest summed heightFactor; in vertical mode it is
     * the id returned for the last column built. It returns 0 when every column is empty after
     * visibility filtering.
     */
    private static int generateGroupViewLayout(WorkSpaceTableModelParcelable model,
                                               ConstraintLayout container,
                                               AppMaskGroupParcelable group,
                                               Context context,
                                               ArrayList<AttributeMetaDataParcelable> attributeMetaData,
                                               int groupIdx,
                                               int topChildId,
                                               List<String> ruleFields) {

        int viewIdToBeUsedAsTopViewInGroup = 0;

        // True only on phones where at least one column carries a verticalPos, so tablets always
        // get side-by-side columns.
        boolean sortInVerticalOrder = shouldSortColumnsVerticallyIn(group, context);

        if (sortInVerticalOrder) {
            // Reorders group.columns in place on the mask object, so colIdx below follows the
            // sorted order.
            doSortColumnsVerticallyIn(group);
        } else {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(container);

            int colIdx = 0;
            float percentOfGuideLine = 0;
            int numCols = group.columns.size();
            // Guideline positions are cumulative. With widths 0.3, 0.3 and 0.4, columns 0 and 1
            // get guidelines at 0.3 and 0.6, and the last column, having none, runs to the
            // container end. A column of width 0 gets no guideline, which is why the lookups later
            // fall back to earlier ones.
            for (; colIdx < numCols; colIdx++) {
                // generate for the columns that have a width greater than 0, but not for the last column
                if (group.columns.get(colIdx).width > 0 && colIdx != numCols - 1) {
                    // The groupIdx_colIdx_guideline string is how the column code finds this
                    // guideline again.
                    int guidelineId = Utilities.generateViewId(groupIdx + "_" + colIdx + "_guideline");
                    constraintSet.create(guidelineId, ConstraintSet.VERTICAL_GUIDELINE);
                    percentOfGuideLine += group.columns.get(colIdx).width;
                    constraintSet.setGuidelinePercent(guidelineId, percentOfGuideLine);
                }
            }
            // Applied before any column is built, because the column code looks these guidelines
            // up by id in the container.
            constraintSet.applyTo(container);
        }

        // Starts below any real sum, so the first column with fields always becomes the anchor
        // candidate, even with a sum of 0. Ties keep the earlier column because the comparison is
        // strict.
        int highestVisibleHeight = -1;

        // Reset so that the first column built in this group captures the previous group's anchor
        // in generateColumnViewLayout.
        mIdForColumnTopView = -1;
        int currTopChildId = topChildId;
        int topViewId;
        int colIdx = 0;
        for (AppMaskColumnParcelable column : group.columns) {

            // generate views for each column
            List<AppMaskFieldParcelable> fields = getColumnFields(model, column);
            if (fields == null || fields.size() == 0) {
                // Empty columns are skipped but still advance colIdx, because guideline and title
                // ids are keyed on the column's position in the group.
                colIdx++;
                continue;
            }

            // currTopChildId is the previous group's anchor for the first column built, and
            // afterwards the id returned by the previous column. Only vertical mode attaches
            // titles to it directly.
            topViewId = generateColumnViewLayout(model, container, column, sortInVerticalOrder, context, attributeMetaData, groupIdx, colIdx, group.columns.size(), currTopChildId, ruleFields, fields);

            // resolve column view id that will be used as the baseline for the next components in the group
            if (!sortInVerticalOrder) {
                int visibleHeight = 0;
                for (AppMaskFieldParcelable visibleField : fields) {
                    // Only visible fields are summed, so hidden fields do not make a column count
                    // as taller.
                    visibleHeight += visibleField.heightFactor;
                }
                // resolve top view from column that has the highest height
                if (visibleHeight > highestVisibleHeight) {
                    highestVisibleHeight = visibleHeight;
                    // In side-by-side layout the next group goes below the tallest column,
                    // measured by the sum of its visible fields' heightFactor. This id is rebuilt from the
                    // attribute name in the same way that createFieldView assigns it, so the two
                    // must stay in sync.
                    viewIdToBeUsedAsTopViewInGroup = resolveIdOfLastFieldInCol(fields);// returns the id of the last view in column
                }
            } else {
                // Stacked columns put the last one built lowest, so its returned id anchors the
                // next group.
                viewIdToBeUsedAsTopViewInGroup = topViewId;// returns the id of the last view in column
            }

            // currTopChildId will always be the same
            // as the last view in the previous column
            currTopChildId = topViewId;

            colIdx++;
        }

        return viewIdToBeUsedAsTopViewInGroup;
    }

    /**
     * Adds the column's title and its field views and returns an id for the caller. That id is the
     * last field when stacking vertically or in the last column, and otherwise the title. If the
     * last field never gets a view, the last view placed is returned. Fields are matched to
     * metadata, wrapped in views with padding, and chained for forward focus.
     */
    private static int generateColumnViewLayout(WorkSpaceTableModelParcelable model,
                                                ConstraintLayout container,
                                                AppMaskColumnParcelable column,
                                                boolean sortInVerticalOrder,
                                                Context context,
                                                ArrayList<AttributeMetaDataParcelable> attributeMetaData,
                                                int groupIdx,
                                                int colIdx,
                                                int numCols,
                                                int topViewId,
                                                List<String> ruleFields,
                                                List<AppMaskFieldParcelable> fields) {

        TextView titleView = new TextView(context);
        // The id combines title text, group index and column index, so equal titles in different
        // columns or groups still get distinct ids.
        titleView.setId(generateViewId(column.title + groupIdx + "_" + colIdx + "_title"));
        titleView.setTextAppearance(context, android.R.style.TextAppearance_Small);
        int dp4 = dp2px(context, 4);
        int dp8 = dp2px(context, 8);
        int dp16 = dp2px(context, 16);
        titleView.setPadding(dp8, dp16, dp8, dp8);
        titleView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_grey_100));
        titleView.setText(column.title);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

        // Added before cloning, so the cloned set includes this view and keeps the constraints of
        // every view already placed when applyTo writes it back.
        container.addView(titleView);

        ConstraintSet titleViewConstraintSet = new ConstraintSet();
        titleViewConstraintSet.clone(container);
        if (!sortInVerticalOrder) {
            // first group view ?
            if (groupIdx == 0) {
                // In the first group titles start at the container top and topViewId is ignored.
                titleViewConstraintSet.connect(titleView.getId(), TOP, container.getId(), TOP);

                // other groups
            } else {
                if (mIdForColumnTopView == -1) {
                    // Only the first column built in the group stores topViewId, the previous
                    // group's anchor. Later columns reuse it, so all titles of the group start on
                    // one line.
                    mIdForColumnTopView = topViewId;
                }
                titleViewConstraintSet.connect(titleView.getId(), TOP, mIdForColumnTopView, BOTTOM);
            }

            // first col ?
            if (colIdx == 0) {
                // Column 0 spans from the container start to its own guideline. When it has none,
                // because its width is 0 or it is the only column, it spans the full width.
                titleViewConstraintSet.connect(titleView.getId(), START, container.getId(), START);
                View leftGuidelineView = container.findViewById(generateViewId(groupIdx + "_" + colIdx + "_guideline"));
                // if left guideline is not null, title end is connected to that left guideline
                if (leftGuidelineView != null) {
                    titleViewConstraintSet.connect(titleView.getId(), END, leftGuidelineView.getId(), START);
                } else {
                    titleViewConstraintSet.connect(titleView.getId(), END, container.getId(), END);
                }
                // other cols
            } else {
                // Every column after the first is placed against the guideline of the column
                // before it, named by group and column index. Such a guideline exists only if the
                // earlier column's width is above 0, so for a zero-width earlier column the nearest
                // earlier guideline, or the container start, is used instead.
                View rightGuidelineViewOfPreviousCol = container.findViewById(generateViewId(groupIdx + "_" + (colIdx - 1) + "_guideline"));
                // Example: for column 2 whose predecessor has width 0, no guideline for column 1
                // exists, so resolveGuidelineIdAtOrBefore tries column 0's guideline and then the
                // container.
                titleViewConstraintSet.connect(titleView.getId(), START, rightGuidelineViewOfPreviousCol != null ? rightGuidelineViewOfPreviousCol.getId() : resolveGuidelineIdAtOrBefore(container, groupIdx, colIdx - 2), START);

                // last column ?
                if (colIdx == numCols - 1) {
                    titleViewConstraintSet.connect(titleView.getId(), END, container.getId(), END);
                    // other cols
                } else {
                    View rightGuidelineViewOfCurrentCol = container.findViewById(generateViewId(groupIdx + "_" + colIdx + "_guideline"));
                    // A middle column with width 0 has no guideline of its own, so its end falls
                    // back to the nearest guideline at or before the previous column.
                    titleViewConstraintSet.connect(titleView.getId(), END, rightGuidelineViewOfCurrentCol != null ? rightGuidelineViewOfCurrentCol.getId() : resolveGuidelineIdAtOrBefore(container, groupIdx, colIdx - 1), START);
                }
            }

            // use vertical order
        } else {
            // Only the very first column of the first group touches the container top. Every other
            // title sits under the view returned for the previous column or group.
            if (groupIdx == 0) {
                if (colIdx == 0) {
                    titleViewConstraintSet.connect(titleView.getId(), TOP, container.getId(), TOP);
                } else {
                    titleViewConstraintSet.connect(titleView.getId(), TOP, topViewId, BOTTOM);
                }

            } else {
                titleViewConstraintSet.connect(titleView.getId(), TOP, topViewId, BOTTOM);
            }
            titleViewConstraintSet.connect(titleView.getId(), START, container.getId(), START);
            titleViewConstraintSet.connect(titleView.getId(), END, container.getId(), END);
        }

        // An untitled column on a phone with a verticalPos gets height 0, which ConstraintSet
        // treats as match-constraint, instead of wrapping its empty text.
        int constraintHeight = (isEmpty(column.title) && !isTablet(context) && column.verticalPos != -1) ? 0 : ConstraintSet.WRAP_CONTENT;
        titleViewConstraintSet.constrainHeight(titleView.getId(), constraintHeight);
        // Width 0 lets the title stretch between its start and end anchors.
        titleViewConstraintSet.constrainWidth(titleView.getId(), 0);
        titleViewConstraintSet.applyTo(container);

        // Start of the vertical chain: the first field attaches below the title.
        int prevViewId = titleView.getId();

        if (fields == null || fields.size() == 0) {
            return prevViewId;
        }

        int fieldIdx = 0;
        int numFields = fields.size();
        // Each field scans the metadata for the entry whose id equals its attribute name. It
        // builds one view for the first match and then stops; a field with no matching entry gets
        // no view. Infoboard and Location fields accept the first entry of any kind, so they are
        // built only when the metadata list is not empty.
        for (; fieldIdx < numFields; fieldIdx++) {

            // get the field
            AppMaskFieldParcelable field = fields.get(fieldIdx);

            // traverse through the meta data attributes
            for (AttributeMetaDataParcelable metaDataEntry : attributeMetaData) {

                // skip entries that don't belong to the field
                if (!metaDataEntry.id.equals(field.attributeName) && !isSpecialAppField(field._type)) {
                    continue;
                }

                // use special meta data object that would tell the view to use
                // the field object to resolve all required information
                if (isSpecialAppField(field._type)) {
                    // They get a fresh entry, so createFieldView does not write into the shared
                    // metadata list for them. Location also takes its label from the field title.
                    metaDataEntry = new AttributeMetaDataParcelable();
                    if (field._type.equals("Location")) {
                        metaDataEntry.displayName = field.title;
                    }
                }

                // create the field view
                final View fieldView = createFieldView(context, model, field, metaDataEntry, ruleFields);

                // define padding values
                int paddingLeft = isTablet(context) ? dp16 : dp8;
                // Tablets use 16dp outer and 8dp inner spacing, phones 8dp and 4dp. The first
                // field gets the outer top gap and the last the outer bottom gap, so a middle
                // field on a phone has 4dp above and below.
                int paddingTop = fieldIdx == 0 ? (isTablet(context) ? dp16 : dp8) : (isTablet(context) ? dp8 : dp4);
                // Right padding is added only where the field touches the container end: in every
                // column when stacking, otherwise only in the last column, since inner columns end
                // at a guideline.
                int paddingRight = 0;
                if (sortInVerticalOrder) {
                    paddingRight = isTablet(context) ? dp16 : dp8;
                } else {
                    if (colIdx == numCols - 1) {
                        paddingRight = isTablet(context) ? dp16 : dp8;
                    }
                }
                int paddingBottom = fieldIdx == numFields - 1 ? (isTablet(context) ? dp16 : dp8) : (isTablet(context) ? dp8 : dp4);
                fieldView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                // add field view to container
                container.addView(fieldView);

                ConstraintSet fieldViewConstraintSet = new ConstraintSet();
                fieldViewConstraintSet.clone(container);

                // Each field hangs below the previous one, beginning with the title.
                fieldViewConstraintSet.connect(fieldView.getId(), TOP, prevViewId, BOTTOM);

                if (sortInVerticalOrder) {
                    fieldViewConstraintSet.connect(fieldView.getId(), START, container.getId(), START);
                    fieldViewConstraintSet.connect(fieldView.getId(), END, container.getId(), END);
                } else {
                    // first col ?
                    if (colIdx == 0) {
                        fieldViewConstraintSet.connect(fieldView.getId(), START, container.getId(), START);
                        View leftGuidelineView = container.findViewById(generateViewId(groupIdx + "_" + colIdx + "_guideline"));

                        // if left guideline is not null, label end is connected to that left guideline
                        if (leftGuidelineView != null) {
                            fieldViewConstraintSet.connect(fieldView.getId(), END, leftGuidelineView.getId(), START);
                        } else {
                            fieldViewConstraintSet.connect(fieldView.getId(), END, container.getId(), END);
                        }
                        // other cols, but it has to make sure that there are at least 2
                    } else {
                        if (numCols > 1) {
                            View rightGuidelineViewOfPreviousCol = container.findViewById(generateViewId(groupIdx + "_" + (colIdx - 1) + "_guideline"));
                            fieldViewConstraintSet.connect(fieldView.getId(), START, rightGuidelineViewOfPreviousCol != null ? rightGuidelineViewOfPreviousCol.getId() : resolveGuidelineIdAtOrBefore(container, groupIdx, colIdx - 2), START);

                            // last column ?
                            if (colIdx == numCols - 1) {
                                fieldViewConstraintSet.connect(fieldView.getId(), END, container.getId(), END);
                                // other cols
                            } else {
                                View rightGuidelineViewOfCurrentCol = container.findViewById(generateViewId(groupIdx + "_" + colIdx + "_guideline"));
                                fieldViewConstraintSet.connect(fieldView.getId(), END, rightGuidelineViewOfCurrentCol != null ? rightGuidelineViewOfCurrentCol.getId() : resolveGuidelineIdAtOrBefore(container, groupIdx, colIdx - 1), START);
                            }
                        }
                    }
                }

                // define height and width
                fieldViewConstraintSet.constrainHeight(fieldView.getId(), ConstraintSet.WRAP_CONTENT);
                // Width 0 makes the field fill the space between the same anchors as its column
                // title.
                fieldViewConstraintSet.constrainWidth(fieldView.getId(), 0);

                // apply the constraint set
                fieldViewConstraintSet.applyTo(container);

                // if last field exit...
                if (fieldIdx == numFields - 1) {
                    // one field vertically spanned ?
                    if (sortInVerticalOrder || colIdx == numCols - 1) {
                        // In side-by-side mode only the last column returns its last field and the
                        // others return their title. The caller anchors the group with
                        // resolveIdOfLastFieldInCol either way.
                        return fieldView.getId();
                    }
                    // one field in one col spanned
                    return titleView.getId();
                }

                // assign the views as the source and the destination of focus-change requests,
                // by adding several extra attributes to the corresponding views in the layout.
                int currViewId = fieldView.getId();// destination field
                // Forward focus goes from the previous view to this one, and the first link starts
                // at the title.
                View prevView = container.getViewById(prevViewId);// source field
                if (prevView != null) {
                    prevView.setNextFocusForwardId(currViewId);
                }

                prevViewId = currViewId;

                // Ends the metadata scan once a view is built, so a field yields at most one view
                // even if several entries match.
                break;
            }
        }

        // Reached when the last field found no metadata match. It returns the last view placed, or
        // the title if no field view was placed.
        return prevViewId;
    }

    /**
     * Walks down from colIdx to 0 and returns this group's first guideline that exists, or else
     * the container id. A negative colIdx, such as colIdx - 2 for column 1, skips the loop and
     * yields the container, so the view attaches to the container start.
     */
    private static int resolveGuidelineIdAtOrBefore(ConstraintLayout container, int groupIdx, int colIdx) {
        for (int i = colIdx; i >= 0; i--) {
            View guideline = container.findViewById(generateViewId(groupIdx + "_" + i + "_guideline"));
            if (guideline != null) {
                return guideline.getId();
            }
        }
        return container.getId();
    }

    private static boolean isSpecialAppField(String type) {
        // These mask field kinds are not tied to one attribute, so they bypass the metadata id
        // match.
        return type.equals("Infoboard") || type.equals("Location");
    }

    /**
     * Returns null only when the column has no field list. Otherwise it returns the fields whose
     * VISIBLE property for the model is true, in mask order, possibly none. The Boolean is
     * unboxed, so the property must give a value for every attribute name.
     */
    private static LinkedList<AppMaskFieldParcelable> getColumnFields(WorkSpaceTableModelParcelable model,
                                                                      AppMaskColumnParcelable column) {
        if (column.fields == null) {
            return null;
        }

        LinkedList<AppMaskFieldParcelable> fields = new LinkedList<>();
        for (AppMaskFieldParcelable field : column.fields) {
            // check for visibility for field and whether the field has to be added to the list or not
            Boolean isVisible = PropertyType.VISIBLE.get(model, field.attributeName);
            if (isVisible) {
                fields.add(field);
            }
        }

        return fields;
    }

    /**
     * Chooses the view class from the mask field's type first, then from the special Infoboard and
     * Location kinds, and otherwise from the attribute's metadata type, with a plain text view as
     * the default. FieldType values without a case leave the view null, and null is then returned.
     */
    private static View createFieldView(Context context,
                                        WorkSpaceTableModelParcelable model,
                                        AppMaskFieldParcelable field,
                                        AttributeMetaDataParcelable metaDataEntry,
                                        List<String> ruleFields) {
        IFieldView fieldView = null;

        if (field.type != null && !field.type.equals(FieldType.DEFAULT.name())) {
            switch (FieldType.valueOf(field.type)) {
                case MAIL_FIELD:
                    fieldView = new FieldMailView(context);
                    break;
                case PHONE_FIELD:

                    // When both call permissions are granted but the device reports phone type
                    // NONE, the number is shown as plain text; otherwise the phone view is used.
                    boolean hasPermissionCall = context.getPackageManager().checkPermission("android.permission.CALL_PHONE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED
                            && context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                    boolean hasNoTelephony = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;

                    if (hasPermissionCall && hasNoTelephony) {
                        fieldView = new FieldTextView<>(context);
                    } else {
                        fieldView = new FieldPhoneView(context);
                    }
                    break;
                case URL_FIELD:
                    fieldView = new FieldUrlView(context);
                    break;
                case LOCATION_FIELD:
                    fieldView = new FieldLocationView(context);
                    break;
                case SIGNATURE_FIELD:
                    fieldView = new FieldImageView(context, FieldType.SIGNATURE_FIELD);
                    break;
                case SIGNATURE_TIMESTAMP_FIELD:
                    fieldView = new FieldImageView(context, FieldType.SIGNATURE_TIMESTAMP_FIELD);
                    break;
                default:
                    break;
            }

        } else if (field._type.equals("Infoboard")) {
            fieldView = new FieldEntityBoardView(context, field.title, field.boardIds);

        } else if (field._type.equals("Location")) {
            fieldView = new FieldMarkLocationView(context, field.latField, field.lngField);

        } else {
            // The metadata entry must carry an AttributeType name here, since valueOf throws for
            // any other string.
            switch (AttributeType.valueOf(metaDataEntry._type)) {
                case JCHECK_BOX:
                    fieldView = new FieldBooleanView(context);
                    break;
                case INTEGER_TEXT_FIELD:
                    fieldView = new FieldIntegerView(context);
                    break;
                case LONG_TEXT_FIELD:
                    fieldView = new FieldLongView(context);
                    break;
                case IMAGE_SELECTION_FIELD:
                    // Here field.type is DEFAULT or, for a field sent without one, null; both
                    // give the plain image view.
                    fieldView = new FieldImageView(context, field.type != null ? FieldType.valueOf(field.type) : FieldType.DEFAULT);
                    break;
                case DECIMAL_FIELD:
                    fieldView = new FieldDecimalView(context);
                    break;
                case BIGDECIMAL_FIELD:
                    fieldView = new FieldBigDecimalView(context);
                    break;
                case DATE_TEXT_FIELD:
                case SPLITTED_DATE_TIME_FIELD:
                    fieldView = new FieldSplittedDateTimeView(context);
                    break;
                case PASSWORD_FIELD:
                    fieldView = new FieldPasswordView(context);
                    break;
                case URL_FIELD:
                    fieldView = new FieldUrlView(context);
                    break;
                case HTML_EDITOR:
                    fieldView = new FieldHtmlView(context);
                    break;
                case LOOKUP_FIELD:
                    fieldView = new FieldSplittedLookupView(context);
                    break;
                case EDITOR_PANE:
                    fieldView = new FieldMemoView(context);
                    break;
                default:
                    fieldView = new FieldTextView<>(context);
                    break;
            }
        }

        // update meta data fields so that every entry reflects the mask definition
        if (metaDataEntry != null) {
            // Written into the metadata entry before create, so the view sees the mask's type and
            // height factor. The change stays on the shared entry afterwards.
            metaDataEntry.fieldMaskType = field.type;
            metaDataEntry.fieldHeight = field.heightFactor;
        }

        View parsedView = null;
        if (fieldView != null) {

            // create view
            fieldView.create(metaDataEntry, model, ruleFields);
            parsedView = (View) fieldView;

            // Location fields have no attribute name, so they are tagged with their latitude field
            // instead.
            if (field._type.equals("Location")) {
                parsedView.setTag(field.latField + "_location");
            } else {
                parsedView.setTag(field.attributeName);
            }

            // This id must match what resolveIdOfLastFieldInCol produces for the same attribute
            // name.
            // Location and Infoboard fields have no attribute name, so their own fields tell them apart
            parsedView.setId(generateViewId((field.attributeName != null ? field.attributeName : field.latField + "_" + field.boardIds) + "_view"));
        }

        return parsedView;
    }

    /**
     * Returns true as soon as one column has a verticalPos other than -1 on a non-tablet. On
     * tablets it always returns false.
     */
    private static boolean shouldSortColumnsVerticallyIn(AppMaskGroupParcelable group, Context context) {
        for (AppMaskColumnParcelable column : group.columns) {
            if (!isTablet(context) && column.verticalPos != -1) {
                return true;
            }
        }

        return false;
    }

    private static void doSortColumnsVerticallyIn(AppMaskGroupParcelable group) {
        // order columns by their vertical position
        Collections.sort(group.columns, new Comparator<AppMaskColumnParcelable>() {

            @Override
            public int compare(AppMaskColumnParcelable column1, AppMaskColumnParcelable column2) {
                if (column1.verticalPos > column2.verticalPos) {
                    return 1;
                }
                if (column1.verticalPos < column2.verticalPos) {
                    return -1;
                }

                return 0;
            }
        });
    }

    /**
     * Rebuilds the id that createFieldView gives the last field. For an empty list it returns an
     * id from a random string, which matches no view.
     */
    private static int resolveIdOfLastFieldInCol(List<AppMaskFieldParcelable> fields) {
        if (fields.size() > 0) {
            AppMaskFieldParcelable lastField = fields.get(fields.size() - 1);
            return generateViewId((lastField.attributeName != null ? lastField.attributeName : lastField.latField + "_" + lastField.boardIds) + "_view");
        } else {
            return generateViewId("empty_" + UUID.randomUUID().toString() + "_view");
        }
    }
}
