/*
 * Holds the editable state of one plotting worksheet: which kind of function is plotted, the
 * expression strings and range settings kept separately for each kind, the model-view rotation,
 * and the fly-through camera pose and motion rates. load reads a worksheet's values from
 * SharedPreferences under keys prefixed with its index, falling back to built-in per-worksheet
 * presets for missing keys. save writes them back under the same prefix, so load must run before
 * save writes anything. The public setters and getters switch on the current function type and
 * route to that kind's holder, so changing the type swaps which stored values are visible without
 * discarding the others. State changes are pushed to the ModelWatcher given to the constructor, as
 * per-field calls, a closing functionChanged, or view and motion reports.
 */
package me.dravino.surfaceplotter3d;

import android.content.SharedPreferences;

/**
 * One instance can serve several worksheets in turn: load overwrites every field of the six
 * holders in place rather than replacing them, and rewrites worksheetPrefix so that later saves
 * target the worksheet loaded last. Nothing here is synchronized, so the watcher receives calls in
 * the order the setters run on the calling thread.
 */
public class Model {
    /**
     * Kinds of plot a worksheet can hold. UNDEFINED marks the state before load has applied a
     * stored kind, and setFunctionType refuses it. The declaration order is not what gets stored:
     * load and save map the six real kinds to the integers 0 to 5 through explicit switches, so
     * reordering these constants leaves saved worksheets readable as long as both switches agree.
     */
    public enum FunctionType {
        UNDEFINED, F_OF_XY, F_OF_W, P_OF_UV, F_OF_XYZ, F_OF_RTP, FRACTAL_LANDSCAPE
    }

    /**
     * Selector kept with the F_OF_W settings. load and save map RE, IM, MOD and ARG to 0, 1, 2 and
     * 3 through explicit switches; UNDEFINED has no stored number, and save writes no key for it.
     */
    public enum ComplexFunctionType {
        UNDEFINED, RE, IM, MOD, ARG
    }

    /**
     * Receives every notification the model sends. The constructor stores it as given and no
     * method checks it, so a null watcher fails with a NullPointerException at the first notifying
     * call, load included.
     */
    private final ModelWatcher watcher;
    /**
     * Key prefix of the loaded worksheet, for example index 3 gives "worksheet3.". It stays null
     * until the first load, and save treats that null as the signal to write nothing.
     */
    private String worksheetPrefix;

    /**
     * The kind whose holder the getters and setters route to. While it is UNDEFINED the field
     * setters store nothing, though they still notify, and the getters return null, false or 0.
     */
    private FunctionType functionType = FunctionType.UNDEFINED;

    /**
     * One settings holder per kind, created once and refilled by load. Values for the kinds not
     * currently selected stay in memory and are still written by save, so switching to another
     * kind and back restores what was entered before.
     */
    private FofXY fOfXY = new FofXY();
    private FofW fOfW = new FofW();
    private PofUV pOfUV = new PofUV();
    private FofXYZ fOfXYZ = new FofXYZ();
    private FofRTP fOfRTP = new FofRTP();
    private FractalLandscape fractalLandscape = new FractalLandscape();

    /**
     * Model-view orientation in degrees and the view translation. The two rotation setters keep
     * their angles in [0, 360), while load and resetModelView assign stored or default values
     * directly without that wrap.
     */
    private float modelXRotation;
    private float modelZRotation;
    private float viewZTranslation;

    /**
     * Fly-through camera pose: a position plus roll, pitch and yaw. The three angle setters wrap
     * into [0, 360) the same way the model rotation setters do; the position is stored as given.
     */
    private float flyThroughXPosition;
    private float flyThroughYPosition;
    private float flyThroughZPosition;
    private float flyThroughRoll;
    private float flyThroughPitch;
    private float flyThroughYaw;
    /**
     * Fly-through motion: three turning rates and a speed. Their setters store the value as given,
     * with no wrapping or range check, and report all four together through
     * flyThroughMotionChanged.
     */
    private float flyThroughRollRate;
    private float flyThroughPitchRate;
    private float flyThroughYawRate;
    private float flyThroughSpeed;

    /**
     * Settings for the F_OF_XY kind. The key constants are relative: load and save prepend
     * worksheetPrefix, so the expression of worksheet 3 lives under
     * "worksheet3.fOfXY.functionExpression". This holder has no x or y auto-range flag;
     * setFunctionType reports both as false for this kind.
     */
    private class FofXY {
        /**
         * The "fOfXY." part of each key keeps these apart from other kinds that reuse field names
         * such as functionExpression or xMinExpression within the same worksheet.
         */
        static final String FUNCTION_EXPRESSION_KEY = "fOfXY.functionExpression";
        static final String X_MIN_EXPRESSION_KEY = "fOfXY.xMinExpression";
        static final String X_MAX_EXPRESSION_KEY = "fOfXY.xMaxExpression";
        static final String Y_MIN_EXPRESSION_KEY = "fOfXY.yMinExpression";
        static final String Y_MAX_EXPRESSION_KEY = "fOfXY.yMaxExpression";
        static final String AUTO_Z_RANGE_KEY = "fOfXY.autoZRange";
        static final String Z_MIN_EXPRESSION_KEY = "fOfXY.zMinExpression";
        static final String Z_MAX_EXPRESSION_KEY = "fOfXY.zMaxExpression";

        String functionExpression;
        String xMinExpression;
        String xMaxExpression;
        String yMinExpression;
        String yMaxExpression;
        boolean autoZRange;
        String zMinExpression;
        String zMaxExpression;
    }

    /**
     * Settings for the F_OF_W kind: the same fields as FofXY plus the complex selector, under keys
     * starting "fOfW." so the two kinds' values stay separate within one worksheet.
     */
    private class FofW {
        static final String COMPLEX_FUNCTION_TYPE_KEY = "fOfW.complexFunctionType";
        static final String FUNCTION_EXPRESSION_KEY = "fOfW.functionExpression";
        static final String X_MIN_EXPRESSION_KEY = "fOfW.xMinExpression";
        static final String X_MAX_EXPRESSION_KEY = "fOfW.xMaxExpression";
        static final String Y_MIN_EXPRESSION_KEY = "fOfW.yMinExpression";
        static final String Y_MAX_EXPRESSION_KEY = "fOfW.yMaxExpression";
        static final String AUTO_Z_RANGE_KEY = "fOfW.autoZRange";
        static final String Z_MIN_EXPRESSION_KEY = "fOfW.zMinExpression";
        static final String Z_MAX_EXPRESSION_KEY = "fOfW.zMaxExpression";

        /**
         * UNDEFINED only in a fresh holder. load replaces it from storage or from the worksheet
         * preset, and the preset itself is UNDEFINED only for an index outside 0 to 9.
         */
        ComplexFunctionType complexFunctionType = ComplexFunctionType.UNDEFINED;
        String functionExpression;
        String xMinExpression;
        String xMaxExpression;
        String yMinExpression;
        String yMaxExpression;
        boolean autoZRange;
        String zMinExpression;
        String zMaxExpression;
    }

    /**
     * Settings for the P_OF_UV kind: three function expressions, the u and v ranges, and an x, y
     * and z range each with its own automatic flag. It is the one kind whose x and y auto-range
     * flags are stored, and setAutoXRange and setAutoYRange write nowhere else.
     */
    private class PofUV {
        static final String FUNCTION_EXPRESSION_1_KEY = "pOfUV.functionExpression1";
        static final String FUNCTION_EXPRESSION_2_KEY = "pOfUV.functionExpression2";
        static final String FUNCTION_EXPRESSION_3_KEY = "pOfUV.functionExpression3";
        static final String U_MIN_EXPRESSION_KEY = "pOfUV.uMinExpression";
        static final String U_MAX_EXPRESSION_KEY = "pOfUV.uMaxExpression";
        static final String V_MIN_EXPRESSION_KEY = "pOfUV.vMinExpression";
        static final String V_MAX_EXPRESSION_KEY = "pOfUV.vMaxExpression";
        static final String AUTO_X_RANGE_KEY = "pOfUV.autoXRange";
        static final String X_MIN_EXPRESSION_KEY = "pOfUV.xMinExpression";
        static final String X_MAX_EXPRESSION_KEY = "pOfUV.xMaxExpression";
        static final String AUTO_Y_RANGE_KEY = "pOfUV.autoYRange";
        static final String Y_MIN_EXPRESSION_KEY = "pOfUV.yMinExpression";
        static final String Y_MAX_EXPRESSION_KEY = "pOfUV.yMaxExpression";
        static final String AUTO_Z_RANGE_KEY = "pOfUV.autoZRange";
        static final String Z_MIN_EXPRESSION_KEY = "pOfUV.zMinExpression";
        static final String Z_MAX_EXPRESSION_KEY = "pOfUV.zMaxExpression";

        String functionExpression1;
        String functionExpression2;
        String functionExpression3;
        String uMinExpression;
        String uMaxExpression;
        String vMinExpression;
        String vMaxExpression;
        boolean autoXRange;
        String xMinExpression;
        String xMaxExpression;
        boolean autoYRange;
        String yMinExpression;
        String yMaxExpression;
        boolean autoZRange;
        String zMinExpression;
        String zMaxExpression;
    }

    /**
     * Settings for the F_OF_XYZ kind: one expression with a constant expression beside it and
     * fixed x, y and z ranges. No auto-range flag is kept, and setFunctionType reports all three
     * as false.
     */
    private class FofXYZ {
        static final String FUNCTION_EXPRESSION_KEY = "fOfXYZ.functionExpression";
        static final String CONSTANT_EXPRESSION_KEY = "fOfXYZ.constantExpression";
        static final String X_MIN_EXPRESSION_KEY = "fOfXYZ.xMinExpression";
        static final String X_MAX_EXPRESSION_KEY = "fOfXYZ.xMaxExpression";
        static final String Y_MIN_EXPRESSION_KEY = "fOfXYZ.yMinExpression";
        static final String Y_MAX_EXPRESSION_KEY = "fOfXYZ.yMaxExpression";
        static final String Z_MIN_EXPRESSION_KEY = "fOfXYZ.zMinExpression";
        static final String Z_MAX_EXPRESSION_KEY = "fOfXYZ.zMaxExpression";

        String functionExpression;
        String constantExpression;
        String xMinExpression;
        String xMaxExpression;
        String yMinExpression;
        String yMaxExpression;
        String zMinExpression;
        String zMaxExpression;
    }

    /**
     * Settings for the F_OF_RTP kind, field for field the same shape as FofXYZ but under "fOfRTP."
     * keys, so each kind keeps its own values even though setConstantExpression serves both.
     */
    private class FofRTP {
        static final String FUNCTION_EXPRESSION_KEY = "fOfRTP.functionExpression";
        static final String CONSTANT_EXPRESSION_KEY = "fOfRTP.constantExpression";
        static final String X_MIN_EXPRESSION_KEY = "fOfRTP.xMinExpression";
        static final String X_MAX_EXPRESSION_KEY = "fOfRTP.xMaxExpression";
        static final String Y_MIN_EXPRESSION_KEY = "fOfRTP.yMinExpression";
        static final String Y_MAX_EXPRESSION_KEY = "fOfRTP.yMaxExpression";
        static final String Z_MIN_EXPRESSION_KEY = "fOfRTP.zMinExpression";
        static final String Z_MAX_EXPRESSION_KEY = "fOfRTP.zMaxExpression";

        String functionExpression;
        String constantExpression;
        String xMinExpression;
        String xMaxExpression;
        String yMinExpression;
        String yMaxExpression;
        String zMinExpression;
        String zMaxExpression;
    }

    /**
     * Settings for the FRACTAL_LANDSCAPE kind: a seed instead of an expression, and only a z
     * range. The x and y ranges are reported as automatic for this kind without being stored
     * anywhere.
     */
    private class FractalLandscape {
        static final String RANDOM_SEED_KEY = "fractalLandscape.randomSeed";
        static final String AUTO_Z_RANGE_KEY = "fractalLandscape.autoZRange";
        static final String Z_MIN_EXPRESSION_KEY = "fractalLandscape.zMinExpression";
        static final String Z_MAX_EXPRESSION_KEY = "fractalLandscape.zMaxExpression";

        /**
         * Written with putLong and read with getLong, so the full 64-bit value survives a save and
         * load; a fresh holder has 0.
         */
        long randomSeed;
        boolean autoZRange;
        String zMinExpression;
        String zMaxExpression;
    }

    /**
     * Relative key of the stored kind number 0 to 5; in worksheet 0 the full key is
     * "worksheet0.functionType".
     */
    private static final String FUNCTION_TYPE_KEY = "functionType";

    private static final String MODEL_X_ROTATION_KEY = "modelXRotation";
    private static final String MODEL_Z_ROTATION_KEY = "modelZRotation";
    private static final String VIEW_Z_TRANSLATION_KEY = "viewZTranslation";
    /**
     * Defaults used when a worksheet has no stored view and by resetModelView. Both paths assign
     * them directly, so the x rotation can hold -90, outside the [0, 360) band the setter
     * produces; the same angle passed through setModelXRotation becomes 270.
     */
    private static final float DEFAULT_MODEL_X_ROTATION = -90f;
    private static final float DEFAULT_MODEL_Z_ROTATION = 0f;
    private static final float DEFAULT_VIEW_Z_TRANSLATION = -3.75f;

    private static final String FLY_THROUGH_X_POSITION_KEY = "flyThroughXPosition";
    private static final String FLY_THROUGH_Y_POSITION_KEY = "flyThroughYPosition";
    private static final String FLY_THROUGH_Z_POSITION_KEY = "flyThroughZPosition";
    private static final String FLY_THROUGH_ROLL_KEY = "flyThroughRoll";
    private static final String FLY_THROUGH_PITCH_KEY = "flyThroughPitch";
    private static final String FLY_THROUGH_YAW_KEY = "flyThroughYaw";
    /**
     * Defaults for the fly-through pose, used by load for missing keys and by
     * resetFlyThroughModelView: the camera starts at position (0, 0, 3.75) with all three angles
     * at zero.
     */
    private static final float DEFAULT_FLY_THROUGH_X_POSITION = 0f;
    private static final float DEFAULT_FLY_THROUGH_Y_POSITION = 0f;
    private static final float DEFAULT_FLY_THROUGH_Z_POSITION = 3.75f;
    private static final float DEFAULT_FLY_THROUGH_ROLL = 0f;
    private static final float DEFAULT_FLY_THROUGH_PITCH = 0f;
    private static final float DEFAULT_FLY_THROUGH_YAW = 0f;

    private static final String FLY_THROUGH_ROLL_RATE_KEY = "flyThroughRollRate";
    private static final String FLY_THROUGH_PITCH_RATE_KEY = "flyThroughPitchRate";
    private static final String FLY_THROUGH_YAW_RATE_KEY = "flyThroughYawRate";
    private static final String FLY_THROUGH_SPEED_KEY = "flyThroughSpeed";
    /**
     * The motion defaults are zero, so a worksheet without stored motion, or one reset by
     * resetFlyThroughMotion, starts with zero rates and zero speed.
     */
    private static final float DEFAULT_FLY_THROUGH_ROLL_RATE = 0f;
    private static final float DEFAULT_FLY_THROUGH_PITCH_RATE = 0f;
    private static final float DEFAULT_FLY_THROUGH_YAW_RATE = 0f;
    private static final float DEFAULT_FLY_THROUGH_SPEED = 0f;

    /**
     * Only keeps the watcher. The kind stays UNDEFINED, the prefix null and the view values zero
     * until load runs, and no notification is sent here.
     */
    public Model(ModelWatcher watcher) {
        this.watcher = watcher;
    }

    /**
     * Fills the model from one worksheet's stored values and announces the result. It reads every
     * holder first, taking each missing key from the matching createDefault preset, then applies
     * the stored kind through setFunctionType so the field notifications carry the loaded values,
     * and finally loads and reports the model view, the fly-through pose and the fly-through
     * motion in that order. The preferences are only read here; nothing is written back until
     * save.
     */
    public void load(int worksheetIndex, SharedPreferences preferences) {
        // Set first so that every key read below, and every later save, uses this worksheet; index
        // 7 gives keys such as "worksheet7.functionType".
        worksheetPrefix = "worksheet" + worksheetIndex + ".";

        // Cleared so that setFunctionType below cannot take its early return for an unchanged
        // kind. If the previous worksheet had the same kind, the per-field notifications would
        // otherwise be skipped and the watcher would keep the previous worksheet's expressions. A
        // stored number outside 0 to 5 leaves the kind UNDEFINED.
        functionType = FunctionType.UNDEFINED;

        // Read now but applied only after every holder is filled. A missing key yields 0, which
        // selects F_OF_XY.
        int functionTypeInt = preferences.getInt(worksheetPrefix + FUNCTION_TYPE_KEY, 0);

        // A fresh preset holder is built on each load and used only as the source of fallback
        // values. For an index outside 0 to 9 its strings are null and its flag false, so missing
        // keys then load as null and false.
        FofXY fOfXYDefault = createDefaultFofXY(worksheetIndex);
        fOfXY.functionExpression = preferences.getString(worksheetPrefix + FofXY.FUNCTION_EXPRESSION_KEY, fOfXYDefault.functionExpression);
        fOfXY.xMinExpression = preferences.getString(worksheetPrefix + FofXY.X_MIN_EXPRESSION_KEY, fOfXYDefault.xMinExpression);
        fOfXY.xMaxExpression = preferences.getString(worksheetPrefix + FofXY.X_MAX_EXPRESSION_KEY, fOfXYDefault.xMaxExpression);
        fOfXY.yMinExpression = preferences.getString(worksheetPrefix + FofXY.Y_MIN_EXPRESSION_KEY, fOfXYDefault.yMinExpression);
        fOfXY.yMaxExpression = preferences.getString(worksheetPrefix + FofXY.Y_MAX_EXPRESSION_KEY, fOfXYDefault.yMaxExpression);
        // Booleans go through getBoolean with the preset flag as fallback, so a worksheet never
        // saved gets the preset's automatic z setting.
        fOfXY.autoZRange = preferences.getBoolean(worksheetPrefix + FofXY.AUTO_Z_RANGE_KEY, fOfXYDefault.autoZRange);
        fOfXY.zMinExpression = preferences.getString(worksheetPrefix + FofXY.Z_MIN_EXPRESSION_KEY, fOfXYDefault.zMinExpression);
        fOfXY.zMaxExpression = preferences.getString(worksheetPrefix + FofXY.Z_MAX_EXPRESSION_KEY, fOfXYDefault.zMaxExpression);

        FofW fOfWDefault = createDefaultFofW(worksheetIndex);
        // The stored selector is read with -1 as the missing marker; -1, like any number outside 0
        // to 3, takes the default branch and picks the worksheet preset's selector.
        switch (preferences.getInt(worksheetPrefix + FofW.COMPLEX_FUNCTION_TYPE_KEY, -1)) {
            case 0:
                fOfW.complexFunctionType = ComplexFunctionType.RE;
                break;

            case 1:
                fOfW.complexFunctionType = ComplexFunctionType.IM;
                break;

            case 2:
                fOfW.complexFunctionType = ComplexFunctionType.MOD;
                break;

            case 3:
                fOfW.complexFunctionType = ComplexFunctionType.ARG;
                break;

            default:
                fOfW.complexFunctionType = fOfWDefault.complexFunctionType;
                break;
        }
        // The remaining F_OF_W fields follow the same pattern as FofXY, each falling back to the
        // preset field of the same name.
        fOfW.functionExpression = preferences.getString(worksheetPrefix + FofW.FUNCTION_EXPRESSION_KEY, fOfWDefault.functionExpression);
        fOfW.xMinExpression = preferences.getString(worksheetPrefix + FofW.X_MIN_EXPRESSION_KEY, fOfWDefault.xMinExpression);
        fOfW.xMaxExpression = preferences.getString(worksheetPrefix + FofW.X_MAX_EXPRESSION_KEY, fOfWDefault.xMaxExpression);
        fOfW.yMinExpression = preferences.getString(worksheetPrefix + FofW.Y_MIN_EXPRESSION_KEY, fOfWDefault.yMinExpression);
        fOfW.yMaxExpression = preferences.getString(worksheetPrefix + FofW.Y_MAX_EXPRESSION_KEY, fOfWDefault.yMaxExpression);
        fOfW.autoZRange = preferences.getBoolean(worksheetPrefix + FofW.AUTO_Z_RANGE_KEY, fOfWDefault.autoZRange);
        fOfW.zMinExpression = preferences.getString(worksheetPrefix + FofW.Z_MIN_EXPRESSION_KEY, fOfWDefault.zMinExpression);
        fOfW.zMaxExpression = preferences.getString(worksheetPrefix + FofW.Z_MAX_EXPRESSION_KEY, fOfWDefault.zMaxExpression);

        // Same pattern for P_OF_UV: each of its sixteen fields, the three auto-range flags
        // included, falls back to the preset field of the same name.
        PofUV pOfUVDefault = createDefaultPofUV(worksheetIndex);
        pOfUV.functionExpression1 = preferences.getString(worksheetPrefix + PofUV.FUNCTION_EXPRESSION_1_KEY, pOfUVDefault.functionExpression1);
        pOfUV.functionExpression2 = preferences.getString(worksheetPrefix + PofUV.FUNCTION_EXPRESSION_2_KEY, pOfUVDefault.functionExpression2);
        pOfUV.functionExpression3 = preferences.getString(worksheetPrefix + PofUV.FUNCTION_EXPRESSION_3_KEY, pOfUVDefault.functionExpression3);
        pOfUV.uMinExpression = preferences.getString(worksheetPrefix + PofUV.U_MIN_EXPRESSION_KEY, pOfUVDefault.uMinExpression);
        pOfUV.uMaxExpression = preferences.getString(worksheetPrefix + PofUV.U_MAX_EXPRESSION_KEY, pOfUVDefault.uMaxExpression);
        pOfUV.vMinExpression = preferences.getString(worksheetPrefix + PofUV.V_MIN_EXPRESSION_KEY, pOfUVDefault.vMinExpression);
        pOfUV.vMaxExpression = preferences.getString(worksheetPrefix + PofUV.V_MAX_EXPRESSION_KEY, pOfUVDefault.vMaxExpression);
        pOfUV.autoXRange = preferences.getBoolean(worksheetPrefix + PofUV.AUTO_X_RANGE_KEY, pOfUVDefault.autoXRange);
        pOfUV.xMinExpression = preferences.getString(worksheetPrefix + PofUV.X_MIN_EXPRESSION_KEY, pOfUVDefault.xMinExpression);
        pOfUV.xMaxExpression = preferences.getString(worksheetPrefix + PofUV.X_MAX_EXPRESSION_KEY, pOfUVDefault.xMaxExpression);
        pOfUV.autoYRange = preferences.getBoolean(worksheetPrefix + PofUV.AUTO_Y_RANGE_KEY, pOfUVDefault.autoYRange);
        pOfUV.yMinExpression = preferences.getString(worksheetPrefix + PofUV.Y_MIN_EXPRESSION_KEY, pOfUVDefault.yMinExpression);
        pOfUV.yMaxExpression = preferences.getString(worksheetPrefix + PofUV.Y_MAX_EXPRESSION_KEY, pOfUVDefault.yMaxExpression);
        pOfUV.autoZRange = preferences.getBoolean(worksheetPrefix + PofUV.AUTO_Z_RANGE_KEY, pOfUVDefault.autoZRange);
        pOfUV.zMinExpression = preferences.getString(worksheetPrefix + PofUV.Z_MIN_EXPRESSION_KEY, pOfUVDefault.zMinExpression);
        pOfUV.zMaxExpression = preferences.getString(worksheetPrefix + PofUV.Z_MAX_EXPRESSION_KEY, pOfUVDefault.zMaxExpression);

        // F_OF_XYZ and F_OF_RTP below share one shape and differ only in key prefix and preset
        // values.
        FofXYZ fOfXYZDefault = createDefaultFofXYZ(worksheetIndex);
        fOfXYZ.functionExpression = preferences.getString(worksheetPrefix + FofXYZ.FUNCTION_EXPRESSION_KEY, fOfXYZDefault.functionExpression);
        fOfXYZ.constantExpression = preferences.getString(worksheetPrefix + FofXYZ.CONSTANT_EXPRESSION_KEY, fOfXYZDefault.constantExpression);
        fOfXYZ.xMinExpression = preferences.getString(worksheetPrefix + FofXYZ.X_MIN_EXPRESSION_KEY, fOfXYZDefault.xMinExpression);
        fOfXYZ.xMaxExpression = preferences.getString(worksheetPrefix + FofXYZ.X_MAX_EXPRESSION_KEY, fOfXYZDefault.xMaxExpression);
        fOfXYZ.yMinExpression = preferences.getString(worksheetPrefix + FofXYZ.Y_MIN_EXPRESSION_KEY, fOfXYZDefault.yMinExpression);
        fOfXYZ.yMaxExpression = preferences.getString(worksheetPrefix + FofXYZ.Y_MAX_EXPRESSION_KEY, fOfXYZDefault.yMaxExpression);
        fOfXYZ.zMinExpression = preferences.getString(worksheetPrefix + FofXYZ.Z_MIN_EXPRESSION_KEY, fOfXYZDefault.zMinExpression);
        fOfXYZ.zMaxExpression = preferences.getString(worksheetPrefix + FofXYZ.Z_MAX_EXPRESSION_KEY, fOfXYZDefault.zMaxExpression);

        FofRTP fOfRTPDefault = createDefaultFofRTP(worksheetIndex);
        fOfRTP.functionExpression = preferences.getString(worksheetPrefix + FofRTP.FUNCTION_EXPRESSION_KEY, fOfRTPDefault.functionExpression);
        fOfRTP.constantExpression = preferences.getString(worksheetPrefix + FofRTP.CONSTANT_EXPRESSION_KEY, fOfRTPDefault.constantExpression);
        fOfRTP.xMinExpression = preferences.getString(worksheetPrefix + FofRTP.X_MIN_EXPRESSION_KEY, fOfRTPDefault.xMinExpression);
        fOfRTP.xMaxExpression = preferences.getString(worksheetPrefix + FofRTP.X_MAX_EXPRESSION_KEY, fOfRTPDefault.xMaxExpression);
        fOfRTP.yMinExpression = preferences.getString(worksheetPrefix + FofRTP.Y_MIN_EXPRESSION_KEY, fOfRTPDefault.yMinExpression);
        fOfRTP.yMaxExpression = preferences.getString(worksheetPrefix + FofRTP.Y_MAX_EXPRESSION_KEY, fOfRTPDefault.yMaxExpression);
        fOfRTP.zMinExpression = preferences.getString(worksheetPrefix + FofRTP.Z_MIN_EXPRESSION_KEY, fOfRTPDefault.zMinExpression);
        fOfRTP.zMaxExpression = preferences.getString(worksheetPrefix + FofRTP.Z_MAX_EXPRESSION_KEY, fOfRTPDefault.zMaxExpression);

        FractalLandscape fractalLandscapeDefault = createDefaultFractalLandscape(worksheetIndex);
        // Must stay getLong to match the putLong in save; SharedPreferences getters are typed, so
        // reading the seed with another getter would not match the stored value.
        fractalLandscape.randomSeed = preferences.getLong(worksheetPrefix + FractalLandscape.RANDOM_SEED_KEY, fractalLandscapeDefault.randomSeed);
        fractalLandscape.autoZRange = preferences.getBoolean(worksheetPrefix + FractalLandscape.AUTO_Z_RANGE_KEY, fractalLandscapeDefault.autoZRange);
        fractalLandscape.zMinExpression = preferences.getString(worksheetPrefix + FractalLandscape.Z_MIN_EXPRESSION_KEY, fractalLandscapeDefault.zMinExpression);
        fractalLandscape.zMaxExpression = preferences.getString(worksheetPrefix + FractalLandscape.Z_MAX_EXPRESSION_KEY, fractalLandscapeDefault.zMaxExpression);

        // Applies the stored kind now that every holder is filled. Because the kind was reset to
        // UNDEFINED above, each listed case passes setFunctionType's checks and sends the full
        // field notifications followed by functionChanged; a number with no case sends none of
        // them. The numbers must stay in step with the switch in save.
        switch (functionTypeInt) {
            case 0:
                setFunctionType(Model.FunctionType.F_OF_XY);
                break;

            case 1:
                setFunctionType(FunctionType.F_OF_W);
                break;

            case 2:
                setFunctionType(FunctionType.P_OF_UV);
                break;

            case 3:
                setFunctionType(FunctionType.F_OF_XYZ);
                break;

            case 4:
                setFunctionType(FunctionType.F_OF_RTP);
                break;

            case 5:
                setFunctionType(FunctionType.FRACTAL_LANDSCAPE);
                break;
        }

        // The view angles are taken as stored, without the [0, 360) wrap the setters apply.
        modelXRotation = preferences.getFloat(worksheetPrefix + MODEL_X_ROTATION_KEY, DEFAULT_MODEL_X_ROTATION);
        modelZRotation = preferences.getFloat(worksheetPrefix + MODEL_Z_ROTATION_KEY, DEFAULT_MODEL_Z_ROTATION);
        viewZTranslation = preferences.getFloat(worksheetPrefix + VIEW_Z_TRANSLATION_KEY, DEFAULT_VIEW_Z_TRANSLATION);
        // Reported once through the three-value overload, whether or not the values differ from
        // those held before the load.
        watcher.modelViewChanged(modelXRotation, modelZRotation, viewZTranslation);

        flyThroughXPosition = preferences.getFloat(worksheetPrefix + FLY_THROUGH_X_POSITION_KEY, DEFAULT_FLY_THROUGH_X_POSITION);
        flyThroughYPosition = preferences.getFloat(worksheetPrefix + FLY_THROUGH_Y_POSITION_KEY, DEFAULT_FLY_THROUGH_Y_POSITION);
        flyThroughZPosition = preferences.getFloat(worksheetPrefix + FLY_THROUGH_Z_POSITION_KEY, DEFAULT_FLY_THROUGH_Z_POSITION);
        flyThroughRoll = preferences.getFloat(worksheetPrefix + FLY_THROUGH_ROLL_KEY, DEFAULT_FLY_THROUGH_ROLL);
        flyThroughPitch = preferences.getFloat(worksheetPrefix + FLY_THROUGH_PITCH_KEY, DEFAULT_FLY_THROUGH_PITCH);
        flyThroughYaw = preferences.getFloat(worksheetPrefix + FLY_THROUGH_YAW_KEY, DEFAULT_FLY_THROUGH_YAW);
        // Reported through the eight-value overload, which also carries the two model rotations,
        // so the model view has to be loaded before this call for the report to hold the new
        // worksheet's angles.
        watcher.modelViewChanged(modelXRotation, modelZRotation, flyThroughXPosition, flyThroughYPosition, flyThroughZPosition, flyThroughRoll, flyThroughPitch, flyThroughYaw);

        flyThroughRollRate = preferences.getFloat(worksheetPrefix + FLY_THROUGH_ROLL_RATE_KEY, DEFAULT_FLY_THROUGH_ROLL_RATE);
        flyThroughPitchRate = preferences.getFloat(worksheetPrefix + FLY_THROUGH_PITCH_RATE_KEY, DEFAULT_FLY_THROUGH_PITCH_RATE);
        flyThroughYawRate = preferences.getFloat(worksheetPrefix + FLY_THROUGH_YAW_RATE_KEY, DEFAULT_FLY_THROUGH_YAW_RATE);
        flyThroughSpeed = preferences.getFloat(worksheetPrefix + FLY_THROUGH_SPEED_KEY, DEFAULT_FLY_THROUGH_SPEED);
        // Motion goes last, its four values reported together as in each rate setter.
        watcher.flyThroughMotionChanged(flyThroughRollRate, flyThroughPitchRate, flyThroughYawRate, flyThroughSpeed);
    }

    /**
     * Writes every setting of the current worksheet, for all six kinds and not just the selected
     * one, through a single editor. Does nothing before the first load, because there is no prefix
     * to write under.
     */
    public void save(SharedPreferences preferences) {
        if (worksheetPrefix == null) {
            return;
        }

        // One editor collects all the puts so they reach storage together in the single commit at
        // the end.
        SharedPreferences.Editor editor = preferences.edit();

        // The stored numbers mirror the switch in load, F_OF_XY as 0 through FRACTAL_LANDSCAPE as
        // 5. UNDEFINED has no case, so no key is written and any number already stored for this
        // worksheet is left as it was.
        switch (functionType) {
            case F_OF_XY:
                editor.putInt(worksheetPrefix + FUNCTION_TYPE_KEY, 0);
                break;

            case F_OF_W:
                editor.putInt(worksheetPrefix + FUNCTION_TYPE_KEY, 1);
                break;

            case P_OF_UV:
                editor.putInt(worksheetPrefix + FUNCTION_TYPE_KEY, 2);
                break;

            case F_OF_XYZ:
                editor.putInt(worksheetPrefix + FUNCTION_TYPE_KEY, 3);
                break;

            case F_OF_RTP:
                editor.putInt(worksheetPrefix + FUNCTION_TYPE_KEY, 4);
                break;

            case FRACTAL_LANDSCAPE:
                editor.putInt(worksheetPrefix + FUNCTION_TYPE_KEY, 5);
                break;
        }

        // Every FofXY field is written whether or not F_OF_XY is the current kind, which keeps
        // values entered under other kinds across a save and load.
        editor.putString(worksheetPrefix + FofXY.FUNCTION_EXPRESSION_KEY, fOfXY.functionExpression);
        editor.putString(worksheetPrefix + FofXY.X_MIN_EXPRESSION_KEY, fOfXY.xMinExpression);
        editor.putString(worksheetPrefix + FofXY.X_MAX_EXPRESSION_KEY, fOfXY.xMaxExpression);
        editor.putString(worksheetPrefix + FofXY.Y_MIN_EXPRESSION_KEY, fOfXY.yMinExpression);
        editor.putString(worksheetPrefix + FofXY.Y_MAX_EXPRESSION_KEY, fOfXY.yMaxExpression);
        editor.putBoolean(worksheetPrefix + FofXY.AUTO_Z_RANGE_KEY, fOfXY.autoZRange);
        editor.putString(worksheetPrefix + FofXY.Z_MIN_EXPRESSION_KEY, fOfXY.zMinExpression);
        editor.putString(worksheetPrefix + FofXY.Z_MAX_EXPRESSION_KEY, fOfXY.zMaxExpression);

        // Selector numbers mirror load: RE 0, IM 1, MOD 2, ARG 3. UNDEFINED writes nothing,
        // leaving any earlier stored number in place; if none exists, the next load falls back to
        // the preset selector.
        switch (fOfW.complexFunctionType) {
            case RE:
                editor.putInt(worksheetPrefix + FofW.COMPLEX_FUNCTION_TYPE_KEY, 0);
                break;

            case IM:
                editor.putInt(worksheetPrefix + FofW.COMPLEX_FUNCTION_TYPE_KEY, 1);
                break;

            case MOD:
                editor.putInt(worksheetPrefix + FofW.COMPLEX_FUNCTION_TYPE_KEY, 2);
                break;

            case ARG:
                editor.putInt(worksheetPrefix + FofW.COMPLEX_FUNCTION_TYPE_KEY, 3);
                break;
        }

        editor.putString(worksheetPrefix + FofW.FUNCTION_EXPRESSION_KEY, fOfW.functionExpression);
        editor.putString(worksheetPrefix + FofW.X_MIN_EXPRESSION_KEY, fOfW.xMinExpression);
        editor.putString(worksheetPrefix + FofW.X_MAX_EXPRESSION_KEY, fOfW.xMaxExpression);
        editor.putString(worksheetPrefix + FofW.Y_MIN_EXPRESSION_KEY, fOfW.yMinExpression);
        editor.putString(worksheetPrefix + FofW.Y_MAX_EXPRESSION_KEY, fOfW.yMaxExpression);
        editor.putBoolean(worksheetPrefix + FofW.AUTO_Z_RANGE_KEY, fOfW.autoZRange);
        editor.putString(worksheetPrefix + FofW.Z_MIN_EXPRESSION_KEY, fOfW.zMinExpression);
        editor.putString(worksheetPrefix + FofW.Z_MAX_EXPRESSION_KEY, fOfW.zMaxExpression);

        // All sixteen P_OF_UV fields are written, including the x and y auto-range flags that no
        // other kind stores.
        editor.putString(worksheetPrefix + PofUV.FUNCTION_EXPRESSION_1_KEY, pOfUV.functionExpression1);
        editor.putString(worksheetPrefix + PofUV.FUNCTION_EXPRESSION_2_KEY, pOfUV.functionExpression2);
        editor.putString(worksheetPrefix + PofUV.FUNCTION_EXPRESSION_3_KEY, pOfUV.functionExpression3);
        editor.putString(worksheetPrefix + PofUV.U_MIN_EXPRESSION_KEY, pOfUV.uMinExpression);
        editor.putString(worksheetPrefix + PofUV.U_MAX_EXPRESSION_KEY, pOfUV.uMaxExpression);
        editor.putString(worksheetPrefix + PofUV.V_MIN_EXPRESSION_KEY, pOfUV.vMinExpression);
        editor.putString(worksheetPrefix + PofUV.V_MAX_EXPRESSION_KEY, pOfUV.vMaxExpression);
        editor.putBoolean(worksheetPrefix + PofUV.AUTO_X_RANGE_KEY, pOfUV.autoXRange);
        editor.putString(worksheetPrefix + PofUV.X_MIN_EXPRESSION_KEY, pOfUV.xMinExpression);
        editor.putString(worksheetPrefix + PofUV.X_MAX_EXPRESSION_KEY, pOfUV.xMaxExpression);
        editor.putBoolean(worksheetPrefix + PofUV.AUTO_Y_RANGE_KEY, pOfUV.autoYRange);
        editor.putString(worksheetPrefix + PofUV.Y_MIN_EXPRESSION_KEY, pOfUV.yMinExpression);
        editor.putString(worksheetPrefix + PofUV.Y_MAX_EXPRESSION_KEY, pOfUV.yMaxExpression);
        editor.putBoolean(worksheetPrefix + PofUV.AUTO_Z_RANGE_KEY, pOfUV.autoZRange);
        editor.putString(worksheetPrefix + PofUV.Z_MIN_EXPRESSION_KEY, pOfUV.zMinExpression);
        editor.putString(worksheetPrefix + PofUV.Z_MAX_EXPRESSION_KEY, pOfUV.zMaxExpression);

        // F_OF_XYZ and F_OF_RTP are written under their own prefixes, so the shared constant
        // setter cannot mix their values in storage.
        editor.putString(worksheetPrefix + FofXYZ.FUNCTION_EXPRESSION_KEY, fOfXYZ.functionExpression);
        editor.putString(worksheetPrefix + FofXYZ.CONSTANT_EXPRESSION_KEY, fOfXYZ.constantExpression);
        editor.putString(worksheetPrefix + FofXYZ.X_MIN_EXPRESSION_KEY, fOfXYZ.xMinExpression);
        editor.putString(worksheetPrefix + FofXYZ.X_MAX_EXPRESSION_KEY, fOfXYZ.xMaxExpression);
        editor.putString(worksheetPrefix + FofXYZ.Y_MIN_EXPRESSION_KEY, fOfXYZ.yMinExpression);
        editor.putString(worksheetPrefix + FofXYZ.Y_MAX_EXPRESSION_KEY, fOfXYZ.yMaxExpression);
        editor.putString(worksheetPrefix + FofXYZ.Z_MIN_EXPRESSION_KEY, fOfXYZ.zMinExpression);
        editor.putString(worksheetPrefix + FofXYZ.Z_MAX_EXPRESSION_KEY, fOfXYZ.zMaxExpression);

        editor.putString(worksheetPrefix + FofRTP.FUNCTION_EXPRESSION_KEY, fOfRTP.functionExpression);
        editor.putString(worksheetPrefix + FofRTP.CONSTANT_EXPRESSION_KEY, fOfRTP.constantExpression);
        editor.putString(worksheetPrefix + FofRTP.X_MIN_EXPRESSION_KEY, fOfRTP.xMinExpression);
        editor.putString(worksheetPrefix + FofRTP.X_MAX_EXPRESSION_KEY, fOfRTP.xMaxExpression);
        editor.putString(worksheetPrefix + FofRTP.Y_MIN_EXPRESSION_KEY, fOfRTP.yMinExpression);
        editor.putString(worksheetPrefix + FofRTP.Y_MAX_EXPRESSION_KEY, fOfRTP.yMaxExpression);
        editor.putString(worksheetPrefix + FofRTP.Z_MIN_EXPRESSION_KEY, fOfRTP.zMinExpression);
        editor.putString(worksheetPrefix + FofRTP.Z_MAX_EXPRESSION_KEY, fOfRTP.zMaxExpression);

        // The seed goes in as a long, matching the getLong in load.
        editor.putLong(worksheetPrefix + FractalLandscape.RANDOM_SEED_KEY, fractalLandscape.randomSeed);
        editor.putBoolean(worksheetPrefix + FractalLandscape.AUTO_Z_RANGE_KEY, fractalLandscape.autoZRange);
        editor.putString(worksheetPrefix + FractalLandscape.Z_MIN_EXPRESSION_KEY, fractalLandscape.zMinExpression);
        editor.putString(worksheetPrefix + FractalLandscape.Z_MAX_EXPRESSION_KEY, fractalLandscape.zMaxExpression);

        // Saved as held: wrapped if they came through a setter, raw if they came from load or a
        // reset.
        editor.putFloat(worksheetPrefix + Model.MODEL_X_ROTATION_KEY, modelXRotation);
        editor.putFloat(worksheetPrefix + Model.MODEL_Z_ROTATION_KEY, modelZRotation);
        editor.putFloat(worksheetPrefix + Model.VIEW_Z_TRANSLATION_KEY, viewZTranslation);

        // The fly-through pose is written after the model view, in the same order load reads them,
        // though the order has no effect inside one editor.
        editor.putFloat(worksheetPrefix + Model.FLY_THROUGH_X_POSITION_KEY, flyThroughXPosition);
        editor.putFloat(worksheetPrefix + Model.FLY_THROUGH_Y_POSITION_KEY, flyThroughYPosition);
        editor.putFloat(worksheetPrefix + Model.FLY_THROUGH_Z_POSITION_KEY, flyThroughZPosition);
        editor.putFloat(worksheetPrefix + Model.FLY_THROUGH_ROLL_KEY, flyThroughRoll);
        editor.putFloat(worksheetPrefix + Model.FLY_THROUGH_PITCH_KEY, flyThroughPitch);
        editor.putFloat(worksheetPrefix + Model.FLY_THROUGH_YAW_KEY, flyThroughYaw);

        // Rates and speed are written unchanged, negative values included.
        editor.putFloat(worksheetPrefix + Model.FLY_THROUGH_ROLL_RATE_KEY, flyThroughRollRate);
        editor.putFloat(worksheetPrefix + Model.FLY_THROUGH_PITCH_RATE_KEY, flyThroughPitchRate);
        editor.putFloat(worksheetPrefix + Model.FLY_THROUGH_YAW_RATE_KEY, flyThroughYawRate);
        editor.putFloat(worksheetPrefix + Model.FLY_THROUGH_SPEED_KEY, flyThroughSpeed);

        // commit writes the batch synchronously, so the values are in storage when save returns.
        editor.commit();
    }

    /**
     * Switches the visible kind and pushes that kind's stored values to the watcher:
     * functionTypeChanged first, then one call per field the kind shows, then functionChanged.
     * Passing UNDEFINED or the kind already selected returns without any notification, which is
     * why load clears the kind before calling this.
     */
    public void setFunctionType(FunctionType newFunctionType) {
        if (newFunctionType == FunctionType.UNDEFINED || functionType == newFunctionType) {
            return;
        }
        // The field is assigned before any notification, so a watcher that calls back into the
        // getters during the calls below reads the new kind's values.
        functionType = newFunctionType;
        watcher.functionTypeChanged(functionType);
        switch (functionType) {
            // F_OF_XY stores no x or y auto-range flag, so both are reported as false, matching
            // what getAutoXRange and getAutoYRange return for this kind.
            case F_OF_XY:
                watcher.functionExpression1Changed(fOfXY.functionExpression);
                watcher.autoXRangeChanged(false);
                watcher.xMinExpressionChanged(fOfXY.xMinExpression);
                watcher.xMaxExpressionChanged(fOfXY.xMaxExpression);
                watcher.autoYRangeChanged(false);
                watcher.yMinExpressionChanged(fOfXY.yMinExpression);
                watcher.yMaxExpressionChanged(fOfXY.yMaxExpression);
                watcher.autoZRangeChanged(fOfXY.autoZRange);
                watcher.zMinExpressionChanged(fOfXY.zMinExpression);
                watcher.zMaxExpressionChanged(fOfXY.zMaxExpression);
                break;

            // Same calls as F_OF_XY, with the complex selector reported first.
            case F_OF_W:
                watcher.complexFunctionTypeChanged(fOfW.complexFunctionType);
                watcher.functionExpression1Changed(fOfW.functionExpression);
                watcher.autoXRangeChanged(false);
                watcher.xMinExpressionChanged(fOfW.xMinExpression);
                watcher.xMaxExpressionChanged(fOfW.xMaxExpression);
                watcher.autoYRangeChanged(false);
                watcher.yMinExpressionChanged(fOfW.yMinExpression);
                watcher.yMaxExpressionChanged(fOfW.yMaxExpression);
                watcher.autoZRangeChanged(fOfW.autoZRange);
                watcher.zMinExpressionChanged(fOfW.zMinExpression);
                watcher.zMaxExpressionChanged(fOfW.zMaxExpression);
                break;

            // P_OF_UV reports all three expressions, the u and v ranges and its own three
            // auto-range flags; it is the one case that calls functionExpression2Changed,
            // functionExpression3Changed or the u and v range notifications.
            case P_OF_UV:
                watcher.functionExpression1Changed(pOfUV.functionExpression1);
                watcher.functionExpression2Changed(pOfUV.functionExpression2);
                watcher.functionExpression3Changed(pOfUV.functionExpression3);
                watcher.uMinExpressionChanged(pOfUV.uMinExpression);
                watcher.uMaxExpressionChanged(pOfUV.uMaxExpression);
                watcher.vMinExpressionChanged(pOfUV.vMinExpression);
                watcher.vMaxExpressionChanged(pOfUV.vMaxExpression);
                watcher.autoXRangeChanged(pOfUV.autoXRange);
                watcher.xMinExpressionChanged(pOfUV.xMinExpression);
                watcher.xMaxExpressionChanged(pOfUV.xMaxExpression);
                watcher.autoYRangeChanged(pOfUV.autoYRange);
                watcher.yMinExpressionChanged(pOfUV.yMinExpression);
                watcher.yMaxExpressionChanged(pOfUV.yMaxExpression);
                watcher.autoZRangeChanged(pOfUV.autoZRange);
                watcher.zMinExpressionChanged(pOfUV.zMinExpression);
                watcher.zMaxExpressionChanged(pOfUV.zMaxExpression);
                break;

            // F_OF_XYZ adds the constant expression and reports all three auto-range flags as
            // false, since this holder keeps none.
            case F_OF_XYZ:
                watcher.functionExpression1Changed(fOfXYZ.functionExpression);
                watcher.constantExpressionChanged(fOfXYZ.constantExpression);
                watcher.autoXRangeChanged(false);
                watcher.xMinExpressionChanged(fOfXYZ.xMinExpression);
                watcher.xMaxExpressionChanged(fOfXYZ.xMaxExpression);
                watcher.autoYRangeChanged(false);
                watcher.yMinExpressionChanged(fOfXYZ.yMinExpression);
                watcher.yMaxExpressionChanged(fOfXYZ.yMaxExpression);
                watcher.autoZRangeChanged(false);
                watcher.zMinExpressionChanged(fOfXYZ.zMinExpression);
                watcher.zMaxExpressionChanged(fOfXYZ.zMaxExpression);
                break;

            // F_OF_RTP sends the same sequence as F_OF_XYZ, read from its own holder.
            case F_OF_RTP:
                watcher.functionExpression1Changed(fOfRTP.functionExpression);
                watcher.constantExpressionChanged(fOfRTP.constantExpression);
                watcher.autoXRangeChanged(false);
                watcher.xMinExpressionChanged(fOfRTP.xMinExpression);
                watcher.xMaxExpressionChanged(fOfRTP.xMaxExpression);
                watcher.autoYRangeChanged(false);
                watcher.yMinExpressionChanged(fOfRTP.yMinExpression);
                watcher.yMaxExpressionChanged(fOfRTP.yMaxExpression);
                watcher.autoZRangeChanged(false);
                watcher.zMinExpressionChanged(fOfRTP.zMinExpression);
                watcher.zMaxExpressionChanged(fOfRTP.zMaxExpression);
                break;

            // FRACTAL_LANDSCAPE sends no expression and no x or y range values: x and y are
            // reported as automatic, and only the z flag and z range come from the holder.
            // Whatever the watcher received for the other fields under an earlier kind is not
            // replaced here.
            case FRACTAL_LANDSCAPE:
                watcher.autoXRangeChanged(true);
                watcher.autoYRangeChanged(true);
                watcher.autoZRangeChanged(fractalLandscape.autoZRange);
                watcher.zMinExpressionChanged(fractalLandscape.zMinExpression);
                watcher.zMaxExpressionChanged(fractalLandscape.zMaxExpression);
                break;
        }
        // Sent once after all field notifications, so one change of kind yields one
        // functionChanged.
        watcher.functionChanged();
    }

    /**
     * UNDEFINED until load applies a stored kind number from 0 to 5.
     */
    public FunctionType getFunctionType() {
        return functionType;
    }

    /**
     * Changes the complex selector only while F_OF_W is the current kind; under any other kind,
     * for UNDEFINED, or for the selector already held, it returns without notifying. Unlike the
     * field setters below, it skips functionChanged when nothing was stored.
     */
    public void setComplexFunctionType(ComplexFunctionType newComplexFunctionType) {
        if (functionType != FunctionType.F_OF_W || newComplexFunctionType == ComplexFunctionType.UNDEFINED || fOfW.complexFunctionType == newComplexFunctionType) {
            return;
        }
        // Reported before functionChanged, the same order setFunctionType uses for the F_OF_W
        // case.
        fOfW.complexFunctionType = newComplexFunctionType;
        watcher.complexFunctionTypeChanged(fOfW.complexFunctionType);
        watcher.functionChanged();
    }

    /**
     * Reads the F_OF_W selector whatever the current kind is, unlike the other getters, which
     * return null or false for a kind without the field.
     */
    public ComplexFunctionType getComplexFunctionType() {
        return fOfW.complexFunctionType;
    }

    /**
     * Writes the main expression of the current kind: FofXY, FofW, FofXYZ and FofRTP keep it as
     * functionExpression, PofUV as functionExpression1. FRACTAL_LANDSCAPE and UNDEFINED have no
     * such field, so the value is dropped.
     */
    public void setFunctionExpression1(String functionExpression1) {
        switch (functionType) {
            case F_OF_XY:
                fOfXY.functionExpression = functionExpression1;
                break;

            case F_OF_W:
                fOfW.functionExpression = functionExpression1;
                break;

            case P_OF_UV:
                pOfUV.functionExpression1 = functionExpression1;
                break;

            case F_OF_XYZ:
                fOfXYZ.functionExpression = functionExpression1;
                break;

            case F_OF_RTP:
                fOfRTP.functionExpression = functionExpression1;
                break;

        }
        // As in the other field setters, functionChanged is sent whether or not the value was
        // stored or differed from the old one.
        watcher.functionChanged();
    }

    /**
     * Returns null for FRACTAL_LANDSCAPE and UNDEFINED, the kinds without a main expression; the
     * local starts at null so those kinds fall through to it.
     */
    public String getFunctionExpression1() {
        String functionExpression1 = null;

        switch (functionType) {
            case F_OF_XY:
                functionExpression1 = fOfXY.functionExpression;
                break;

            case F_OF_W:
                functionExpression1 = fOfW.functionExpression;
                break;

            case P_OF_UV:
                functionExpression1 = pOfUV.functionExpression1;
                break;

            case F_OF_XYZ:
                functionExpression1 = fOfXYZ.functionExpression;
                break;

            case F_OF_RTP:
                functionExpression1 = fOfRTP.functionExpression;
                break;
        }
        return functionExpression1;
    }

    /**
     * P_OF_UV is the one kind with a second expression; under any other kind the value is dropped
     * and functionChanged is still sent.
     */
    public void setFunctionExpression2(String functionExpression2) {
        switch (functionType) {
            case P_OF_UV:
                pOfUV.functionExpression2 = functionExpression2;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * null unless the current kind is P_OF_UV.
     */
    public String getFunctionExpression2() {
        String functionExpression2 = null;

        switch (functionType) {
            case P_OF_UV:
                functionExpression2 = pOfUV.functionExpression2;
                break;
        }
        return functionExpression2;
    }

    /**
     * Third P_OF_UV expression, handled exactly like setFunctionExpression2.
     */
    public void setFunctionExpression3(String functionExpression3) {
        switch (functionType) {
            case P_OF_UV:
                pOfUV.functionExpression3 = functionExpression3;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * null for every kind except P_OF_UV.
     */
    public String getFunctionExpression3() {
        String functionExpression3 = null;

        switch (functionType) {
            case P_OF_UV:
                functionExpression3 = pOfUV.functionExpression3;
                break;
        }
        return functionExpression3;
    }

    /**
     * The u and v range setters below store only while P_OF_UV is current, and send
     * functionChanged in every case.
     */
    public void setUMinExpression(String uMinExpression) {
        switch (functionType) {
            case P_OF_UV:
                pOfUV.uMinExpression = uMinExpression;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * null unless P_OF_UV is current, even though the PofUV value is still held.
     */
    public String getUMinExpression() {
        String uMinExpression = null;

        switch (functionType) {
            case P_OF_UV:
                uMinExpression = pOfUV.uMinExpression;
                break;
        }
        return uMinExpression;
    }

    /**
     * Upper u bound for P_OF_UV; same store-or-drop rule as the lower bound.
     */
    public void setUMaxExpression(String uMaxExpression) {
        switch (functionType) {
            case P_OF_UV:
                pOfUV.uMaxExpression = uMaxExpression;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * null unless P_OF_UV is current.
     */
    public String getUMaxExpression() {
        String uMaxExpression = null;

        switch (functionType) {
            case P_OF_UV:
                uMaxExpression = pOfUV.uMaxExpression;
                break;
        }
        return uMaxExpression;
    }

    /**
     * Lower v bound, stored only for P_OF_UV.
     */
    public void setVMinExpression(String vMinExpression) {
        switch (functionType) {
            case P_OF_UV:
                pOfUV.vMinExpression = vMinExpression;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * null unless P_OF_UV is current.
     */
    public String getVMinExpression() {
        String vMinExpression = null;

        switch (functionType) {
            case P_OF_UV:
                vMinExpression = pOfUV.vMinExpression;
                break;
        }
        return vMinExpression;
    }

    /**
     * Upper v bound, stored only for P_OF_UV.
     */
    public void setVMaxExpression(String vMaxExpression) {
        switch (functionType) {
            case P_OF_UV:
                pOfUV.vMaxExpression = vMaxExpression;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * null unless P_OF_UV is current.
     */
    public String getVMaxExpression() {
        String vMaxExpression = null;

        switch (functionType) {
            case P_OF_UV:
                vMaxExpression = pOfUV.vMaxExpression;
                break;
        }
        return vMaxExpression;
    }

    /**
     * Stores into FofXYZ or FofRTP depending on the current kind. The two constants are
     * independent, so editing it under F_OF_XYZ leaves the F_OF_RTP constant untouched; other
     * kinds drop the value.
     */
    public void setConstantExpression(String constantExpression) {
        switch (functionType) {
            case F_OF_XYZ:
                fOfXYZ.constantExpression = constantExpression;
                break;

            case F_OF_RTP:
                fOfRTP.constantExpression = constantExpression;
                break;
        }
        watcher.functionChanged();
    }

    /**
     * null for kinds other than F_OF_XYZ and F_OF_RTP.
     */
    public String getConstantExpression() {
        String constantExpression = null;

        switch (functionType) {
            case F_OF_XYZ:
                constantExpression = fOfXYZ.constantExpression;
                break;

            case F_OF_RTP:
                constantExpression = fOfRTP.constantExpression;
                break;
        }
        return constantExpression;
    }

    /**
     * The seed is stored only for FRACTAL_LANDSCAPE; any long is accepted, negatives included.
     */
    public void setRandomSeed(long randomSeed) {
        switch (functionType) {
            case FRACTAL_LANDSCAPE:
                fractalLandscape.randomSeed = randomSeed;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * Returns 0 for other kinds, the same value worksheet 0's preset seed holds.
     */
    public long getRandomSeed() {
        long randomSeed = 0;

        switch (functionType) {
            case FRACTAL_LANDSCAPE:
                randomSeed = fractalLandscape.randomSeed;
                break;
        }
        return randomSeed;
    }

    /**
     * The x auto flag is stored only for P_OF_UV. Under FRACTAL_LANDSCAPE the call stores nothing,
     * and getAutoXRange keeps returning true.
     */
    public void setAutoXRange(boolean autoXRangeValue) {
        switch (functionType) {
            case P_OF_UV:
                pOfUV.autoXRange = autoXRangeValue;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * Derived rather than stored for most kinds: P_OF_UV returns its flag, FRACTAL_LANDSCAPE
     * returns true, and every other kind, UNDEFINED included, returns false. These are the same
     * values setFunctionType reports for each kind.
     */
    public boolean getAutoXRange() {
        boolean autoXRange = false;

        switch (functionType) {
            case P_OF_UV:
                autoXRange = pOfUV.autoXRange;
                break;

            case FRACTAL_LANDSCAPE:
                autoXRange = true;
                break;
        }
        return autoXRange;
    }

    /**
     * The x range belongs to five kinds; FRACTAL_LANDSCAPE has none, so under that kind the value
     * is dropped.
     */
    public void setXMinExpression(String xMinExpression) {
        switch (functionType) {
            case F_OF_XY:
                fOfXY.xMinExpression = xMinExpression;
                break;

            case F_OF_W:
                fOfW.xMinExpression = xMinExpression;
                break;

            case P_OF_UV:
                pOfUV.xMinExpression = xMinExpression;
                break;

            case F_OF_XYZ:
                fOfXYZ.xMinExpression = xMinExpression;
                break;

            case F_OF_RTP:
                fOfRTP.xMinExpression = xMinExpression;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * Each kind keeps its own lower x bound, so the result changes with the kind even when nothing
     * was edited.
     */
    public String getXMinExpression() {
        String xMinExpression = null;

        switch (functionType) {
            case F_OF_XY:
                xMinExpression = fOfXY.xMinExpression;
                break;

            case F_OF_W:
                xMinExpression = fOfW.xMinExpression;
                break;

            case P_OF_UV:
                xMinExpression = pOfUV.xMinExpression;
                break;

            case F_OF_XYZ:
                xMinExpression = fOfXYZ.xMinExpression;
                break;

            case F_OF_RTP:
                xMinExpression = fOfRTP.xMinExpression;
                break;
        }
        return xMinExpression;
    }

    /**
     * Same five-kind routing as setXMinExpression.
     */
    public void setXMaxExpression(String xMaxExpression) {
        switch (functionType) {
            case F_OF_XY:
                fOfXY.xMaxExpression = xMaxExpression;
                break;

            case F_OF_W:
                fOfW.xMaxExpression = xMaxExpression;
                break;

            case P_OF_UV:
                pOfUV.xMaxExpression = xMaxExpression;
                break;

            case F_OF_XYZ:
                fOfXYZ.xMaxExpression = xMaxExpression;
                break;

            case F_OF_RTP:
                fOfRTP.xMaxExpression = xMaxExpression;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * null for FRACTAL_LANDSCAPE and UNDEFINED.
     */
    public String getXMaxExpression() {
        String xMaxExpression = null;

        switch (functionType) {
            case F_OF_XY:
                xMaxExpression = fOfXY.xMaxExpression;
                break;

            case F_OF_W:
                xMaxExpression = fOfW.xMaxExpression;
                break;

            case P_OF_UV:
                xMaxExpression = pOfUV.xMaxExpression;
                break;

            case F_OF_XYZ:
                xMaxExpression = fOfXYZ.xMaxExpression;
                break;

            case F_OF_RTP:
                xMaxExpression = fOfRTP.xMaxExpression;
                break;
        }
        return xMaxExpression;
    }

    /**
     * Same rule as setAutoXRange, storing only into PofUV.
     */
    public void setAutoYRange(boolean autoYRangeValue) {
        switch (functionType) {
            case P_OF_UV:
                pOfUV.autoYRange = autoYRangeValue;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * Mirrors getAutoXRange for the y axis: P_OF_UV's flag, true for FRACTAL_LANDSCAPE, otherwise
     * false.
     */
    public boolean getAutoYRange() {
        boolean autoYRange = false;

        switch (functionType) {
            case P_OF_UV:
                autoYRange = pOfUV.autoYRange;
                break;

            case FRACTAL_LANDSCAPE:
                autoYRange = true;
                break;
        }
        return autoYRange;
    }

    /**
     * Same five-kind routing as the x range setters.
     */
    public void setYMinExpression(String yMinExpression) {
        switch (functionType) {
            case F_OF_XY:
                fOfXY.yMinExpression = yMinExpression;
                break;

            case F_OF_W:
                fOfW.yMinExpression = yMinExpression;
                break;

            case P_OF_UV:
                pOfUV.yMinExpression = yMinExpression;
                break;

            case F_OF_XYZ:
                fOfXYZ.yMinExpression = yMinExpression;
                break;

            case F_OF_RTP:
                fOfRTP.yMinExpression = yMinExpression;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * null for FRACTAL_LANDSCAPE and UNDEFINED.
     */
    public String getYMinExpression() {
        String yMinExpression = null;

        switch (functionType) {
            case F_OF_XY:
                yMinExpression = fOfXY.yMinExpression;
                break;

            case F_OF_W:
                yMinExpression = fOfW.yMinExpression;
                break;

            case P_OF_UV:
                yMinExpression = pOfUV.yMinExpression;
                break;

            case F_OF_XYZ:
                yMinExpression = fOfXYZ.yMinExpression;
                break;

            case F_OF_RTP:
                yMinExpression = fOfRTP.yMinExpression;
                break;
        }
        return yMinExpression;
    }

    /**
     * Same five-kind routing as setYMinExpression.
     */
    public void setYMaxExpression(String yMaxExpression) {
        switch (functionType) {
            case F_OF_XY:
                fOfXY.yMaxExpression = yMaxExpression;
                break;

            case F_OF_W:
                fOfW.yMaxExpression = yMaxExpression;
                break;

            case P_OF_UV:
                pOfUV.yMaxExpression = yMaxExpression;
                break;

            case F_OF_XYZ:
                fOfXYZ.yMaxExpression = yMaxExpression;
                break;

            case F_OF_RTP:
                fOfRTP.yMaxExpression = yMaxExpression;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * null for FRACTAL_LANDSCAPE and UNDEFINED.
     */
    public String getYMaxExpression() {
        String yMaxExpression = null;

        switch (functionType) {
            case F_OF_XY:
                yMaxExpression = fOfXY.yMaxExpression;
                break;

            case F_OF_W:
                yMaxExpression = fOfW.yMaxExpression;
                break;

            case P_OF_UV:
                yMaxExpression = pOfUV.yMaxExpression;
                break;

            case F_OF_XYZ:
                yMaxExpression = fOfXYZ.yMaxExpression;
                break;

            case F_OF_RTP:
                yMaxExpression = fOfRTP.yMaxExpression;
                break;
        }
        return yMaxExpression;
    }

    /**
     * The z auto flag is stored for four kinds. F_OF_XYZ and F_OF_RTP have no such field, so the
     * value is dropped for them and getAutoZRange stays false.
     */
    public void setAutoZRange(boolean autoZRangeValue) {
        switch (functionType) {
            case F_OF_XY:
                fOfXY.autoZRange = autoZRangeValue;
                break;

            case F_OF_W:
                fOfW.autoZRange = autoZRangeValue;
                break;

            case P_OF_UV:
                pOfUV.autoZRange = autoZRangeValue;
                break;

            case FRACTAL_LANDSCAPE:
                fractalLandscape.autoZRange = autoZRangeValue;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * false for F_OF_XYZ, F_OF_RTP and UNDEFINED; the first two match what setFunctionType reports
     * for them.
     */
    public boolean getAutoZRange() {
        boolean autoZRange = false;

        switch (functionType) {
            case F_OF_XY:
                autoZRange = fOfXY.autoZRange;
                break;

            case F_OF_W:
                autoZRange = fOfW.autoZRange;
                break;

            case P_OF_UV:
                autoZRange = pOfUV.autoZRange;
                break;

            case FRACTAL_LANDSCAPE:
                autoZRange = fractalLandscape.autoZRange;
                break;
        }
        return autoZRange;
    }

    /**
     * The z range is the one range every real kind stores, FRACTAL_LANDSCAPE included.
     */
    public void setZMinExpression(String zMinExpression) {
        switch (functionType) {
            case F_OF_XY:
                fOfXY.zMinExpression = zMinExpression;
                break;

            case F_OF_W:
                fOfW.zMinExpression = zMinExpression;
                break;

            case P_OF_UV:
                pOfUV.zMinExpression = zMinExpression;
                break;

            case F_OF_XYZ:
                fOfXYZ.zMinExpression = zMinExpression;
                break;

            case F_OF_RTP:
                fOfRTP.zMinExpression = zMinExpression;
                break;

            case FRACTAL_LANDSCAPE:
                fractalLandscape.zMinExpression = zMinExpression;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * null while the kind is UNDEFINED, or when the value loaded was null because neither storage
     * nor the preset had one.
     */
    public String getZMinExpression() {
        String zMinExpression = null;

        switch (functionType) {
            case F_OF_XY:
                zMinExpression = fOfXY.zMinExpression;
                break;

            case F_OF_W:
                zMinExpression = fOfW.zMinExpression;
                break;

            case P_OF_UV:
                zMinExpression = pOfUV.zMinExpression;
                break;

            case F_OF_XYZ:
                zMinExpression = fOfXYZ.zMinExpression;
                break;

            case F_OF_RTP:
                zMinExpression = fOfRTP.zMinExpression;
                break;

            case FRACTAL_LANDSCAPE:
                zMinExpression = fractalLandscape.zMinExpression;
                break;
        }
        return zMinExpression;
    }

    /**
     * Same six-kind routing as setZMinExpression.
     */
    public void setZMaxExpression(String zMaxExpression) {
        switch (functionType) {
            case F_OF_XY:
                fOfXY.zMaxExpression = zMaxExpression;
                break;

            case F_OF_W:
                fOfW.zMaxExpression = zMaxExpression;
                break;

            case P_OF_UV:
                pOfUV.zMaxExpression = zMaxExpression;
                break;

            case F_OF_XYZ:
                fOfXYZ.zMaxExpression = zMaxExpression;
                break;

            case F_OF_RTP:
                fOfRTP.zMaxExpression = zMaxExpression;
                break;

            case FRACTAL_LANDSCAPE:
                fractalLandscape.zMaxExpression = zMaxExpression;
                break;

        }
        watcher.functionChanged();
    }

    /**
     * null only while the kind is UNDEFINED or the loaded value was null.
     */
    public String getZMaxExpression() {
        String zMaxExpression = null;

        switch (functionType) {
            case F_OF_XY:
                zMaxExpression = fOfXY.zMaxExpression;
                break;

            case F_OF_W:
                zMaxExpression = fOfW.zMaxExpression;
                break;

            case P_OF_UV:
                zMaxExpression = pOfUV.zMaxExpression;
                break;

            case F_OF_XYZ:
                zMaxExpression = fOfXYZ.zMaxExpression;
                break;

            case F_OF_RTP:
                zMaxExpression = fOfRTP.zMaxExpression;
                break;

            case FRACTAL_LANDSCAPE:
                zMaxExpression = fractalLandscape.zMaxExpression;
                break;
        }
        return zMaxExpression;
    }

    /**
     * Wraps the angle into [0, 360) before comparing. Java's float remainder keeps the sign of the
     * dividend, so -90 % 360 is -90 and the next step adds 360 to give 270, while 725 gives 5. The
     * watcher is told only when the wrapped value differs from the stored one, so passing 360 over
     * a stored 0 sends nothing.
     */
    public void setModelXRotation(float modelXRotation) {
        modelXRotation %= 360f;
        // An exact negative multiple such as -360 leaves -0.0, which is not below zero and
        // compares equal to 0, so it passes through and counts as unchanged against a stored 0.
        if (modelXRotation < 0) {
            modelXRotation += 360f;
        }
        // A NaN argument stays NaN through the wrap and compares unequal to everything, so it is
        // stored and reported on each call.
        if (this.modelXRotation != modelXRotation) {
            this.modelXRotation = modelXRotation;
            watcher.modelViewChanged(this.modelXRotation, modelZRotation, viewZTranslation);
        }
    }

    /**
     * Returns the stored value as is, which is -90 right after a reset or a load without a stored
     * angle, not the wrapped 270.
     */
    public float getModelXRotation() {
        return modelXRotation;
    }

    /**
     * Same wrap and change test as setModelXRotation, applied to the z rotation.
     */
    public void setModelZRotation(float modelZRotation) {
        modelZRotation %= 360f;
        if (modelZRotation < 0) {
            modelZRotation += 360f;
        }

        if (this.modelZRotation != modelZRotation) {
            this.modelZRotation = modelZRotation;
            // The report carries the stored x rotation, which may be the raw -90 from a reset,
            // next to the new z value.
            watcher.modelViewChanged(modelXRotation, this.modelZRotation, viewZTranslation);
        }
    }

    public float getModelZRotation() {
        return modelZRotation;
    }

    /**
     * Position is neither wrapped nor clamped. One notification covers the three coordinates and
     * is sent if any of them differs, through the eight-value overload that also carries both
     * model rotations and the current angles.
     */
    public void setFlyThroughPosition(float flyThroughXPosition, float flyThroughYPosition, float flyThroughZPosition) {
        if (this.flyThroughXPosition != flyThroughXPosition || this.flyThroughYPosition != flyThroughYPosition || this.flyThroughZPosition != flyThroughZPosition) {
            this.flyThroughXPosition = flyThroughXPosition;
            this.flyThroughYPosition = flyThroughYPosition;
            this.flyThroughZPosition = flyThroughZPosition;
            // Passes the parameters, which by now equal the fields just written.
            watcher.modelViewChanged(modelXRotation, modelZRotation, flyThroughXPosition, flyThroughYPosition, flyThroughZPosition, flyThroughRoll, flyThroughPitch, flyThroughYaw);
        }
    }

    public float getFlyThroughXPosition() {
        return flyThroughXPosition;
    }

    public float getFlyThroughYPosition() {
        return flyThroughYPosition;
    }

    public float getFlyThroughZPosition() {
        return flyThroughZPosition;
    }

    /**
     * Wraps like the model rotations, so -30 is stored as 330 and 390 as 30; a repeat of the
     * stored value sends nothing.
     */
    public void setFlyThroughRoll(float flyThroughRoll) {
        flyThroughRoll %= 360f;
        if (flyThroughRoll < 0) {
            flyThroughRoll += 360f;
        }

        if (this.flyThroughRoll != flyThroughRoll) {
            this.flyThroughRoll = flyThroughRoll;
            // Only the roll argument reflects the change; the other seven values are the stored
            // fields.
            watcher.modelViewChanged(modelXRotation, modelZRotation, flyThroughXPosition, flyThroughYPosition, flyThroughZPosition, this.flyThroughRoll, flyThroughPitch, flyThroughYaw);
        }
    }

    public float getFlyThroughRoll() {
        return flyThroughRoll;
    }

    /**
     * Pitch uses the same [0, 360) wrap; 0 and 360 are equal after it, so setting either over the
     * other sends nothing.
     */
    public void setFlyThroughPitch(float flyThroughPitch) {
        flyThroughPitch %= 360f;
        if (flyThroughPitch < 0) {
            flyThroughPitch += 360f;
        }

        if (this.flyThroughPitch != flyThroughPitch) {
            this.flyThroughPitch = flyThroughPitch;
            watcher.modelViewChanged(modelXRotation, modelZRotation, flyThroughXPosition, flyThroughYPosition, flyThroughZPosition, flyThroughRoll, this.flyThroughPitch, flyThroughYaw);
        }
    }

    public float getFlyThroughPitch() {
        return flyThroughPitch;
    }

    /**
     * Yaw wraps like roll and pitch; 720.5 is stored as 0.5.
     */
    public void setFlyThroughYaw(float flyThroughYaw) {
        flyThroughYaw %= 360f;
        if (flyThroughYaw < 0) {
            flyThroughYaw += 360f;
        }

        if (this.flyThroughYaw != flyThroughYaw) {
            this.flyThroughYaw = flyThroughYaw;
            watcher.modelViewChanged(modelXRotation, modelZRotation, flyThroughXPosition, flyThroughYPosition, flyThroughZPosition, flyThroughRoll, flyThroughPitch, this.flyThroughYaw);
        }
    }

    public float getFlyThroughYaw() {
        return flyThroughYaw;
    }

    /**
     * Rates are stored unwrapped and may be negative. The change test uses float !=, so repeating
     * the current value sends nothing.
     */
    public void setFlyThroughRollRate(float flyThroughRollRate) {
        if (this.flyThroughRollRate != flyThroughRollRate) {
            this.flyThroughRollRate = flyThroughRollRate;
            // The rate argument here is the parameter, equal to the field just written, reported
            // with the other three stored values.
            watcher.flyThroughMotionChanged(flyThroughRollRate, flyThroughPitchRate, flyThroughYawRate, flyThroughSpeed);
        }
    }

    public float getFlyThroughRollRate() {
        return flyThroughRollRate;
    }

    /**
     * Same change test and four-value report as setFlyThroughRollRate.
     */
    public void setFlyThroughPitchRate(float flyThroughPitchRate) {
        if (this.flyThroughPitchRate != flyThroughPitchRate) {
            this.flyThroughPitchRate = flyThroughPitchRate;
            watcher.flyThroughMotionChanged(flyThroughRollRate, flyThroughPitchRate, flyThroughYawRate, flyThroughSpeed);
        }
    }

    public float getFlyThroughPitchRate() {
        return flyThroughPitchRate;
    }

    /**
     * Same change test and four-value report as setFlyThroughRollRate.
     */
    public void setFlyThroughYawRate(float flyThroughYawRate) {
        if (this.flyThroughYawRate != flyThroughYawRate) {
            this.flyThroughYawRate = flyThroughYawRate;
            watcher.flyThroughMotionChanged(flyThroughRollRate, flyThroughPitchRate, flyThroughYawRate, flyThroughSpeed);
        }
    }

    public float getFlyThroughYawRate() {
        return flyThroughYawRate;
    }

    /**
     * Speed is stored as given, negative values included, and reported with the three current
     * rates.
     */
    public void setFlyThroughSpeed(float flyThroughSpeed) {
        if (this.flyThroughSpeed != flyThroughSpeed) {
            this.flyThroughSpeed = flyThroughSpeed;
            watcher.flyThroughMotionChanged(flyThroughRollRate, flyThroughPitchRate, flyThroughYawRate, flyThroughSpeed);
        }
    }

    public float getFlyThroughSpeed() {
        return flyThroughSpeed;
    }

    /**
     * Restores the defaults and reports them even when they already held. The angles are assigned
     * raw, so the x rotation reads back -90 afterwards rather than 270.
     */
    public void resetModelView() {
        modelXRotation = DEFAULT_MODEL_X_ROTATION;
        modelZRotation = DEFAULT_MODEL_Z_ROTATION;
        viewZTranslation = DEFAULT_VIEW_Z_TRANSLATION;
        watcher.modelViewChanged(modelXRotation, modelZRotation, viewZTranslation);
    }

    /**
     * Resets the pose but leaves the model rotations as they are; their current values still go
     * out in the eight-value report.
     */
    public void resetFlyThroughModelView() {
        flyThroughXPosition = DEFAULT_FLY_THROUGH_X_POSITION;
        flyThroughYPosition = DEFAULT_FLY_THROUGH_Y_POSITION;
        flyThroughZPosition = DEFAULT_FLY_THROUGH_Z_POSITION;
        flyThroughRoll = DEFAULT_FLY_THROUGH_ROLL;
        flyThroughPitch = DEFAULT_FLY_THROUGH_PITCH;
        flyThroughYaw = DEFAULT_FLY_THROUGH_YAW;
        // Passes the default constants, which equal the fields just assigned.
        watcher.modelViewChanged(modelXRotation, modelZRotation, DEFAULT_FLY_THROUGH_X_POSITION, DEFAULT_FLY_THROUGH_Y_POSITION, DEFAULT_FLY_THROUGH_Z_POSITION, DEFAULT_FLY_THROUGH_ROLL, DEFAULT_FLY_THROUGH_PITCH, DEFAULT_FLY_THROUGH_YAW);
    }

    /**
     * Zeroes rates and speed and reports them even when they were already zero.
     */
    public void resetFlyThroughMotion() {
        flyThroughRollRate = DEFAULT_FLY_THROUGH_ROLL_RATE;
        flyThroughPitchRate = DEFAULT_FLY_THROUGH_PITCH_RATE;
        flyThroughYawRate = DEFAULT_FLY_THROUGH_YAW_RATE;
        flyThroughSpeed = DEFAULT_FLY_THROUGH_SPEED;
        watcher.flyThroughMotionChanged(DEFAULT_FLY_THROUGH_ROLL_RATE, DEFAULT_FLY_THROUGH_PITCH_RATE, DEFAULT_FLY_THROUGH_YAW_RATE, DEFAULT_FLY_THROUGH_SPEED);
    }

    /**
     * Builds the fallback F_OF_XY settings for a worksheet number. Indexes 0 to 9 each have a
     * preset; any other index matches no case and yields a holder of null strings with autoZRange
     * false, so load then reads missing keys as null.
     */
    private FofXY createDefaultFofXY(int worksheetIndex) {
        FofXY fOfXYDefault = new FofXY();
        switch (worksheetIndex) {
            case 0:
                // The expression and range strings are stored as text only; nothing here parses
                // them, so a preset takes effect only through whatever reads the getters.
                fOfXYDefault.functionExpression = "sin(sqrt(x^2+y^2))/sqrt(x^2+y^2)";
                fOfXYDefault.xMinExpression = "-6*pi";
                fOfXYDefault.xMaxExpression = "6*pi";
                fOfXYDefault.yMinExpression = "-6*pi";
                fOfXYDefault.yMaxExpression = "6*pi";
                fOfXYDefault.autoZRange = true;
                fOfXYDefault.zMinExpression = "-1";
                fOfXYDefault.zMaxExpression = "0.5";
                break;

            case 1:
                fOfXYDefault.functionExpression = "sin(sqrt(x^2+y^2))/sqrt(x^2+y^2)";
                fOfXYDefault.xMinExpression = "-2*pi";
                fOfXYDefault.xMaxExpression = "2*pi";
                fOfXYDefault.yMinExpression = "-2*pi";
                fOfXYDefault.yMaxExpression = "2*pi";
                fOfXYDefault.autoZRange = true;
                fOfXYDefault.zMinExpression = "-0.1";
                fOfXYDefault.zMaxExpression = "0.5";
                break;

            case 2:
                fOfXYDefault.functionExpression = "(sin(x)/x)*(sin(y)/y)";
                fOfXYDefault.xMinExpression = "-3*pi";
                fOfXYDefault.xMaxExpression = "3*pi";
                fOfXYDefault.yMinExpression = "-3*pi";
                fOfXYDefault.yMaxExpression = "3*pi";
                fOfXYDefault.autoZRange = true;
                fOfXYDefault.zMinExpression = "-3";
                fOfXYDefault.zMaxExpression = "1";
                break;

            case 3:
                fOfXYDefault.functionExpression = "sin(x)*sin(y)";
                fOfXYDefault.xMinExpression = "-3*pi";
                fOfXYDefault.xMaxExpression = "3*pi";
                fOfXYDefault.yMinExpression = "-3*pi";
                fOfXYDefault.yMaxExpression = "3*pi";
                fOfXYDefault.autoZRange = true;
                fOfXYDefault.zMinExpression = "0";
                fOfXYDefault.zMaxExpression = "1";
                break;

            case 4:
                fOfXYDefault.functionExpression = "sin(x*y)";
                fOfXYDefault.xMinExpression = "-2*pi";
                fOfXYDefault.xMaxExpression = "2*pi";
                fOfXYDefault.yMinExpression = "-2*pi";
                fOfXYDefault.yMaxExpression = "2*pi";
                fOfXYDefault.autoZRange = true;
                fOfXYDefault.zMinExpression = "-5";
                fOfXYDefault.zMaxExpression = "2";
                break;

            case 5:
                fOfXYDefault.functionExpression = "sin(x^2+y*2)-log(mod(x))";
                fOfXYDefault.xMinExpression = "-4";
                fOfXYDefault.xMaxExpression = "4";
                fOfXYDefault.yMinExpression = "-4";
                fOfXYDefault.yMaxExpression = "4";
                fOfXYDefault.autoZRange = true;
                fOfXYDefault.zMinExpression = "-2.4";
                fOfXYDefault.zMaxExpression = "8";
                break;

            case 6:
                fOfXYDefault.functionExpression = "sin(x)-sin(y)";
                fOfXYDefault.xMinExpression = "-4*pi";
                fOfXYDefault.xMaxExpression = "4*pi";
                fOfXYDefault.yMinExpression = "-4*pi";
                fOfXYDefault.yMaxExpression = "4*pi";
                fOfXYDefault.autoZRange = true;
                fOfXYDefault.zMinExpression = "-8";
                fOfXYDefault.zMaxExpression = "2";
                break;

            case 7:
                fOfXYDefault.functionExpression = "sqrt(0.4^2-(0.6-sqrt(x^2+y^2))^2)";
                fOfXYDefault.xMinExpression = "-1";
                fOfXYDefault.xMaxExpression = "1";
                fOfXYDefault.yMinExpression = "-1";
                fOfXYDefault.yMaxExpression = "1";
                fOfXYDefault.autoZRange = true;
                fOfXYDefault.zMinExpression = "0.2";
                fOfXYDefault.zMaxExpression = "0.4";
                break;

            case 8:
                fOfXYDefault.functionExpression = "(1-x^2)*(1-y^2)";
                fOfXYDefault.xMinExpression = "-1.25";
                fOfXYDefault.xMaxExpression = "1.25";
                fOfXYDefault.yMinExpression = "-1.25";
                fOfXYDefault.yMaxExpression = "1.25";
                fOfXYDefault.autoZRange = true;
                fOfXYDefault.zMinExpression = "0.3";
                fOfXYDefault.zMaxExpression = "0.5";
                break;

            case 9:
                fOfXYDefault.functionExpression = "(x-y)/(1+x^2+y^2)";
                fOfXYDefault.xMinExpression = "-2*pi";
                fOfXYDefault.xMaxExpression = "2*pi";
                fOfXYDefault.yMinExpression = "-2*pi";
                fOfXYDefault.yMaxExpression = "2*pi";
                fOfXYDefault.autoZRange = true;
                fOfXYDefault.zMinExpression = "-0.5";
                fOfXYDefault.zMaxExpression = "0.5";
                break;
        }
        // A new holder per call, so load can read it without it sharing state with the live fOfXY.
        return fOfXYDefault;
    }

    /**
     * Fallback F_OF_W settings. The presets use -5 to 5 for x and y except worksheet 9, which uses
     * -pi to pi, and each preset sets a selector together with its expression. Outside 0 to 9 the
     * selector stays UNDEFINED, and load copies that in for a missing or unknown stored selector.
     */
    private FofW createDefaultFofW(int worksheetIndex) {
        FofW fOfWDefault = new FofW();
        switch (worksheetIndex) {
            case 0:
                fOfWDefault.complexFunctionType = Model.ComplexFunctionType.RE;
                fOfWDefault.functionExpression = "arcsinh(w)";
                fOfWDefault.xMinExpression = "-5";
                fOfWDefault.xMaxExpression = "5";
                fOfWDefault.yMinExpression = "-5";
                fOfWDefault.yMaxExpression = "5";
                fOfWDefault.autoZRange = true;
                fOfWDefault.zMinExpression = "-2";
                fOfWDefault.zMaxExpression = "2";
                break;

            case 1:
                fOfWDefault.complexFunctionType = Model.ComplexFunctionType.IM;
                fOfWDefault.functionExpression = "arcsinh(w)";
                fOfWDefault.xMinExpression = "-5";
                fOfWDefault.xMaxExpression = "5";
                fOfWDefault.yMinExpression = "-5";
                fOfWDefault.yMaxExpression = "5";
                fOfWDefault.autoZRange = true;
                fOfWDefault.zMinExpression = "-2.5";
                fOfWDefault.zMaxExpression = "2.5";
                break;

            case 2:
                fOfWDefault.complexFunctionType = Model.ComplexFunctionType.MOD;
                fOfWDefault.functionExpression = "arcsinh(w)";
                fOfWDefault.xMinExpression = "-5";
                fOfWDefault.xMaxExpression = "5";
                fOfWDefault.yMinExpression = "-5";
                fOfWDefault.yMaxExpression = "5";
                fOfWDefault.autoZRange = true;
                fOfWDefault.zMinExpression = "1.75";
                fOfWDefault.zMaxExpression = "2";
                break;

            case 3:
                fOfWDefault.complexFunctionType = Model.ComplexFunctionType.RE;
                fOfWDefault.functionExpression = "arccosh(w)";
                fOfWDefault.xMinExpression = "-5";
                fOfWDefault.xMaxExpression = "5";
                fOfWDefault.yMinExpression = "-5";
                fOfWDefault.yMaxExpression = "5";
                fOfWDefault.autoZRange = true;
                fOfWDefault.zMinExpression = "2";
                fOfWDefault.zMaxExpression = "2.5";
                break;

            case 4:
                fOfWDefault.complexFunctionType = Model.ComplexFunctionType.IM;
                fOfWDefault.functionExpression = "arccosh(w)";
                fOfWDefault.xMinExpression = "-5";
                fOfWDefault.xMaxExpression = "5";
                fOfWDefault.yMinExpression = "-5";
                fOfWDefault.yMaxExpression = "5";
                fOfWDefault.autoZRange = true;
                fOfWDefault.zMinExpression = "-5";
                fOfWDefault.zMaxExpression = "4";
                break;

            case 5:
                fOfWDefault.complexFunctionType = Model.ComplexFunctionType.MOD;
                fOfWDefault.functionExpression = "arccosh(w)";
                fOfWDefault.xMinExpression = "-5";
                fOfWDefault.xMaxExpression = "5";
                fOfWDefault.yMinExpression = "-5";
                fOfWDefault.yMaxExpression = "5";
                fOfWDefault.autoZRange = true;
                fOfWDefault.zMinExpression = "1";
                fOfWDefault.zMaxExpression = "3.5";
                break;

            case 6:
                fOfWDefault.complexFunctionType = Model.ComplexFunctionType.RE;
                fOfWDefault.functionExpression = "arctanh(w)";
                fOfWDefault.xMinExpression = "-5";
                fOfWDefault.xMaxExpression = "5";
                fOfWDefault.yMinExpression = "-5";
                fOfWDefault.yMaxExpression = "5";
                fOfWDefault.autoZRange = true;
                fOfWDefault.zMinExpression = "-0.5";
                fOfWDefault.zMaxExpression = "0.5";
                break;

            case 7:
                fOfWDefault.complexFunctionType = Model.ComplexFunctionType.IM;
                fOfWDefault.functionExpression = "arctanh(w)";
                fOfWDefault.xMinExpression = "-5";
                fOfWDefault.xMaxExpression = "5";
                fOfWDefault.yMinExpression = "-5";
                fOfWDefault.yMaxExpression = "5";
                fOfWDefault.autoZRange = true;
                fOfWDefault.zMinExpression = "-1.3";
                fOfWDefault.zMaxExpression = "1.3";
                break;

            case 8:
                fOfWDefault.complexFunctionType = Model.ComplexFunctionType.MOD;
                fOfWDefault.functionExpression = "arctanh(w)";
                fOfWDefault.xMinExpression = "-5";
                fOfWDefault.xMaxExpression = "5";
                fOfWDefault.yMinExpression = "-5";
                fOfWDefault.yMaxExpression = "5";
                fOfWDefault.autoZRange = true;
                fOfWDefault.zMinExpression = "1";
                fOfWDefault.zMaxExpression = "1.8";
                break;

            case 9:
                fOfWDefault.complexFunctionType = Model.ComplexFunctionType.RE;
                fOfWDefault.functionExpression = "arcsinh(w)/w";
                fOfWDefault.xMinExpression = "-pi";
                fOfWDefault.xMaxExpression = "pi";
                fOfWDefault.yMinExpression = "-pi";
                fOfWDefault.yMaxExpression = "pi";
                fOfWDefault.autoZRange = true;
                fOfWDefault.zMinExpression = "0.75";
                fOfWDefault.zMaxExpression = "1.3";
                break;
        }
        return fOfWDefault;
    }

    /**
     * Fallback P_OF_UV settings for worksheets 0 to 9. The x, y and z range strings are filled
     * even where the matching automatic flag is on, so they are loaded and saved alongside the
     * flag.
     */
    private PofUV createDefaultPofUV(int worksheetIndex) {
        PofUV pOfUVDefault = new PofUV();
        switch (worksheetIndex) {
            case 0:
                pOfUVDefault.functionExpression1 = "u*cos(u)*(4+cos(u+v))";
                pOfUVDefault.functionExpression2 = "u*sin(u)*(4+cos(u+v))";
                pOfUVDefault.functionExpression3 = "u*sin(u+v)";
                pOfUVDefault.uMinExpression = "0";
                pOfUVDefault.uMaxExpression = "4*pi";
                pOfUVDefault.vMinExpression = "0";
                pOfUVDefault.vMaxExpression = "2*pi";
                pOfUVDefault.autoXRange = true;
                pOfUVDefault.xMinExpression = "-100";
                pOfUVDefault.xMaxExpression = "100";
                pOfUVDefault.autoYRange = true;
                pOfUVDefault.yMinExpression = "-54";
                pOfUVDefault.yMaxExpression = "38";
                pOfUVDefault.autoZRange = true;
                pOfUVDefault.zMinExpression = "-60";
                pOfUVDefault.zMaxExpression = "12.6";
                break;

            case 1:
                pOfUVDefault.functionExpression1 = "sin(u)/v";
                pOfUVDefault.functionExpression2 = "cos(u)/v";
                pOfUVDefault.functionExpression3 = "sqrt(u^2+v^2)";
                pOfUVDefault.uMinExpression = "0";
                pOfUVDefault.uMaxExpression = "10*pi";
                pOfUVDefault.vMinExpression = "0";
                pOfUVDefault.vMaxExpression = "2*pi";
                pOfUVDefault.autoXRange = true;
                pOfUVDefault.xMinExpression = "-50";
                pOfUVDefault.xMaxExpression = "50";
                pOfUVDefault.autoYRange = true;
                pOfUVDefault.yMinExpression = "-30";
                pOfUVDefault.yMaxExpression = "30";
                pOfUVDefault.autoZRange = true;
                pOfUVDefault.zMinExpression = "0";
                pOfUVDefault.zMaxExpression = "10";
                break;

            case 2:
                pOfUVDefault.functionExpression1 = "cos(u)";
                pOfUVDefault.functionExpression2 = "sin(u)+cos(v)";
                pOfUVDefault.functionExpression3 = "sin(v)";
                pOfUVDefault.uMinExpression = "0";
                pOfUVDefault.uMaxExpression = "2*pi";
                pOfUVDefault.vMinExpression = "-pi";
                pOfUVDefault.vMaxExpression = "pi";
                pOfUVDefault.autoXRange = true;
                pOfUVDefault.xMinExpression = "-0.75";
                pOfUVDefault.xMaxExpression = "1";
                pOfUVDefault.autoYRange = true;
                pOfUVDefault.yMinExpression = "-4";
                pOfUVDefault.yMaxExpression = "4";
                pOfUVDefault.autoZRange = true;
                pOfUVDefault.zMinExpression = "-2";
                pOfUVDefault.zMaxExpression = "2";
                break;

            case 3:
                pOfUVDefault.functionExpression1 = "cos(u)*(4*sqrt(1-v^2)*sin(mod(u))^mod(u))";
                pOfUVDefault.functionExpression2 = "sin(u)*(4*sqrt(1-v^2)*sin(mod(u))^mod(u))";
                pOfUVDefault.functionExpression3 = "v";
                pOfUVDefault.uMinExpression = "-pi";
                pOfUVDefault.uMaxExpression = "pi";
                pOfUVDefault.vMinExpression = "-1";
                pOfUVDefault.vMaxExpression = "1";
                pOfUVDefault.autoXRange = true;
                pOfUVDefault.xMinExpression = "-1.5";
                pOfUVDefault.xMaxExpression = "3";
                pOfUVDefault.autoYRange = true;
                pOfUVDefault.yMinExpression = "-3.5";
                pOfUVDefault.yMaxExpression = "3.5";
                pOfUVDefault.autoZRange = true;
                pOfUVDefault.zMinExpression = "-0.9";
                pOfUVDefault.zMaxExpression = "0.9";
                break;

            case 4:
                pOfUVDefault.functionExpression1 = "10*sin(u)*cos(v)";
                pOfUVDefault.functionExpression2 = "10*sin(u)*sin(v)";
                pOfUVDefault.functionExpression3 = "10*cos(4*v)";
                pOfUVDefault.uMinExpression = "0";
                pOfUVDefault.uMaxExpression = "2*pi";
                pOfUVDefault.vMinExpression = "0";
                pOfUVDefault.vMaxExpression = "pi";
                pOfUVDefault.autoXRange = true;
                pOfUVDefault.xMinExpression = "-7";
                pOfUVDefault.xMaxExpression = "7";
                pOfUVDefault.autoYRange = true;
                pOfUVDefault.yMinExpression = "-8";
                pOfUVDefault.yMaxExpression = "8";
                pOfUVDefault.autoZRange = true;
                pOfUVDefault.zMinExpression = "-9";
                pOfUVDefault.zMaxExpression = "9";
                break;

            case 5:
                pOfUVDefault.functionExpression1 = "(4*(1+0.25*sin(3*v))+cos(u))*cos(2*v)";
                pOfUVDefault.functionExpression2 = "(4*(1+0.25*sin(3*v))+cos(u))*sin(2*v)";
                pOfUVDefault.functionExpression3 = "sin(u)+2*cos(3*v)";
                pOfUVDefault.uMinExpression = "-pi";
                pOfUVDefault.uMaxExpression = "pi";
                pOfUVDefault.vMinExpression = "-pi";
                pOfUVDefault.vMaxExpression = "pi";
                pOfUVDefault.autoXRange = true;
                pOfUVDefault.xMinExpression = "-10";
                pOfUVDefault.xMaxExpression = "10";
                pOfUVDefault.autoYRange = true;
                pOfUVDefault.yMinExpression = "-10";
                pOfUVDefault.yMaxExpression = "10";
                pOfUVDefault.autoZRange = true;
                pOfUVDefault.zMinExpression = "-2.5";
                pOfUVDefault.zMaxExpression = "2.5";
                break;

            case 6:
                pOfUVDefault.functionExpression1 = "(10+4*cos(u))*cos(v)";
                pOfUVDefault.functionExpression2 = "(10+4*cos(u))*sin(v)";
                pOfUVDefault.functionExpression3 = "4*sin(u)";
                pOfUVDefault.uMinExpression = "0";
                pOfUVDefault.uMaxExpression = "2*pi";
                pOfUVDefault.vMinExpression = "0";
                pOfUVDefault.vMaxExpression = "2*pi";
                pOfUVDefault.autoXRange = true;
                pOfUVDefault.xMinExpression = "-12.5";
                pOfUVDefault.xMaxExpression = "12.5";
                pOfUVDefault.autoYRange = true;
                pOfUVDefault.yMinExpression = "-13.5";
                pOfUVDefault.yMaxExpression = "13.5";
                // Worksheet 6 is the one P_OF_UV preset with autoZRange false, so its -12 to 12 z
                // range is the one reported with the flag off.
                pOfUVDefault.autoZRange = false;
                pOfUVDefault.zMinExpression = "-12";
                pOfUVDefault.zMaxExpression = "12";
                break;

            case 7:
                pOfUVDefault.functionExpression1 = "4*sin(u)";
                pOfUVDefault.functionExpression2 = "(10+4*cos(u))*sin(v)";
                pOfUVDefault.functionExpression3 = "(10+4*cos(u))*cos(v)";
                pOfUVDefault.uMinExpression = "0";
                pOfUVDefault.uMaxExpression = "2*pi";
                pOfUVDefault.vMinExpression = "0";
                pOfUVDefault.vMaxExpression = "2*pi";
                pOfUVDefault.autoXRange = true;
                pOfUVDefault.xMinExpression = "-3.8";
                pOfUVDefault.xMaxExpression = "3.8";
                pOfUVDefault.autoYRange = true;
                pOfUVDefault.yMinExpression = "-13";
                pOfUVDefault.yMaxExpression = "13";
                pOfUVDefault.autoZRange = true;
                pOfUVDefault.zMinExpression = "-13";
                pOfUVDefault.zMaxExpression = "13";
                break;

            case 8:
                pOfUVDefault.functionExpression1 = "cos(u)*sin(v)";
                pOfUVDefault.functionExpression2 = "sin(u)*sin(v)";
                pOfUVDefault.functionExpression3 = "cos(v)";
                pOfUVDefault.uMinExpression = "0";
                pOfUVDefault.uMaxExpression = "2*pi";
                pOfUVDefault.vMinExpression = "0";
                pOfUVDefault.vMaxExpression = "pi";
                pOfUVDefault.autoXRange = true;
                pOfUVDefault.xMinExpression = "-0.95";
                pOfUVDefault.xMaxExpression = "0.5";
                pOfUVDefault.autoYRange = true;
                pOfUVDefault.yMinExpression = "-0.75";
                pOfUVDefault.yMaxExpression = "0.75";
                pOfUVDefault.autoZRange = true;
                pOfUVDefault.zMinExpression = "-0.8";
                pOfUVDefault.zMaxExpression = "0.975";
                break;

            case 9:
                pOfUVDefault.functionExpression1 = "sin(u)";
                pOfUVDefault.functionExpression2 = "cos(u)";
                pOfUVDefault.functionExpression3 = "sqrt(u^2+v^2)";
                pOfUVDefault.uMinExpression = "0";
                pOfUVDefault.uMaxExpression = "10*pi";
                pOfUVDefault.vMinExpression = "0";
                pOfUVDefault.vMaxExpression = "2*pi";
                pOfUVDefault.autoXRange = true;
                pOfUVDefault.xMinExpression = "-5";
                pOfUVDefault.xMaxExpression = "5";
                pOfUVDefault.autoYRange = true;
                pOfUVDefault.yMinExpression = "-5";
                pOfUVDefault.yMaxExpression = "5";
                pOfUVDefault.autoZRange = true;
                pOfUVDefault.zMinExpression = "10";
                pOfUVDefault.zMaxExpression = "20";
                break;
        }
        return pOfUVDefault;
    }

    /**
     * Fallback F_OF_XYZ settings: each preset pairs an expression with a constant expression and a
     * fixed box. Worksheets 2 and 3 share expression and constant and differ only in the z range.
     */
    private FofXYZ createDefaultFofXYZ(int worksheetIndex) {
        FofXYZ fOfXYZDefault = new FofXYZ();
        switch (worksheetIndex) {
            case 0:
                fOfXYZDefault.functionExpression = "sqrt(x^2+y^2+z^2)";
                fOfXYZDefault.constantExpression = "1";
                fOfXYZDefault.xMinExpression = "-1";
                fOfXYZDefault.xMaxExpression = "1";
                fOfXYZDefault.yMinExpression = "-1";
                fOfXYZDefault.yMaxExpression = "1";
                fOfXYZDefault.zMinExpression = "-1";
                fOfXYZDefault.zMaxExpression = "1";
                break;

            case 1:
                fOfXYZDefault.functionExpression = "sqrt(x^2+y^2+z^2)";
                fOfXYZDefault.constantExpression = "1.2";
                fOfXYZDefault.xMinExpression = "-1";
                fOfXYZDefault.xMaxExpression = "1";
                fOfXYZDefault.yMinExpression = "-1";
                fOfXYZDefault.yMaxExpression = "1";
                fOfXYZDefault.zMinExpression = "-1";
                fOfXYZDefault.zMaxExpression = "1";
                break;

            case 2:
                fOfXYZDefault.functionExpression = "(0.65-sqrt(x^2+y^2))^2+z^2";
                fOfXYZDefault.constantExpression = "0.35^2";
                fOfXYZDefault.xMinExpression = "-1";
                fOfXYZDefault.xMaxExpression = "1";
                fOfXYZDefault.yMinExpression = "-1";
                fOfXYZDefault.yMaxExpression = "1";
                fOfXYZDefault.zMinExpression = "-1";
                fOfXYZDefault.zMaxExpression = "1";
                break;

            case 3:
                fOfXYZDefault.functionExpression = "(0.65-sqrt(x^2+y^2))^2+z^2";
                fOfXYZDefault.constantExpression = "0.35^2";
                fOfXYZDefault.xMinExpression = "-1";
                fOfXYZDefault.xMaxExpression = "1";
                fOfXYZDefault.yMinExpression = "-1";
                fOfXYZDefault.yMaxExpression = "1";
                fOfXYZDefault.zMinExpression = "-0.3";
                fOfXYZDefault.zMaxExpression = "0.3";
                break;

            case 4:
                fOfXYZDefault.functionExpression = "sqrt(y^2+z^2)";
                fOfXYZDefault.constantExpression = "1";
                fOfXYZDefault.xMinExpression = "-1";
                fOfXYZDefault.xMaxExpression = "1";
                fOfXYZDefault.yMinExpression = "-1";
                fOfXYZDefault.yMaxExpression = "1";
                fOfXYZDefault.zMinExpression = "-1";
                fOfXYZDefault.zMaxExpression = "1";
                break;

            case 5:
                fOfXYZDefault.functionExpression = "z-(sin(sqrt(x^2+y^2))/sqrt(x^2+y^2))";
                fOfXYZDefault.constantExpression = "0";
                fOfXYZDefault.xMinExpression = "-6*pi";
                fOfXYZDefault.xMaxExpression = "6*pi";
                fOfXYZDefault.yMinExpression = "-6*pi";
                fOfXYZDefault.yMaxExpression = "6*pi";
                fOfXYZDefault.zMinExpression = "-0.22";
                fOfXYZDefault.zMaxExpression = "1";
                break;

            case 6:
                fOfXYZDefault.functionExpression = "z-(sin(sqrt(x^2+y^2))/sqrt(x^2+y^2))";
                fOfXYZDefault.constantExpression = "0";
                fOfXYZDefault.xMinExpression = "-6*pi";
                fOfXYZDefault.xMaxExpression = "6*pi";
                fOfXYZDefault.yMinExpression = "-6*pi";
                fOfXYZDefault.yMaxExpression = "6*pi";
                fOfXYZDefault.zMinExpression = "-1";
                fOfXYZDefault.zMaxExpression = "0.5";
                break;

            case 7:
                fOfXYZDefault.functionExpression = "x";
                fOfXYZDefault.constantExpression = "0.5";
                fOfXYZDefault.xMinExpression = "-1";
                fOfXYZDefault.xMaxExpression = "1";
                fOfXYZDefault.yMinExpression = "-1";
                fOfXYZDefault.yMaxExpression = "1";
                fOfXYZDefault.zMinExpression = "-1";
                fOfXYZDefault.zMaxExpression = "1";
                break;

            case 8:
                fOfXYZDefault.functionExpression = "y";
                fOfXYZDefault.constantExpression = "0.5";
                fOfXYZDefault.xMinExpression = "-1";
                fOfXYZDefault.xMaxExpression = "1";
                fOfXYZDefault.yMinExpression = "-1";
                fOfXYZDefault.yMaxExpression = "1";
                fOfXYZDefault.zMinExpression = "-1";
                fOfXYZDefault.zMaxExpression = "1";
                break;

            case 9:
                fOfXYZDefault.functionExpression = "z";
                fOfXYZDefault.constantExpression = "0.5";
                fOfXYZDefault.xMinExpression = "-1";
                fOfXYZDefault.xMaxExpression = "1";
                fOfXYZDefault.yMinExpression = "-1";
                fOfXYZDefault.yMaxExpression = "1";
                fOfXYZDefault.zMinExpression = "-1";
                fOfXYZDefault.zMaxExpression = "1";
                break;
        }
        return fOfXYZDefault;
    }

    /**
     * Fallback F_OF_RTP settings, shaped like the F_OF_XYZ presets. Worksheets 0 and 1 differ only
     * in the constant, as do worksheets 8 and 9.
     */
    private FofRTP createDefaultFofRTP(int worksheetIndex) {
        FofRTP fOfRTPDefault = new FofRTP();
        switch (worksheetIndex) {
            case 0:
                fOfRTPDefault.functionExpression = "r";
                fOfRTPDefault.constantExpression = "1";
                fOfRTPDefault.xMinExpression = "-1";
                fOfRTPDefault.xMaxExpression = "1";
                fOfRTPDefault.yMinExpression = "-1";
                fOfRTPDefault.yMaxExpression = "1";
                fOfRTPDefault.zMinExpression = "-1";
                fOfRTPDefault.zMaxExpression = "1";
                break;

            case 1:
                fOfRTPDefault.functionExpression = "r";
                fOfRTPDefault.constantExpression = "1.2";
                fOfRTPDefault.xMinExpression = "-1";
                fOfRTPDefault.xMaxExpression = "1";
                fOfRTPDefault.yMinExpression = "-1";
                fOfRTPDefault.yMaxExpression = "1";
                fOfRTPDefault.zMinExpression = "-1";
                fOfRTPDefault.zMaxExpression = "1";
                break;

            case 2:
                fOfRTPDefault.functionExpression = "r-(1+sin(4*theta)/4)";
                fOfRTPDefault.constantExpression = "0";
                fOfRTPDefault.xMinExpression = "-1.25";
                fOfRTPDefault.xMaxExpression = "1.25";
                fOfRTPDefault.yMinExpression = "-1.25";
                fOfRTPDefault.yMaxExpression = "1.25";
                fOfRTPDefault.zMinExpression = "-1.25";
                fOfRTPDefault.zMaxExpression = "1.25";
                break;

            case 3:
                fOfRTPDefault.functionExpression = "r-(1+sin(3*theta)/3)";
                fOfRTPDefault.constantExpression = "0";
                fOfRTPDefault.xMinExpression = "-1.25";
                fOfRTPDefault.xMaxExpression = "1.25";
                fOfRTPDefault.yMinExpression = "-1.25";
                fOfRTPDefault.yMaxExpression = "1.25";
                fOfRTPDefault.zMinExpression = "-1";
                fOfRTPDefault.zMaxExpression = "1";
                break;

            case 4:
                fOfRTPDefault.functionExpression = "r-(4*cos(phi)^2-1)";
                fOfRTPDefault.constantExpression = "0";
                fOfRTPDefault.xMinExpression = "-1";
                fOfRTPDefault.xMaxExpression = "1";
                fOfRTPDefault.yMinExpression = "-1";
                fOfRTPDefault.yMaxExpression = "1";
                fOfRTPDefault.zMinExpression = "-1";
                fOfRTPDefault.zMaxExpression = "1";
                break;

            case 5:
                fOfRTPDefault.functionExpression = "r-mod(3*cos(phi)^2-1)";
                fOfRTPDefault.constantExpression = "0";
                fOfRTPDefault.xMinExpression = "-1";
                fOfRTPDefault.xMaxExpression = "1";
                fOfRTPDefault.yMinExpression = "-1";
                fOfRTPDefault.yMaxExpression = "1";
                fOfRTPDefault.zMinExpression = "-2";
                fOfRTPDefault.zMaxExpression = "2";
                break;

            case 6:
                fOfRTPDefault.functionExpression = "r-mod(3*cos(phi)^3-1)";
                fOfRTPDefault.constantExpression = "0";
                fOfRTPDefault.xMinExpression = "-2";
                fOfRTPDefault.xMaxExpression = "2";
                fOfRTPDefault.yMinExpression = "-2";
                fOfRTPDefault.yMaxExpression = "2";
                fOfRTPDefault.zMinExpression = "-4";
                fOfRTPDefault.zMaxExpression = "2";
                break;

            case 7:
                fOfRTPDefault.functionExpression = "r-mod(4*cos(phi)^3-1)";
                fOfRTPDefault.constantExpression = "0";
                fOfRTPDefault.xMinExpression = "-2";
                fOfRTPDefault.xMaxExpression = "2";
                fOfRTPDefault.yMinExpression = "-2";
                fOfRTPDefault.yMaxExpression = "2";
                fOfRTPDefault.zMinExpression = "-2";
                fOfRTPDefault.zMaxExpression = "1.5";
                break;

            case 8:
                fOfRTPDefault.functionExpression = "phi";
                fOfRTPDefault.constantExpression = "pi/4";
                fOfRTPDefault.xMinExpression = "-1";
                fOfRTPDefault.xMaxExpression = "1";
                fOfRTPDefault.yMinExpression = "-1";
                fOfRTPDefault.yMaxExpression = "1";
                fOfRTPDefault.zMinExpression = "-1";
                fOfRTPDefault.zMaxExpression = "1";
                break;

            case 9:
                fOfRTPDefault.functionExpression = "phi";
                fOfRTPDefault.constantExpression = "3*pi/4";
                fOfRTPDefault.xMinExpression = "-1";
                fOfRTPDefault.xMaxExpression = "1";
                fOfRTPDefault.yMinExpression = "-1";
                fOfRTPDefault.yMaxExpression = "1";
                fOfRTPDefault.zMinExpression = "-1";
                fOfRTPDefault.zMaxExpression = "1";
                break;
        }
        return fOfRTPDefault;
    }

    /**
     * Fallback fractal settings: for 0 to 9 the seed equals the worksheet index and the automatic
     * z range is on. Any other index gives seed 0, autoZRange false and null z strings.
     */
    private FractalLandscape createDefaultFractalLandscape(int worksheetIndex) {
        FractalLandscape fractalLandscapeDefault = new FractalLandscape();
        switch (worksheetIndex) {
            case 0:
                fractalLandscapeDefault.randomSeed = 0;
                fractalLandscapeDefault.autoZRange = true;
                fractalLandscapeDefault.zMinExpression = "-1";
                fractalLandscapeDefault.zMaxExpression = "1";
                break;

            case 1:
                fractalLandscapeDefault.randomSeed = 1;
                fractalLandscapeDefault.autoZRange = true;
                fractalLandscapeDefault.zMinExpression = "-0.5";
                fractalLandscapeDefault.zMaxExpression = "1";
                break;

            case 2:
                fractalLandscapeDefault.randomSeed = 2;
                fractalLandscapeDefault.autoZRange = true;
                fractalLandscapeDefault.zMinExpression = "-0.75";
                fractalLandscapeDefault.zMaxExpression = "1";
                break;

            case 3:
                fractalLandscapeDefault.randomSeed = 3;
                fractalLandscapeDefault.autoZRange = true;
                fractalLandscapeDefault.zMinExpression = "-0.5";
                fractalLandscapeDefault.zMaxExpression = "0.5";
                break;

            case 4:
                fractalLandscapeDefault.randomSeed = 4;
                fractalLandscapeDefault.autoZRange = true;
                fractalLandscapeDefault.zMinExpression = "-0.75";
                fractalLandscapeDefault.zMaxExpression = "2.5";
                break;

            case 5:
                fractalLandscapeDefault.randomSeed = 5;
                fractalLandscapeDefault.autoZRange = true;
                fractalLandscapeDefault.zMinExpression = "-0.25";
                fractalLandscapeDefault.zMaxExpression = "1";
                break;

            case 6:
                fractalLandscapeDefault.randomSeed = 6;
                fractalLandscapeDefault.autoZRange = true;
                fractalLandscapeDefault.zMinExpression = "-2";
                fractalLandscapeDefault.zMaxExpression = "1";
                break;

            case 7:
                fractalLandscapeDefault.randomSeed = 7;
                fractalLandscapeDefault.autoZRange = true;
                fractalLandscapeDefault.zMinExpression = "-1";
                fractalLandscapeDefault.zMaxExpression = "1";
                break;

            case 8:
                fractalLandscapeDefault.randomSeed = 8;
                fractalLandscapeDefault.autoZRange = true;
                fractalLandscapeDefault.zMinExpression = "-0.5";
                fractalLandscapeDefault.zMaxExpression = "0.15";
                break;

            case 9:
                fractalLandscapeDefault.randomSeed = 9;
                fractalLandscapeDefault.autoZRange = true;
                fractalLandscapeDefault.zMinExpression = "-0.5";
                fractalLandscapeDefault.zMaxExpression = "1";
                break;
        }
        return fractalLandscapeDefault;
    }
}
