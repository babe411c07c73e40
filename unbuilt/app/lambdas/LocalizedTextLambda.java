/*
 * Restart closure that calls DatePickers.picker again with the picker arguments captured at
 * construction. The composer comes from the first argument. The second argument must be an
 * Integer, which the cast checks before the value is ignored. Both change-bit words go through
 * ComposeRuntime.updateChangedFlags, the first with its lowest bit forced on.
 */
package app.lambdas;

import java.util.Locale;

import composables.ComposableLambda;
import focus.FocusRequester;
import internal.CalendarModel;
import internal.DateFormatter;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import modifier.Modifier;
import runtime.ComposeRuntime;
import runtime.Composer;

public final class LocalizedTextLambda implements Function2 {
    public final Modifier modifier;
    public final Long timeMillis;
    public final Function1 onValueChange;
    public final CalendarModel dateRange;
    public final ComposableLambda content;
    public final ComposableLambda trailingContent;
    public final PickerStyle shape;
    public final DateFormatter calendarDate;
    public final Locale locale;
    public final PickerColors colors;
    public final FocusRequester textStyle;
    public final int changedBits;
    public final int changedBits2;

    public LocalizedTextLambda(Modifier modifier, Long timeMillis, Function1 onValueChange, CalendarModel dateRange,
            ComposableLambda content, ComposableLambda trailingContent, PickerStyle shape, DateFormatter calendarDate,
            Locale locale, PickerColors colors, FocusRequester textStyle, int changedBits, int changedBits2) {
        this.modifier = modifier;
        this.timeMillis = timeMillis;
        this.onValueChange = onValueChange;
        this.dateRange = dateRange;
        this.content = content;
        this.trailingContent = trailingContent;
        this.shape = shape;
        this.calendarDate = calendarDate;
        this.locale = locale;
        this.colors = colors;
        this.textStyle = textStyle;
        this.changedBits = changedBits;
        this.changedBits2 = changedBits2;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer) object;
        ((Integer) object2).getClass();
        // Only the first word gets | 1: changedBits 6 goes into the update as 7, while
        // changedBits2 goes in unchanged.
        int n = ComposeRuntime.updateChangedFlags(this.changedBits | 1);
        int n2 = ComposeRuntime.updateChangedFlags(this.changedBits2);
        ComposableLambda content = this.content;
        ComposableLambda trailingContent = this.trailingContent;
        PickerStyle shape = this.shape;
        DateFormatter calendarDate = this.calendarDate;
        PickerColors colors = this.colors;
        FocusRequester textStyle = this.textStyle;
        // Fields are forwarded in constructor order, followed by the composer and the two
        // converted flag words; this order must match picker's parameters.
        DatePickers.picker(this.modifier, this.timeMillis, this.onValueChange, this.dateRange, content, trailingContent, shape, calendarDate, this.locale, colors, textStyle, composer, n, n2);
        return Unit.INSTANCE;
    }
}
