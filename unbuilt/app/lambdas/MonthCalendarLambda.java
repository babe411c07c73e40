/*
 * Draws a scrollable vertical grid of years for a date picker. Whenever shouldExecute allows a
 * run, it reads today's month and the selected date's month from the calendar model. It then
 * remembers a grid state scrolled near the selected year, and builds or reuses a YearGridLambda
 * that supplies the grid's items. That content is cached in the composer's remembered slot and
 * rebuilt only when one of its inputs changes.
 */
package app.lambdas;

import java.time.LocalDate;

import graphics.RectangleShape;
import graphics.Shapes;
import grid.GridCells;
import grid.GridState;
import grid.GridStates;
import internal.CalendarDate;
import internal.CalendarModel;
import internal.CalendarMonth;
import internal.LocalCalendarModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;
import layout.Arrangements;
import layout.SpacedArrangement;
import layout.VerticalArrangement;
import lazygrid.GridLayouts;
import modifier.Modifier;
import runtime.Composer;
import runtime.ComposerDefaults;
import runtime.ComposerImpl;

public final class MonthCalendarLambda implements Function2 {
    public final CalendarModel calendarState;
    public final long selectedDate;
    public final IntRange yearRange;
    public final Modifier modifier;
    public final PickerColors colors;
    public final Function1 onDateSelected;
    public final DaySelection dayColors;

    public MonthCalendarLambda(CalendarModel calendarState, long selectedDate, IntRange yearRange, Modifier modifier,
            PickerColors colors, Function1 onDateSelected, DaySelection dayColors) {
        this.calendarState = calendarState;
        this.selectedDate = selectedDate;
        this.yearRange = yearRange;
        this.modifier = modifier;
        this.colors = colors;
        this.onDateSelected = onDateSelected;
        this.dayColors = dayColors;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer) object;
        int flags = ((Number) object2).intValue();
        // Worked values: flags 2 makes shouldRender false, and any other value of the low two bits
        // makes it true.
        boolean shouldRender = (flags & 3) != 2;
        int skipBit = flags & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(skipBit, shouldRender)) {
            CalendarModel model = this.calendarState;
            CalendarDate today = model.getToday();
            // The cast requires the model to be a LocalCalendarModel; any other CalendarModel
            // throws ClassCastException here.
            LocalCalendarModel localModel = (LocalCalendarModel) model;
            int month = today.month;
            // currentMonth is the month holding day 1 of today's month; only its year is used
            // below.
            CalendarMonth currentMonth = localModel.monthOf(LocalDate.of(today.year, month, 1));
            CalendarMonth selectedMonth = model.getMonth(this.selectedDate);
            IntRange years = this.yearRange;
            int firstYear = years.getFirst();
            int selectedYear = selectedMonth.year;
            // starts scrolled so that the selected year sits a few rows below the top
            GridState gridState = GridStates.rememberGridState(Math.max(0, selectedYear - firstYear - 3), composerImpl, 2);
            GridCells cells = new GridCells();
            PickerColors colors = this.colors;
            long containerColor = colors.containerColor;
            RectangleShape rectangle = Shapes.RECTANGLE;
            // The grid's modifier is the result of passing the caller's modifier, the container
            // colour and a rectangle shape to a_2.b.
            Modifier background = androidx.compose.foundation.a_2.b(this.modifier, containerColor, rectangle);
            VerticalArrangement arrangement = Arrangements.DEFAULT_VERTICAL;
            SpacedArrangement spacing = Arrangements.spacedBy(PickerContent.SPACING);
            boolean yearsChanged = composerImpl.changedInstance(years);
            boolean changed = composerImpl.changedInstance(model) | yearsChanged | composerImpl.changed(selectedYear);
            int currentYear = currentMonth.year;
            // Non-short-circuit | keeps every changed() call running on each pass, whatever
            // earlier checks returned. The checks cover the model, years, selected year, current
            // year, callback, day colours and picker colours.
            boolean anyChanged = changed | composerImpl.changed(currentYear) | composerImpl.changed(this.onDateSelected) | composerImpl.changed(this.dayColors) | composerImpl.changed(colors);
            Object content = composerImpl.rememberedValue();
            if (anyChanged || content == ComposerDefaults.EMPTY) {
                CalendarModel calendarModel = this.calendarState;
                Function1 onDateSelected = this.onDateSelected;
                IntRange yearRange = this.yearRange;
                DaySelection dayColors = this.dayColors;
                PickerColors pickerColors = this.colors;
                // The content captures both the selected year and the current year, so a change in
                // either one rebuilds it.
                YearGridLambda gridContent = new YearGridLambda(yearRange, calendarModel, selectedYear, currentYear, onDateSelected, dayColors, pickerColors);
                composerImpl.updateRememberedValue(gridContent);
                content = gridContent;
            }
            // The remembered content is cast to Function1 and given to the grid as its item
            // builder; 1769472 is passed unchanged as the flags.
            GridLayouts.verticalGrid(cells, background, gridState, null, spacing, arrangement, null, false, null, (Function1) content, composerImpl, 1769472);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
