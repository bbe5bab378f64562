package com.velleren.whereisit.classes;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    private DataHelper helper;

    @Before
    public void setUp() {
        helper = new DataHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        helper.CloseDatabase();
    }

    @Test
    public void versionCheckCountsOnlyThatVersion() {
        helper.insertVersionCheck("3.0.0", 1);
        assertEquals(0, helper.getVersionChecked("3.0.1"));
        helper.insertVersionCheck("3.0.1", 1);
        assertEquals(1, helper.getVersionChecked("3.0.1"));
    }
}
