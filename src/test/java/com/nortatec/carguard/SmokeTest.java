package com.nortatec.carguard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appName() {
        assertEquals("车卫士", RuntimeEnvironment.getApplication().getString(com.nortatec.cargard.R.string.app_name));
    }
}
