package me.dravino.surfaceplotter3d;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one HTML help text. Up returns to MainActivity, the parent declared in the manifest.
 */
public class UserGuideActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        TextView textView_help = findViewById(R.id.textView_help);
        textView_help.setText(Html.fromHtml(getString(getHelpTextId())));
    }

    protected int getHelpTextId() {
        return R.string.user_guide;
    }
}
