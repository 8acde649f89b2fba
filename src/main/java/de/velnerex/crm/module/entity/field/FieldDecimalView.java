/*
 * Turns the text of a decimal field into a double-valued attribute value and checks that value
 * against the attribute's bounds. convertValueToNumber builds a new value object carrying the
 * readable and writable flags and then parses the text. verifyNumberValidation compares the parsed
 * double with the attribute's maximum and minimum and adds at most one message.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDoubleParcelable;
import de.velnerex.crm.util.Utilities;

import java.text.DecimalFormat;
import java.text.ParseException;

public class FieldDecimalView
   extends AbstractFieldDecimalView<AttributeValueDoubleParcelable>
{
   public FieldDecimalView( Context context, AttributeSet attrs )
   {
      super( context, attrs );
   }
   
   public FieldDecimalView( Context context )
   {
      super( context );
   }
   
   public FieldDecimalView( Context context, AttributeSet attrs, int defStyleAttr )
   {
      super( context, attrs, defStyleAttr );
   }
   
   @Override
   protected AttributeValueDoubleParcelable convertValueToNumber( String currentText )
   {
      AttributeValueDoubleParcelable value = new AttributeValueDoubleParcelable();
      value.readable = mAttributeProperties.readable;
      // Writability depends on whether the current workspace entry is new, because that result is
      // what isReadOnly receives.
      value.writable = !mAttributeProperties.isReadOnly( AttributeContainerLogicController
                                                            .isNewEntry( mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry ) );
      // A lone "-" is handled like empty text, so it yields a null value instead of a parse error.
      if( Utilities.isEmpty( currentText ) || currentText.equals( "-" ) )
      {
         value.value = null;
         return value;
      }
      
      // DecimalFormat uses the default locale, so in a locale with a decimal comma "1,5" parses to
      // 1.5. If parsing fails, the error is only logged and the value field is left unassigned.
      DecimalFormat formatter = new DecimalFormat();
      try
      {
         // parse can return a Long for whole numbers, so doubleValue turns "12" into 12.0.
         value.value = formatter.parse( currentText ).doubleValue();
      }
      catch( ParseException e )
      {
         Log.e( this.getClass().getName(), "Error while trying to parse " + currentText + " to double!", e );
      }
      
      return value;
   }
   
   @Override
   protected void verifyNumberValidation( ValidVO valid, AttributeValueDoubleParcelable number )
   {
      // The maximum is checked first and the minimum only if the maximum passes. With minimum 0,
      // maximum 10 and value 12, only the maximum message is created.
      if( Double.valueOf( getAttributeProperties().maximum ) < number.value )
      {
         createPassMaximumMessage( valid );
         
      }
      else if( Double.valueOf( getAttributeProperties().minimum ) > number.value )
      {
         createPassMinimumMessage( valid );
      }
   }
}
