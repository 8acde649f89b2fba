/*
 * A button-style field for string values that reports its field type as the editor-pane attribute
 * type.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.util.AttributeSet;

import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;

import java.util.Locale;

public class FieldEditorView
   extends FieldButtonView<AttributeValueStringParcelable>
{
   public FieldEditorView( Context context, AttributeSet attrs )
   {
      // The two-argument constructor passes a default style of 0, and the one-argument constructor
      // passes null attributes, so every path reaches the three-argument constructor.
      this( context, attrs, 0 );
   }
   
   public FieldEditorView( Context context )
   {
      this( context, null );
   }
   
   public FieldEditorView( Context context, AttributeSet attrs, int defStyleAttr )
   {
      super( context, attrs, defStyleAttr );
   }
   
   @Override
   public String getFieldType()
   {
      // The enum name is lowercased with the root locale, so EDITOR_PANE becomes "editor_pane".
      return AttributeType.EDITOR_PANE.name().toLowerCase( Locale.ROOT );
   }
}
