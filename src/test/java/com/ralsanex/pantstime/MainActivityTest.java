package com.ralsanex.pantstime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsStatus() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView roundButton = activity.findViewById(R.id.roundButton);
        assertEquals("Deactivated", roundButton.getText().toString());
    }
}
