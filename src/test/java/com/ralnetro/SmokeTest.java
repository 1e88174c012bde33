package com.ralnetro;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        RalneTro a = Robolectric.buildActivity(RalneTro.class).setup().get();
        assertNotNull(a.findViewById(R.id.channelView));
        assertNotNull(RalneTro.channelPicker);
    }
}
