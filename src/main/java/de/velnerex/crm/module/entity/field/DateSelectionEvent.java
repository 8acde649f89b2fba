/*
 * Carries a date picked for a FieldSplittedDateTimeView together with the fragment tag that
 * FieldEventVO stores.
 */
package de.velnerex.crm.module.entity.field;

import java.util.Calendar;

public class DateSelectionEvent extends FieldEventVO<FieldSplittedDateTimeView> {

    private final Calendar calendar;



    public DateSelectionEvent(final FieldSplittedDateTimeView view, Calendar calendar, final String fragmentTag){
        super(view, fragmentTag);
        this.calendar = calendar;
    }


    public Calendar getCalendar() {
        return calendar;
    }
}
