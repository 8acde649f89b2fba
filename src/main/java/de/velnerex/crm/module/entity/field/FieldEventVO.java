/*
 * Immutable holder that pairs a field view with a fragment tag; both are fixed at construction and
 * only read through getters.
 */
package de.velnerex.crm.module.entity.field;

public class FieldEventVO<T extends IFieldView>
{
   private final T mField;
   private final String mFragmentTag;
   
   public FieldEventVO( T field, String fragmentTag )
   {
      mField = field;
      mFragmentTag = fragmentTag;
   }
   
   public String getFragmentTag()
   {
      return mFragmentTag;
   }
   
   public T getField()
   {
      return mField;
   }
   
}
