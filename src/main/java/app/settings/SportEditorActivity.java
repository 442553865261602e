/*
 * An activity whose only content is a Sporteditor2Fragment placed in the window's content frame.
 */
package app.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mivatec.fragments.sporteditor.Sporteditor2Fragment;

/**
 * Hosts the sport speed zone editor that the settings screen opens. The editor's close button
 * finishes this screen, which brings the settings back.
 */
public final class SportEditorActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the editor, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new Sporteditor2Fragment()).commit();
        }
    }
}
