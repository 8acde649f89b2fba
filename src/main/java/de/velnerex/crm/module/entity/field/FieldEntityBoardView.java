/*
 * Shows a read-only row that links to an entity board and, when it is tapped without drifting,
 * publishes an event that opens that board. getFieldView builds a ConstraintLayout from left to
 * right: a disabled grey title box, a board icon, and a link text showing the display name.
 * onInterceptTouchEvent records where a touch goes down and flags movement past a threshold. On
 * release without such movement it hides the keyboard and sends an EntityBoardEvent carrying the
 * display name, board IDs and fragment tag. Only the constructor that takes a display name and
 * board IDs sets them.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.Objects;

public class FieldEntityBoardView
   extends AbstractFieldView<AttributeValueDataDimensionParcelable>
{
   /**
    * Despite its name, this holds pixels, converted from 20 dp. Field initializers run after the
    * super constructor, so getContext already returns the context here.
    */
   private final float MOVE_THRESHOLD_DP = Utilities.dp2px( getContext(), 20 );
   /**
    * Only the display-name constructor sets this. Otherwise it stays null, and getFieldView then
    * throws from requireNonNull.
    */
   private String mDisplayName;
   private ArrayList<String> mBoardIDs;
   /**
    * Reset on every ACTION_DOWN and set once movement passes the threshold; it decides whether a
    * release counts as a tap.
    */
   private boolean mMoveOccured;
   private float mDownPosX;
   private float mDownPosY;
   
   /**
    * The XML-style constructors leave mDisplayName and mBoardIDs null.
    */
   public FieldEntityBoardView( Context context, AttributeSet attrs )
   {
      super( context, attrs );
   }
   
   /**
    * Keeps the given list reference rather than a copy.
    */
   public FieldEntityBoardView( Context context, String dashboardDisplayName, ArrayList<String> boardIDs )
   {
      super( context );
      mDisplayName = dashboardDisplayName;
      mBoardIDs = boardIDs;
   }
   
   public FieldEntityBoardView( Context context, AttributeSet attrs, int defStyleAttr )
   {
      super( context, attrs, defStyleAttr );
   }
   
   @Override
   protected View getFieldView( int index )
   {
      // ConstraintSet connections refer to views by id, so each child and the container get an id
      // built from a key that includes the index.
      ConstraintLayout constraintLayout = new ConstraintLayout( getContext() );
      constraintLayout.setId( Utilities.generateViewId( "constraintLayout" + index ) );
      
      AppCompatEditText fieldTitleView = new AppCompatEditText( getContext() );
      
      // The title is an EditText that is disabled, not focusable and of input type TYPE_NULL, so
      // it only displays text while its background is tinted grey.
      fieldTitleView.setEnabled( false );
      fieldTitleView.setFocusable( false );
      fieldTitleView.setFocusableInTouchMode( false );
      fieldTitleView.setInputType( InputType.TYPE_NULL );
      fieldTitleView.setSingleLine( true );
      fieldTitleView.setEllipsize( TextUtils.TruncateAt.END );
      fieldTitleView.setGravity( Gravity.BOTTOM );
      
      fieldTitleView.setTextAppearance( getContext(), android.R.style.TextAppearance_Small );
      fieldTitleView.setBackgroundTintList( ContextCompat.getColorStateList( getContext(), R.color.color_grey ) );
      fieldTitleView.setTextColor( ContextCompat.getColor( getContext(), R.color.color_grey ) );
      
      fieldTitleView.setId( Utilities.generateViewId( "fieldTitleView" + index ) );
      
      fieldTitleView.setText( "Infoboard" );
      
      // The title has a fixed width of 132 dp, and its height comes from getViewHeight for this
      // index, like the other two children.
      ConstraintLayout.LayoutParams fieldTitleViewLayoutParams = new ConstraintLayout.LayoutParams
         ( Utilities.dp2px( getContext(), 132 ), AbstractFieldView.getViewHeight( getContext(), index ) );
      fieldTitleView.setLayoutParams( fieldTitleViewLayoutParams );
      
      constraintLayout.addView( fieldTitleView, fieldTitleViewLayoutParams );
      
      // Each child gets its own ConstraintSet, cloned after that child is added, so the clone
      // already contains the child it constrains.
      ConstraintSet fieldTitleSet = new ConstraintSet();
      fieldTitleSet.clone( constraintLayout );
      fieldTitleSet.connect( fieldTitleView.getId(), ConstraintSet.LEFT, constraintLayout.getId(), ConstraintSet.LEFT, Utilities.dp2px
         ( getContext(), 0 ) );
      fieldTitleSet.connect( fieldTitleView.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0 );
      
      fieldTitleSet.applyTo( constraintLayout );
      
      ImageView fieldImageView = new ImageView( getContext() );
      fieldImageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
      fieldImageView.setClickable( true );
      fieldImageView.setFocusable( false );
      fieldImageView.setFocusableInTouchMode( false );
      fieldImageView.setId( Utilities.generateViewId( "fieldImageView" + index ) );
      ConstraintLayout.LayoutParams fieldImageViewLayoutParams = new ConstraintLayout.LayoutParams
         ( Utilities.dp2px( getContext(), 40 ), AbstractFieldView.getViewHeight( getContext(), index ) );
      fieldImageView.setLayoutParams( fieldImageViewLayoutParams );
      
      fieldImageView.setImageDrawable( ContextCompat.getDrawable( getContext(), R.drawable.ic_entity_board ) );
      
      constraintLayout.addView( fieldImageView, fieldImageViewLayoutParams );
      
      ConstraintSet fieldImageSet = new ConstraintSet();
      fieldImageSet.clone( constraintLayout );
      // The icon sits directly right of the title, and pinning both its top and bottom to the
      // container centres it vertically in the row.
      fieldImageSet.connect
         ( fieldImageView.getId(), ConstraintSet.LEFT, fieldTitleView.getId(), ConstraintSet.RIGHT, Utilities.dp2px( getContext(), 0 ) );
      fieldImageSet.connect( fieldImageView.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0 );
      fieldImageSet.connect( fieldImageView.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0 );
      fieldImageSet.applyTo( constraintLayout );
      
      TextView fieldLinkView = new TextView( getContext() );
      fieldLinkView.setFocusable( false );
      fieldLinkView.setClickable( true );
      fieldLinkView.setFocusableInTouchMode( false );
      fieldLinkView.setTextAppearance( getContext(), android.R.style.TextAppearance_Small );
      fieldLinkView.setTextColor( this.getResources().getColor( R.color.color_indigo_400 ) );
      fieldLinkView.setGravity( Gravity.CENTER_VERTICAL );
      fieldLinkView.setSingleLine();
      fieldLinkView.setEllipsize( TextUtils.TruncateAt.END );
      fieldLinkView.setId( Utilities.generateViewId( "fieldTextView" + index ) );
      
      ConstraintLayout.LayoutParams fieldLinkViewLayoutParams = new ConstraintLayout.LayoutParams
         ( ConstraintLayout.LayoutParams.WRAP_CONTENT, AbstractFieldView.getViewHeight( getContext(), index ) );
      fieldLinkView.setLayoutParams( fieldLinkViewLayoutParams );
      // requireNonNull throws a NullPointerException here when the view was built without a
      // display name.
      fieldLinkView.setText( Utilities.text2Html( Objects.requireNonNull( Objects.requireNonNull( mDisplayName ) ) ) );
      constraintLayout.addView( fieldLinkView, fieldLinkViewLayoutParams );
      
      ConstraintSet fieldLinkSet = new ConstraintSet();
      fieldLinkSet.clone( constraintLayout );
      // The link starts 8 dp right of the icon and only wraps its content in width, with
      // ellipsizing for long names.
      fieldLinkSet.connect
         ( fieldLinkView.getId(), ConstraintSet.LEFT, fieldImageView.getId(), ConstraintSet.RIGHT, Utilities.dp2px( getContext(), 8 ) );
      fieldLinkSet.connect( fieldLinkView.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0 );
      fieldLinkSet.applyTo( constraintLayout );
      
      // The container fills its parent, and its children keep the fixed sizes set above.
      ConstraintLayout.LayoutParams constraintLayoutLayoutParams = new ConstraintLayout.LayoutParams
         ( ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT );
      
      constraintLayout.setLayoutParams( constraintLayoutLayoutParams );
      
      return constraintLayout;
   }
   
   @Override
   public void init( String name )
   {
      super.init( name );
   }
   
   @Override
   public AttributeMetaDataParcelable getAttributeProperties()
   {
      return mAttributeProperties;
   }
   
   @Override
   public void setValue( AttributeValueDataDimensionParcelable value, FieldChangeReason reason )
   {
      // isReadOnly receives false here, where FieldDecimalView passes whether the entry is new.
      // The editable state is set before delegating to the superclass.
      setEditable( !mAttributeProperties.isReadOnly( false ) );
      
      super.setValue( value, reason );
   }
   
   @Override
   public boolean onInterceptTouchEvent( MotionEvent event )
   {
      // getAction is compared without masking, so pointer actions with an index encoded in them
      // match none of these cases.
      switch( event.getAction() )
      {
      case MotionEvent.ACTION_DOWN:
         mMoveOccured = false;
         mDownPosX = event.getX();
         mDownPosY = event.getY();
         break;
      case MotionEvent.ACTION_MOVE:
         // Each axis is checked on its own rather than by distance. At density 2 the threshold is
         // 40 px, so a drag of 30 px sideways and 50 px down sets the flag because of the vertical
         // axis.
         if( Math.abs( event.getX() - mDownPosX ) > MOVE_THRESHOLD_DP || (
            Math.abs( event.getY() - mDownPosY ) > MOVE_THRESHOLD_DP ) )
         {
            mMoveOccured = true;
         }
         break;
      case MotionEvent.ACTION_UP:
         // A release after no movement past the threshold counts as a tap and opens the board.
         if( !mMoveOccured )
         {
            Utilities.hideKeyBoardFrom( getContext(), getRootView() );
            
            // Load DashBoard
            DefaultObservable.getInstance().handleOpenEntityBoard
               ( new EntityBoardEvent( this, mDisplayName, mBoardIDs, mWorkSpaceTableModel.fragmentTag ) );
         }
         break;
      }
      // This method only observes the gesture and leaves the decision to intercept to the
      // superclass.
      return super.onInterceptTouchEvent( event );
   }
}
