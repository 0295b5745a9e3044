package com.huawei.uikit.hwcolumnsystem.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.huawei.uikit.hwresources.utils.HwWidgetInstantiator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class obtains suggested widths of the widget.
 */
public class HwColumnSystem {
    /**
     * Column type chosen automatically. The value is -1.
     **/
    public static final int DEFAULT_TYPE = -1;

    /**
     * Column type of content.
     **/
    public static final int CONTENT_TYPE = 0;

    /**
     * Column type of a single button.
     **/
    public static final int SINGLE_BUTTON_TYPE = 1;

    /**
     * Column type of double buttons.
     **/
    public static final int DOUBLE_BUTTON_TYPE = 2;

    /**
     * Column type of cards.
     **/
    public static final int CARD_TYPE = 3;

    /**
     * Column type of Bubble.
     **/
    public static final int BUBBLE_TYPE = 4;

    /**
     * Column type of Toast.
     **/
    public static final int TOAST_TYPE = 5;

    /**
     * Column type of Small Toolbar.
     **/
    public static final int SMALL_TOOLBAR_TYPE = 6;

    /**
     * Column type of Large Toolbar.
     **/
    public static final int LARGE_TOOLBAR_TYPE = 7;

    /**
     * Column type of Small Bottomtab.
     **/
    public static final int SMALL_BOTTOMTAB_TYPE = 8;

    /**
     * Column type of Large Bottomtab.
     **/
    public static final int LARGE_BOTTOMTAB_TYPE = 9;

    /**
     * Column type of Menu.
     **/
    public static final int MENU_TYPE = 10;

    /**
     * Custom column type.
     **/
    public static final int CUSTOM_TYPE = 11;

    /**
     * The dialog size.
     **/
    public static final int DIALOG_TYPE = 12;

    /**
     * Column type of Bottom Sheet.
     **/
    public static final int BOTTOM_SHEET_TYPE = 19;

    /**
     * The large dialog size.
     **/
    public static final int LARGE_DIALOG_TYPE = 20;

    /**
     * The small dialog size.
     **/
    public static final int SMALL_DIALOG_TYPE = 21;

    /**
     * Column type of a single button in a card.
     */
    public static final int CARD_SINGLE_BUTTON_TYPE = 17;

    /**
     * Column type of double buttons in a card.
     */
    public static final int CARD_DOUBLE_BUTTON_TYPE = 18;

    /**
     * debug switch.
     */
    protected static final boolean IS_DEBUG = false;

    /**
     * full screen column.
     */
    protected static final int FULL_SCREEN_COLUMN = -2;

    private static final String TAG = "HwColumnSystem";

    private static final int TWO_VALUE = 2;

    private static final int FOUR_VALUE = 4;

    private static final int NO_VALUE = -1;

    private static final int THREE_VALUE = 3;

    private static final int THREE_COLUMNS = 3;

    private static final float HALF = 0.5f;

    private static final float EPSILON = 1e-6f;

    private static final int ONE_VALUE = 1;

    private static final int TWO_INDEX = 2;

    private static final int THREE_INDEX = 3;

    /**
     * Anchored at the start, so text after the gutter digits is ignored. For "c4m16g24" at density
     * 3, this gives 4 columns, a 48 px margin and a 72 px gutter.
     */
    private static final String CONFIG_PATTERN = "^c(\\d+)m(\\d+)g(\\d+)";

    // The columnCount of the current screen sWidth
    private int columnCount = FOUR_VALUE;

    // column width calculator
    private ColumnWidthCalculator widthCalculator;

    // The context
    private Context context;

    // Breakpoint {w,c}
    private List<Integer[]> breakpoints = new ArrayList<>();

    // Screen width
    private int screenWidth;

    private int screenHeight;

    // screen density
    private float density;

    /**
     * Starts true so the first inset adjustment reads the display rotation.
     */
    private boolean isConfigChanged = true;

    // column type
    private int columnType = DEFAULT_TYPE;

    // custom configuration items
    private ColumnInfo columnInfo = new ColumnInfo();

    // the strategy of column
    private ColumnStrategy strategy;

    // the width of app displayed
    private int lastWidth;

    // config string, all config items
    private String[] configParts;

    // acquire value from config
    private boolean usesConfigString;

    // whether the display is in portrait rotation
    private boolean isPortrait;

    /**
     * Update the configuration with the given context.
     *
     * @param context the context
     * @return Returns the suggested width of this column type
     */
    public int updateConfigation(@NonNull Context context) {
        if (context == null) {
            return getSuggestWidth();
        }

        this.context = context;
        // context is not null, screenWidth will be calculated
        if (usesConfigString && configParts != null && configParts.length == THREE_VALUE) {
            updateDisplayMetrics();
            // Insets are only applied above API level P, the same rule refreshColumns uses.
            applyConfigString(screenWidth, Build.VERSION.SDK_INT > Build.VERSION_CODES.P);
        } else {
            refreshColumns();
        }
        return getSuggestWidth();
    }

    /**
     * Update configuration information, such as screen size and density.
     *
     * @param context the context
     * @param width the width
     * @param height the height
     * @param density the density
     * @return Returns the suggested width of this column type
     */
    public int updateConfigation(@NonNull Context context, int width, int height, float density) {
        // A null context, a width of 0 or less, or a density that is zero or negative leaves the
        // state untouched and returns the previous suggestion. Height is not checked.
        if (context == null || width <= 0 || (density < 0 || isFloatEqual(density, 0))) {
            return getSuggestWidth();
        }

        this.context = context;
        this.screenWidth = width;
        this.screenHeight = height;
        this.density = density;
        if (usesConfigString && configParts != null && configParts.length == THREE_VALUE) {
            // customized policy modules
            applyConfigString(width, false);
        } else {
            // Converts px to dp for the strategy, e.g. 1080 / 3 = 360 dp. No inset adjustment is
            // done on this path.
            updateStrategyByWidth(width / density, density);
            updateWidthHandler();
        }
        return getSuggestWidth();
    }

    /**
     * Obtains the suggested width of this column type.
     *
     * @return suggested width of this column type
     */
    public int getSuggestWidth() {
        return widthCalculator.getSuggestWidth();
    }

    /**
     * Obtains the suggested width of the widget based on the specified column type and invoking context.
     *
     * @param context  indicates the application context.
     * @param colType  indicates the column type.
     * @return Returns the suggested width.
     */
    public static int getSuggestWidth(Context context, int colType) {
        // Builds a new instance for every call, so nothing is cached between calls.
        return new HwColumnSystem(context, colType).getSuggestWidth();
    }

    /**
     * The constructor of HwColumnSystem with the default column type.
     *
     * @param context Application context.
     *
     */
    public HwColumnSystem(@NonNull Context context) {
        this(context, DEFAULT_TYPE);
    }

    /**
     * The constructor of HwColumnSystem.
     *
     * @param context Application context.
     * @param columnType Column type, such as DEFAULT_TYPE.
     *
     */
    public HwColumnSystem(@NonNull Context context, int columnType) {
        this.columnType = columnType;
        this.context = context;
        this.usesConfigString = false;
        createStrategy(context);
        refreshColumns();
    }

    /**
     * HwColumnSystem
     *
     * @param context the application context.
     * @param configString config string made of three parts separated by '-'.
     *                  The column info resolved from it has the form c4m16g24:
     *                  c: indicates column count.
     *                  m: indicates margin.
     *                  g: indicates gutter.
     * @throws IllegalArgumentException if the config string does not have three parts.
     */
    public HwColumnSystem(@NonNull Context context, @NonNull String configString) throws IllegalArgumentException {
        this.usesConfigString = false;
        this.isConfigChanged = true;
        this.context = context;
        try {
            this.configParts = configString.split("-");
        } catch (PatternSyntaxException syntaxExp) {
            throw new IllegalArgumentException();
        }

        if (configParts.length != THREE_VALUE) {
            throw new IllegalArgumentException();
        }

        // Set only after the split passed the three-part check. String.split drops trailing empty
        // parts, so "a-b-" yields two parts and is rejected.
        this.usesConfigString = true;
        createStrategy(context);
        updateDisplayMetrics();
        // The strategy must exist before the metrics are read, so that updateDisplayMetrics can
        // pass the device config on to it.
        applyConfigString(screenWidth, Build.VERSION.SDK_INT > Build.VERSION_CODES.P);
    }

    private boolean isFloatEqual(float first, float second) {
        // Tolerance of 1e-6, used to reject a density of zero.
        return Math.abs(first - second) < EPSILON;
    }

    /**
     * The strategy is chosen once here; later updates and type changes reuse it.
     */
    private void createStrategy(@NonNull Context context) {
        // select strategy
        if (HwWidgetInstantiator.getCurrentType(context) == 4) {
            strategy = new CustomColumnStrategy(context);
        } else {
            strategy = new DefaultColumnStrategy(context);
        }
    }

    /**
     * Update the column info from the strategy.
     *
     * @param type the column type checked by the strategy
     * @param value the column value resolved by the strategy
     * @param density the screen density
     */
    private void updateStrategy(int type, int value, float density) {
        int supportedType = type;
        // Types the strategy does not support fall back to type 0, CONTENT_TYPE. The current
        // screenWidth and screenHeight fields are passed, so they must be set before this call.
        if (!strategy.isSupportedType(type)) {
            // type not supported by the strategy
            supportedType = 0;
        }
        columnInfo = strategy.getCustomColumnInfo(columnCount, new Pair<>(screenWidth, screenHeight), supportedType,
            value, density);
    }

    /**
     * Update strategy.
     *
     * @param width the width in dp
     * @param density component density.
     */
    private void updateStrategyByWidth(float width, float density) {
        Pair<Integer, Integer> configs = strategy.getColumnConfig(width);
        this.columnCount = configs.first;
        int value = configs.second;
        updateStrategy(columnType, value, density);
    }

    /**
     * Update the current column type.
     *
     * @param type the column type of the widget.
     */
    public void setColumnType(int type) {
        this.columnType = type;
        // The type is stored even without a context, so a later update uses it.
        if (context == null) {
            return;
        }
        // caculate the column
        refreshColumns();
    }

    private void refreshColumns() {
        // Order matters: raw metrics first, then the inset-adjusted width, then column info for
        // the type, and finally the calculator, which consumes that width and columnInfo.
        updateDisplayMetrics();
        // adjust width for the display safe insets
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            screenWidth = adjustWidthForInsets(screenWidth, density);
        }
        updateColumnCount();
        updateWidthHandler();
    }

    private int adjustWidthForInsets(int width, float density) {
        // getColumnType resolves DIALOG_TYPE through the strategy, so the comparison uses the
        // resolved type.
        if (getColumnType() == BOTTOM_SHEET_TYPE) {
            return width;
        }
        Rect rect = HwDisplaySizeUtil.getDisplaySafeInsets();
        // adjust display width
        if (isConfigChanged || lastWidth != width) {
            // display changed
            isPortrait = isPortraitRotation(context);
            lastWidth = width;
        }
        // Insets are only subtracted in portrait rotation. The base is the configuration's
        // screenWidthDp, not the metrics width. For example, 360 dp at density 3 is 1080 px, and
        // minus a 100 px left inset that gives 980 px.
        if (isPortrait && (rect.left > 0 || rect.right > 0)) {
            int screenWidthDp = context.getResources().getConfiguration().screenWidthDp;
            int screenWidthPx = dpToPx(screenWidthDp, density);
            width = screenWidthPx - rect.left - rect.right;
        }
        return width;
    }

    private void updateColumnCount() {
        if (context == null) {
            return;
        }

        // Get the number of columns
        this.columnCount = strategy.getTotalColumnCount();
        applyColumnType();
    }

    /**
     * CONTENT_TYPE, DEFAULT_TYPE and any unlisted value, including CUSTOM_TYPE, all use the
     * default column info.
     */
    private void applyColumnType() {
        switch (columnType) {
            case LARGE_DIALOG_TYPE:
            case SMALL_DIALOG_TYPE:
            case DIALOG_TYPE:
                applyDialogStrategy();
                break;
            case CARD_TYPE:
                columnInfo = strategy.getCardColumnInfo();
                break;
            case SINGLE_BUTTON_TYPE:
            case DOUBLE_BUTTON_TYPE:
            case CARD_SINGLE_BUTTON_TYPE:
            case CARD_DOUBLE_BUTTON_TYPE:
                applyButtonStrategy();
                break;
            case SMALL_BOTTOMTAB_TYPE:
            case LARGE_BOTTOMTAB_TYPE:
                applyBottomTabStrategy();
                break;
            case SMALL_TOOLBAR_TYPE:
            case LARGE_TOOLBAR_TYPE:
                applyToolbarStrategy();
                break;
            case TOAST_TYPE:
                columnInfo = strategy.getToastColumnInfo();
                break;
            case BUBBLE_TYPE:
                columnInfo = strategy.getBubbleColumnInfo();
                break;
            case MENU_TYPE:
                columnInfo = strategy.getMenuColumnInfo();
                break;
            case CONTENT_TYPE:
                // the default column, for content
                applyDefaultStrategy();
                break;
            case BOTTOM_SHEET_TYPE:
                columnInfo = strategy.getBottomSheetColumnInfo();
                break;
            case DEFAULT_TYPE:
                applyDefaultStrategy();
                break;
            default:
                applyDefaultStrategy();
                break;
        }
    }

    // default
    private void applyDefaultStrategy() {
        columnInfo = strategy.getDefaultColumnInfo();
    }

    private void applyButtonStrategy() {
        switch (columnType) {
            case SINGLE_BUTTON_TYPE:
                columnInfo = strategy.getSingleButtonColumnInfo();
                break;
            case DOUBLE_BUTTON_TYPE:
                columnInfo = strategy.getDoubleButtonColumnInfo();
                break;
            case CARD_SINGLE_BUTTON_TYPE:
                columnInfo = strategy.getCardSingleButtonColumnInfo();
                break;
            case CARD_DOUBLE_BUTTON_TYPE:
                columnInfo = strategy.getCardDoubleButtonColumnInfo();
                break;
            default:
                applyDefaultStrategy();
                break;
        }
    }

    private void applyDialogStrategy() {
        switch (columnType) {
            case LARGE_DIALOG_TYPE:
                columnInfo = strategy.getLargeDialogColumnInfo(columnCount, screenWidth, screenHeight);
                break;
            case SMALL_DIALOG_TYPE:
                columnInfo = strategy.getSmallDialogColumnInfo(columnCount, screenWidth, screenHeight);
                break;
            case DIALOG_TYPE:
                columnInfo = strategy.getDialogColumnInfo(columnCount, screenWidth, screenHeight);
                break;
            default:
                applyDefaultStrategy();
                break;
        }
    }

    private void applyBottomTabStrategy() {
        switch (columnType) {
            case SMALL_BOTTOMTAB_TYPE:
                columnInfo = strategy.getSmallBottomTabColumnInfo();
                break;
            case LARGE_BOTTOMTAB_TYPE:
                columnInfo = strategy.getLargeBottomTabColumnInfo();
                break;

            default:
                applyDefaultStrategy();
                break;
        }
    }

    private void applyToolbarStrategy() {
        switch (columnType) {
            case SMALL_TOOLBAR_TYPE:
                columnInfo = strategy.getSmallToolbarColumnInfo();
                break;
            case LARGE_TOOLBAR_TYPE:
                columnInfo = strategy.getLargeToolbarColumnInfo();
                break;

            default:
                applyDefaultStrategy();
                break;
        }
    }

    /**
     * Update width handler.
     */
    private void updateWidthHandler() {
        // Created once and reused. When columnInfo is null, the calculator keeps its earlier
        // column info and only the type and metrics are updated.
        if (widthCalculator == null) {
            widthCalculator = new ColumnWidthHandler();
        }
        widthCalculator.setColumnType(columnType);
        widthCalculator.updateDisplayMetrics(screenWidth, screenHeight, density,
            strategy instanceof DefaultColumnStrategy);
        if (columnInfo != null) {
            widthCalculator.updateColumnInfo(columnInfo, columnCount, strategy instanceof DefaultColumnStrategy);
        }
    }

    /**
     * Update display metrics.
     */
    private void updateDisplayMetrics() {
        // widthPixels is the raw display width; refreshColumns adjusts it for insets afterwards.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        // update device config
        if (strategy != null) {
            // Every read of width and density is passed to the strategy so its device config
            // follows the display.
            strategy.updateDeviceConfig(screenWidth, density);
        }
    }

    /**
     * Get column width with cloumn number
     *
     * @param column The number of columns
     * @return the width of the columns
     */
    public float getColumnWidth(int column) {
        // Column counts of 0 or less return 0 without consulting the calculator.
        if (column <= 0) {
            return 0;
        }
        return widthCalculator.getColumnWidth(column);
    }

    /**
     * Obtain how many columns this type column currently used.
     *
     * @return number of columns.
     */
    public int getTotalColumnCount() {
        return columnCount;
    }

    /**
     * Add breakpoint.
     * When you have special breakpoint setting needed, you may add new breakpoint setting.
     *
     * @param breakpoint breakpoint width in dp
     * @param column column of the specified breakpoint.
     * @return the width of the columns now, or -1.
     */
    public int addBreakpoint(int breakpoint, int column) {
        if (columnInfo == null) {
            return NO_VALUE;
        }

        // add the breakpoint and keep the breakpoints sorted
        Integer[] intBreak = { dpToPx(breakpoint, density), column };
        breakpoints.add(intBreak);
        Collections.sort(breakpoints, new BreakpointComparator(this));

        // set the column count
        int columns = columnInfo.getColumnCount();
        // The last entry in list order whose width is strictly below screenWidth wins, so the sort
        // order decides which breakpoint applies. A width equal to a breakpoint does not switch to
        // it. With no match, the current column count is kept.
        for (Integer[] breakPair : breakpoints) {
            if (screenWidth > breakPair[0]) {
                columns = breakPair[1];
            }
        }

        // columnInfo is changed even when the method then returns -1 because no width calculator
        // exists yet.
        columnInfo.setColumnCount(columns);
        if (widthCalculator != null) {
            widthCalculator.setColumnCount(columnInfo.getColumnCount());
            widthCalculator.updateWidth();
            // Rounds the float width to the nearest int in the same way as dpToPx.
            return (int) (getColumnWidth(columns) + HALF);
        } else {
            return NO_VALUE;
        }
    }

    /**
     * Get the width of a single column.
     *
     * @return The width of a single column.
     */
    public float getSingleColumnWidth() {
        return getColumnWidth(1);
    }

    /**
     * Get column's gutter.
     *
     * @return column's gutter
     */
    public int getGutter() {
        // Returns 0 while no column info exists.
        return columnInfo != null ? columnInfo.getGutter() : 0;
    }

    /**
     * Get the column's margin.
     *
     * @return column's margin
     */
    public int getMargin() {
        return columnInfo != null ? columnInfo.getMargin() : 0;
    }

    /**
     * Get the maximum column capacity of the multile column type.
     *
     * @return The column capacity of the multile column type.
     */
    public int getMaxColumnWidth() {
        return widthCalculator.getMaxColumnWidth();
    }

    /**
     * Get the minimum column capacity of the multile column type.
     *
     * @return The column capacity of the multile column type.
     */
    public int getMinColumnWidth() {
        return widthCalculator.getMinColumnWidth();
    }

    /**
     * Obtains the column type.
     *
     * @return The customized value or a value from a system-defined type.
     */
    public int getColumnType() {
        // With the default strategy, DIALOG_TYPE is reported as the dialog type the strategy picks
        // for the current size and column count. The result can therefore differ from the value
        // passed to setColumnType.
        int curColumnType = columnType;
        if (columnType == DIALOG_TYPE && strategy instanceof DefaultColumnStrategy) {
            curColumnType = strategy.getDialogColumnType(screenWidth, screenHeight, columnCount);
        }
        return curColumnType;
    }

    /**
     * Check whether configuration changed.
     *
     * @return true if configuration changed, otherwise false
     */
    public boolean isConfigurationChanged() {
        return isConfigChanged;
    }

    /**
     * Set whether configuration changed.
     *
     * @param isChanged true if configuration changed, otherwise false
     */
    public void setConfigurationChanged(boolean isChanged) {
        this.isConfigChanged = isChanged;
    }

    /**
     * Set custom 'breakpoints'.
     *
     * @param breakpoints breakpoints.
     */
    public void setBreakPoints(int[] breakpoints) {
        // Ignored while no strategy exists; otherwise the columns are recomputed at once with the
        // new breakpoints.
        if (strategy != null) {
            strategy.setBreakPoints(breakpoints);
            refreshColumns();
        }
    }

    private int dpToPx(int width, float density) {
        // Rounds half up for non-negative values, e.g. 10 dp × 1.75 = 17.5 + 0.5 = 18 px.
        return (int) (width * density + HALF);
    }

    private void applyConfigString(int width, boolean adjustWidth) {
        if (configParts == null) {
            return;
        }

        // This local shadows the field. The field is only overwritten at the end, and only when
        // the pattern matches; on no match the previous screenWidth and calculator state are kept.
        // parseConfig always sees the unadjusted width.
        int screenWidth = width;
        Pair<Integer, String> configs = strategy.parseConfig(screenWidth, configParts, density);
        // The column count from parseConfig is stored even when the resolved string does not match
        // the pattern below.
        this.columnCount = configs.first;
        String columnInfoString = configs.second;
        if (adjustWidth) {
            screenWidth = adjustWidthForInsets(screenWidth, density);
        }
        int margin = 0;
        int gutter = 0;
        int columnCount = 0;
        Pattern configPattern = Pattern.compile(CONFIG_PATTERN);
        Matcher matcher = configPattern.matcher(columnInfoString);
        if (matcher.find() && matcher.groupCount() == THREE_VALUE) {
            try {
                // Group 2 is the margin and group 3 the gutter, both in dp, while group 1 is the
                // column count taken as is. If a number overflows int, parsing stops at that
                // value, and it and every later one stay 0. The zeros are still written to
                // columnInfo below.
                margin = dpToPx(Integer.parseInt(matcher.group(TWO_INDEX)), density);
                gutter = dpToPx(Integer.parseInt(matcher.group(THREE_INDEX)), density);
                columnCount = Integer.parseInt(matcher.group(ONE_VALUE));
            } catch (NumberFormatException numExp) {
                // could not parse the configuration
            }

            // set column info
            if (columnInfo == null) {
                columnInfo = new ColumnInfo();
            }

            columnInfo.setMargin(margin);
            columnInfo.setGutter(gutter);
            columnInfo.setColumnCount(columnCount);
            columnInfo.setTotalColumnCount(columnCount);

            this.screenWidth = screenWidth;
            updateWidthHandler();
        }
    }

    /**
     * isPortraitRotation
     *
     * @param context app context.
     * @return boolean.
     */
    private boolean isPortraitRotation(Context context) {
        boolean isPortrait = false;
        int rotation = Surface.ROTATION_0;
        WindowManager wm = null;
        if (context != null) {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        if (wm != null) {
            rotation = wm.getDefaultDisplay().getRotation();
        }

        // ROTATION_0 and ROTATION_180 count as portrait. Without a WindowManager the rotation
        // stays ROTATION_0, so the result is portrait.
        if (rotation == Surface.ROTATION_0) {
            isPortrait = true;
        } else if (rotation == Surface.ROTATION_180) {
            isPortrait = true;
        }
        return isPortrait;
    }
}
