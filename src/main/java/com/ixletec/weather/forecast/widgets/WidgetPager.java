/*
 * Moves one widget to the next or previous of the address ids from WidgetUtils, stores the choice,
 * and redraws only that widget. Stepping past either end wraps around the list.
 */
package com.ixletec.weather.forecast.widgets;

import android.content.Context;

import com.ixletec.weather.forecast.d.WeatherHelper;

import java.util.List;

/** Moves a widget through the addresses it can show, wrapping at either end, and redraws it. */
public class WidgetPager {

    public void showNext(Context context, int appWidgetId, Class widgetClass) {
        move(context, appWidgetId, widgetClass, 1);
    }

    public void showPrevious(Context context, int appWidgetId, Class widgetClass) {
        move(context, appWidgetId, widgetClass, -1);
    }

    private void move(Context context, int appWidgetId, Class widgetClass, int step) {
        List<String> ids = WidgetUtils.getAddressIds(context);
        if (ids.isEmpty()) return;
        // An id no longer in the list gives indexOf -1, which max turns into 0.
        int index = Math.max(0, ids.indexOf(WidgetUtils.getAddressId(context, appWidgetId)));
        // With 3 ids, index 0 and step -1 give (0 - 1 + 3) % 3 = 2; index 2 and step +1 give 6 % 3
        // = 0.
        WidgetUtils.setAddressId(context, appWidgetId, ids.get((index + step + ids.size()) % ids.size()));
        WeatherHelper.drawWidgets(context, widgetClass, new int[]{appWidgetId});
    }
}
