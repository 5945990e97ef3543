package com.rallevia.smartsiddur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startShowsTheAppAndItsNavigation() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    List<String> screen = Start.screen(activity);
    assertEquals("Toolbar: Smart Siddur", screen.get(0));
    assertTrue(screen.get(screen.size() - 1).startsWith("Navigation:"));
  }
}
