/*
 * Tests Model through a watcher that records its calls and the app's default SharedPreferences.
 * Each worksheet number loads its own preset, and save and load round-trip a worksheet, including
 * expressions kept per function type. Stored codes the model does not know fall back to defaults.
 * Angles wrap into 0 to 360, and values the active function type lacks are ignored.
 */
package me.dravino.surfaceplotter3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    /** Names of the watcher calls, in order. */
    private final List<String> calls = new ArrayList<>();
    private final Model model = newModel(calls);
    /**
     * Robolectric gives each test a fresh application, so a test starts with no stored keys unless
     * it writes them.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** A model whose watcher records the names of its calls. */
    static Model newModel(List<String> calls) {
        // Every watcher method is answered by recording its name and returning null, which works
        // only because null is a valid result for void and object-returning methods.
        return new Model((ModelWatcher) Proxy.newProxyInstance(ModelWatcher.class.getClassLoader(),
                new Class<?>[] { ModelWatcher.class }, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
    }

    @Test
    public void saveKeepsEveryRecordOfTheWorksheetForTheNextLoad() {
        // No key is stored yet, so this gives worksheet 2's preset.
        model.load(2, preferences);
        assertEquals(Model.FunctionType.F_OF_XY, model.getFunctionType());
        assertEquals("(sin(x)/x)*(sin(y)/y)", model.getFunctionExpression1());
        // The expression "x" is set while the type is still F_OF_XY; the last two lines check that
        // it is kept for that type.
        model.setFunctionExpression1("x");
        model.setFunctionType(Model.FunctionType.F_OF_W);
        model.setComplexFunctionType(Model.ComplexFunctionType.ARG);
        model.setFunctionExpression1("w^2");
        model.setModelZRotation(10);
        model.save(preferences);
        // Loading another worksheet into the same model shows that save wrote under worksheet 2's
        // keys alone, and that worksheet 3 still has its own preset.
        model.load(3, preferences);
        assertEquals("sin(x)*sin(y)", model.getFunctionExpression1());

        // A second model reads what the first saved, so nothing here comes from the first model's
        // memory.
        Model loaded = newModel(new ArrayList<>());
        loaded.load(2, preferences);
        assertEquals(Model.FunctionType.F_OF_W, loaded.getFunctionType());
        assertEquals(Model.ComplexFunctionType.ARG, loaded.getComplexFunctionType());
        assertEquals("w^2", loaded.getFunctionExpression1());
        assertEquals(10f, loaded.getModelZRotation(), 0f);
        // Switching back to F_OF_XY restores the expression that type had, not "w^2".
        loaded.setFunctionType(Model.FunctionType.F_OF_XY);
        assertEquals("x", loaded.getFunctionExpression1());
    }

    @Test
    public void unknownStoredCodesFallBackToThePresetOrNoType() {
        // Code 9 is stored for both keys so that load must map it.
        preferences.edit().putInt("worksheet1.fOfW.complexFunctionType", 9)
                .putInt("worksheet1.functionType", 9).commit();
        model.load(1, preferences);
        // An unknown complex code gives IM, while an unknown function type gives UNDEFINED with no
        // expression and no functionTypeChanged call.
        assertEquals(Model.ComplexFunctionType.IM, model.getComplexFunctionType());
        assertEquals(Model.FunctionType.UNDEFINED, model.getFunctionType());
        assertNull(model.getFunctionExpression1());
        assertFalse(calls.contains("functionTypeChanged"));
    }

    @Test
    public void anglesWrapIntoZeroTo360AndNotifyOnlyOnChange() {
        model.setModelXRotation(-90);
        assertEquals(270f, model.getModelXRotation(), 0f);
        model.setModelXRotation(725);
        assertEquals(5f, model.getModelXRotation(), 0f);
        model.setFlyThroughYaw(-30);
        assertEquals(330f, model.getFlyThroughYaw(), 0f);
        calls.clear();
        // 365 wraps to the stored 5 and 690 to the stored 330, so neither value changes and the
        // watcher gets no call.
        model.setModelXRotation(365);
        model.setFlyThroughYaw(690);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void valuesTheActiveTypeLacksAreDropped() {
        model.load(0, preferences);
        model.setComplexFunctionType(Model.ComplexFunctionType.MOD);
        // Worksheet 0's type keeps RE, so setting MOD has no effect; neither does turning on the
        // automatic x range below.
        assertEquals(Model.ComplexFunctionType.RE, model.getComplexFunctionType());
        model.setAutoXRange(true);
        assertFalse(model.getAutoXRange());
        model.setFunctionType(Model.FunctionType.FRACTAL_LANDSCAPE);
        model.setXMinExpression("5");
        // The fractal landscape takes no x minimum and reports an automatic x range.
        assertNull(model.getXMinExpression());
        assertTrue(model.getAutoXRange());
        model.setFunctionType(Model.FunctionType.F_OF_XY);
        // Switching back to F_OF_XY brings back its own x minimum, untouched by the "5" set above.
        assertEquals("-6*pi", model.getXMinExpression());
    }
}
