/*
 * Displays a string attribute as HTML in a WebView by writing the markup to a cached file and
 * loading that file by its URI. setValue keeps the raw plain text, turns line breaks into <br>,
 * and wraps the result with WebViewHelper.getHtml. It then saves the markup under a path built
 * from the entry and fragment and loads it into memoView before delegating. setBaseValue sends the
 * base value through getHtml the same way.
 */
package de.velnerex.crm.module.entity.field;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.localCache.DocumentCacheController;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.WebViewHelper;

import java.io.File;

public class FieldHtmlView
   extends AbstractDescriptionView<WebView>
{
   private String mUrl;
   private String mPlainText;
   
   public FieldHtmlView( Context context, AttributeSet attrs )
   {
      this( context, attrs, 0 );
   }
   
   public FieldHtmlView( Context context )
   {
      this( context, null );
   }
   
   public FieldHtmlView( Context context, AttributeSet attrs, int defStyleAttr )
   {
      super( context, attrs, defStyleAttr );
   }
   
   @Override
   public WebView getView()
   {
      WebView webView = new WebView( getContext() );
      
      // The context is cast to Activity, so this view must be created with an Activity context or
      // the cast throws.
      return WebViewHelper.initWebView( webView, ((Activity) getContext()), null, false, true );
   }
   
   @Override
   protected DescriptionViewEvent.Kind getKind()
   {
      return DescriptionViewEvent.Kind.HTML;
   }
   
   @Override
   public void setBaseValue( AttributeValueStringParcelable value, FieldChangeReason reason )
   {
      super.setBaseValue( value, reason );
      
      // A null base value is replaced with an empty one, so getHtml always gets a value object.
      if( mBaseValue == null )
      {
         mBaseValue = new AttributeValueStringParcelable();
      }
      mBaseValue.value = WebViewHelper.getHtml( mBaseValue.value, isEditable() );
   }
   
   @Override
   public void setValue( AttributeValueStringParcelable value, FieldChangeReason reason )
   {
      if( value == null )
      {
         value = new AttributeValueStringParcelable();
      }
      
      // mPlainText only changes for empty or non-HTML input; HTML input leaves the earlier plain
      // text in place.
      if( Utilities.isEmpty( value.value ) || !WebViewHelper.isHtml( value.value ) )
      {
         mPlainText = value.value;
         
         if( !Utilities.isEmpty( value.value ) && !WebViewHelper.isHtml( value.value ) )
         {
            // replace every linebreak with an html-<br>
            value.value = value.value.replaceAll( "\\R", "<br>" );
         }
      }
      
      value.value = WebViewHelper.getHtml( value.value, isEditable() );
      
      // The path joins the entry's pk and the fragment tag, and the file name comes from the field
      // name. For example, pk 42, tag "detail" and name "notes" give
      // htmlDocs/42_detail/notes.html.
      final String path =
         "htmlDocs/" + mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry.pk + "_" + mWorkSpaceTableModel.fragmentTag;
      final String fileName = mName + ".html";
      final byte[] data = value.value.getBytes();
      
      File file = DocumentCacheController.getInstance().saveFile( getContext(), path, fileName, data );
      // If saving returns null, mUrl keeps its previous value and the WebView is not reloaded, but
      // the value is still passed to the superclass.
      if( file != null )
      {
         mUrl = Uri.fromFile( file ).toString();
         memoView.loadUrl( mUrl );
      }
      
      super.setValue( value, reason );
   }
   
   public String getPlainText()
   {
      return mPlainText;
   }
   
   public String getUrl()
   {
      return mUrl;
   }
   
}
