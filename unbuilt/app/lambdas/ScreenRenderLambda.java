/*
 * Content lambda that switches a date picker between its display modes. It receives a content
 * scope, a DisplayMode, a composer and a flags number, and reads the mode value. It then composes
 * one layout inside its own replace group, passing along the timestamp, callbacks, calendar model,
 * date range, formatter and colours captured at construction.
 */
package app.lambdas;

import callbacks.FourArgFunction;
import focus.FocusRequester;
import internal.CalendarModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import runtime.Composer;
import runtime.ComposerImpl;
import transition.ContentScope;

public final class ScreenRenderLambda implements FourArgFunction {
    public final Long timestamp;
    public final long durationMs;
    public final Function1 onSelect;
    public final Function1 onChange;
    public final CalendarModel range;
    public final IntRange dateRange;
    public final DayFormatter dayFormatter;
    public final DaySelection dayColors;
    public final PickerColors headerState;
    public final FocusRequester selectionColors;

    public ScreenRenderLambda(Long timestamp, long durationMs, Function1 onSelect, Function1 onChange, CalendarModel range,
            IntRange dateRange, DayFormatter dayFormatter, DaySelection dayColors, PickerColors headerState,
            FocusRequester selectionColors) {
        this.timestamp = timestamp;
        this.durationMs = durationMs;
        this.onSelect = onSelect;
        this.onChange = onChange;
        this.range = range;
        this.dateRange = dateRange;
        this.dayFormatter = dayFormatter;
        this.dayColors = dayColors;
        this.headerState = headerState;
        this.selectionColors = selectionColors;
    }

    @Override
    public final Object invoke(Object object, Object object2, Object object3, Object object4) {
        ContentScope scope = (ContentScope) object;
        int mode = ((DisplayMode) object2).value;
        Composer composer = (Composer) object3;
        ((Number) object4).intValue();
        // Mode 0 shows the picker content, which also receives durationMs and onChange. Mode 1
        // shows the input form, which takes neither of those but adds the FocusRequester.
        if (mode == 0) {
            ComposerImpl composerImpl = (ComposerImpl) composer;
            composerImpl.startReplaceGroup(1567031954);
            PickerColors colors = this.headerState;
            PickerContent.show(this.timestamp, this.durationMs, this.onSelect, this.onChange, this.range, this.dateRange, this.dayFormatter, this.dayColors, colors, composerImpl, 0);
            composerImpl.end(false);
        } else if (mode == 1) {
            ComposerImpl composerImpl = (ComposerImpl) composer;
            composerImpl.startReplaceGroup(1567050592);
            DaySelection selection = this.dayColors;
            PickerColors colors = this.headerState;
            DatePickers.inputContent(this.timestamp, this.onSelect, this.range, this.dateRange, this.dayFormatter, selection, colors, this.selectionColors, composerImpl, 0);
            composerImpl.end(false);
        } else {
            // Any other mode value opens and closes an empty group. Each branch has its own group
            // key, so a mode switch replaces the previous group's contents.
            ComposerImpl composerImpl = (ComposerImpl) composer;
            composerImpl.startReplaceGroup(1334373351);
            composerImpl.end(false);
        }
        return Unit.INSTANCE;
    }
}
