package me.dravino.surfaceplotter3d;

/**
 * Shows the expression language on the same screen as the user guide.
 */
public class ExpressionsActivity extends UserGuideActivity {
    @Override
    protected int getHelpTextId() {
        return R.string.expressions;
    }
}
